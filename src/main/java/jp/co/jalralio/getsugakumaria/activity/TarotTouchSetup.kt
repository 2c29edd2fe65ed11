/*
 * Installs the click handler for the tarot touch area, which stops accepting taps after the first
 * one that gets past the menu check. While the placeholder label is still shown, it prompts for a
 * choice. For a two-person item with no partner surname in the last profile, it offers
 * registration. Otherwise two hand images fade in and sway apart, and at 3 s a light fades in and
 * grows. At 5 s the item code, the profiles and the caller name go to the activity's sendResult.
 * The local isTarotTouched flag, captured by the listener, is true while taps are still accepted.
 */
package jp.co.jalralio.getsugakumaria.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import io.realm.RealmResults
import jp.co.jalralio.getsugakumaria.Prefix
import jp.co.jalralio.getsugakumaria.R
import jp.co.jalralio.getsugakumaria.commons.CommonMethods
import jp.co.jalralio.getsugakumaria.commons.showAlertDialog
import jp.co.jalralio.getsugakumaria.model.realm.ProfileParams

/**
 * タロットメニューのタッチエリアにクリック処理を設定するクラス
 */
class TarotTouchSetup(
    private val activity: TopActivity,
    private val profileDatas: RealmResults<ProfileParams>) : () -> Unit {

    override fun invoke() {
        // Local to this call, so each invoke gives a new listener its own flag starting at true;
        // true means taps are still handled.
        var isTarotTouched = true
        activity.findViewById<ImageView>(R.id.topTarotTouchArea).setOnClickListener {
            //一度選択済みになったら以後のタッチは無視する
            if (!isTarotTouched) {
                return@setOnClickListener
            }
            val tarotMenu = activity.findViewById<Button>(R.id.topTarotSelectedMenu)
            if (tarotMenu.text == "占う項目を選択してください▼") {
                showAlertDialog(
                    activity,
                    "占う項目を選択してください。",
                    "",
                    "OK"
                ) {}
            } else {
                val itemcd = Prefix.tarotRecommendItemcds[
                        tarotMenu.tag.toString().toInt()]

                val targetContentsInfoParams =
                    activity.realmManager.getContentsInfo("MAA", itemcd)
                val prof: ProfileParams? = activity.realmManager.getLastProfile()
                // "2" marks a two-person menu. With no profile stored yet, the same prompt is shown.
                if (targetContentsInfoParams.person == "2") {
                    //２人用の場合は相手の情報も必要
                    if (prof == null || prof.targetLastName == "") {
                        //データがなかったら相手のデータを入力させる
                        showAlertDialog(
                            activity,
                            "プロフィール情報が不足しています。",
                            "このメニューは二人用メニューです。自分と相手のプロフィールを入力してください。「OK」を押すとプロフィール登録画面へ移動します。",
                            "OK"
                        ) {
                            val intent = Intent(activity, RegisterActivity::class.java)
                            activity.presentNextActivity(
                                activity,
                                intent,
                                false,
                                "right")
                        }
                        // The prompt path also clears the flag, so after this dialog the listener
                        // ignores every later tap.
                        isTarotTouched = false
                        return@setOnClickListener
                    }
                }
                //占い項目選択済み

                //アニメーションセット
                val alphaHandTopAnimation = ObjectAnimator.ofFloat(
                    activity.findViewById<ImageView>(R.id.topTarotHandTop),
                    "alpha", 0f, 1f).apply {
                    duration = 1000
                }
                alphaHandTopAnimation.start()

                val alphaHandBottomAnimation = ObjectAnimator.ofFloat(
                    activity.findViewById<ImageView>(R.id.topTarotHandBottom),
                    "alpha", 0f, 1f).apply {
                    duration = 1000
                }
                alphaHandBottomAnimation.start()

                // The top hand moves toward -100 px on x and the bottom hand toward +100 px, each
                // reversing every second, so the hands sway in opposite directions.
                val translateHandTopAnimation = ObjectAnimator.ofFloat(
                    activity.findViewById<ImageView>(R.id.topTarotHandTop),
                    "translationX", -100f).apply{
                    duration = 1000
                    repeatCount = ObjectAnimator.INFINITE
                    repeatMode = ObjectAnimator.REVERSE
                }
                translateHandTopAnimation.start()

                val translateHandBottomAnimation = ObjectAnimator.ofFloat(
                    activity.findViewById<ImageView>(R.id.topTarotHandBottom),
                    "translationX", 100f).apply{
                    duration = 1000
                    repeatCount = ObjectAnimator.INFINITE
                    repeatMode = ObjectAnimator.REVERSE
                }
                translateHandBottomAnimation.start()

               // Runs 3000 ms after the tap, while the hands keep swaying.
               CommonMethods.delayProcess(3000, {
                   val lightAlphaAnimation = ObjectAnimator.ofFloat(
                       activity.findViewById<ImageView>(R.id.topTarotAnimationLight),
                       "alpha", 0f, 1f).apply {
                       duration = 4000
                   }
                   lightAlphaAnimation.start()
                 // Scaling toward 1000 on both axes over 2 s blows the light up far beyond its
                 // view.
                 val lightScaleXAnimation = ObjectAnimator.ofFloat(
                        activity.findViewById<ImageView>(R.id.topTarotAnimationLight),
                        "scaleX", 1000f).apply{
                        duration = 2000
                    }
                    lightScaleXAnimation.start()

                    val lightScaleYAnimation = ObjectAnimator.ofFloat(
                        activity.findViewById<ImageView>(R.id.topTarotAnimationLight),
                        "scaleY", 1000f).apply{
                        duration = 2000
                    }
                    lightScaleYAnimation.start()

                    // Fires 2000 ms after the light starts, so 5 s after the tap, while the 4 s
                    // fade is still running.
                    CommonMethods.delayProcess(2000, {

                        // The item code is read from the button's tag again here, so it reflects
                        // the tag at send time rather than at the tap.
                        activity.sendResult(
                            Prefix.tarotRecommendItemcds[
                                    tarotMenu.tag.toString().toInt()],
                            profileDatas,
                            "TopActivity"
                        )
                    })

               })

                // Cleared at tap time, before either delay fires, so taps during the animation are
                // ignored.
                isTarotTouched = false
            }
        }
    }
}
