/*
 * Invoking it only sets the activity's spm reviewed flag, opening nothing.
 */
package jp.co.jalralio.getsugakumaria.activity

/**
 * レビュー済みとして記録するクラス
 */
class MenuTitleReviewedAction(private val activity: TopActivity) : () -> Unit {
    override fun invoke() {
        activity.spm.reviewd = true
    }
}
