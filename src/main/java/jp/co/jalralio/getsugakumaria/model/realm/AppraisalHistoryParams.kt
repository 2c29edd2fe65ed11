/*
 * One history row per app code, item code and profile ID, written by saveAppraisalHistory.
 */
package jp.co.jalralio.getsugakumaria.model.realm

import io.realm.RealmObject

/**
 * 鑑定履歴
 */
open class AppraisalHistoryParams : RealmObject() {
    var appCode: String = ""
    var itemcd: String = ""
    var profileId: Int = 0
}
