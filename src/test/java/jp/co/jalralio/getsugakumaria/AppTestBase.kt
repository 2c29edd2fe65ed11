/*
 * Base class for the screen tests. Before each test it empties the default Realm and the paid SKU
 * set, starts a fresh ApiServer and points the apiHost system property at it; after each test it
 * stops the server and clears the property. The helpers start activities under Robolectric and
 * pump the main looper until background loading lands. They also follow the activity that another
 * activity asked to start, and collect dialogs and on-screen texts for assertions. Tests chain
 * these helpers: startTop, a tap, then follow to the next screen.
 */
package jp.co.jalralio.getsugakumaria

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import apiserver.ApiServer
import com.android.billingclient.api.BillingClient
import io.realm.Realm
import jp.co.jalralio.getsugakumaria.activity.TopActivity
import jp.co.jalralio.getsugakumaria.model.RealmManager
import jp.co.jalralio.getsugakumaria.model.realm.ProfileParams
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Robolectric上でアプリを動かすテストの共通部分(スタブサーバーを起動し apiHost を向ける) */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: ApiServer
    /**
     * This is a getter, so each use builds a new RealmManager on the default Realm and sees what
     * the app stored.
     */
    val realmManager get() = RealmManager()

    @Before
    fun startServer() {
        // Clearing first keeps profiles, catalog and selections from one test out of the next.
        Realm.getDefaultInstance().deleteAll()
        BillingClient.paidSkusForTest.clear()
        server = ApiServer.start()
        System.setProperty("apiHost", server.url())
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("apiHost")
    }

    /** バックグラウンドの通信が終わるまでメインスレッドを回す */
    fun idleUntil(condition: () -> Boolean) {
        // Fails with "timed out" after ten seconds. Each pass runs the queued main-thread work,
        // checks the condition, then sleeps 10 ms so background threads can post more.
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /**
     * setup runs the activity through create, start and resume, so the returned activity is
     * already showing.
     */
    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** トップ画面を起動し、起動時の読み込みを待つ */
    fun startTop(): TopActivity {
        val top = start(TopActivity::class.java)
        idleUntil { top.findViewById<LinearLayout>(R.id.fortuneLinearLayout).childCount > 0 }
        return top
    }

    fun saveProfile(withTarget: Boolean) = realmManager.saveProfile(ProfileParams().apply {
        lastName = "山田"; firstName = "花子"; birthday = "19900105"; gender = "女性"
        if (withTarget) {
            targetLastName = "佐藤"; targetFirstName = "太郎"; targetBirthday = "19881224"; targetGender = "男性"
        }
    })

    /** activityが次に開く画面を待って起動する */
    fun <T : Activity> follow(activity: Activity, cls: Class<T>): T {
        var intent: Intent? = null
        // nextStartedActivity hands out each started intent once, so the loop ends at the first
        // new one.
        idleUntil { intent = shadowOf(activity).nextStartedActivity; intent != null }
        assertEquals(cls.name, intent!!.component!!.className)
        // Starting with the captured intent passes its extras on to the new screen.
        return start(cls, intent)
    }

    fun latestDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?

    fun dialogMessage(): String = shadowOf(latestDialog()).message.toString()

    /** 画面上のTextViewを全て集める */
    fun textViews(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** 画面上のテキストを全て集める */
    fun texts(view: View): List<String> = textViews(view).map { it.text.toString() }
}
