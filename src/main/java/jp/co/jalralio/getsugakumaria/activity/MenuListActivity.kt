/*
 * Builds a scrollable menu of content entries for the category stored in
 * spm.shownMenuListCategory. onCreate calls initialize with the progress bar. It then picks a
 * Realm query and sort order for the category, filters the results in a loop, and adds one row
 * view per remaining entry to the menuList layout. The profile list is read once and shared by
 * every row: it is used to look up past appraisal history and is passed to sendPreResult when a
 * row is tapped. Both the back button and the system back action lead to TopActivity.
 */
package jp.co.jalralio.getsugakumaria.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar

import io.realm.RealmResults
import io.realm.Sort

import jp.co.jalralio.getsugakumaria.Prefix
import jp.co.jalralio.getsugakumaria.R
import jp.co.jalralio.getsugakumaria.make.classes.makeMenuTitle
import jp.co.jalralio.getsugakumaria.model.realm.ContentsInfoParams

class MenuListActivity : CustomActivity() {
    /**
     * Holds the results for the current category. Every branch of the when in onCreate assigns it
     * before the loop reads it, so the loop never touches it uninitialized.
     */
    lateinit var contentsInfoDatas: RealmResults<ContentsInfoParams>

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_menu_list)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(progressBar)

        findViewById<Button>(R.id.backButton).setOnClickListener {
            presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
        }

        // The special and additional lists select entries by flag and show the newest openedAt
        // first. The free, life, love and marriage lists match any of several category values
        // joined with or() and sort by orderNum. Any other value is used directly as a single
        // category.
        when (spm.shownMenuListCategory) {
            "special" -> {
                contentsInfoDatas = realmManager.getContentsInfoQuery("MAA")
                        .contains("flags", "popular").findAll().sort("openedAt", Sort.DESCENDING)
            }
            "additional" -> {
                contentsInfoDatas = realmManager.getContentsInfoQuery("MAA")
                        .contains("flags", "hot").findAll().sort("openedAt", Sort.DESCENDING)
            }
            "free" -> {
                contentsInfoDatas = realmManager.getContentsInfoQuery("MAA")
                        .contains("category", "完全無料").or().contains("category", "限定無料").findAll()
                        .sort("orderNum", Sort.DESCENDING)
            }
            "life" -> {
                contentsInfoDatas = realmManager.getContentsInfoQuery("MAA")
                        .contains("category", "仕事").or().contains("category", "人生").findAll()
                        .sort("orderNum", Sort.ASCENDING)
            }
            "love" -> {
                contentsInfoDatas = realmManager.getContentsInfoQuery("MAA")
                        .contains("category", "不倫").or().contains("category", "恋愛").or()
                        .contains("category", "復縁").or().contains("category", "片想い").or()
                        .contains("category", "2人の宿縁").or().contains("category", "官能").or()
                        .contains("category", "恋の行方").or().contains("category", "苦しい恋").or()
                        .contains("category", "あの人の気持ち").findAll().sort("orderNum", Sort.ASCENDING)
            }
            "marriage" -> {
                contentsInfoDatas = realmManager.getContentsInfoQuery("MAA")
                        .contains("category", "結婚").or().contains("category", "出会い").or()
                        .contains("category", "離婚").findAll().sort("orderNum", Sort.ASCENDING)
            }
            else -> {
                // This compares against the literal string "null", not a Kotlin null. For example,
                // a stored value of "null" falls back to the same category that ends the love
                // branch's list.
                val category = if (spm.shownMenuListCategory == "null") {
                    "あの人の気持ち"
                } else spm.shownMenuListCategory

                contentsInfoDatas = realmManager.getContentsInfoQuery("MAA")
                        .contains("category", category).findAll().sort("openedAt", Sort.ASCENDING)
            }
        }

        val profileDatas = realmManager.profile

        for (contentsInfoParams in contentsInfoDatas) {

            // For the love, marriage and life lists, only entries whose flags contain recommend
            // are shown. contains is a substring test, so any category string that includes one of
            // these words is filtered the same way.
            if ((spm.shownMenuListCategory.contains("love") || spm.shownMenuListCategory.contains(
                            "marriage"
                    ) || spm.shownMenuListCategory.contains(
                            "life"
                    )) && !contentsInfoParams.flags.contains("recommend")
            ) continue

            // An entry is shown only if checkMenuReleased accepts it and its itemcd is neither one
            // of the listed codes nor in either recommend set from Prefix.
            if (checkMenuReleased(contentsInfoParams) && contentsInfoParams.itemcd != "JV007000" &&
                    contentsInfoParams.itemcd != "JV007000" && contentsInfoParams.itemcd != "JV007100" &&
                    contentsInfoParams.itemcd != "JV007200" && contentsInfoParams.itemcd !in Prefix.tarotRecommendItemcds &&
                    contentsInfoParams.itemcd !in Prefix.seeThroughRecommendItemcd
            ) {

                // With no profile, no history lookup is made and the row is built as having no
                // past history. Otherwise only the last profile in the list is checked.
                val hasPastHistory = if (profileDatas.isNotEmpty()) {
                    realmManager.getAppraisalHistoryFound(
                            "MAA",
                            contentsInfoParams.itemcd,
                            profileDatas.last().id
                    )
                } else false

                val menuTitle = makeMenuTitle(
                        spm, this, idManager, contentsInfoParams, Prefix.displaySize.x,
                        true, hasPastHistory, false,
                        0, 0
                ) {
                    // The tap handler captures this entry's itemcd and the profile list read
                    // before the loop.
                    sendPreResult(contentsInfoParams.itemcd, profileDatas)
                }

                // Rows are appended in loop order, so the sort chosen above decides the on-screen
                // order.
                findViewById<LinearLayout>(R.id.menuList).addView(menuTitle)
            }

        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This matches the back button: after the default back handling, TopActivity is presented
        // with the "right" direction argument.
        presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
    }

}
