/*
 * Checks the result screen: trial versus full results, recommendations, card body layout, later
 * sub menus, purchase through the see-next button, and where the back button goes. openResult
 * stores a profile with a partner and asks the top screen to open an item's preview. It then
 * presses the result button and follows into the result. Other tests call sendResult on the top
 * screen to skip the preview. seeNextButton returns the first ImageButton found depth-first, and
 * the tests press it to buy.
 */
package jp.co.jalralio.getsugakumaria

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.android.billingclient.api.BillingClient
import jp.co.jalralio.getsugakumaria.activity.MenuListActivity
import jp.co.jalralio.getsugakumaria.activity.PreResultActivity
import jp.co.jalralio.getsugakumaria.activity.ResultActivity
import jp.co.jalralio.getsugakumaria.activity.TopActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ResultTest : AppTestBase() {

    /** 見出し画面から結果を開く */
    private fun openResult(itemcd: String): ResultActivity {
        saveProfile(true)
        val top = startTop()
        // profile here is every stored profile, and only one has been saved.
        top.sendPreResult(itemcd, realmManager.profile)
        val preResult = follow(top, PreResultActivity::class.java)
        preResult.findViewById<Button>(R.id.resultButton).performClick()
        return follow(preResult, ResultActivity::class.java)
    }

    private fun subMenuTexts(result: ResultActivity) = texts(result.findViewById(R.id.subMenuLinearLayout))

    private fun seeNextButton(view: View): ImageButton? = when (view) {
        is ImageButton -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { seeNextButton(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun paidItemOpensTheTrialWithCutBodiesAndPrice() {
        val result = openResult("JV001400")
        // A preview opened from the top screen records this before-view name.
        assertEquals("TopActivityPartly", realmManager.selectedData.beforeViewName)
        val texts = subMenuTexts(result)
        assertTrue(texts.contains("通常価格 : ¥600  会員価格 : ¥480"))
        // A trial body starts with the user's name, keeps a line break and is cut with an
        // ellipsis; the closing line appears only in full results.
        assertTrue(texts.any { it.startsWith("山田 花子さんのカードは") && it.endsWith("...") && "\n" in it })
        assertFalse(texts.any { "鑑定は以上です" in it })
    }

    @Test
    fun freeItemOpensTheFullResultAndItsRecommendationsOpenPreviews() {
        val result = openResult("JV000100")
        val texts = subMenuTexts(result)
        assertTrue(texts.any { it.endsWith("」の鑑定は以上です。") })
        // A full result has no see-next button.
        assertNull(seeNextButton(result.findViewById(R.id.subMenuLinearLayout)))

        result.findViewById<LinearLayout>(R.id.recommendLinearLayout).getChildAt(0).performClick()
        follow(result, PreResultActivity::class.java)
        // A recommendation opens a preview marked as coming from a result.
        assertEquals("ResultRecommend", realmManager.selectedData.beforeViewName)
    }

    /** 各サブメニューの本文が同じサブメニュー内の部品の下に置かれていること */
    private fun assertBodiesAnchored(result: ResultActivity) {
        // Bodies are picked out by the phrase each one contains after the name.
        val bodies = textViews(result.findViewById(R.id.subMenuLinearLayout)).filter { "さんのカードは" in it.text }
        assertTrue(bodies.isNotEmpty())
        for (body in bodies) {
            val root = body.parent as ViewGroup
            // getRule gives the ID of the view this body sits below, and that ID must belong to a
            // sibling in the same sub menu.
            val anchor = (body.layoutParams as RelativeLayout.LayoutParams).getRule(RelativeLayout.BELOW)
            assertTrue((0 until root.childCount).any { root.getChildAt(it).id == anchor })
        }
    }

    @Test
    fun bodiesStayBelowTheTitleWithoutACardImage() {
        saveProfile(true)
        val top = startTop()
        // 画像の分岐にない商品コード
        top.sendResult("JV007000", realmManager.profile, "TopActivity")
        assertBodiesAnchored(follow(top, ResultActivity::class.java))
        // 画像URLがありカードIDが空の結果
        top.sendResult("JV007100", realmManager.profile, "TopActivity")
        follow(top, ResultActivity::class.java)
        // The stored rows are edited after the first open, and a second result screen is then
        // built with no intent.
        realmManager.getResultSubMenu("JV007100").forEach { it.imageUrl = "https://example.com/card.png"; it.cardId = "" }
        assertBodiesAnchored(start(ResultActivity::class.java))
    }

    @Test
    fun hotItemAnnouncesItsLaterSubMenus() {
        val texts = subMenuTexts(openResult("JV001100"))
        // Sub menus that are not yet open are listed with the number of days until they open.
        assertTrue(texts.containsAll(listOf("3日後公開", "7日後公開")))
    }

    @Test
    fun unpaidPurchaseFailsAndPaidPurchaseSavesHistoryAndOpensFullResult() {
        val result = openResult("JV001400")
        val seeNext = seeNextButton(result.findViewById(R.id.subMenuLinearLayout))!!
        seeNext.performClick()
        // With no paid SKU the purchase fails: the progress bar ends hidden, no history is saved
        // and no screen opens.
        assertEquals(View.INVISIBLE, result.findViewById<ProgressBar>(R.id.progressBar).visibility)
        assertFalse(realmManager.getAppraisalHistoryFound("MAA", "JV001400", realmManager.lastProfile.id))
        assertNull(shadowOf(result).nextStartedActivity)

        // The SKU is the lower-case item code. Once it is paid, the same button saves history
        // under the last profile and opens the full result in place of this screen.
        BillingClient.paidSkusForTest.add("jv001400")
        seeNext.performClick()
        assertTrue(realmManager.getAppraisalHistoryFound("MAA", "JV001400", realmManager.lastProfile.id))
        val full = follow(result, ResultActivity::class.java)
        assertTrue(result.isFinishing)
        assertTrue(subMenuTexts(full).any { it.endsWith("」の鑑定は以上です。") })
    }

    @Test
    fun backRoutesFollowTheScreenBefore() {
        saveProfile(true)
        val top = startTop()
        val routes = mapOf(
            "MenuListActivity" to MenuListActivity::class.java,
            "TopActivity" to TopActivity::class.java,
            "ResultRecommend" to TopActivity::class.java
        )
        // Each before-view name sends the back button to its screen; top is reused, and follow
        // takes each started intent once.
        for ((beforeViewName, screen) in routes) {
            top.sendResult("JV007000", realmManager.profile, beforeViewName)
            val result = follow(top, ResultActivity::class.java)
            result.findViewById<Button>(R.id.backButton).performClick()
            follow(result, screen)
        }
        // Any other name just finishes the result screen.
        top.sendResult("JV007000", realmManager.profile, "Other")
        val result = follow(top, ResultActivity::class.java)
        result.findViewById<Button>(R.id.backButton).performClick()
        assertTrue(result.isFinishing)
    }
}
