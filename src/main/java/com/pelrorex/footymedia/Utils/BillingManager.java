/*
 * Starts a RevenueCat purchase for a package chosen by identifier and reports the outcome through
 * an OnPurchaseResponse callback. startPurchase first fetches offerings, then scans the current
 * offering's packages for an identifier match ignoring case, then buys the matching package using
 * the stored activity. A failure to fetch offerings, a missing current offering, or a failed
 * purchase each end in onPurchaseError, and a completed purchase ends in onPurchaseSuccessful.
 */
package com.pelrorex.footymedia.Utils;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;

import java.util.List;

public class BillingManager {
    /**
     * These constants are the identifiers that startPurchase compares, ignoring case, against
     * package identifiers in the current offering.
     */
    public static final String ANNUAL = "$rc_annual";
    public static final String MONTHLY = "$rc_monthly";
    public static final String SIX_MONTHS = "$rc_six_Month";
    private final Activity mActivity;
    private OnPurchaseResponse listener;
    private AppPreferences mPreferences;

    public BillingManager(Activity activity, OnPurchaseResponse listener) {
        mActivity = activity;
        mPreferences = new AppPreferences(activity);
        this.listener = listener;
    }

    /**
     * Returns at once, and the result reaches the listener later from the offerings and purchase
     * callbacks.
     */
    public void startPurchase(String identifier) {
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
            @Override
            public void onReceived(@NonNull Offerings offerings) {
                if (offerings.getCurrent() != null) {
                    List<com.revenuecat.purchases.Package> packageList = offerings.getCurrent().getAvailablePackages();
                    for (int i = 0; i < packageList.size(); i++) {
                        // The loop keeps going after a match, and if no package matches, the
                        // listener is never called.
                        if (packageList.get(i).getIdentifier().equalsIgnoreCase(identifier))
                            Purchases.getSharedInstance().purchasePackage(mActivity, packageList.get(i), new MakePurchaseListener() {
                                @Override
                                public void onCompleted(@NonNull Purchase purchase, @NonNull PurchaserInfo purchaserInfo) {
                                    listener.onPurchaseSuccessful();
                                }

                                @Override
                                public void onError(@NonNull PurchasesError purchasesError, boolean userCancelled) {
                                    // The userCancelled flag is not passed on, so a cancellation
                                    // reaches the listener as an ordinary error message.
                                    listener.onPurchaseError(purchasesError.getMessage());
                                }
                            });
                    }
                } else {
                    // When there is no current offering, the error is this fixed text rather than
                    // a message from the library.
                    listener.onPurchaseError("No offerings found");
                }
            }

            @Override
            public void onError(PurchasesError error) {
                listener.onPurchaseError(error.getMessage());
            }
        });

    }

    /**
     * Implemented by the caller of startPurchase, and onPurchaseError receives only the error's
     * message text.
     */
    public interface OnPurchaseResponse {
        void onPurchaseSuccessful();

        void onPurchaseError(String error);
    }
}
