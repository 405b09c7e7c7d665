/*
 * Gathers cellular facts from TelephonyManager into a Tree, all during construction.
 * fetchTelephonyInfo runs general info, the phone medium, the network type and the SIM details in
 * that order, and each writes keys into the shared resultTree. The injected configuration's mode
 * decides how much is recorded. In QA mode the carrier, device id, medium, SIM state, SIM id and
 * provider are added. Roaming, network type and SIM country are always written.
 */
package com.norvavo.android.conditions;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.norvavo.android.Applause;
import com.norvavo.android.common.Tree;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.device.DeviceUtils;
import com.norvavo.android.inject.AppInjector;

import ext.com.google.inject.Inject;

/**
 * Qualification condition looking at the device's cellular connectivity.
 */
public class TelephonyCondition extends Condition {

    @Inject
    Configuration configuration;
    protected TelephonyManager telephonyManager;
    protected Tree resultTree;

    public TelephonyCondition(Context context) {
        super(context);
        // Injection must happen before fetchTelephonyInfo, since every step reads
        // configuration.mode.
        AppInjector.injectMembers(this);

        resultTree = new Tree();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Called from the constructor. If a subclass overrides one of the protected fetch methods,
        // the override runs before that subclass's own field initializers.
        fetchTelephonyInfo();
    }

    @Override
    public Tree asTree() {
        return resultTree;
    }

    protected void fetchTelephonyInfo() {
        fetchGeneralInfo();

        // The medium is only recorded in QA mode.
        if (configuration.mode == Applause.Mode.QA) fetchMedium();

        fetchNetworkType();
        fetchSimCardInfo();
    }

    protected void fetchGeneralInfo() {
        // The carrier name and device id are identifying details, so outside QA mode only the
        // roaming flag is written.
        if (configuration.mode == Applause.Mode.QA) {
            resultTree.setValue("carrier", telephonyManager.getNetworkOperatorName());
            resultTree.setValue("device-id", DeviceUtils.getDeviceId(getContext()));
        }

        resultTree.setValue("roaming", telephonyManager.isNetworkRoaming());
    }

    private void fetchMedium() {
        int phoneType = telephonyManager.getPhoneType();

        String medium;
        // Only GSM and CDMA get names. Any other phone type is stored as "unidentified (" followed
        // by its numeric code and ")".
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_GSM:
                medium = "GSM";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                medium = "CDMA";
                break;
            default:
                medium = "unidentified (" + phoneType + ")";
        }

        resultTree.setValue("medium", medium);
    }

    private void fetchNetworkType() {
        int networkTypeId = telephonyManager.getNetworkType();
        String networkType;

        // Covers the older radio types only. A newer type such as LTE falls to the default and is
        // stored as "unidentified (" plus its numeric code.
        switch (networkTypeId) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                networkType = "unknown";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkType = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkType = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkType = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkType = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkType = "EVDO_0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkType = "EVDO_A";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkType = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkType = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkType = "HSUPA";
                break;
            default:
                networkType = "unidentified (" + networkTypeId + ")";
        }

        resultTree.setValue("network-type", networkType);
    }

    private void fetchSimCardInfo() {
        // Because of the short-circuit, fetchSimCardState runs only in QA mode, so "sim/state" is
        // absent in other modes. The SIM id and provider are read only when the state is READY.
        if (configuration.mode == Applause.Mode.QA && fetchSimCardState() == TelephonyManager.SIM_STATE_READY) {
            fetchReadySimCardInfo();
        }

        // The SIM country is written in every mode, whatever the SIM state.
        resultTree.setValue("sim/country", telephonyManager.getSimCountryIso());
    }

    /**
     * Has two jobs: it records a readable state under "sim/state" and returns the raw state code
     * so the caller can test for READY.
     */
    private int fetchSimCardState() {
        int state = telephonyManager.getSimState();

        String simState = null;
        switch (state) {
            case TelephonyManager.SIM_STATE_UNKNOWN:
                simState = "unknown";
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                simState = "absent";
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                simState = "locked (PIN required)";
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                simState = "locked (PUK required)";
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                simState = "locked (network PIN required)";
                break;
            case TelephonyManager.SIM_STATE_READY:
                simState = "ready";
                break;
            default:
                simState = "unidentified (" + state + ")";
                break;

        }

        resultTree.setValue("sim/state", simState);
        return state;
    }

    private void fetchReadySimCardInfo() {
        String serialNumber = telephonyManager.getSimSerialNumber();
        // Combines the operator name with the operator code in brackets, giving a string of the
        // form "name (code)".
        String provider = telephonyManager.getSimOperatorName() + " (" + telephonyManager.getSimOperator() + ")";

        resultTree.setValue("sim/id", serialNumber);
        resultTree.setValue("sim/provider", provider);
    }

}
