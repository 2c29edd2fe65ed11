/*
 * Installs the click handler for the see-through touch area. A tap while the menu button still
 * shows the placeholder label brings up a prompt. Otherwise the item code comes from the button's
 * tag, and a two-person item with no partner surname in the last profile sends the user to
 * registration. In the remaining case an image fades in and pulses before a delayed end step runs.
 * While the isSeeThroughTouched field stays true, later taps return before restarting the
 * animation.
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
 * 透視メニューのタッチエリアにクリック処理を設定するクラス
 */
class SeeThroughTouchSetup(
    val activity: TopActivity,
    var isSeeThroughTouched: Boolean,
    val profileDatas: RealmResults<ProfileParams>)  : () -> Unit {

    override fun invoke() {
        activity.findViewById<ImageView>(R.id.topSeeThroughTouchArea).setOnClickListener {

            val seeThroughMenu = activity.findViewById<Button>(R.id.seeThroughSelectedMenu)
            // The button's label is compared with the placeholder text, so choosing an item must
            // change the label.
            if (seeThroughMenu.text == "占う項目を選択してください▼") {
                showAlertDialog(
                    activity,
                    "占う項目を選択してください。",
                    "",
                    "OK"
                ) {}
            } else {
                // The tag must hold a numeric index into the recommended item codes; a non-numeric
                // or missing tag makes toInt throw.
                val itemcd = Prefix.seeThroughRecommendItemcd[
                        seeThroughMenu.tag.toString().toInt()]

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

                        return@setOnClickListener
                    }
                }
                //占い項目選択済み
                //タッチ済みならアニメーションを再開しない
                if (isSeeThroughTouched) {
                    // Checked after the two-person check, so a missing partner still prompts even
                    // once the animation has run.
                    return@setOnClickListener
                }

                //アニメーションセット
                val alphaAnimationBack = ObjectAnimator.ofFloat(
                    activity.findViewById<ImageView>(R.id.topSeeThrough2),
                    "alpha", 0f, 1f).apply {
                    duration = 1000
                }
                alphaAnimationBack.start()

                // With one value, the scale runs from its current value to 2 and back every 1.5 s
                // without end.
                val scaleXAnimation = ObjectAnimator.ofFloat(
                    activity.findViewById<ImageView>(R.id.topSeeThrough2),
                    "scaleX", 2f).apply{
                    duration = 1500
                    repeatCount = ObjectAnimator.INFINITE
                    repeatMode = ObjectAnimator.REVERSE
                }
                scaleXAnimation.start()

                val scaleYAnimation = ObjectAnimator.ofFloat(
                    activity.findViewById<ImageView>(R.id.topSeeThrough2),
                    "scaleY", 2f).apply{
                    duration = 1500
                    repeatCount = ObjectAnimator.INFINITE
                    repeatMode = ObjectAnimator.REVERSE
                }
                scaleYAnimation.start()

                // Inside the listener lambda, this is the setup object, which the end step
                // receives 5000 ms later.
                CommonMethods.delayProcess(5000, SeeThroughAnimationEnd(
                    this)
                )
                // Set right after scheduling, so taps during the 5 s wait already return early.
                isSeeThroughTouched = true
            }
        }
    }
}
