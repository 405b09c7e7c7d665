/*
 * Builds its screen in code: a Send button over a scrolling text view that holds the message from
 * the launching intent. Tapping Send hands the same text to whichever app the user picks for
 * ACTION_SEND, with the app name plus " log" as its subject, and then closes the screen.
 */
package com.belvelix.imationlink.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvelix.imationlink.R;

/**
 * Opened from the "Send Log Back" notification (action com.belvelix.SEND_LOG): shows the
 * "errormsg" text and sends it on with ACTION_SEND.
 */
public class BugReportActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Final so that the click listener can read it; a missing extra leaves it null, and the
		// text view then shows nothing.
		final String errorMsg = getIntent().getStringExtra("errormsg");
		TextView text = new TextView(this);
		text.setText(errorMsg);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		Button send = new Button(this);
		send.setText(R.string.ILMessageButtonSend);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " log");
				sendIntent.putExtra(Intent.EXTRA_TEXT, errorMsg);
				// The chooser asks for the target app on each send rather than using a default
				// one.
				startActivity(Intent.createChooser(sendIntent, "Send mail..."));
				// The report screen is closed as soon as the chooser is started, so going back
				// does not return to it.
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(send);
		// Height 0 with weight 1 lets the scroll view take all the space under the button, so a
		// long message scrolls while Send stays in view.
		layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(layout);
	}
}
