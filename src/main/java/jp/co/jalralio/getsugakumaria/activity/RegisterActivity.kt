/*
 * Collects the user's profile and an optional partner's profile, validates them and saves them
 * through realmManager. Input views are looked up by resource names equal to the
 * Prefix.useProfiles entries, so the layout IDs and that list must match. On a valid save it opens
 * TopActivity and finishes.
 */
package jp.co.jalralio.getsugakumaria.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import jp.co.jalralio.getsugakumaria.Prefix
import jp.co.jalralio.getsugakumaria.R
import jp.co.jalralio.getsugakumaria.commons.showAlertDialog
import jp.co.jalralio.getsugakumaria.model.realm.ProfileParams

/**
 * プロフィール登録画面
 */
class RegisterActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register)
        initialize(findViewById(R.id.progressBar))

        // 入力項目(Prefix.useProfilesと同名のID)
        val inputs = Prefix.useProfiles.associateWith {
            // getIdentifier returns 0 for an unknown name, and findViewById then gives null, so
            // each entry in Prefix.useProfiles needs a matching view ID.
            findViewById<View>(resources.getIdentifier(it, "id", packageName))
        }
        // 名前の文字数制限
        for (name in listOf("lastName", "firstName", "targetLastName", "targetFirstName")) {
            (inputs[name] as EditText).filters = arrayOf(InputFilter.LengthFilter(Prefix.inputEditTextLength))
        }

        findViewById<Button>(R.id.registerButton).setOnClickListener {
            // Spinners treat position 0 as the unselected state and give an empty string for it;
            // text fields are trimmed, so input made only of spaces counts as empty.
            val values = inputs.mapValues { (_, input) ->
                if (input is Spinner) {
                    if (input.selectedItemPosition > 0) input.selectedItem.toString() else ""
                } else {
                    (input as EditText).text.toString().trim()
                }
            }
            // Keys starting with "target" are the partner's fields.
            val targetValues = values.filterKeys { it.startsWith("target") }.values
            // 自分の項目は必須、相手の項目は全て入力か全て空、生年月日は8桁
            val isValid = values.filterKeys { !it.startsWith("target") }.values.all { it != "" } &&
                    (targetValues.all { it == "" } || targetValues.all { it != "" }) &&
                    values["birthday"]!!.matches(Regex("\\d{8}")) &&
                    values["targetBirthday"]!!.matches(Regex("(\\d{8})?"))
            // A birthday of "19900101" with every partner field empty passes, because "(\d{8})?"
            // also matches an empty targetBirthday. A seven-digit birthday fails, and so does a
            // partner with only a name. birthday and targetBirthday must be in Prefix.useProfiles
            // or the !! throws.
            if (!isValid) {
                showAlertDialog(
                    this,
                    "入力内容に誤りがあります。",
                    "自分の姓・名・生年月日(8桁)・性別は必須です。相手の情報は全て入力するか、全て空にしてください。",
                    "OK"
                ) {}
                return@setOnClickListener
            }
            // Empty birthdays are stored as empty strings, not null; isInputtedTargetProfile
            // treats null and empty targetBirthday alike.
            realmManager.saveProfile(ProfileParams().apply {
                lastName = values["lastName"]!!
                firstName = values["firstName"]!!
                birthday = values["birthday"]
                gender = values["gender"]!!
                targetLastName = values["targetLastName"]!!
                targetFirstName = values["targetFirstName"]!!
                targetBirthday = values["targetBirthday"]
                targetGender = values["targetGender"]!!
            })
            // トップ画面へ戻る
            presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
            // finish removes this form from the back stack after TopActivity is opened.
            finish()
        }

        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }
    }
}
