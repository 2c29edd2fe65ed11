/*
 * Small view factories: each one builds a view, sets its content and gives it RelativeLayout
 * params with a size and at most one placement rule relative to an anchor. Images are found by
 * drawable name at runtime, and the size helpers convert dp to pixels and keep aspect ratios.
 */
package jp.co.jalralio.getsugakumaria.make.classes

import android.content.Context
import android.graphics.Point
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * サイズと配置ルールを持つRelativeLayout.LayoutParamsを生成(anchorIdが0の場合はルールなし)
 */
private fun makeLayoutParams(size: Point, anchorId: Int, rule: Int): RelativeLayout.LayoutParams {
    val params = RelativeLayout.LayoutParams(size.x, size.y)
    // anchorId 0 means no anchor, since 0 is not a valid view ID, and any rule passed with it is
    // ignored.
    if (anchorId != 0) {
        params.addRule(rule, anchorId)
    }
    return params
}

/**
 * 名前で指定した画像のImageViewを生成
 */
fun makeImage(context: Context, name: String, size: Point, anchorId: Int, rule: Int): ImageView {
    val imageView = ImageView(context)
    // This lets the view resize to the image's aspect ratio when one side wraps content.
    imageView.adjustViewBounds = true
    loadImage(context, imageView, name)
    imageView.layoutParams = makeLayoutParams(size, anchorId, rule)
    return imageView
}

/**
 * テキストを生成(文字サイズはsp)
 */
fun makeText(context: Context, text: String, textSize: Float, color: Int, size: Point, anchorId: Int, rule: Int): TextView {
    val textView = TextView(context)
    textView.text = text
    // TextView.textSize is in sp, so the text follows the user's font scale.
    textView.textSize = textSize
    textView.setTextColor(color)
    textView.layoutParams = makeLayoutParams(size, anchorId, rule)
    return textView
}

/**
 * 名前で指定した画像のボタンを生成
 */
fun makeImageButton(context: Context, name: String, size: Point, anchorId: Int, rule: Int): ImageButton {
    val imageButton = ImageButton(context)
    // Removing the background leaves only the image, without the default button frame.
    imageButton.background = null
    imageButton.scaleType = ImageView.ScaleType.FIT_CENTER
    loadImage(context, imageButton, name)
    imageButton.layoutParams = makeLayoutParams(size, anchorId, rule)
    return imageButton
}

/**
 * dpをピクセルに変換
 */
fun convertDpToPixel(context: Context, dp: Float): Int =
    (dp * context.resources.displayMetrics.density).toInt()

/**
 * 名前で指定したdrawableをセット
 */
fun loadImage(context: Context, imageView: ImageView, name: String) {
    // The name is resolved at runtime and must match a drawable in this package.
    imageView.setImageResource(context.resources.getIdentifier(name, "drawable", context.packageName))
}

/**
 * 画面幅×rateの横幅に合わせて、sizeの縦横比のままサイズを計算
 */
fun calculationWebViewFitIncreaseWidth(context: Context, rate: Float, size: Point): Point {
    // With widthPixels 1080, rate 0.5 and a size of 400×300, the width is 540 and the height is
    // 300*540/400 = 405; integer division truncates, and size.x must not be 0.
    val width = (context.resources.displayMetrics.widthPixels * rate).toInt()
    return Point(width, size.y * width / size.x)
}
