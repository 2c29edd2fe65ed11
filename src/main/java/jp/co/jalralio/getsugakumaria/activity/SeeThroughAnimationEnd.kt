/*
 * Runs when the see-through animation ends: it clears the touched flag and requests the result for
 * the item picked in TopActivity's selector, whose tag holds the index into
 * Prefix.seeThroughRecommendItemcd.
 */
package jp.co.jalralio.getsugakumaria.activity

import android.widget.Button

import jp.co.jalralio.getsugakumaria.Prefix
import jp.co.jalralio.getsugakumaria.R

/**
 * 透視アニメーション終了後に、選択した透視項目の結果へ移動するクラス
 */
class SeeThroughAnimationEnd(private val setup: SeeThroughTouchSetup) : () -> Unit {
    override fun invoke() {
        setup.isSeeThroughTouched = false

        val seeThroughMenu = setup.activity.findViewById<Button>(R.id.seeThroughSelectedMenu)
        setup.activity.sendResult(
            Prefix.seeThroughRecommendItemcd[seeThroughMenu.tag.toString().toInt()],
            setup.profileDatas,
            "TopActivity"
        )
    }
}
