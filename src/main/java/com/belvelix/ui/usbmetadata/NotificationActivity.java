/*
 * Reads the action_service_key extra from the launching intent and copies it into a new Intent
 * addressed to MetaDataService; when the intent has no extras, nothing happens.
 */
package com.belvelix.ui.usbmetadata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

@Deprecated
public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle getBundle = getIntent().getExtras();
		if(getBundle != null) {
			String strActionMode = getBundle.getString("action_service_key");
			Intent mNFIntent = new Intent(this, MetaDataService.class);
			mNFIntent.putExtra("action_service_key", strActionMode);
		}
	}

}
