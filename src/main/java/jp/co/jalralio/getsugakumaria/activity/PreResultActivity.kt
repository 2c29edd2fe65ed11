/*
 * Shows the heading screen for the item saved as the current selection. It reads the selection,
 * contents info and profiles from Realm, adds a title row and one text line per saved pre-result,
 * and wires the result button to sendResult. It relies on sendPreResult having saved both the
 * selection and the pre-result rows before this screen starts.
 */
package jp.co.jalralio.getsugakumaria.activity

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import jp.co.jalralio.getsugakumaria.Prefix
import jp.co.jalralio.getsugakumaria.R
import jp.co.jalralio.getsugakumaria.make.classes.makeMenuTitle

/**
 * 占い項目の見出し画面
 */
class PreResultActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pre_result)
        initialize(findViewById(R.id.progressBar))

        // 選択中データ
        val selectedDataParams = realmManager.getSelectedData()
        val itemcd = selectedDataParams.itemcd
        val beforeViewName = selectedDataParams.beforeViewName
        val contentsInfoParams = realmManager.getContentsInfo(selectedDataParams.appCode, itemcd)
        // This needs at least one profile because last() below throws on an empty list;
        // sendPreResult opens this screen only when profiles exist.
        val profileDatas = realmManager.profile

        // 鑑定済みかどうか
        val isPurchased = realmManager.getAppraisalHistoryFound("MAA", itemcd, profileDatas.last().id)

        // タイトル
        findViewById<RelativeLayout>(R.id.titleRelativeLayout).addView(makeMenuTitle(
            spm, this, idManager, contentsInfoParams, Prefix.displaySize.x,
            true, isPurchased, true, 0, 0
        ) {})

        // 見出し
        for (preResultParams in realmManager.getPreResult(itemcd)) {
            val subMenuTitle = TextView(this)
            // The server text marks line breaks with <br>, so they are turned into newlines for
            // the TextView.
            subMenuTitle.text = preResultParams.subMenuTitle.replace("<br>", "\n")
            findViewById<LinearLayout>(R.id.subMenuTitleLinearLayout).addView(subMenuTitle)
        }

        // 無料か鑑定済みの場合は結果、それ以外はお試し結果
        val isFullResult = contentsInfoParams.price == "0" || isPurchased
        // A price of "0" or a history hit gives the full result. Otherwise the label becomes a
        // trial and the stored view name gets "Partly" appended, so "TopActivity" becomes
        // "TopActivityPartly".
        val resultButton = findViewById<Button>(R.id.resultButton)
        if (!isFullResult) {
            resultButton.text = "お試しで占う"
        }
        resultButton.setOnClickListener {
            sendResult(itemcd, profileDatas, if (isFullResult) beforeViewName else beforeViewName + "Partly")
        }

        // This only closes the screen and starts no request.
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }
    }
}
