/*
 * Contract for objects that receive the new Configuration through UpdateOrientation.
 */
package com.belvelix.ui.dialog;

import android.content.res.Configuration;

public interface OrientationObserver {

	public abstract void UpdateOrientation(Configuration newConfig);


}
