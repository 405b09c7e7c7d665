/*
 * Stand-in for the QR scanner of the camera (a device), which can't be had here. It takes no
 * picture: the camera's frame is the image file that the system property "capture.image" names.
 * The QR code in it is decoded with zxing core and handed back as the caller reads it:
 * result code DEF_ACTIVITY_RESULT_CODE, extras "result" (decoded or not) and "qr_string".
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class CaptureActivity extends Activity {
	private static final String TAG = "CaptureActivity";

	/** Request code of the caller and result code of a finished scan. */
	public static final int DEF_ACTIVITY_RESULT_CODE = 0x2001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = decode(System.getProperty("capture.image"));
		Intent data = new Intent();
		data.putExtra("result", text != null);
		if (text != null) {
			data.putExtra("qr_string", text);
		}
		setResult(DEF_ACTIVITY_RESULT_CODE, data);
		finish();
	}

	/** The text of the QR code in the image file, or null when there is none. */
	static String decode(String path) {
		if (path == null) {
			return null;
		}
		try {
			BufferedImage image = ImageIO.read(new File(path));
			if (image == null) {
				return null;
			}
			int w = image.getWidth();
			int h = image.getHeight();
			int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
			Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			return new QRCodeReader().decode(bitmap, hints).getText();
		} catch (Exception e) {
			Log.w(TAG, "no QR code in " + path + ": " + e);
			return null;
		}
	}
}
