/*
 * Checks what tapping a love-category row does before the preview opens. With no profile it
 * prompts for registration, and when a two-person item lacks a partner it shows the shortage
 * dialog. A valid row opens the preview, and a missing server gives the connection error.
 * tapLoveRow stores the category through the top screen and opens the list directly. Rows follow
 * the love ordering: row 0 needs a partner and row 1 does not.
 */
package jp.co.jalralio.getsugakumaria

import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import jp.co.jalralio.getsugakumaria.activity.MenuListActivity
import jp.co.jalralio.getsugakumaria.activity.PreResultActivity
import jp.co.jalralio.getsugakumaria.activity.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PreResultTest : AppTestBase() {

    /** 恋愛の一覧を開き、index行目をタップする */
    private fun tapLoveRow(index: Int): MenuListActivity {
        startTop().spm.shownMenuListCategory = "love"
        val menuList = start(MenuListActivity::class.java)
        menuList.findViewById<LinearLayout>(R.id.menuList).getChildAt(index).performClick()
        return menuList
    }

    @Test
    fun withoutProfileTheDialogLeadsToRegister() {
        val menuList = tapLoveRow(1)
        assertEquals(Prefix.preResultProfileNothingMainMessage, shadowOf(latestDialog()).title)
        // Pressing the positive button, then idling the main looper so its handler runs, starts
        // registration.
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        follow(menuList, RegisterActivity::class.java)
    }

    @Test
    fun twoPersonItemWithoutTargetGivesTheShortageDialog() {
        saveProfile(false)
        val menuList = tapLoveRow(0)
        assertEquals(Prefix.preResultProfileShortageMainMessage, shadowOf(latestDialog()).title)
        // No screen may be started while the dialog is up.
        assertNull(shadowOf(menuList).nextStartedActivity)
    }

    @Test
    fun rowOpensPreviewWithTitlesAndTrialButton() {
        saveProfile(false)
        val preResult = follow(tapLoveRow(1), PreResultActivity::class.java)
        // The selection is saved before the preview opens and is marked as coming from the list.
        assertEquals("JV001400" to "MenuListActivity", realmManager.selectedData.let { it.itemcd to it.beforeViewName })
        assertEquals("運命の恋の行方", texts(preResult.findViewById(R.id.titleRelativeLayout))[0])
        assertEquals(3, preResult.findViewById<LinearLayout>(R.id.subMenuTitleLinearLayout).childCount)
        assertEquals("お試しで占う", preResult.findViewById<Button>(R.id.resultButton).text.toString())
    }

    @Test
    fun serverFailureShowsTheConnectionErrorDialog() {
        saveProfile(true)
        startTop()
        // Stopping the server after startTop keeps the loaded catalog, so the list still shows
        // rows while the item request fails.
        server.stop()
        val menuList = start(MenuListActivity::class.java)
        menuList.findViewById<LinearLayout>(R.id.menuList).getChildAt(0).performClick()
        idleUntil { latestDialog() != null }
        assertEquals(Prefix.connectionErrorMainMessage, shadowOf(latestDialog()).title)
        assertEquals(Prefix.connectionErrorSubMessage, dialogMessage())
        assertNull(shadowOf(menuList).nextStartedActivity)
    }
}
