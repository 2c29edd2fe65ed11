/*
 * Issues a fresh view ID on every read of newId and keeps the last one in beforeId.
 */
package jp.co.jalralio.getsugakumaria.model

import android.view.View

/**
 * 動的に生成するViewのID管理クラス
 */
class IdManager {
    // 最後に発行したID
    var beforeId: Int = 0
        private set

    // 新しいIDを発行して記録する
    val newId: Int
        get() {
            beforeId = View.generateViewId()
            return beforeId
        }
}
