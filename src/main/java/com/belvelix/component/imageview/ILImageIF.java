/*
 * Contract for image sources that build a bitmap for a context.
 */
package com.belvelix.component.imageview;

import android.content.Context;
import android.graphics.Bitmap;

public interface ILImageIF {
	public Bitmap getBitmap(Context context);
}
