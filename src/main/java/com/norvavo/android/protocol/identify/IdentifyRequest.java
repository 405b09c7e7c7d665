/*
 * Builds the minified JSON body for the identify call from the API key, the library version, the
 * device's full condition, the run mode and the app version. The fields are injected, so toJson
 * works only after injection has filled all four.
 */
package com.norvavo.android.protocol.identify;

import android.content.Context;

import com.norvavo.android.Applause;
import com.norvavo.android.common.AppInfo;
import com.norvavo.android.common.Tree;
import com.norvavo.android.conditions.Condition;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.protocol.model.Version;

import ext.com.google.inject.Inject;

public class IdentifyRequest {
    @Inject Configuration configuration;
    @Inject Context context;
    @Inject Version version;
    @Inject AppInfo appInfo;

    public String toJson() {
        Tree res = new Tree();
        res.setValue("application_key", configuration.apiKey);
        res.attachTree("library_version", version.toTree());
        res.attachTree("initial_condition", Condition.getFullCondition(context));
        // Any mode other than QA, null included, is sent as "MARKET_MODE".
        res.setValue("mode", configuration.mode == Applause.Mode.QA ? "QA_MODE" : "MARKET_MODE");
        res.attachTree("application_version", appInfo.getVersion().toTree());
        return res.toMinifiedJSON();
    }
}
