/*
 * Top screen. onCreate starts three independent background requests (contents info, the ad flag
 * and icon ads) and wires the category and navigation buttons. Only the contents-info success path
 * builds the fortune menus, because those menus read contents info from Realm; the ad requests
 * just store their results. The requests can finish in any order, and a failure of any one of them
 * shows the shared connection-error dialog.
 */
package jp.co.jalralio.getsugakumaria.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar

import org.json.JSONObject

import jp.co.jalralio.getsugakumaria.Prefix
import jp.co.jalralio.getsugakumaria.R
import jp.co.jalralio.getsugakumaria.commons.CommonMethods
import jp.co.jalralio.getsugakumaria.make.classes.makeMenuTitle
import jp.co.jalralio.getsugakumaria.model.realm.ContentsInfoParams
import jp.co.jalralio.getsugakumaria.model.realm.IconAdParams

/**
 * トップ画面
 */
class TopActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_top)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(progressBar)

        // 占い項目情報を取得して保存し、メニューを表示
        progressBar.visibility = View.VISIBLE
        // parse runs on the worker thread and turns each "contents" element into a
        // ContentsInfoParams; a missing key throws, and the whole list is then dropped as a
        // failure.
        CommonMethods.request(this, Prefix.contentsInfoUrl("MAA"),
            Prefix.fortuneApiAuthId, Prefix.fortuneApiAuthPassword, null, { bytes ->
                CommonMethods.jsonList(JSONObject(String(bytes)), "contents").map { json ->
                    ContentsInfoParams().apply {
                        appCode = json.getString("appCode")
                        itemcd = json.getString("itemcd")
                        title = json.getString("title")
                        category = json.getString("category")
                        flags = json.getString("flags")
                        openedAt = json.getString("openedAt")
                        orderNum = json.getInt("orderNum")
                        person = json.getString("person")
                        price = json.getString("price")
                        oldPrice = json.getString("oldPrice")
                        recommends = json.getString("recommends")
                    }
                }
            }, { contentsInfoList ->
                progressBar.visibility = View.INVISIBLE
                // This is saved before setupMenus because every menu row looks up its contents
                // info through realmManager.getContentsInfo.
                realmManager.saveContentsInfo(contentsInfoList)
                // This runs once per successful response, and onCreate is the only caller, so the
                // menus are added once per activity instance.
                setupMenus()
            }, {
                progressBar.visibility = View.INVISIBLE
            })

        // アプリ設定(広告表示フラグ)
        CommonMethods.request(this, Prefix.appManagerDataUrl,
            Prefix.fortuneApiAuthId, Prefix.fortuneApiAuthPassword, null,
            { JSONObject(String(it)).getString("showAdFlag") }, { spm.showAdFlag = it }, {})

        // アイコン広告
        CommonMethods.request(this, Prefix.iconAdDataUrl,
            Prefix.fortuneApiAuthId, Prefix.fortuneApiAuthPassword, null, { bytes ->
                CommonMethods.jsonList(JSONObject(String(bytes)), "apps").map { json ->
                    IconAdParams().apply {
                        // Only these three fields are kept per app; makeIconAd uses projectName
                        // for the image URL, name as the label and packageName for the store link.
                        projectName = json.getString("projectName")
                        name = json.getString("name")
                        packageName = json.getString("packageName")
                    }
                }
            }, { realmManager.saveIconAd(it) }, {})

        // メニュー一覧ボタン
        val menuListButtons = mapOf(
            R.id.specialButton to "special",
            R.id.additionalButton to "additional",
            R.id.freeButton to "free",
            R.id.lifeButton to "life",
            R.id.loveButton to "love",
            R.id.marriageButton to "marriage"
        )
        // The fixed layout buttons map directly to category keys, which reach MenuListActivity
        // through spm.
        for ((buttonId, category) in menuListButtons) {
            findViewById<Button>(buttonId).setOnClickListener { showMenuList(category) }
        }
        // Each extra category gets a generated button whose label is also the category key stored
        // in spm.
        for (category in Prefix.menuCategories) {
            val categoryButton = Button(this)
            categoryButton.text = category
            categoryButton.setOnClickListener { showMenuList(category) }
            findViewById<LinearLayout>(R.id.categoryLinearLayout).addView(categoryButton)
        }

        findViewById<Button>(R.id.registerButton).setOnClickListener {
            presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
        }
        findViewById<Button>(R.id.questionsButton).setOnClickListener {
            presentNextActivity(this, Intent(this, QuestionsActivity::class.java), false, "right")
        }
    }

    /**
     * 占い項目情報を使うメニューを表示
     */
    private fun setupMenus() {
        // The same profile results object is handed to every menu action below.
        val profileDatas = realmManager.profile
        val fortuneLinearLayout = findViewById<LinearLayout>(R.id.fortuneLinearLayout)

        // 今日の運勢
        fortuneLinearLayout.addView(makeTopMenuTitle(Prefix.dailyFortuneItemcd) {
            // The daily item goes straight to sendResult and skips the heading screen.
            sendResult(Prefix.dailyFortuneItemcd, profileDatas, "TopActivity")
        })

        // 基本鑑定(レビュー済みの場合のみ鑑定)
        for (itemcd in listOf(Prefix.basicFortuneItemcd1, Prefix.basicFortuneItemcd2)) {
            fortuneLinearLayout.addView(makeTopMenuTitle(itemcd) {
                // spm.reviewd gates the two basic items; until it is set, a tap shows a
                // three-button dialog instead of fetching the result.
                if (spm.reviewd) {
                    sendResult(itemcd, profileDatas, "TopActivity")
                } else {
                    // Each dialog button delegates to a separate action object that is built with
                    // this activity.
                    AlertDialog.Builder(this)
                        .setTitle(Prefix.isReviewdMainMessage)
                        .setMessage(Prefix.isRecommendMessage)
                        .setPositiveButton("レビューする") { _, _ -> MenuTitleOpenReviewAction(this)() }
                        .setNeutralButton("レビュー済み") { _, _ -> MenuTitleReviewedAction(this)() }
                        .setNegativeButton("キャンセル") { _, _ -> MenuTitleEmptyAction() }
                        .show()
                }
            })
        }

        // タロット
        setupSelectedMenu(R.id.topTarotSelectedMenu, Prefix.tarotRecommendItemcds)
        // TarotTouchSetup is built and invoked at once with the same profile results.
        TarotTouchSetup(this, profileDatas)()

        // 透視
        setupSelectedMenu(R.id.seeThroughSelectedMenu, Prefix.seeThroughRecommendItemcd)
        // SeeThroughAnimationEnd later reads activity and profileDatas from this setup to send the
        // chosen item's result.
        SeeThroughTouchSetup(this, false, profileDatas)()
    }

    /**
     * Top rows show the price, never show the purchased mark, and stay tappable; their margins are
     * zero and their width is the display width recorded by initialize.
     */
    private fun makeTopMenuTitle(itemcd: String, action: () -> Unit): View = makeMenuTitle(
        spm, this, idManager, realmManager.getContentsInfo("MAA", itemcd), Prefix.displaySize.x,
        true, false, false, 0, 0, action
    )

    /**
     * 占う項目の選択(選択した項目名をテキストに、番号をタグにセット)
     */
    private fun setupSelectedMenu(buttonId: Int, itemcds: List<String>) {
        val selectedMenu = findViewById<Button>(buttonId)
        // The titles are read once, when this runs, so they match the contents info saved just
        // before setupMenus.
        val titles = itemcds.map { realmManager.getContentsInfo("MAA", it).title }.toTypedArray()
        selectedMenu.setOnClickListener {
            AlertDialog.Builder(this).setItems(titles) { _, which ->
                selectedMenu.text = titles[which]
                // which is the index into itemcds; SeeThroughAnimationEnd reads it back from the
                // tag to choose the item code.
                selectedMenu.tag = which
            }.show()
        }
    }

    /**
     * メニュー一覧画面へ移動
     */
    private fun showMenuList(category: String) {
        // The category reaches MenuListActivity only through spm, because the intent carries no
        // extras.
        spm.shownMenuListCategory = category
        presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
    }
}
