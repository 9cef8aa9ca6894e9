/*
 * Stand-in for the billing library's BillingProcessor (a billing service is not rebuilt here). It
 * answers unpaid: a product counts as bought only after a test's own call to setPurchased. Like a
 * billing library it reports to the handler on the main thread: b() once it is ready, a() when a
 * bought product is purchased, a(code) for a failed purchase, c() once owned purchases are loaded.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {

    /** The code a failed purchase reports: billing is unavailable. */
    public static final int BILLING_UNAVAILABLE = 3;

    private static final Set<String> purchased = new HashSet<String>();

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final c.b handler;

    /**
     * The context and license key are ignored; the library uses them to bind billing and verify
     * purchases.
     */
    public BillingProcessor(Context context, String licenseKey, c.b handler) {
        this.handler = handler;
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                BillingProcessor.this.handler.b();
            }
        });
    }

    /** For tests only: records a product as bought, or not. */
    public static void setPurchased(String productId, boolean bought) {
        if (bought)
            purchased.add(productId);
        else
            purchased.remove(productId);
    }

    /** Purchases the product; false when the purchase can't be made. */
    public boolean a(Activity activity, final String productId) {
        final boolean bought = purchased.contains(productId);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (bought)
                    handler.a();
                else
                    handler.a(BILLING_UNAVAILABLE);
            }
        });
        return bought;
    }

    /** Whether the product is bought. */
    public boolean b(String productId) {
        return purchased.contains(productId);
    }

    /** Releases the processor: no more callbacks. */
    public void c() {
        mainThread.removeCallbacksAndMessages(null);
    }

    /** Loads the owned purchases. */
    public boolean d() {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                handler.c();
            }
        });
        return true;
    }

    /** This stand-in starts no activity, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
