/*
 * Checks the top screen: startup loading, the tarot and see-through touch areas, the fortune rows
 * with their review prompt, and the questions page. Touch-area tests pick an item from the menu's
 * list dialog and tap the area. They then advance the main looper's clock by five seconds, because
 * the result only opens after that wait. Profiles are saved between steps, and a new top screen is
 * started each time so that it reads them.
 */
package jp.co.jalralio.getsugakumaria

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.jalralio.getsugakumaria.activity.QuestionsActivity
import jp.co.jalralio.getsugakumaria.activity.ResultActivity
import jp.co.jalralio.getsugakumaria.activity.TopActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class TopTest : AppTestBase() {

    @Test
    fun startLoadsCatalogSettingsAndIconAdsAndShowsTop() {
        val top = startTop()
        // The ad flag and icon ads may arrive after the rows that startTop waits for, so the test
        // waits for them as well.
        idleUntil { top.spm.showAdFlag == "1" && realmManager.getIconAd().size == 3 }
        // 17 catalog items are stored for app code MAA, and the fortune rows alternate a title
        // with its price label.
        assertEquals(17, realmManager.getContentsInfoQuery("MAA").findAll().size)
        assertEquals(
            listOf("今日の運勢", "無料", "基本鑑定 あなたの本質", "無料", "基本鑑定 2人の相性", "無料"),
            texts(top.findViewById(R.id.fortuneLinearLayout))
        )
    }

    /** 占う項目を選び、タッチエリアをタップする */
    private fun chooseAndTouch(top: TopActivity, menuId: Int, touchAreaId: Int, index: Int) {
        top.findViewById<Button>(menuId).performClick()
        // clickOnItem picks the list entry by index, and the chosen item then shows on the menu
        // button.
        shadowOf(latestDialog()).clickOnItem(index)
        top.findViewById<ImageView>(touchAreaId).performClick()
    }

    @Test
    fun tarotNeedsAChoiceThenOpensItsResultAfterFiveSeconds() {
        val top = startTop()
        top.findViewById<ImageView>(R.id.topTarotTouchArea).performClick()
        assertEquals("占う項目を選択してください。", shadowOf(latestDialog()).title)

        // 2人用の項目は相手のプロフィールが必要(プロフィール未登録でも同じ案内)
        chooseAndTouch(top, R.id.topTarotSelectedMenu, R.id.topTarotTouchArea, 1)
        // Item 1 needs a partner, so even with no profile the shortage text appears.
        assertEquals(Prefix.preResultProfileShortageSubMessage, dialogMessage())
        saveProfile(false)
        // A new top screen reads the profile that was just saved without a partner.
        chooseAndTouch(startTop(), R.id.topTarotSelectedMenu, R.id.topTarotTouchArea, 1)
        assertEquals(Prefix.preResultProfileShortageSubMessage, dialogMessage())

        val tarotTop = startTop()
        chooseAndTouch(tarotTop, R.id.topTarotSelectedMenu, R.id.topTarotTouchArea, 0)
        val menu = tarotTop.findViewById<Button>(R.id.topTarotSelectedMenu)
        // The button shows the chosen title and keeps the index as its tag.
        assertEquals("タロット 今の恋" to 0, menu.text.toString() to menu.tag)
        // 待機中の再タップは無視される
        tarotTop.findViewById<ImageView>(R.id.topTarotTouchArea).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Only one result opens after five seconds, and nothing else starts after five more, so
        // the extra tap queued nothing.
        val result = follow(tarotTop, ResultActivity::class.java)
        assertEquals("JV009500" to "TopActivity", realmManager.selectedData.let { it.itemcd to it.beforeViewName })
        // The result shows a motif image.
        assertNotNull(result.findViewById<ImageView>(R.id.motif2_1).drawable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(shadowOf(tarotTop).nextStartedActivity)
    }

    @Test
    fun seeThroughOpensItsResultAfterFiveSecondsAndAcceptsTapsAgain() {
        val firstTop = startTop()
        firstTop.findViewById<ImageView>(R.id.topSeeThroughTouchArea).performClick()
        assertEquals("占う項目を選択してください。", shadowOf(latestDialog()).title)

        // プロフィール未登録で2人用の項目を選ぶと登録を案内する
        realmManager.getContentsInfo("MAA", "JV009200").person = "2"
        chooseAndTouch(firstTop, R.id.seeThroughSelectedMenu, R.id.topSeeThroughTouchArea, 0)
        assertEquals(Prefix.preResultProfileShortageSubMessage, dialogMessage())

        saveProfile(false)
        val top = startTop()

        chooseAndTouch(top, R.id.seeThroughSelectedMenu, R.id.topSeeThroughTouchArea, 2)
        // This second tap lands during the wait, and only one result may follow.
        top.findViewById<ImageView>(R.id.topSeeThroughTouchArea).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val result = follow(top, ResultActivity::class.java)
        assertEquals("JV009400" to "TopActivity", realmManager.selectedData.let { it.itemcd to it.beforeViewName })
        assertNotNull(result.findViewById<ImageView>(R.id.motif1_1).drawable)
        assertNull(shadowOf(top).nextStartedActivity)

        // 終了後はもう一度タップできる
        top.findViewById<ImageView>(R.id.topSeeThroughTouchArea).performClick()
        // The earlier choice is kept, so no new pick is needed before this tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        follow(top, ResultActivity::class.java)
    }

    @Test
    fun dailyFortuneOpensAndBasicFortuneAsksForReviewUntilReviewed() {
        saveProfile(true)
        val top = startTop()
        val rows = top.findViewById<LinearLayout>(R.id.fortuneLinearLayout)
        // Row 0 opens its result without any prompt.
        rows.getChildAt(0).performClick()
        follow(top, ResultActivity::class.java)

        // Each call taps row 1, checks the review prompt, presses the given button and returns the
        // screen it started, if any.
        fun tapBasicAndPress(button: Int): Intent? {
            rows.getChildAt(1).performClick()
            assertEquals(Prefix.isReviewdMainMessage, shadowOf(latestDialog()).title)
            assertEquals(Prefix.isRecommendMessage, dialogMessage())
            latestDialog()!!.getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(top).nextStartedActivity
        }
        assertNull(tapBasicAndPress(DialogInterface.BUTTON_NEGATIVE))
        assertFalse(top.spm.reviewd)
        // Neutral opens nothing but still marks the app as reviewed.
        assertNull(tapBasicAndPress(DialogInterface.BUTTON_NEUTRAL))
        assertTrue(top.spm.reviewd)
        // The flag is reset so the prompt shows again for the positive button, which opens the
        // store page.
        top.spm.reviewd = false
        assertEquals("market://details?id=jp.co.jalralio.getsugakumaria",
            tapBasicAndPress(DialogInterface.BUTTON_POSITIVE)!!.dataString)
        assertTrue(top.spm.reviewd)

        // レビュー済みなら結果を開く
        rows.getChildAt(2).performClick()
        follow(top, ResultActivity::class.java)
        assertEquals("JV007200", realmManager.selectedData.itemcd)
    }

    @Test
    fun questionsLinkOpensCancellationGuideAndBackCloses() {
        val top = startTop()
        top.findViewById<Button>(R.id.questionsButton).performClick()
        val questions = follow(top, QuestionsActivity::class.java)
        questions.findViewById<TextView>(R.id.unsubscribeButton).performClick()
        // The unsubscribe link opens a help page through a view intent.
        val intent = shadowOf(questions).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.startsWith("https://support.google.com/googleplay/answer/7018481"))
        questions.findViewById<Button>(R.id.backButton).performClick()
        // Back only finishes the questions screen.
        assertTrue(questions.isFinishing)
    }
}
