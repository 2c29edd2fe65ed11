/*
 * Prints the non-blank texts of the whole top window and the number of stored catalog items,
 * without asserting anything.
 */
package jp.co.jalralio.getsugakumaria

import io.realm.Realm
import jp.co.jalralio.getsugakumaria.model.realm.ContentsInfoParams
import org.junit.Test

/**
 * 起動例: スタブサーバーを起動してトップ画面を開き、表示内容と読み込んだメニュー数を出力する
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
class StartApp : AppTestBase() {
    @Test
    fun start() {
        val top = startTop()
        println("Top screen: " + texts(top.window.decorView).filter { it.isNotBlank() }.joinToString(" / "))
        // Counts catalog rows of every app code.
        println("Menus loaded: " + Realm.getDefaultInstance().where(ContentsInfoParams::class.java).findAll().size)
    }
}
