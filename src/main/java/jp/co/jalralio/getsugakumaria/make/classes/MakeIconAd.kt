/*
 * Builds a vertical list with one row per icon ad saved in Realm. Each row gets a fresh ID, an
 * icon filled in later by a background request, the app name, and a tap that opens the store page
 * for that package. The rows appear at once, while the icons arrive asynchronously and stay blank
 * if their request fails.
 */
package jp.co.jalralio.getsugakumaria.make.classes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import jp.co.jalralio.getsugakumaria.Prefix
import jp.co.jalralio.getsugakumaria.commons.CommonMethods
import jp.co.jalralio.getsugakumaria.model.IdManager
import jp.co.jalralio.getsugakumaria.model.RealmManager

/**
 * 保存済みのアイコン広告一覧を生成(タップでストアのアプリページを開く)
 */
fun makeIconAd(idManager: IdManager, realmManager: RealmManager, context: Context): View {
    val view = LinearLayout(context)
    view.orientation = LinearLayout.VERTICAL
    // Icons are 48 dp squares, so at a density of 2.0 each one is 96 px.
    val iconSize = convertDpToPixel(context, 48.0f)

    for (iconAdParams in realmManager.getIconAd()) {
        val row = LinearLayout(context)
        row.id = idManager.newId

        // アイコン画像はバックグラウンドで取得
        val icon = ImageView(context)
        // context must be an Activity because request shows its error dialog on one, and each
        // failing icon shows its own dialog.
        CommonMethods.request(
            context as Activity, Prefix.iconAdImageUrl(iconAdParams.projectName),
            Prefix.fortuneApiAuthId, Prefix.fortuneApiAuthPassword, null,
            { BitmapFactory.decodeByteArray(it, 0, it.size) }, { icon.setImageBitmap(it) }, {}
        )
        row.addView(icon, LinearLayout.LayoutParams(iconSize, iconSize))

        val name = TextView(context)
        name.text = iconAdParams.name
        row.addView(name)

        // Opens a market details URI built from the saved packageName.
        row.setOnClickListener {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + iconAdParams.packageName)))
        }
        view.addView(row)
    }
    // The list fills the parent's width and wraps its height inside a RelativeLayout parent.
    view.layoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    return view
}
