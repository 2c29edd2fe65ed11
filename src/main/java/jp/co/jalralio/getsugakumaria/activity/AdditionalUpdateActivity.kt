/*
 * Redirects straight to the menu list: it stores the "additional" category in spm for that screen,
 * starts it, then finishes so it leaves no back-stack entry.
 */
package jp.co.jalralio.getsugakumaria.activity

import android.content.Intent
import android.os.Bundle

/**
 * 追加アップデート項目の一覧を開く画面
 */
class AdditionalUpdateActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        spm.shownMenuListCategory = "additional"
        presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
        finish()
    }
}
