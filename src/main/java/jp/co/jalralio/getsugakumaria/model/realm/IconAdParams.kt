/*
 * One icon ad row; saveIconAd replaces the whole set at once.
 */
package jp.co.jalralio.getsugakumaria.model.realm

import io.realm.RealmObject

/**
 * アイコン広告
 */
open class IconAdParams : RealmObject() {
    var projectName: String = ""
    var name: String = ""
    var packageName: String = ""
}
