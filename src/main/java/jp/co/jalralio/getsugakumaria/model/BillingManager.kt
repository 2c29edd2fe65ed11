/*
 * Wraps a BillingClient so screens can start a purchase and hear whether it succeeded, and stores
 * the monthly subscription state in SharedPreferencesManager once the connection is up. initialize
 * must run before startPurchase, because it sets the lateinit client.
 */
package jp.co.jalralio.getsugakumaria.model

import android.app.Activity
import com.android.billingclient.api.BillingClient

import jp.co.jalralio.getsugakumaria.Prefix

/**
 * 課金管理クラス
 */
class BillingManager(private val spm: SharedPreferencesManager) {
    private lateinit var billingClient: BillingClient

    /**
     * 購入完了時と失敗時の処理を登録し、月額会員の契約状態を記録する
     */
    fun initialize(activity: Activity, onPurchaseFinished: () -> Unit, onFailure: () -> Unit) {
        billingClient = BillingClient(activity) { responseCode, purchasedSkus ->
            if (responseCode == BillingClient.OK && purchasedSkus.isNotEmpty()) {
                onPurchaseFinished()
            } else {
                onFailure()
            }
        }
        billingClient.startConnection { responseCode ->
            if (responseCode == BillingClient.OK) {
                // On any code other than OK, the stored contract status is left as it was.
                spm.monthlyContractStatus = Prefix.monthlyContractPurchaseId in billingClient.queryPurchases(BillingClient.SUBS)
            }
        }
    }

    /**
     * 購入手続を開始
     */
    fun startPurchase(activity: Activity, sku: String, isSubscription: Boolean) {
        billingClient.launchBillingFlow(activity, sku, if (isSubscription) BillingClient.SUBS else BillingClient.INAPP)
    }
}
