/*
 * Exposes four settings, kept in the private preferences file "MAA", as properties. Each read goes
 * to the file with its own default. Each write is saved with apply, so the new value reads back at
 * once while the disk write finishes in the background. Keys match the property names, so renaming
 * a key orphans the stored value.
 */
package jp.co.jalralio.getsugakumaria.model

import android.content.Context

/**
 * SharedPreferencesのデータ管理クラス
 */
class SharedPreferencesManager(val context: Context) {
    private val preferences = context.getSharedPreferences("MAA", Context.MODE_PRIVATE)

    // 表示するメニュー一覧のカテゴリ(未設定は文字列の"null")
    var shownMenuListCategory: String
        get() = preferences.getString("shownMenuListCategory", "null")!!
        set(value) = preferences.edit().putString("shownMenuListCategory", value).apply()

    // レビュー済みかどうか
    var reviewd: Boolean
        get() = preferences.getBoolean("reviewd", false)
        set(value) = preferences.edit().putBoolean("reviewd", value).apply()

    // 広告表示フラグ("1"で表示)
    var showAdFlag: String
        get() = preferences.getString("showAdFlag", "0")!!
        set(value) = preferences.edit().putString("showAdFlag", value).apply()

    // 月額会員の契約状態
    var monthlyContractStatus: Boolean
        get() = preferences.getBoolean("monthlyContractStatus", false)
        set(value) = preferences.edit().putBoolean("monthlyContractStatus", value).apply()
}
