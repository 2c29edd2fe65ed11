/*
 * Does nothing when invoked; for a dialog whose button needs no action.
 */
package jp.co.jalralio.getsugakumaria.activity

/**
 * 何もしないダイアログ用の処理
 */
object MenuTitleEmptyAction : () -> Unit {
    override fun invoke() {}
}
