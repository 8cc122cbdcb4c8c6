// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases): the served 4.0.2 needs
// billing 3.0.2, which is not served. No store can be reached, so it answers unpaid: purchaser
// info without entitlements and no current offering. Only a test's own call of setTestStore can
// give it an offering and decide how a purchase of it ends.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.Purchase
import com.revenuecat.purchases.interfaces.MakePurchaseListener
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener

class Purchases private constructor() {
    internal var purchaserInfo = PurchaserInfo(EntitlementInfos(emptyMap()))
    private var offering: Offering? = null
    private var purchaseError: PurchasesError? = null

    /** For tests only: the offering the store holds, and the error a purchase ends in (none: it completes). */
    fun setTestStore(offering: Offering?, purchaseError: PurchasesError?) {
        this.offering = offering
        this.purchaseError = purchaseError
    }

    fun getOfferings(listener: ReceiveOfferingsListener) = listener.onReceived(Offerings(offering))

    fun purchasePackage(activity: Activity, packageToPurchase: Package, listener: MakePurchaseListener) {
        val error = purchaseError
        if (offering?.availablePackages?.contains(packageToPurchase) != true) {
            listener.onError(PurchasesError("The product is not available for purchase."), false)
        } else if (error != null) {
            listener.onError(error, false)
        } else {
            purchaserInfo = PurchaserInfo(EntitlementInfos(mapOf("Ad Free" to EntitlementInfo(true))))
            listener.onCompleted(Purchase("{\"productId\":\"${packageToPurchase.identifier}\"}", ""), purchaserInfo)
        }
    }

    companion object {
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

fun Purchases.getPurchaserInfoWith(
    errorCallback: (PurchasesError) -> Unit = {},
    onSuccess: (PurchaserInfo) -> Unit
) = onSuccess(purchaserInfo)

class Offerings(val current: Offering?)

class Offering(val availablePackages: List<Package>)

class Package(val identifier: String)

class PurchaserInfo(val entitlements: EntitlementInfos)

class EntitlementInfos(private val all: Map<String, EntitlementInfo>) {
    operator fun get(identifier: String): EntitlementInfo? = all[identifier]
}

class EntitlementInfo(val isActive: Boolean)

class PurchasesError(val message: String)
