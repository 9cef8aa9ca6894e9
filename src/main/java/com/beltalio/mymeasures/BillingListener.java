/*
 * Billing callback that records the full-version state on BrowserActivity. Purchase and restore
 * callbacks set fullVersionPurchase, persist it with savePurchaseState and then apply it, while
 * errors show a toast.
 */
package com.beltalio.mymeasures;

import android.widget.Toast;

final class BillingListener implements com.anjlab.android.iab.v3.c.b
{
	final BrowserActivity	activity;
	
	BillingListener(BrowserActivity browserActivity)
	{
		activity = browserActivity;
	}
	
	@Override
	public final void a()
	{
		activity.fullVersionPurchase = 1;
		activity.savePurchaseState();
		BrowserActivity.applyPurchase(activity);
	}
	
	@Override
	public final void a(int i)
	{
		(new StringBuilder()).append("onBillingError: ").append(Integer.toString(i));
		// Duration 1 is Toast.LENGTH_LONG; the text is the error label followed by the numeric
		// code.
		Toast.makeText(activity, (new StringBuilder())
				.append(activity.getString(R.string.errorBillingCode)).append(i).toString(), 1).show();
	}
	
	@Override
	public final void c()
	{
		BrowserActivity.applyPurchaseHistory(activity);
	}
	
	@Override
	public final void b()
	{
		(new StringBuilder()).append("onProductPurchasedRestored: ").append(activity.billingProcessor.b("mymeasures_full"));
		if (activity.billingProcessor.b("mymeasures_full"))
		{
			activity.fullVersionPurchase = 1;
			activity.savePurchaseState();
			BrowserActivity.applyPurchase(activity);
			return;
		} else
		{
			// When the product check fails, the flag is reset to 0 and saved, but applyPurchase is
			// not called.
			activity.fullVersionPurchase = 0;
			activity.savePurchaseState();
			return;
		}
	}
}
