/*
 * Base activity that every screen extends. onCreate builds the shared spm, realm, id and billing
 * managers, and initialize must be called after setContentView to attach the progress bar and
 * record the display size. The result flow runs sendPreResult or sendResult, then
 * CommonMethods.savePreResult, then (for sendResult) the result request, then Realm saves and a
 * screen transition. The progress bar is shown before each network call and hidden in every
 * success and failure callback. Profile checks run first and send the user to registration through
 * a dialog, and the date helpers parse openedAt strings in one fixed pattern.
 */
package jp.co.jalralio.getsugakumaria.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.ProgressBar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

import io.realm.RealmResults

import jp.co.jalralio.getsugakumaria.Prefix
import jp.co.jalralio.getsugakumaria.commons.CommonMethods
import jp.co.jalralio.getsugakumaria.commons.showAlertDialog
import jp.co.jalralio.getsugakumaria.model.BillingManager
import jp.co.jalralio.getsugakumaria.model.IdManager
import jp.co.jalralio.getsugakumaria.model.RealmManager
import jp.co.jalralio.getsugakumaria.model.SharedPreferencesManager
import jp.co.jalralio.getsugakumaria.model.realm.ContentsInfoParams
import jp.co.jalralio.getsugakumaria.model.realm.ProfileParams
import jp.co.jalralio.getsugakumaria.model.realm.ResultImageParams
import jp.co.jalralio.getsugakumaria.model.realm.ResultSubMenuParams

/**
 * 全画面共通の基底クラス
 */
open class CustomActivity : Activity() {
    /**
     * These are created in onCreate, so subclasses must call super.onCreate before touching spm,
     * realmManager, idManager or billingManager, or the lateinit access throws.
     */
    lateinit var spm: SharedPreferencesManager
    lateinit var realmManager: RealmManager
    lateinit var idManager: IdManager
    lateinit var billingManager: BillingManager
    /**
     * This stays null until initialize runs, so the ?. calls below skip progress updates on
     * screens that never called it.
     */
    private var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        spm = SharedPreferencesManager(this)
        realmManager = RealmManager()
        idManager = IdManager()
        // BillingManager receives the spm built two lines above, so this order must stay.
        billingManager = BillingManager(spm)
    }

    /**
     * 初期化処理(プログレスバーを隠し、画面サイズを記録)
     */
    fun initialize(progressBar: ProgressBar) {
        this.progressBar = progressBar
        progressBar.visibility = View.INVISIBLE
        // This writes into the shared Prefix.displaySize point, which screens later read as the
        // menu title width, so initialize must run before those reads.
        windowManager.defaultDisplay.getSize(Prefix.displaySize)
    }

    /**
     * 次の画面へ移動(isClearTopがtrueの場合は移動先より上の画面を閉じる)
     */
    fun presentNextActivity(activity: Activity, intent: Intent, isClearTop: Boolean, direction: String) {
        // Clear-top closes the activities above an existing instance of the target in the task
        // instead of stacking another copy on top.
        if (isClearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        activity.startActivity(intent)
        // Only "right" gets the slide animation; any other direction string keeps the system
        // default transition.
        if (direction == "right") {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        }
    }

    /**
     * 公開済みかどうか
     */
    fun checkMenuReleased(contentsInfoParams: ContentsInfoParams): Boolean =
        Prefix.skipReleasedCheck || !parseDate(contentsInfoParams.openedAt).after(Date())

    /**
     * 見出し情報を取得して見出し画面へ移動
     */
    fun sendPreResult(itemcd: String, profileDatas: RealmResults<ProfileParams>) {
        // An empty profile list means nothing is registered; the dialog sends the user to
        // RegisterActivity on OK and no request is made.
        if (profileDatas.isEmpty()) {
            showProfileDialog(Prefix.preResultProfileNothingMainMessage, Prefix.preResultProfileNothingSubMessage)
            return
        }
        // 2人用の場合は相手の情報も必要
        if (realmManager.getContentsInfo("MAA", itemcd).person == "2" &&
            !CommonMethods.isInputtedTargetProfile(profileDatas.last())
        ) {
            // This is reached when the item's person field is "2" and the latest profile lacks any
            // partner field; only the last saved profile is checked.
            showProfileDialog(Prefix.preResultProfileShortageMainMessage, Prefix.preResultProfileShortageSubMessage)
            return
        }
        // The bar is shown here and hidden in both callbacks below, so a failed request never
        // leaves it visible.
        progressBar?.visibility = View.VISIBLE
        CommonMethods.savePreResult(realmManager, spm, "MAA", itemcd, {
            progressBar?.visibility = View.INVISIBLE
            // This records the chosen item with this activity's class name as the previous screen,
            // which PreResultActivity reads back through getSelectedData.
            realmManager.saveSelectedData("MAA", itemcd, javaClass.simpleName, -1)
            presentNextActivity(this, Intent(this, PreResultActivity::class.java), false, "right")
        }, {
            progressBar?.visibility = View.INVISIBLE
        })
    }

    /**
     * 占い結果を取得して結果画面へ移動
     */
    fun sendResult(itemcd: String, profileDatas: RealmResults<ProfileParams>, beforeViewName: String) {
        if (profileDatas.isEmpty()) {
            showProfileDialog(Prefix.preResultProfileNothingMainMessage, Prefix.preResultProfileNothingSubMessage)
            return
        }
        // Only the most recently saved profile is sent, and null birthdays become empty strings
        // because the form map needs non-null values.
        val profileParams = profileDatas.last()
        val params = mapOf(
            "itemcd" to itemcd,
            "lastName" to profileParams.lastName,
            "firstName" to profileParams.firstName,
            "birthday" to (profileParams.birthday ?: ""),
            "gender" to profileParams.gender,
            "targetLastName" to profileParams.targetLastName,
            "targetFirstName" to profileParams.targetFirstName,
            "targetBirthday" to (profileParams.targetBirthday ?: ""),
            "targetGender" to profileParams.targetGender
        )
        progressBar?.visibility = View.VISIBLE
        // 結果画面は見出し情報も使うため、先に見出し情報を保存する
        CommonMethods.savePreResult(realmManager, spm, "MAA", itemcd, {
            // This runs only after the pre-result save succeeds, so the two requests are
            // sequential; if the first one fails, this request is never made.
            CommonMethods.request(this, Prefix.resultUrl("MAA", itemcd),
                Prefix.resultApiAuthId(), Prefix.resultApiAuthPassword(), params, { bytes ->
                    val resultJson = JSONObject(String(bytes))
                    // Each element of the "result" array becomes one sub-menu row tagged with this
                    // itemcd; a missing key makes getString throw, which request treats as a
                    // failure and reports as a connection error.
                    val resultSubMenuList = CommonMethods.jsonList(resultJson, "result").map { json ->
                        ResultSubMenuParams().apply {
                            id = json.getInt("id")
                            this.itemcd = itemcd
                            title = json.getString("title")
                            body = json.getString("body")
                            cardId = json.getString("cardId")
                            imageUrl = json.getString("imageUrl")
                            imageMarginLeft = json.getString("imageMarginLeft")
                            imageMarginTop = json.getString("imageMarginTop")
                            imageMode = json.getString("imageMode")
                            imageWidth = json.getString("imageWidth")
                            imageHeight = json.getString("imageHeight")
                        }
                    }
                    // parse returns a Pair so that both the sub-menu list and the image record
                    // reach the main-thread callback, which destructures it.
                    resultSubMenuList to ResultImageParams().apply {
                        this.itemcd = itemcd
                        motifDataMe = resultJson.getString("motifDataMe")
                        motifDataYou = resultJson.getString("motifDataYou")
                    }
                }, { (resultSubMenuList, resultImageParams) ->
                    progressBar?.visibility = View.INVISIBLE
                    // Both saves finish before the transition starts; beforeViewName carries a
                    // "Partly" suffix when PreResultActivity requests a trial result.
                    realmManager.saveResult(itemcd, resultSubMenuList, resultImageParams)
                    realmManager.saveSelectedData("MAA", itemcd, beforeViewName, -1)
                    presentNextActivity(this, Intent(this, ResultActivity::class.java), false, "right")
                }, {
                    // Each stage hides the bar on its own failure path, and request has already
                    // shown the error dialog by then.
                    progressBar?.visibility = View.INVISIBLE
                })
        }, {
            progressBar?.visibility = View.INVISIBLE
        })
    }

    /**
     * プロフィール不足のダイアログ(OKでプロフィール登録画面へ移動)
     */
    private fun showProfileDialog(title: String, message: String) {
        // The dialog is not cancelable, so OK is the only way out and it always leads to
        // registration.
        showAlertDialog(this, title, message, "OK") {
            presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
        }
    }

    /**
     * These expose layout constants so callers can size views without importing LayoutParams.
     */
    fun getMatchParent(): Int = LayoutParams.MATCH_PARENT

    fun getWrapContent(): Int = LayoutParams.WRAP_CONTENT

    /**
     * 公開日時までの日数(経過済みは0以下)
     */
    fun getSubMenuOpenedAtDifferenceDays(openedAt: String): Int =
        Math.ceil((parseDate(openedAt).time - System.currentTimeMillis()) / 86400000.0).toInt()

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone, and a non-matching string makes parse
     * throw. checkMenuReleased counts an item as released when openedAt is not after now, or
     * always when Prefix.skipReleasedCheck is set. For the day count: 36 hours ahead is 1.5 days,
     * which ceil makes 2; 12 hours past is -0.5, which ceil makes 0.
     */
    private fun parseDate(date: String): Date =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).parse(date)!!
}
