/*
 * Invoking it stores the reviewed flag on the activity's spm, then opens the app's store page: in
 * the store app when one handles the market link, and in the browser otherwise.
 */
package jp.co.jalralio.getsugakumaria.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * レビュー済みとして記録し、ストアのアプリページを開くクラス
 */
class MenuTitleOpenReviewAction(private val activity: TopActivity) : () -> Unit {
    override fun invoke() {
        // Recorded before the store opens, whichever page then opens.
        activity.spm.reviewd = true

        //レビュー処理
        val uri = Uri.parse("market://details?id=jp.co.jalralio.getsugakumaria")
        // ACTION_VIEW on a market URI goes to whichever installed app handles that scheme.
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            activity.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            // ストアアプリがない端末ではWebのストアページを開く
            activity.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=jp.co.jalralio.getsugakumaria")))
        }
    }
}
