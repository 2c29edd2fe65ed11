/*
 * Builds one result sub-menu screen as a single RelativeLayout and returns it. Top to bottom, it
 * stacks up to five blocks: a title over a background image, an optional red guidance line, an
 * optional centred picture, the body text, and an optional see-next button with a price line. Each
 * block is a local function called once, right after it is declared, so the call order is the
 * vertical order. Each block after the title is anchored with RelativeLayout.BELOW to
 * idManager.beforeId, and blocks take ids from idManager.newId, so the id sequence in idManager is
 * state shared by all blocks. The trial, recommend and additional-update flags decide which blocks
 * appear and how much body text is shown.
 */
package jp.co.jalralio.getsugakumaria.make.classes

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.RelativeLayout

import jp.co.jalralio.getsugakumaria.Prefix
import jp.co.jalralio.getsugakumaria.R
import jp.co.jalralio.getsugakumaria.Prefix.Companion.then
import jp.co.jalralio.getsugakumaria.commons.getColor
import jp.co.jalralio.getsugakumaria.model.IdManager
import jp.co.jalralio.getsugakumaria.model.SharedPreferencesManager
import jp.co.jalralio.getsugakumaria.model.realm.ContentsInfoParams
import jp.co.jalralio.getsugakumaria.model.realm.PreResultParams
import jp.co.jalralio.getsugakumaria.model.realm.ResultSubMenuParams

/**
 * Returns the finished root view without attaching it to any parent. seeNextButtonAction runs only
 * when the see-next button is tapped, and only if that button is built. guidanceText also acts as
 * a switch: an empty string means no guidance line and, for additional update menus, no see-next
 * block. The string fields read here are compared against "" and are never checked for null.
 */
fun makeSubMenu(
    context: Context,
    spm: SharedPreferencesManager,
    idManager: IdManager,
    contentsInfoParams: ContentsInfoParams,
    preResultParams: PreResultParams,
    resultSubMenuParams: ResultSubMenuParams,
    guidanceText: String,
    isAdditionalUpdateMenu: Boolean,
    isTrial: Boolean,
    isRecommend: Boolean,
    seeNextButtonAction: () -> Unit
): View {
    // Root container for every block. The local functions below capture it and add their views to
    // it directly instead of returning them.
    val view = RelativeLayout(context, null)
    // Pixel value for 10dp. It is reused as the top padding of the guidance and body text and,
    // doubled, as the root's bottom padding.
    val padding = convertDpToPixel(context, 10.0f)
    
    // Builds the title block: a full-width background image with the title text centred over it.
    // This is the only block not anchored below another view, so it sits at the top of the root.
    fun makeTitle(): View {
        val titleRelativeLayout = RelativeLayout(context, null)
        val titleRelativeLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )

        // 画像をセット
        val titleImage = makeImage(
            context,
            "result_sub_title_background",
            Point(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT),
            0,
            0
        )
        // The background is added first so that the title text, added after it, draws on top of
        // it.
        titleRelativeLayout.addView(titleImage)

        // Only the exact lowercase "<br>" tag becomes a line break here; the body text further
        // down handles more spellings of the tag.
        val titleText = preResultParams.subMenuTitle.replace("<br>", "\n")
        // The anchor arguments are 0 because the position comes from the CENTER_IN_PARENT rule
        // added next.
        val title = makeText(context, titleText, 17.0f, Color.WHITE, Point(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT), 0, 0)
        // The cast requires makeText to give the view RelativeLayout.LayoutParams; any other
        // params type throws ClassCastException here.
        val titleParams = title.layoutParams as RelativeLayout.LayoutParams
        // Centring in the parent keeps the text over the middle of the background image, whatever
        // height that image ends up with.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        // textAlignment exists from API 17 (JELLY_BEAN_MR1); older devices fall back to gravity
        // for the same centring.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            title.textAlignment = View.TEXT_ALIGNMENT_CENTER
        } else {
            title.gravity = Gravity.CENTER
        }
        // The text takes its id before the container does, so the container ends up with the later
        // of the two ids.
        title.id = idManager.newId
        titleRelativeLayout.addView(title, titleParams)

        // The container is the last view of this block to take an id from idManager.newId; the
        // later blocks anchor through idManager.beforeId.
        titleRelativeLayout.id = idManager.newId

        // Full-width, wrap-content params with no rule place the title block at the top of the
        // root.
        view.addView(titleRelativeLayout, titleRelativeLayoutParams)
        // The caller ignores the returned layout; the block takes effect through the addView call
        // above.
        return titleRelativeLayout
    }
    // Must run before every other block, since they all position themselves from the id sequence
    // this call advances.
    makeTitle()

    // Adds the guidance line only when guidanceText is non-empty. When it is empty, no id is taken
    // and no view is added, so the next block anchors as if the guidance block did not exist.
    fun makeMessage() {
        if (guidanceText != "") {
            // ガイダンス
            val guidance = makeText(
                context,
                guidanceText,
                18.0f,
                Color.RED,
                Point(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT),
                idManager.beforeId,
                RelativeLayout.BELOW
            )
            val guidanceParams = guidance.layoutParams as RelativeLayout.LayoutParams
            // This 4dp margin plus the 10dp top padding set below separate the guidance from the
            // title.
            guidanceParams.topMargin = convertDpToPixel(context, 4.0f)
            guidance.textAlignment = View.TEXT_ALIGNMENT_CENTER
            // Taking a new id lets the picture or body block that follows sit below the guidance
            // line.
            guidance.id = idManager.newId
            guidance.setPadding(0, padding, 0, 0)
            // Added with the same params object whose margin was just changed, so the 4dp margin
            // takes effect.
            view.addView(guidance, guidanceParams)
        }
    }
    // Runs after makeTitle, so the guidance is anchored below the title block.
    makeMessage()

    // Read once here, but the condition below also reads resultSubMenuParams.imageUrl directly.
    val imageUrl = resultSubMenuParams.imageUrl
    // This local makeImage takes no arguments, so the calls with arguments inside it resolve to
    // the package-level makeImage overload and do not recurse.
    fun makeImage() {
        // The image block runs only when an image URL or card id is set, isRecommend is false, the
        // item code is none of the six JV009x00 codes listed, and the URL does not contain
        // "teller_img". A non-trial item code missing from the chain below, or an empty card id,
        // adds the container empty, so the id taken for it still anchors the body.
        if ((imageUrl != "" || resultSubMenuParams.cardId != "") &&
                !isRecommend &&
                contentsInfoParams.itemcd != "JV009200" && contentsInfoParams.itemcd != "JV009300" && contentsInfoParams.itemcd != "JV009400" &&
                contentsInfoParams.itemcd != "JV009500" && contentsInfoParams.itemcd != "JV009600" && contentsInfoParams.itemcd != "JV009700" &&
                !resultSubMenuParams.imageUrl.contains("teller_img")
        ) {
            // 中部画像指定があり、かつ除外対象の商品以外の場合は画像を表示
            val imageRate = Prefix.displaySize.x * 0.8 / Prefix.lineDefaultDisplayWidth
            // Width in dp. Each branch converts it with convertDpToPixel, both for the image size
            // and for the centring offset.
            val imageWidth = 250
            // WRAP_CONTENT height lets the picture take whatever height makeImage gives it at the
            // 250dp width.
            val imageHeight = LayoutParams.WRAP_CONTENT
            // Container for the picture. It is created before the branches, so the parent check
            // after them can still add it when no branch did.
            val imageRelativeLayout = RelativeLayout(context, null)
            val imageRelativeLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // The rule reads idManager.beforeId before the container takes its own id, so the
            // container anchors under the previous block and not under itself.
            imageRelativeLayoutParams.addRule(RelativeLayout.BELOW, idManager.beforeId)
            imageRelativeLayout.id = idManager.newId
            // The two padding values stay 0 in every branch; only imageButtonX is reassigned.
            var imagePaddingLeft = 0
            var imagePaddingTop = 0
            var imageButtonX = 0.0f
            // The trial case comes first, so a trial always shows the mosaic placeholder whatever
            // card id or item code is set.
            if (isTrial) {
                // 体験レポートの場合はモザイク画像を指定
                val cameraImage = makeImage(
                    context,
                    "mosaic",
                    Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                    idManager.beforeId,
                    RelativeLayout.BELOW
                )
                // A 10dp gap separates the picture from the block above. If no branch runs, the
                // container keeps a top margin of 0.
                imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                // Offset that centres the 250dp picture horizontally: half of the display width
                // left after the picture. Example: if Prefix.displaySize.x is 1080 and 250dp
                // converts to 750 px, the offset is (1080 - 750) / 2 = 165 px.
                imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                cameraImage.x = imageButtonX
                // Only whether imageMarginTop is empty matters; its content is never read. A
                // non-empty value adds 10 px of top padding to the picture.
                if (resultSubMenuParams.imageMarginTop != "") {
                    cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                }
                imageRelativeLayout.addView(cameraImage)
                // A second id replaces the one the container took above, so the body anchors
                // against the container's newer id.
                imageRelativeLayout.id = idManager.newId
                // Adding the container here gives it a parent, so the fallback add after the
                // branches is skipped.
                view.addView(imageRelativeLayout, imageRelativeLayoutParams)
            } else if (resultSubMenuParams.cardId != "") {
                if (contentsInfoParams.itemcd == "JV007100") {
                    // parseInt throws NumberFormatException when cardId is not a decimal integer.
                    // Leading zeros are dropped, so cardId "007" gives "res_type2_7".
                    val imageName = "res_type2_" + Integer.parseInt(resultSubMenuParams.cardId)
                    // The layout steps are the same as in the trial branch; only the drawable name
                    // differs, here and in every card branch below.
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV007200") {
                    // Adding 100 moves this item code into a separate range of names; for example,
                    // card id "5" gives "res_type2_105". parseInt throws for a non-integer id, and
                    // an id close to Int.MAX_VALUE overflows when 100 is added.
                    val imageName = "res_type2_" + (Integer.parseInt(resultSubMenuParams.cardId) + 100)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV000100") {
                    // A literal "0" goes before the parsed number: card id "5" gives
                    // "res_type2_05", and "12" gives "res_type2_012". Item codes JV000200 to
                    // JV000900 and JV309100 use the same rule.
                    val imageName = "res_type2_0" + Integer.parseInt(resultSubMenuParams.cardId)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV000200") {
                    val imageName = "res_type2_0" + Integer.parseInt(resultSubMenuParams.cardId)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV000300") {
                    val imageName = "res_type2_0" + Integer.parseInt(resultSubMenuParams.cardId)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV000400") {
                    val imageName = "res_type2_0" + Integer.parseInt(resultSubMenuParams.cardId)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV000500") {
                    val imageName = "res_type2_0" + Integer.parseInt(resultSubMenuParams.cardId)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV000600") {
                    val imageName = "res_type2_0" + Integer.parseInt(resultSubMenuParams.cardId)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV000700") {
                    val imageName = "res_type2_0" + Integer.parseInt(resultSubMenuParams.cardId)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV000800") {
                    val imageName = "res_type2_0" + Integer.parseInt(resultSubMenuParams.cardId)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV000900") {
                    val imageName = "res_type2_0" + Integer.parseInt(resultSubMenuParams.cardId)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV001000") {
                    // Unpadded number again, as for JV007100: card id "3" gives "res_type2_3".
                    // JV001200 to JV001900 follow the same rule.
                    val imageName = "res_type2_" + Integer.parseInt(resultSubMenuParams.cardId)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV001100") {
                    // Only this item code uses the res_type5_ prefix; for example, card id "4"
                    // gives "res_type5_4".
                    val imageName = "res_type5_" + Integer.parseInt(resultSubMenuParams.cardId)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV001200") {
                    val imageName = "res_type2_" + Integer.parseInt(resultSubMenuParams.cardId)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV001300") {
                    val imageName = "res_type2_" + Integer.parseInt(resultSubMenuParams.cardId)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV001400") {
                    val imageName = "res_type2_" + Integer.parseInt(resultSubMenuParams.cardId)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV001500") {
                    val imageName = "res_type2_" + Integer.parseInt(resultSubMenuParams.cardId)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV001600") {
                    val imageName = "res_type2_" + Integer.parseInt(resultSubMenuParams.cardId)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV001700") {
                    val imageName = "res_type2_" + Integer.parseInt(resultSubMenuParams.cardId)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV001800") {
                    val imageName = "res_type2_" + Integer.parseInt(resultSubMenuParams.cardId)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV001900") {
                    val imageName = "res_type2_" + Integer.parseInt(resultSubMenuParams.cardId)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                } else if (contentsInfoParams.itemcd == "JV309100") {
                    // Same zero-prefixed form as JV000100: card id "7" gives "res_type2_07".
                    val imageName = "res_type2_0" + Integer.parseInt(resultSubMenuParams.cardId)
                    val cameraImage = makeImage(
                        context,
                        imageName,
                        Point(convertDpToPixel(context, imageWidth.toFloat()), imageHeight),
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    )
                    imageRelativeLayoutParams.topMargin = convertDpToPixel(context, 10.0f)
                    imageButtonX = (Prefix.displaySize.x - convertDpToPixel(context, imageWidth.toFloat())).toFloat() / 2
                    cameraImage.x = imageButtonX
                    if (resultSubMenuParams.imageMarginTop != "") {
                        cameraImage.setPadding(imagePaddingLeft, 10, imagePaddingTop, 0)
                    }
                    imageRelativeLayout.addView(cameraImage)
                    imageRelativeLayout.id = idManager.newId
                    view.addView(imageRelativeLayout, imageRelativeLayoutParams)
                }
            }
            // Branches that already called addView leave the container with a parent, and this
            // check keeps it from being added twice. Adding a view that already has a parent
            // throws IllegalStateException.
            if (imageRelativeLayout.parent == null) {
                view.addView(imageRelativeLayout, imageRelativeLayoutParams)
            }
        }
    }
    // Runs after makeMessage, so the picture sits below the guidance line or, when there is no
    // guidance, below the title.
    makeImage()

    // Adds the body text below whichever block came last, and cuts it short for trial reports.
    fun makeMainBody() {
        // 画像の下のメッセージ
        val bodyText = resultSubMenuParams.body
            .replace("<br>", "\n")
            .replace("<br/>", "\n")
            .replace("<br />", "\n")
            .replace("&lt;br&gt;", "\n")
            .replace("<BR>", "\n")
            .replace("-BODYSEP-", "\n")

        // Chooses the text shown. A trial report that is not an additional update menu shows at
        // most a teaser: items with an id below 4 get the text before "__SEPARATE_S__" plus "...",
        // and all other ids get an empty string. Every other case shows the full text with the
        // marker removed.
        val newBodyText: String =
            if (isTrial && !isAdditionalUpdateMenu) {
                // 体験レポートだった場合、途中でカットしてモザイクを表示
                if (resultSubMenuParams.id < 4) {
                    if (bodyText.contains("__SEPARATE_S__")) {
                        // indexOf finds the first marker, so everything after it, including any
                        // further markers, is cut away.
                        val separateIndexNumber = bodyText.indexOf("__SEPARATE_S__")
                        bodyText.substring(0, separateIndexNumber) + "..."
                    } else {
                        // With no marker, the first 30% of the characters are kept, rounded down.
                        // Example: a 95-character body keeps (95 * 0.3).toInt() = 28 characters
                        // plus "...". An empty body gives just "...".
                        bodyText.substring(0, (bodyText.length * 0.3).toInt()) + "..."
                    }
                } else {
                    ""
                }
            } else {
                // 通常の表示
                bodyText.replace("__SEPARATE_S__", "")
            }

        // An empty newBodyText still produces a text view and takes an id, so the see-next block
        // always has a body view above it.
        val body = makeText(
            context,
            newBodyText,
            18.0f,
            getColor(context, R.color.resultBodyColor),
            Point(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT),
            idManager.beforeId,
            RelativeLayout.BELOW
        )
        val bodyParams = body.layoutParams as RelativeLayout.LayoutParams
        bodyParams.topMargin = convertDpToPixel(context, 4.0f)
        // The 30dp side margins inset the body more than the see-next mosaic, which uses 25dp.
        bodyParams.leftMargin = convertDpToPixel(context, 30.0f)
        bodyParams.rightMargin = convertDpToPixel(context, 30.0f)
        // TEXT_ALIGNMENT_TEXT_START needs API 17; older devices use left gravity instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            body.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        } else {
            body.gravity = Gravity.LEFT
        }
        // The body takes its id after it is built and before it is added, so makeSeeNext can
        // anchor below it.
        body.id = idManager.newId
        // 10dp of top padding inside the text view, on top of the 4dp margin above it.
        body.setPadding(0, padding, 0, 0)
        view.addView(body, bodyParams)
    }
    // Always runs, whatever the flags, so the body is present in every layout this function
    // builds.
    makeMainBody()

    // Adds a mosaic strip with the see-next button centred over it and, unless isRecommend is set,
    // a price line over the button.
    fun makeSeeNext() {
        // For additional update menus, whether the block is shown depends only on guidanceText
        // being non-empty; otherwise it depends only on isTrial. Example: trial, additional update
        // and empty guidance gives no block; not trial, additional update and non-empty guidance
        // gives the block.
        var printCondition = isTrial
        if (isAdditionalUpdateMenu) {
            printCondition = guidanceText != ""
        }

        if (printCondition) {
            // 追加料金部分を確認しようボタン(モザイク)
            val seeNextRelativeLayout = RelativeLayout(context, null)
            val seeNextRelativeLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // Read before the mosaic takes its id, so the whole strip sits below the body.
            seeNextRelativeLayoutParams.addRule(RelativeLayout.BELOW, idManager.beforeId)

            // Full-width mosaic image, inset 25dp on each side, that the button layer is centred
            // over.
            val mosaicImage = makeImage(
                context, "mosaic4",
                Point(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT),
                idManager.beforeId, RelativeLayout.BELOW
            )
            val mosaicParams = mosaicImage.layoutParams as RelativeLayout.LayoutParams
            mosaicParams.leftMargin = convertDpToPixel(context, 25.0f)
            mosaicParams.rightMargin = convertDpToPixel(context, 25.0f)
            // The mosaic takes an id, and seeNext then takes the next one.
            mosaicImage.id = idManager.newId
            seeNextRelativeLayout.addView(mosaicImage, mosaicParams)

            // Second layer, centred in the first, so the button and the price text stack over the
            // middle of the mosaic.
            val seeNextRelativeLayout2 = RelativeLayout(context, null)
            val seeNextRelativeLayoutParams2 = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            seeNextRelativeLayoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT)

            // Uses the recommend button image when isRecommend is true; the elvis fallback
            // supplies the standard image whenever then returns null.
            val seeNextImageName = isRecommend.then("result_recommend_see_next_button") ?: "result_see_next_button"
            // The button is 260dp by 72dp. Its anchor arguments are 0, and its position comes from
            // the CENTER_IN_PARENT rule added below.
            val seeNext = makeImageButton(
                context, seeNextImageName,
                Point(
                    convertDpToPixel(context, 260.0f),
                    convertDpToPixel(context, 72.0f)
                ),
                0,
                0
            )
            // The listener only forwards the tap to the caller's callback.
            seeNext.setOnClickListener { seeNextButtonAction() }
            // The price text aligns to this id, so it has to be set before the price params are
            // built.
            seeNext.id = idManager.newId
            val seeNextParams = seeNext.layoutParams as RelativeLayout.LayoutParams
            seeNextParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            seeNextRelativeLayout2.addView(seeNext, seeNextParams)

            // Recommend screens show the button alone; all other screens add a price line aligned
            // to the bottom of the button.
            if (!isRecommend) {
                var discountText = "購入価格：¥" + contentsInfoParams.price
                var priceTextSize = 15.0f
                var priceTextMarginBottom = 20.0f
                // Both prices are parsed as decimal integers, and parseInt throws
                // NumberFormatException for an empty or non-numeric value. A current price lower
                // than the old one switches to the two-price text, with size 12 instead of 15 and
                // a 25dp bottom margin instead of 20dp. Example: price "300" and oldPrice "500"
                // give the two-price line; equal prices keep the single "購入価格：¥300".
                if (Integer.parseInt(contentsInfoParams.price) < Integer.parseInt(contentsInfoParams.oldPrice)) {
                    // 割引有りバージョン
                    discountText = "通常価格 : ¥" + contentsInfoParams.oldPrice + "  会員価格 : ¥" + contentsInfoParams.price
                    priceTextSize = 12.0f
                    priceTextMarginBottom = 25.0f
                }

                // The anchor passed here does not decide the position. addView below attaches
                // discountPrice with discountPriceParams, so the ALIGN_BOTTOM rule on the button
                // applies instead.
                val discountPrice = makeText(
                    context,
                    discountText,
                    priceTextSize,
                    Color.WHITE,
                    Point(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT),
                    seeNext.id,
                    RelativeLayout.ALIGN_PARENT_BOTTOM
                )
                val discountPriceParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
                // Lines up the text's bottom edge with the button's, and the bottom margin then
                // raises it 20dp or 25dp above that edge.
                discountPriceParams.addRule(RelativeLayout.ALIGN_BOTTOM, seeNext.id)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    discountPrice.textAlignment = View.TEXT_ALIGNMENT_CENTER
                } else {
                    discountPrice.gravity = Gravity.CENTER
                }
                discountPriceParams.setMargins(0, 0, 0,
                    convertDpToPixel(context, priceTextMarginBottom))
                seeNextRelativeLayout2.addView(discountPrice, discountPriceParams)
            }
            // The inner layer goes into the strip after the mosaic, so it draws on top of the
            // mosaic.
            seeNextRelativeLayout.addView(seeNextRelativeLayout2, seeNextRelativeLayoutParams2)
            // The strip is added last, so it is the lowest block on the screen.
            view.addView(seeNextRelativeLayout, seeNextRelativeLayoutParams)
        }
    }
    // Last block. It must follow makeMainBody because it anchors on the id the body took.
    makeSeeNext()

    // Root params: full width, with the height wrapping the stacked blocks.
    val viewParams = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT)
    // Bottom padding of twice the 10dp value leaves space below the last block.
    view.setPadding(0, 0, 0, padding * 2)
    // The caller receives the view already carrying RelativeLayout params, set here and not by
    // whatever parent it is later added to.
    view.layoutParams = viewParams

    return view
}
