package com.norvavo.android.common;

import android.content.Context;

import com.norvavo.android.R;

import ext.com.google.inject.Inject;

/**
 * Build properties of the library, shipped as resources.
 */
public class SdkProperties {

    private final String variant;

    @Inject
    public SdkProperties(Context context) {
        variant = context.getString(R.string.applause_default_variant);
    }

    /**
     * "MARKET" makes every session a market session; "QA" leaves the choice to the configuration.
     */
    public String getVariant() {
        return variant;
    }
}
