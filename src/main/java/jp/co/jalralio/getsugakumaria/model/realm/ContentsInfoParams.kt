/*
 * One catalog item per app code and item code. Every value is text except orderNum, and the
 * fixed-width date text sorts by time.
 */
package jp.co.jalralio.getsugakumaria.model.realm

import io.realm.RealmObject

/**
 * 占い項目情報
 */
open class ContentsInfoParams : RealmObject() {
    var appCode: String = ""
    var itemcd: String = ""
    var title: String = ""
    var category: String = ""
    var flags: String = ""
    // 公開日時(yyyy-MM-dd HH:mm:ss)
    var openedAt: String = ""
    var orderNum: Int = 0
    var person: String = ""
    var price: String = ""
    var oldPrice: String = ""
    // 推奨項目コード("_"区切り)
    var recommends: String = ""
}
