package com.norvavo.android.ui.font;

import android.content.Context;

import com.norvavo.android.R;

import ext.com.google.inject.Inject;

/**
 * The bold title font of the report screens.
 */
public class FontMontserrat extends RawFont {

    @Inject
    public FontMontserrat(Context context) {
        super(context, R.raw.applasue_font_montserrat_bold, "applasue_font_montserrat_bold.ttf");
    }
}
