/*
 * Registers the application context, app name and two string resources with the comScore analytics
 * library before the application's own startup runs.
 */
package com.brametia.euatleta;

import android.app.Application;

import com.comscore.analytics.comScore;

public class EuAtletaApplication extends Application {
	@Override
	public void onCreate() {
		comScore.setAppContext(this.getApplicationContext());
		comScore.setAppName(getString(R.string.app_name));
		comScore.setCustomerC2(getString(R.string.customerC2));
		comScore.setPublisherSecret(getString(R.string.publisherSecret));
		super.onCreate();
	}
}
