/*
 * One heading and body of an item's result, with the image placement values all kept as text;
 * saveResult replaces an item's rows together.
 */
package jp.co.jalralio.getsugakumaria.model.realm

import io.realm.RealmObject

/**
 * 占い結果の見出しと本文
 */
open class ResultSubMenuParams : RealmObject() {
    var id: Int = 0
    var itemcd: String = ""
    var title: String = ""
    var body: String = ""
    var cardId: String = ""
    var imageUrl: String = ""
    var imageMarginLeft: String = ""
    var imageMarginTop: String = ""
    var imageMode: String = ""
    var imageWidth: String = ""
    var imageHeight: String = ""
}
