package jp.co.jalralio.getsugakumaria.activity

import android.content.Intent
import android.net.Uri

/**
 * レビュー済みとして記録し、ストアのアプリページを開くクラス
 */
class MenuTitleOpenReviewAction(private val activity: TopActivity) : () -> Unit {
    override fun invoke() {
        // Recorded before the store opens, so it stays true even if startActivity then throws for
        // lack of a handler.
        activity.spm.reviewd = true

        //レビュー処理
        val uri = Uri.parse("market://details?id=jp.co.jalralio.getsugakumaria")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        activity.startActivity(goToMarket)
    }
}
