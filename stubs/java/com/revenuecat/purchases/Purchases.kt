// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases): the served 4.0.2 needs
// billing 3.0.2, which is not served. No store can be reached, so it answers unpaid: purchaser
// info without entitlements and no current offering. Only a test's own call of setTestStore can
// give it an offering and decide how a purchase of it ends. Like the real service's, what was
// bought outlives a new configure.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.Purchase
import com.revenuecat.purchases.interfaces.MakePurchaseListener
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener

class Purchases private constructor() {
    /** For tests only: a new store, nothing bought yet, holding that offering; a purchase ends in that error, or completes. */
    fun setTestStore(offering: Offering?, purchaseError: PurchasesError?) {
        Companion.offering = offering
        Companion.purchaseError = purchaseError
        purchaserInfo = PurchaserInfo(EntitlementInfos(emptyMap()))
    }

    /**
     * Calls back before returning, unlike the SDK, which answers later.
     */
    fun getOfferings(listener: ReceiveOfferingsListener) = listener.onReceived(Offerings(offering))

    fun purchasePackage(activity: Activity, packageToPurchase: Package, listener: MakePurchaseListener) {
        val error = purchaseError
        if (error != null) {
            listener.onError(error, false)
        } else {
            purchaserInfo = PurchaserInfo(EntitlementInfos(mapOf("Ad Free" to EntitlementInfo(true))))
            listener.onCompleted(Purchase("{\"productId\":\"${packageToPurchase.identifier}\"}", ""), purchaserInfo)
        }
    }

    companion object {
        internal var purchaserInfo = PurchaserInfo(EntitlementInfos(emptyMap()))
        private var offering: Offering? = null
        private var purchaseError: PurchasesError? = null

        @JvmStatic
        var debugLogsEnabled = false

        @JvmStatic
        lateinit var sharedInstance: Purchases
            private set

        @JvmStatic
        fun configure(context: Context, apiKey: String): Purchases {
            sharedInstance = Purchases()
            return sharedInstance
        }
    }
}

/**
 * Never calls errorCallback; always succeeds with the stored purchaser info.
 */
fun Purchases.getPurchaserInfoWith(
    errorCallback: (PurchasesError) -> Unit = {},
    onSuccess: (PurchaserInfo) -> Unit
) = onSuccess(Purchases.purchaserInfo)

class Offerings(val current: Offering?)

class Offering(val availablePackages: List<Package>)

class Package(val identifier: String)

class PurchaserInfo(val entitlements: EntitlementInfos)

class EntitlementInfos(private val all: Map<String, EntitlementInfo>) {
    operator fun get(identifier: String): EntitlementInfo? = all[identifier]
}

class EntitlementInfo(val isActive: Boolean)

class PurchasesError(val message: String)
