/*
 * One heading of an item's preview, grouped under its item code.
 */
package jp.co.jalralio.getsugakumaria.model.realm

import io.realm.RealmObject

/**
 * 占い項目の見出し情報
 */
open class PreResultParams : RealmObject() {
    var itemcd: String = ""
    var subMenuTitle: String = ""
    // 公開日時(yyyy-MM-dd HH:mm:ss)
    var openedAt: String = ""
}
