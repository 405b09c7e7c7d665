/*
 * Shows a plain-text raw resource in a padded, scrolling text view under a title. onCreate asks
 * getTitleId and getDocumentId for what to show, so a subclass changes the page only by overriding
 * those two. The whole document is read into memory and decoded as UTF-8 before it is displayed.
 */
package com.belvelix.imationlink.common;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvelix.imationlink.R;
import com.belvelix.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Settings > About: shows the about document that ships as res/raw/about.txt.
 */
public class PDFActivity extends Activity {
	private static final String TAG = "PDFActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getTitleId());
		TextView text = new TextView(this);
		// Padding values are raw pixels, not dp.
		text.setPadding(24, 24, 24, 24);
		text.setText(readDocument(getDocumentId()));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}

	protected int getTitleId() {
		return R.string.ILMessageCodeUILayoutAbout;
	}

	protected int getDocumentId() {
		return R.raw.about;
	}

	private String readDocument(int rawId) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = getResources().openRawResource(rawId)) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			LogUtils.printLog(TAG, "readDocument " + e);
		}
		return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
	}
}
