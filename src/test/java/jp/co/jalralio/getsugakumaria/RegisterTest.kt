/*
 * Drives the registration form. A complete form with partner data is saved as one profile and
 * returns to the top screen. Each bad form gives the same alert and saves nothing.
 */
package jp.co.jalralio.getsugakumaria

import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import jp.co.jalralio.getsugakumaria.activity.RegisterActivity
import jp.co.jalralio.getsugakumaria.activity.TopActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RegisterTest : AppTestBase() {

    /** 入力して登録ボタンを押す(性別は 1:男性 2:女性) */
    private fun register(fields: Map<Int, String>, gender: Int, targetGender: Int): RegisterActivity {
        val register = start(RegisterActivity::class.java)
        // Fields missing from the map stay empty, which is how a missing value is tested.
        for ((id, text) in fields) register.findViewById<EditText>(id).setText(text)
        register.findViewById<Spinner>(R.id.gender).setSelection(gender)
        register.findViewById<Spinner>(R.id.targetGender).setSelection(targetGender)
        register.findViewById<Button>(R.id.registerButton).performClick()
        return register
    }

    /**
     * The user's own fields; tests add partner fields to this base, or remove and override
     * entries.
     */
    private val own = mapOf(R.id.lastName to "山田", R.id.firstName to "花子", R.id.birthday to "19900105")

    @Test
    fun goodFormStoresProfileAndReturnsToTop() {
        val target = mapOf(R.id.targetLastName to "佐藤", R.id.targetFirstName to "太郎", R.id.targetBirthday to "19881224")
        val register = register(own + target, 2, 1)
        follow(register, TopActivity::class.java)
        assertTrue(register.isFinishing)
        val profile = realmManager.lastProfile
        // Spinner index 2 is saved as the female word and index 1 as the male word.
        assertEquals(listOf("山田", "花子", "19900105", "女性", "佐藤", "太郎", "19881224", "男性"),
            listOf(profile.lastName, profile.firstName, profile.birthday, profile.gender,
                profile.targetLastName, profile.targetFirstName, profile.targetBirthday, profile.targetGender))
    }

    @Test
    fun missingOwnFieldWrongBirthdayOrPartTargetGiveAnAlertAndStoreNothing() {
        // The bad forms in turn: no first name, a seven-digit birthday, no own gender, and only
        // one partner field.
        val forms = listOf(
            Triple(own - R.id.firstName, 2, 0),
            Triple(own + (R.id.birthday to "1990015"), 2, 0),
            Triple(own, 0, 0),
            Triple(own + (R.id.targetLastName to "佐藤"), 2, 0)
        )
        for ((fields, gender, targetGender) in forms) {
            register(fields, gender, targetGender)
            assertEquals("入力内容に誤りがあります。", shadowOf(latestDialog()).title)
            // The store was emptied before the test, so null shows that none of the forms were
            // saved.
            assertNull(realmManager.lastProfile)
        }
    }
}
