/*
 * Builds one menu row as a padded RelativeLayout: the title on top, and below it an optional price
 * on the left and an optional purchased mark on the right. The title gets a fresh ID from
 * idManager so the other texts can be placed below it. Callers choose the width, the margins and
 * whether the row responds to taps.
 */
package jp.co.jalralio.getsugakumaria.make.classes

import android.app.Activity
import android.graphics.Color
import android.graphics.Point
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.RelativeLayout

import jp.co.jalralio.getsugakumaria.R
import jp.co.jalralio.getsugakumaria.commons.getColor
import jp.co.jalralio.getsugakumaria.model.IdManager
import jp.co.jalralio.getsugakumaria.model.SharedPreferencesManager
import jp.co.jalralio.getsugakumaria.model.realm.ContentsInfoParams

/**
 * メニューのタイトル行を生成
 * @param isShowPrice 価格を表示するか
 * @param hasPastHistory 鑑定済みの印を表示するか
 * @param isResultTitle 結果画面のタイトル行か(タップしても何もしない)
 */
fun makeMenuTitle(
    spm: SharedPreferencesManager,
    activity: Activity,
    idManager: IdManager,
    contentsInfoParams: ContentsInfoParams,
    width: Int,
    isShowPrice: Boolean,
    hasPastHistory: Boolean,
    isResultTitle: Boolean,
    marginTop: Int,
    marginBottom: Int,
    action: () -> Unit
): View {
    val view = RelativeLayout(activity, null)
    // The row has 10 dp of padding on every side, converted to pixels for the device density.
    val padding = convertDpToPixel(activity, 10.0f)
    view.setPadding(padding, padding, padding, padding)

    // タイトル
    val title = makeText(
        activity, contentsInfoParams.title.replace("<br>", "\n"), 17.0f,
        getColor(activity, R.color.resultBodyColor),
        Point(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT), 0, 0
    )
    // The title needs a non-zero ID because makeText skips the BELOW rule when anchorId is 0, and
    // the price and mark would then overlap the title.
    title.id = idManager.newId
    view.addView(title)

    // 価格
    if (isShowPrice) {
        // A price of "0" shows 無料, while "300" shows ¥300; the price string is used as sent, with
        // no formatting.
        val priceText = if (contentsInfoParams.price == "0") "無料" else "¥" + contentsInfoParams.price
        view.addView(makeText(
            activity, priceText, 14.0f, Color.GRAY,
            Point(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), title.id, RelativeLayout.BELOW
        ))
    }

    // 鑑定済み
    if (hasPastHistory) {
        // Both the price and this mark sit below the title, and ALIGN_PARENT_RIGHT moves only the
        // mark to the right edge.
        val pastHistory = makeText(
            activity, "鑑定済み", 14.0f, Color.RED,
            Point(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), title.id, RelativeLayout.BELOW
        )
        (pastHistory.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        view.addView(pastHistory)
    }

    // Result-title rows get no listener, so action is ignored for them.
    if (!isResultTitle) {
        view.setOnClickListener { action() }
    }

    // The width is fixed by the caller, while the height wraps the title and the texts below it.
    val viewParams = RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT)
    viewParams.topMargin = marginTop
    viewParams.bottomMargin = marginBottom
    view.layoutParams = viewParams
    return view
}
