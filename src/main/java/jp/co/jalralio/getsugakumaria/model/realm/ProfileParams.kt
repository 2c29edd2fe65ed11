/*
 * One registered profile for the user and an optional partner; saveProfile sets id, and both
 * birthdays may be null.
 */
package jp.co.jalralio.getsugakumaria.model.realm

import io.realm.RealmObject

/**
 * プロフィール
 */
open class ProfileParams : RealmObject() {
    var id: Int = 0
    var lastName: String = ""
    var firstName: String = ""
    // 生年月日(yyyyMMdd)
    var birthday: String? = null
    var gender: String = ""
    var targetLastName: String = ""
    var targetFirstName: String = ""
    var targetBirthday: String? = null
    var targetGender: String = ""
}
