package com.norvavo.android.ui.font;

import android.content.Context;

import com.norvavo.android.R;

import ext.com.google.inject.Inject;

/**
 * The icon font of the report screens.
 */
public class FontAwesome extends RawFont {

    @Inject
    public FontAwesome(Context context) {
        super(context, R.raw.applause_font_awesome, "applause_font_awesome.ttf");
    }
}
