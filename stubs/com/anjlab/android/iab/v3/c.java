/*
 * Stand-in for the billing library's callback interface (a billing service is not rebuilt here).
 * It keeps only what BillingListener implements.
 */
package com.anjlab.android.iab.v3;

public final class c {

    /** The callbacks a billing processor makes. */
    public interface b {
        /** A product was purchased. */
        void a();

        /** A purchase failed with the given code. */
        void a(int code);

        /** Billing is ready. */
        void b();

        /** The owned purchases have been loaded. */
        void c();
    }
}
