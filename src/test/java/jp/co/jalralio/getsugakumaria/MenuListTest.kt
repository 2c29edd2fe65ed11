/*
 * Checks the menu list screen: which catalog rows it shows for each category, in what order, and
 * where its back button and the additional-update screen lead. Each test loads the top screen
 * first so the catalog is stored, then reads the first text of each row.
 */
package jp.co.jalralio.getsugakumaria

import android.widget.Button
import android.widget.LinearLayout
import jp.co.jalralio.getsugakumaria.activity.AdditionalUpdateActivity
import jp.co.jalralio.getsugakumaria.activity.MenuListActivity
import jp.co.jalralio.getsugakumaria.activity.TopActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MenuListTest : AppTestBase() {

    private fun rowTitles(menuList: MenuListActivity): List<String> {
        val rows = menuList.findViewById<LinearLayout>(R.id.menuList)
        // The first text in a row is taken as its title, because textViews walks children
        // depth-first.
        return (0 until rows.childCount).map { texts(rows.getChildAt(it))[0] }
    }

    @Test
    fun loveListShowsReleasedRecommendedRowsInOrderAndBackOpensTop() {
        val top = startTop()
        top.findViewById<Button>(R.id.loveButton).performClick()
        // The love button stores its category before opening the list, so the list reads the
        // category from preferences.
        assertEquals("love", top.spm.shownMenuListCategory)
        val menuList = follow(top, MenuListActivity::class.java)
        // 「恋の始まり」は recommend なし、「これから訪れる恋」は未公開
        assertEquals(listOf("あの人が今あなたに抱く想い", "運命の恋の行方", "片想いの結末"), rowTitles(menuList))

        menuList.findViewById<Button>(R.id.backButton).performClick()
        follow(menuList, TopActivity::class.java)
    }

    @Test
    fun categoryListsFallBackAndFilterByGroup() {
        startTop()
        // 未設定のカテゴリは "null" として「あの人の気持ち」を表示
        assertEquals(listOf("あの人が今あなたに抱く想い"), rowTitles(start(MenuListActivity::class.java)))

        val expected = mapOf(
            "special" to listOf("運命の恋の行方", "無料 あなたの魂の声"),
            "free" to listOf("無料 あなたの魂の声"),
            "life" to listOf("仕事運の流れ"),
            "恋愛" to listOf("恋の始まり", "運命の恋の行方")
        )
        for ((category, titles) in expected) {
            // A new top activity for each category supplies spm, and the category doubles as the
            // assertion message.
            val top = start(TopActivity::class.java)
            top.spm.shownMenuListCategory = category
            assertEquals(category, titles, rowTitles(start(MenuListActivity::class.java)))
        }
    }

    @Test
    fun additionalUpdateOpensTheHotList() {
        startTop()
        val additional = start(AdditionalUpdateActivity::class.java)
        // The additional-update screen finishes itself right away and only forwards to the list.
        assertTrue(additional.isFinishing)
        assertEquals(listOf("片想いの結末"), rowTitles(follow(additional, MenuListActivity::class.java)))
    }
}
