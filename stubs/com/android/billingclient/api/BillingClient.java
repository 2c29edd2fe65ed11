// Stand-in for Google Play Billing; there is no store here, so it answers unpaid: no purchase completes
// and no subscription is active; only a test's own call may mark a sku paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.*;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";

    public interface PurchasesUpdatedListener { void onPurchasesUpdated(int responseCode, List<String> purchasedSkus); }

    public interface BillingClientStateListener { void onBillingSetupFinished(int responseCode); }

    /** Skus that a test marks as paid; nothing else adds to it. Empty: everything answers unpaid. */
    public static final Set<String> paidSkusForTest = Collections.synchronizedSet(new LinkedHashSet<>());

    private final PurchasesUpdatedListener listener;

    public BillingClient(Context context, PurchasesUpdatedListener listener) { this.listener = listener; }

    public void startConnection(BillingClientStateListener listener) { listener.onBillingSetupFinished(OK); }

    /**
     * skuType is ignored, so every marked sku comes back for INAPP and SUBS alike; Play Billing
     * answers each type separately.
     */
    public List<String> queryPurchases(String skuType) {
        synchronized (paidSkusForTest) { return new ArrayList<>(paidSkusForTest); }
    }

    public void launchBillingFlow(Activity activity, String sku, String skuType) {
        if (paidSkusForTest.contains(sku)) listener.onPurchasesUpdated(OK, new ArrayList<>(List.of(sku)));
        else listener.onPurchasesUpdated(USER_CANCELED, new ArrayList<>());
    }
}
