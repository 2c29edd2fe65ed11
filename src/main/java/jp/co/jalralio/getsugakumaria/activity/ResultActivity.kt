/*
 * Builds the fortune result screen from locally stored selection data. onCreate reads the selected
 * item and app code, picks a profile (the latest one, or the one tied to a chosen history entry),
 * fills the profile fields and loads motif images chosen by item code. It then adds one sub menu
 * per stored result section, the recommended items and the icon ad. Taps on sections start a
 * purchase through billingManager, whose success callback saves a history entry and reopens this
 * activity; taps on recommendations save pre-result data and open PreResultActivity. Both tap
 * paths use the progress bar's visibility as a shared busy flag, and the stored beforeViewName
 * decides trial mode and where both back actions lead.
 */
package jp.co.jalralio.getsugakumaria.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import jp.co.jalralio.getsugakumaria.R
import jp.co.jalralio.getsugakumaria.Prefix
import jp.co.jalralio.getsugakumaria.commons.CommonMethods
import jp.co.jalralio.getsugakumaria.make.classes.calculationWebViewFitIncreaseWidth
import jp.co.jalralio.getsugakumaria.make.classes.loadImage
import jp.co.jalralio.getsugakumaria.make.classes.makeIconAd
import jp.co.jalralio.getsugakumaria.make.classes.makeMenuTitle
import jp.co.jalralio.getsugakumaria.make.classes.makeSubMenu
import jp.co.jalralio.getsugakumaria.model.realm.ResultSubMenuParams
import jp.co.jalralio.getsugakumaria.model.realm.SelectedDataParams

/**
* 占い結果画面
*/
class ResultActivity : CustomActivity() {
    // 選択中データ管理クラス
    private lateinit var selectedDataParams: SelectedDataParams

    /**
     * 生成
     * @param savedInstanceState
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Everything below looks views up with findViewById, so setContentView must run before any
        // of it. The billing callbacks and tap handlers registered later read realmManager and
        // progressBar when they fire, not when they are created.
        super.onCreate(savedInstanceState)

        // 画面セット
        setContentView(R.layout.activity_result)

        // 変数を定義
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)

        // 初期化処理
        initialize(progressBar)

        // 選択中データを取得
        selectedDataParams = realmManager.getSelectedData()

        // 占い項目コードを取得
        val itemcd = selectedDataParams.itemcd

        // アプリコードを取得
        val appCode = selectedDataParams.appCode

        // トライアルフラグ
        val isTrial = selectedDataParams.beforeViewName.contains("Partly")

        // 占い項目情報を取得
        val contentsInfoParams = realmManager.getContentsInfo(appCode, selectedDataParams.itemcd)

        // タイトルを生成
        val menuTitle = makeMenuTitle(
            spm,
            this,
            idManager,
            contentsInfoParams,
            Prefix.displaySize.x,
            true,
            true,
            true,
            0,
            0
        ){}
        // タイトルを追加
        findViewById<RelativeLayout>(R.id.titleRelativeLayout).addView(menuTitle)

        // ------------------------------------
        // プロフィールを取得
        // ------------------------------------
        var profileParams = realmManager.getLastProfile()

        // An index of -1 means no history entry is selected, so the latest profile is kept. The
        // purchase and recommendation paths below both save -1, so a reopened screen always uses
        // the latest profile. The !! makes a history entry whose profile no longer exists throw
        // instead of showing a blank screen.
        if(selectedDataParams.selectedAppraisalHistoryIndexNumber > -1) {
            // 選択した履歴情報を取得
            val appraisalHistoryParams =
                realmManager.getAppraisalHistory(selectedDataParams.selectedAppraisalHistoryIndexNumber)

            // 選択した履歴のプロフィールを取得
            profileParams = realmManager.getProfile(appraisalHistoryParams.profileId)!!
        }

        // ------------------------------------
        // プロフィール情報を画面へセット
        // ------------------------------------

        // プロフィール.姓
        findViewById<TextView>(R.id.lastName).text = profileParams.lastName

        // プロフィール.名
        findViewById<TextView>(R.id.firstName).text = profileParams.firstName

        // プロフィール.誕生日
        findViewById<TextView>(R.id.birthday).text =
            "${profileParams.birthday!!.substring(0, 4)}年${profileParams.birthday!!.substring(4, 6)}月${profileParams.birthday!!.substring(
                6, 8
            )}日"

        // プロフィール.性別
        findViewById<TextView>(R.id.gender).text = profileParams.gender

        // Target fields are either filled from the profile or set to "" so that no layout
        // placeholder text stays visible. The target birthday uses the same slicing as the user's
        // own birthday: it needs at least eight characters, for example "19900115" becomes
        // "1990年01月15日", and a shorter value throws from substring.
        if(CommonMethods.isInputtedTargetProfile(profileParams)) {
            // プロフィール.姓
            findViewById<TextView>(R.id.targetLastName).text = profileParams.targetLastName

            // プロフィール.名
            findViewById<TextView>(R.id.targetFirstName).text = profileParams.targetFirstName

            // プロフィール.誕生日
            findViewById<TextView>(R.id.targetBirthday).text =
                "${profileParams.targetBirthday!!.substring(0, 4)}年${profileParams.targetBirthday!!.substring(4, 6)}月${profileParams.targetBirthday!!.substring(
                    6, 8
                )}日"

            // プロフィール.性別
            findViewById<TextView>(R.id.targetGender).text = profileParams.targetGender

        }else{
            // プロフィール.姓
            findViewById<TextView>(R.id.targetLastName).text = ""

            // プロフィール.名
            findViewById<TextView>(R.id.targetFirstName).text = ""

            // プロフィール.誕生日
            findViewById<TextView>(R.id.targetBirthday).text = ""

            // プロフィール.性別
            findViewById<TextView>(R.id.targetGender).text = ""
        }

        // ---------------------------
        // モチーフを選択
        // ---------------------------

        // 占い項目のモチーフ画像を取得
        val resultImageDatas = realmManager.getResultImage(itemcd)

        // The motif block runs only when the last image entry is non-null. Branches that read
        // resultImageDatas[0] then assume index 0 exists. The item-code branches are tested in
        // order and are checked before the person flag, so a listed code wins even if its person
        // value is "1".
        if (resultImageDatas.last() != null) {
            // Each of these card-type codes takes the card id from the first ResultSubMenu of the
            // item, and first()!! throws if that entry is missing. The image name is the fixed
            // prefix plus cardId + offset, so a cardId of "5" gives "res_type3_01105". A
            // non-numeric cardId throws from toInt.
            if (contentsInfoParams.itemcd == "JV009200") {

                // ResultSubmenu情報取得
                val resultSubmenuParams =
                    realmManager.getResultSubMenu(contentsInfoParams.itemcd).first()!!

                // カードID
                val card_id = resultSubmenuParams.cardId

                // タイトルのモチーフ
                loadImage(
                    this,
                    findViewById<ImageView>(R.id.motif1_1),
                    "res_type3_01${card_id.toInt() + 100}"
                )
                // In the card-type branches all title motif slots are hidden and only motif1_1 or
                // motif2_1 shows the card image.
                findViewById<ImageView>(R.id.motif_title_1).visibility = View.GONE
                findViewById<ImageView>(R.id.motif_title_2).visibility = View.GONE
                findViewById<ImageView>(R.id.motif_title_3).visibility = View.GONE

                // Removing the target layout, rather than hiding it, takes it out of the parent,
                // so the view no longer takes part in the parent's layout.
                findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout).removeView(
                    findViewById<LinearLayout>(R.id.profileTargetLinearLayout)
                )

            } else if (contentsInfoParams.itemcd == "JV009300") {

                // ResultSubmenu情報取得
                val resultSubmenuParams =
                    realmManager.getResultSubMenu(contentsInfoParams.itemcd).first()!!

                // カードID
                val card_id = resultSubmenuParams.cardId

                // タイトルのモチーフ
                loadImage(
                    this,
                    findViewById<ImageView>(R.id.motif1_1),
                    "res_type3_02${card_id.toInt() + 200}"
                )
                // Same pattern as the previous code, with offset 200: a cardId of "5" gives
                // "res_type3_02205".
                findViewById<ImageView>(R.id.motif_title_1).visibility = View.GONE
                findViewById<ImageView>(R.id.motif_title_2).visibility = View.GONE
                findViewById<ImageView>(R.id.motif_title_3).visibility = View.GONE

                // This card item shows only the user's own profile, so the target block is
                // removed.
                findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout).removeView(
                    findViewById<LinearLayout>(R.id.profileTargetLinearLayout)
                )

            } else if (contentsInfoParams.itemcd == "JV009400") {

                // ResultSubmenu情報取得
                val resultSubmenuParams =
                    realmManager.getResultSubMenu(contentsInfoParams.itemcd).first()!!

                // カードID
                val card_id = resultSubmenuParams.cardId

                // タイトルのモチーフ
                loadImage(
                    this,
                    findViewById<ImageView>(R.id.motif1_1),
                    "res_type3_04${card_id.toInt() + 100}"
                )
                // Offset 100 again, but with prefix "res_type3_04".
                findViewById<ImageView>(R.id.motif_title_1).visibility = View.GONE
                findViewById<ImageView>(R.id.motif_title_2).visibility = View.GONE
                findViewById<ImageView>(R.id.motif_title_3).visibility = View.GONE

                // The target profile is removed here as in the other single-card branches.
                findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout).removeView(
                    findViewById<LinearLayout>(R.id.profileTargetLinearLayout)
                )

            } else if (contentsInfoParams.itemcd == "JV009500") {

                // ResultSubmenu情報取得
                val resultSubmenuParams =
                    realmManager.getResultSubMenu(contentsInfoParams.itemcd).first()!!

                // カードID
                val card_id = resultSubmenuParams.cardId

                // タイトルのモチーフ
                loadImage(
                    this,
                    findViewById<ImageView>(R.id.motif2_1),
                    "res_type3_07${card_id.toInt() + 400}"
                )
                // The codes from here on draw into motif2_1 instead of motif1_1 and also hide
                // title slot 4. They keep the target profile block, because no removeView is
                // called for it.
                findViewById<ImageView>(R.id.motif_title_1).visibility = View.GONE
                findViewById<ImageView>(R.id.motif_title_2).visibility = View.GONE
                findViewById<ImageView>(R.id.motif_title_3).visibility = View.GONE
                findViewById<ImageView>(R.id.motif_title_4).visibility = View.GONE

            } else if (contentsInfoParams.itemcd == "JV009600") {

                // ResultSubmenu情報取得
                val resultSubmenuParams =
                    realmManager.getResultSubMenu(contentsInfoParams.itemcd).first()!!

                // カードID
                val card_id = resultSubmenuParams.cardId

                // タイトルのモチーフ
                loadImage(
                    this,
                    findViewById<ImageView>(R.id.motif2_1),
                    "res_type3_09${card_id.toInt() + 100}"
                )
                // Same layout choices as the previous branch, with prefix "res_type3_09" and
                // offset 100.
                findViewById<ImageView>(R.id.motif_title_1).visibility = View.GONE
                findViewById<ImageView>(R.id.motif_title_2).visibility = View.GONE
                findViewById<ImageView>(R.id.motif_title_3).visibility = View.GONE
                findViewById<ImageView>(R.id.motif_title_4).visibility = View.GONE

            } else if (contentsInfoParams.itemcd == "JV009700") {

                // ResultSubmenu情報取得
                val resultSubmenuParams =
                    realmManager.getResultSubMenu(contentsInfoParams.itemcd).first()!!

                // カードID
                val card_id = resultSubmenuParams.cardId

                // タイトルのモチーフ
                loadImage(
                    this,
                    findViewById<ImageView>(R.id.motif2_1),
                    "res_type3_17${card_id.toInt() + 100}"
                )
                // Same layout choices again, with prefix "res_type3_17" and offset 100.
                findViewById<ImageView>(R.id.motif_title_1).visibility = View.GONE
                findViewById<ImageView>(R.id.motif_title_2).visibility = View.GONE
                findViewById<ImageView>(R.id.motif_title_3).visibility = View.GONE
                findViewById<ImageView>(R.id.motif_title_4).visibility = View.GONE

            } else if (contentsInfoParams.itemcd == "JV007000") {

                // This code loads no motif image and removes both the user's and the target's
                // profile blocks, so no profile data is shown for it.
                findViewById<RelativeLayout>(R.id.profileMeRelativeLayout).removeView(
                    findViewById<LinearLayout>(R.id.profileMeLinearLayout)
                )

                // The target block is removed as well, which completes the removal of every
                // profile view for this item.
                findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout).removeView(
                    findViewById<LinearLayout>(R.id.profileTargetLinearLayout)
                )

            } else if (contentsInfoParams.itemcd == "JV007100") {

                // 占い結果のモチーフを取得
                var motifDataMe = resultImageDatas[0]!!.motifDataMe.split("_")

                // 自分のモチーフ・人物画像の番号
                val motifDataMe1 = motifDataMe[0]

                // タイトルのモチーフ
                loadImage(
                    this,
                    findViewById<ImageView>(R.id.motif1_1),
                    "res_type10_${motifDataMe1.toInt() + 100}"
                )
                // motifDataMe is split on "_" and only its first part is used: "7_2" loads
                // "res_type10_107". Title slots 4 and 5 are hidden.
                findViewById<ImageView>(R.id.motif_title_4).visibility = View.GONE
                // Hiding slot 5 here is the only difference from the generic single-person branch
                // below, which hides just slot 4.
                findViewById<ImageView>(R.id.motif_title_5).visibility = View.GONE

                // Single-person result, so the target block is removed.
                findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout).removeView(
                    findViewById<LinearLayout>(R.id.profileTargetLinearLayout)
                )

            } else if (contentsInfoParams.itemcd == "JV007200") {

                // 相手のモチーフを取得
                val motifDataYou =
                    resultImageDatas[0]!!.motifDataYou.split("_")

                // 自分のモチーフ・人物画像の番号
                val motifDataYou1 = motifDataYou[0]

                // 相手のモチーフ・人物画像の番号
                val motifDataYou2 = motifDataYou[1]

                // タイトルのモチーフ
                loadImage(
                    this,
                    findViewById<ImageView>(R.id.motif2_1),
                    "res_type20_${motifDataYou1.toInt() + 100}"
                )
                // Both parts of motifDataYou are used, so the stored value needs at least one "_";
                // otherwise [1] throws. For example, "3_7" loads "res_type20_103" into motif2_1
                // and "res_type20_207" into motif2_2.
                loadImage(
                    this,
                    findViewById<ImageView>(R.id.motif2_2),
                    "res_type20_${motifDataYou2.toInt() + 200}"
                )

                // Unlike the generic two-person branch, this code shows no motif1_1 image and also
                // hides title slot 1.
                findViewById<ImageView>(R.id.motif_title_1).visibility = View.GONE
                findViewById<ImageView>(R.id.motif_title_4).visibility = View.GONE
                findViewById<ImageView>(R.id.motif_title_5).visibility = View.GONE

            } else if (contentsInfoParams.person == "1") {

                // 占い結果のモチーフを取得
                var motifDataMe = resultImageDatas[0]!!.motifDataMe.split("_")

                // 自分のモチーフ・人物画像の番号
                val motifDataMe1 = motifDataMe[0]

                // タイトルのモチーフ
                loadImage(
                    this,
                    findViewById<ImageView>(R.id.motif1_1),
                    "res_type10_${motifDataMe1.toInt() + 100}"
                )

                // person "1" marks a one-person item: it loads only the user's own motif and hides
                // title slot 4.
                findViewById<ImageView>(R.id.motif_title_4).visibility = View.GONE

                // The target block is removed because a one-person item has no partner data to
                // show.
                findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout).removeView(
                    findViewById<LinearLayout>(R.id.profileTargetLinearLayout)
                )

            } else {

                // 占い結果のモチーフを取得
                var motifDataMe = resultImageDatas[0]!!.motifDataMe.split("_")

                // 自分のモチーフ・人物画像の番号
                val motifDataMe1 = motifDataMe[0]

                // タイトルのモチーフ
                loadImage(
                    this,
                    findViewById<ImageView>(R.id.motif1_1),
                    "res_type10_${motifDataMe1.toInt() + 100}"
                )

                // 占い結果のモチーフを取得
                val motifDataYou =
                    resultImageDatas[0]!!.motifDataYou.split("_")

                // 自分のモチーフ・人物画像の番号
                val motifDataYou1 = motifDataYou[0]

                // 相手のモチーフ・人物画像の番号
                val motifDataYou2 = motifDataYou[1]

                // タイトルのモチーフ
                loadImage(
                    this,
                    findViewById<ImageView>(R.id.motif2_1),
                    "res_type20_${motifDataYou1.toInt() + 100}"
                )
                // The fallback two-person branch loads all three motif images: the user's motif
                // from motifDataMe and both parts of motifDataYou. Both strings must parse as
                // integers.
                loadImage(
                    this,
                    findViewById<ImageView>(R.id.motif2_2),
                    "res_type20_${motifDataYou2.toInt() + 200}"
                )

                // Slots 4 and 5 are hidden, and the target profile block stays in the layout.
                findViewById<ImageView>(R.id.motif_title_4).visibility = View.GONE
                findViewById<ImageView>(R.id.motif_title_5).visibility = View.GONE

            }
        }

        //------------------------
        // 課金処理
        //------------------------
        // BillingManagerの初期化
        billingManager.initialize(
            this,
            {
                // PurchaseFinished
                progressBar.visibility = View.INVISIBLE

                // 選択中データを保存
                val sdp = realmManager.getSelectedData()

                // プロフィールを取得
                val pd = realmManager.getProfile()

                // 占い履歴を追加
                realmManager.saveAppraisalHistory(
                    "MAA",
                    sdp.itemcd, pd.last()!!.id
                )

                // 次画面へ
                presentNextActivity(
                    this,
                    Intent(this, ResultActivity::class.java),
                    true,"right"
                )

                // この画面を閉じる
                finish()
            },
            {
                // Failure
                progressBar.visibility = View.INVISIBLE
            }
        )

        // ---------------------
        // 占い結果を表示
        // ---------------------
        // 月額会員登録しているかどうか
        val isMonthlyContracted = CommonMethods.isMonthlyContracted(spm)

        // 追加アップデート項目かどうか
        val isAdditionalUpdateMenu =
            contentsInfoParams.flags.contains("hot")

        // 購入済みかどうか
        val isPurchased = realmManager.getAppraisalHistoryFound("MAA", contentsInfoParams.itemcd, profileParams.id)

        // PreResult取得
        val preResultDatas = realmManager.getPreResult(itemcd)

        // ---------------------------------
        // 該当項目のResultSubMenuを取得
        // ---------------------------------
        val resultSubMenuDatas = realmManager.getResultSubMenu(itemcd)

        // idを対応付け
        for (n in 0 until resultSubMenuDatas.size) {

            // サブメニュー
            val subMenu = RelativeLayout(this, null)

            // 横幅いっぱい
            // 高さは内容物で自動調整
            subMenu.layoutParams =
                RelativeLayout.LayoutParams(getMatchParent(), getWrapContent())

            // ResultSubMenuParams
            val resultSubMenuParams = resultSubMenuDatas[n]!!

            // PreResult
            val preResultParams = preResultDatas[n]!!

            // 新しいResultSubMenuParams生成
            val rsParams = ResultSubMenuParams()

            // A new ResultSubMenuParams is filled field by field, so blanking body below changes
            // only this copy and never resultSubMenuParams. preResultDatas[n] is paired with
            // resultSubMenuDatas[n] by index, so the pre-result list must have at least as many
            // non-null entries as the sub menu list, or the !! / index access throws.
            rsParams.id = resultSubMenuParams.id
            rsParams.itemcd = resultSubMenuParams.itemcd
            rsParams.title = resultSubMenuParams.title
            // body is copied here but may be overwritten with "" further down when a guidance text
            // is shown.
            rsParams.body = resultSubMenuParams.body
            rsParams.cardId = resultSubMenuParams.cardId
            rsParams.imageUrl = resultSubMenuParams.imageUrl
            rsParams.imageMarginLeft = resultSubMenuParams.imageMarginLeft
            rsParams.imageMarginTop = resultSubMenuParams.imageMarginTop
            rsParams.imageMode = resultSubMenuParams.imageMode
            rsParams.imageWidth = resultSubMenuParams.imageWidth
            rsParams.imageHeight = resultSubMenuParams.imageHeight

            // 公開予定の案内文
            var openedAt = ""

            // Only items flagged "hot" get a guidance text; for every other item openedAt stays ""
            // and the body is shown unchanged.
            if (isAdditionalUpdateMenu) {

                // 経過日数
                var differenceDays = -1

                // When the item is purchased, differenceDays stays -1. The branch below then
                // replaces "-1日後公開", and the purchased check clears it.
                if (isAdditionalUpdateMenu && !isPurchased) {

                    // 未購入の場合
                    differenceDays = getSubMenuOpenedAtDifferenceDays(preResultParams.openedAt)

                }

                // [日後公開]
                openedAt = "${differenceDays}日後公開"

                // A day count of zero or less means the section is no longer waiting. Monthly
                // members get no text, and other users get the membership prompt instead of a
                // countdown. For example, with 3 days left and no purchase, the text is "3日後公開";
                // with 0 days left it becomes "" or "月額会員登録で閲覧可能".
                if (differenceDays <= 0) {
                    // This check runs only after the countdown has reached zero or less.
                    if (isMonthlyContracted) {
                        // 月額会員の場合
                        openedAt = ""
                    } else {
                        // This text also counts as a guidance text, so the body of this section is
                        // blanked below.
                        openedAt = "月額会員登録で閲覧可能"
                    }
                }

                // These overrides run after the day checks, so an id of 0 or a purchased item
                // always ends with an empty guidance text.
                if (resultSubMenuParams.id == 0) {
                    // [未入力]の場合
                    openedAt = ""
                } else if (isPurchased) {
                    // 購入済みの場合
                    openedAt = ""
                }

                // The first section never shows guidance, so its body always stays visible
                // whatever its day count is.
                if (n == 0) {
                    // 1つ目は UpdateOpenAtは表示しない
                    openedAt = ""
                }

                // openedAtがある場合
                if (openedAt != "") {
                    // 先の見出し状態を示す場合は [占い結果見出し本文] は空
                    rsParams.body = ""
                }
            }

            // サブメニューを生成
            val subMenu1 = makeSubMenu(
                this,
                spm = spm,
                idManager = idManager,
                contentsInfoParams = contentsInfoParams,
                preResultParams = preResultParams,
                resultSubMenuParams = rsParams,
                guidanceText = openedAt,
                isAdditionalUpdateMenu = isAdditionalUpdateMenu,
                isTrial = isTrial,
                isRecommend = false
            ) {

                // 購入ボタンがタップされた時の処理
                // タップ連打されても1回処理されるようにする
                if (progressBar.visibility != View.VISIBLE) {

                    // プログレスバーを表示
                    progressBar.visibility = View.VISIBLE

                    // 選択したデータを選択中データを保存
                    realmManager.saveSelectedData(
                        appCode,
                        itemcd,
                        "ResultToResult",
                        -1
                    )

                    // 新しい項目コード
                    var itemcd1 = itemcd.toLowerCase()

                    // The purchase tap is ignored while the progress bar is visible. The billing
                    // callbacks set it back to INVISIBLE, so one tap runs only one purchase. The
                    // selection is saved with "ResultToResult" before the purchase, so the success
                    // callback reopens this screen for the same item, and isTrial is false because
                    // that name has no "Partly".
                    if (contentsInfoParams.flags.contains("recommend")) {
                        // Both prices go through toInt, so a non-numeric price or oldPrice throws
                        // at tap time.
                        if (contentsInfoParams.price.toInt() < contentsInfoParams.oldPrice.toInt()) {
                            // 月額会員キャンペーン価格の場合
                            if (isMonthlyContracted) {
                                // For example, "JV007100" becomes "jv007100" and, for a monthly
                                // member with a discounted recommend item, "member.jv007100".
                                itemcd1 = "member.${itemcd1}"
                            }
                        }
                    }

                    // 購入手続を開始
                    billingManager.startPurchase(
                        this,
                        itemcd1,
                        false
                    )
                }
            }

            // ID割り振り
            subMenu1.id = idManager.newId

            // メニュー1を追加
            subMenu.addView(subMenu1)

            // ResultScrollViewに追加
            findViewById<LinearLayout>(R.id.subMenuLinearLayout).addView(
                subMenu
            )
        }

        // ---------------------------------------
        // おすすめ項目
        // 2個にする
        // ---------------------------------------
        // 推奨項目を取得
        val recommendItemcds = contentsInfoParams.recommends.split("_")

        // recommends is split on "_", and every code gets a title row. Only the first two, and
        // only when not in trial mode, also get a sub menu. An empty recommends string splits into
        // one empty code, so one lookup still runs for it.
        for (n in recommendItemcds.indices) {

            // One closure is built per recommended code and shared by its title and its sub menu,
            // so both run the same guarded path: pre-result save, selection saved as
            // "ResultRecommend", and PreResultActivity.
            val getPreResultWithTransActivity = {

                // プログレスバーが表示中ではないか、チェック
                if (progressBar.visibility != View.VISIBLE) {

                    // プログレスバーを表示
                    progressBar.visibility = View.VISIBLE

                    // 事前レジスト
                    CommonMethods.savePreResult(realmManager, spm,"MAA", recommendItemcds[n], {

                        // 推薦項目をタップした時の処理
                        // 選択中データを保存
                        realmManager.saveSelectedData(
                            "MAA",
                            recommendItemcds[n], "ResultRecommend",
                            -1
                        )

                        // The progress bar is hidden after navigating because this activity is not
                        // finished here. Without that, the busy flag would stay set and block
                        // every tap after returning.
                        presentNextActivity(
                            this,
                            Intent(this, PreResultActivity::class.java),
                            false,"right"
                        )

                        // プログレスバーを非表示
                        progressBar.visibility = View.INVISIBLE
                    }, {
                        // プログレスバーを非表示
                        progressBar.visibility = View.INVISIBLE
                    })
                }
            }

            // 占い項目情報を取得
            val recommendContentsInfoParams = realmManager.getContentsInfo(
                appCode, recommendItemcds[n]
            )

            // メニュータイトルを生成
            val menuTitle0 = makeMenuTitle(
                spm,
                this,
                idManager,
                recommendContentsInfoParams,
                Prefix.displaySize.x,
                true,
                false,
                false,
                0,
                0,
                getPreResultWithTransActivity
            )

            // タイトルを追加
            findViewById<LinearLayout>(R.id.recommendLinearLayout).addView(menuTitle0)

            // ---------------------------------
            // 推奨項目の占い結果見出しを表示
            // ---------------------------------
            if ((n < 2) && (!isTrial)) {

                // 推奨項目＞ResultSubMenu情報取得
                val recommendSubMenuDatas =
                    realmManager.getResultSubMenu(recommendItemcds[n])

                // 推奨項目＞PreResult情報取得
                val recommendPreResultDatas =
                    realmManager.getPreResult(recommendItemcds[n])

                // 2つ以上の占い結果がある場合のみ表示
                if (recommendSubMenuDatas.size > 1) {

                    // 推奨画面のResultSubMenuを生成
                    // 0番目(1つ目)は表示済みなので、2つ目を表示
                    val recommendSubMenu = makeSubMenu(
                        this,
                        spm = spm,
                        idManager = idManager,
                        contentsInfoParams = recommendContentsInfoParams,
                        preResultParams = recommendPreResultDatas[1]!!,
                        resultSubMenuParams = recommendSubMenuDatas[1]!!,
                        guidanceText = "",
                        isAdditionalUpdateMenu = false,
                        isTrial = true,
                        isRecommend = true,
                        getPreResultWithTransActivity
                    )

                    // メニュー1を追加
                    findViewById<LinearLayout>(R.id.recommendLinearLayout).addView(
                        recommendSubMenu
                    )
                }

            }

        }


        // ---------------------------------
        // アイコン広告
        // ---------------------------------
        // アイコン広告メニュー生成
        val iconAdView =
            makeIconAd(idManager, realmManager, this)

        // setPadding takes pixels, so this 100 px bottom gap scales differently across screen
        // densities.
        iconAdView.setPadding(0, 0, 0, 100)

        // アイコン広告メニュー追加
        findViewById<RelativeLayout>(R.id.iconAdRelativeLayout).addView(
            iconAdView
        )

        // ------------------
        // スクリーンビューを表示
        // ------------------

        // 有料項目の場合
        if (!isTrial && (contentsInfoParams.price != "0")) {
            // Paid items that are not trial views drop both the bottom spacer and the ad WebView,
            // so no ad request is made for them.
            findViewById<RelativeLayout>(R.id.subRelativeLayout).removeView(
                findViewById<View>(R.id.bottomMarginView)
            )

            // The ad WebView is removed from its parent, so the ad code below never reaches it on
            // this path.
            findViewById<RelativeLayout>(R.id.mainRelativeLayout).removeView(
                findViewById<WebView>(R.id.advertising3)
            )

        } else {

            // Trial or free items show the ad only when showAdFlag is exactly "1"; any other value
            // takes the same removal path as paid items.
            if (spm.showAdFlag == "1") {

                // mixedContentMode exists only from API 21, so older devices skip it and keep the
                // platform default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Webの混在モードを許可する
                    findViewById<WebView>(R.id.advertising3).settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                }

                // JavaScriptの実行を許可
                findViewById<WebView>(R.id.advertising3).settings.javaScriptEnabled = true

                // LayoutParams
                val wvLayoutParams =
                    findViewById<WebView>(R.id.advertising3).layoutParams as RelativeLayout.LayoutParams

                // LayoutParams
                val bmvLayoutParams =
                    findViewById<View>(R.id.bottomMarginView).layoutParams as RelativeLayout.LayoutParams

                // 横幅いっぱい
                wvLayoutParams.width = getMatchParent()

                // 高さ
                wvLayoutParams.height =
                    calculationWebViewFitIncreaseWidth(
                        this,
                        1.0f,
                        Point(640, 96)
                    ).y

                // The changed width and height are assigned back to the WebView so they take
                // effect for its layout.
                findViewById<WebView>(R.id.advertising3).layoutParams = wvLayoutParams

                // WebView読み込み
                findViewById<WebView>(R.id.advertising3).loadUrl(Prefix.advertisingUrl(3))

                // The bottom spacer gets the same height as the ad WebView. Its params object is
                // changed in place and is not assigned back, unlike the WebView's.
                bmvLayoutParams.height = wvLayoutParams.height

            } else {
                // With ads turned off, the spacer and the WebView are removed just as for paid
                // items.
                findViewById<RelativeLayout>(R.id.subRelativeLayout).removeView(
                    findViewById<View>(R.id.bottomMarginView)
                )

                // This is the last removal in the no-ad path, so in this case the screen ends with
                // the icon ad.
                findViewById<RelativeLayout>(R.id.mainRelativeLayout).removeView(
                    findViewById<WebView>(R.id.advertising3)
                )
            }
        }

        // 戻るボタンをタップ時の処理
        findViewById<Button>(R.id.backButton).setOnClickListener(object :
            View.OnClickListener {
            // The checks run in the order written, and the first beforeViewName substring match
            // picks the target. Any name that matches none of them, such as "ResultToResult", just
            // closes this screen.
            override fun onClick(v: View?) {

                // 選択中データを取得
                val sdp: SelectedDataParams = realmManager.getSelectedData()

                // メニュー一覧画面から来た場合
                if (sdp.beforeViewName.contains("MenuList")) {

                    // Selections made from the menu list go back to MenuListActivity.
                    presentNextActivity(
                        this@ResultActivity,
                        Intent(this@ResultActivity, MenuListActivity::class.java),
                        false,"right"
                    )

                } else if (sdp.beforeViewName.contains("TopActivity")) {

                    // A name containing "TopActivity" goes to TopActivity.
                    presentNextActivity(
                        this@ResultActivity,
                        Intent(this@ResultActivity, TopActivity::class.java),
                        false,"right"
                    )

                } else if (sdp.beforeViewName.contains("ResultRecommend")) {

                    // A selection opened from a recommendation also goes back to TopActivity, not
                    // to the result screen it came from.
                    presentNextActivity(
                        this@ResultActivity,
                        Intent(this@ResultActivity, TopActivity::class.java),
                        false,"right"
                    )

                } else if (sdp.beforeViewName.contains("activity.TopActivity")) {

                    // This branch targets AdditionalUpdateActivity, and it is tested only after
                    // the plain "TopActivity" check above.
                    presentNextActivity(
                        this@ResultActivity,
                        Intent(this@ResultActivity, AdditionalUpdateActivity::class.java),
                        false,"right"
                    )
                } else {
                    // Names such as "ResultToResult" close this screen.
                    finish()
                }
            }
        })

        // トップへ戻るボタンをタップ時の処理
        findViewById<Button>(R.id.backTopButton).setOnClickListener(object :
            View.OnClickListener {
            // This always goes to TopActivity, whatever beforeViewName says, and it passes true
            // where the back routing passes false.
            override fun onClick(v: View?) {
                // 画面移動
                presentNextActivity(
                    this@ResultActivity,
                    Intent(this@ResultActivity, TopActivity::class.java),
                    true,"right"
                )
            }
        })
    }

    /**
     * 戻る処理
     */
    override fun onBackPressed() {
        // super.onBackPressed runs first, and then the same routing as the back button follows.
        // Both blocks must be changed together to keep the two back actions consistent.
        super.onBackPressed()

        // 選択中データを取得
        val sdp: SelectedDataParams = realmManager.getSelectedData()

        // メニュー一覧画面から来た場合
        if (sdp.beforeViewName.contains("MenuList")) {

            // Same target as the back button for menu-list selections.
            presentNextActivity(
                this@ResultActivity,
                Intent(this@ResultActivity, MenuListActivity::class.java),
                false,"right"
            )

        } else if (sdp.beforeViewName.contains("TopActivity")) {

            // Same routing for names containing "TopActivity".
            presentNextActivity(
                this@ResultActivity,
                Intent(this@ResultActivity, TopActivity::class.java),
                false,"right"
            )

        } else if (sdp.beforeViewName.contains("ResultRecommend")) {

            // Recommendation selections return to TopActivity here as well.
            presentNextActivity(
                this@ResultActivity,
                Intent(this@ResultActivity, TopActivity::class.java),
                false,"right"
            )

        } else if (sdp.beforeViewName.contains("activity.TopActivity")) {

            // This branch is tested after the plain "TopActivity" check, just as in the button
            // handler.
            presentNextActivity(
                this@ResultActivity,
                Intent(this@ResultActivity, AdditionalUpdateActivity::class.java),
                false,"right"
            )

        } else {
            // A name that matches none of the checks ends this activity without starting another
            // one.
            finish()
        }
    }
}
