/*
 * The motif pair for the user and the partner of one item's result.
 */
package jp.co.jalralio.getsugakumaria.model.realm

import io.realm.RealmObject

/**
 * 占い結果のモチーフ("番号_番号")
 */
open class ResultImageParams : RealmObject() {
    var itemcd: String = ""
    var motifDataMe: String = ""
    var motifDataYou: String = ""
}
