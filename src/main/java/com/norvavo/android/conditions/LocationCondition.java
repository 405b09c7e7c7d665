/*
 * Holds a position as a tree built once in the constructor, either from a location fix (provider,
 * coordinates, accuracy) or from the serving cell of a GSM or CDMA network. asTree hands back that
 * same tree on every call, so changes a caller makes to it are seen by later callers.
 */
package com.norvavo.android.conditions;

import android.content.Context;
import android.location.Location;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.norvavo.android.common.Tree;

/**
 * A position, from a location fix or from the serving cell.
 */
public class LocationCondition extends Condition {

    private final Tree tree = new Tree();

    public LocationCondition(Context context, Location location) {
        super(context);
        // A null fix leaves the tree empty.
        if (location != null) {
            tree.setValue("provider", location.getProvider());
            tree.setValue("latitude", location.getLatitude());
            tree.setValue("longitude", location.getLongitude());
            tree.setValue("accuracy", location.getAccuracy());
        }
    }

    public LocationCondition(Context context, CellLocation location) {
        super(context);
        // Any other cell location type, or null, fails both instanceof tests and leaves the tree
        // empty.
        if (location instanceof GsmCellLocation) {
            GsmCellLocation gsm = (GsmCellLocation) location;
            tree.setValue("cell/cid", gsm.getCid());
            tree.setValue("cell/lac", gsm.getLac());
        } else if (location instanceof CdmaCellLocation) {
            CdmaCellLocation cdma = (CdmaCellLocation) location;
            tree.setValue("cell/base-station", cdma.getBaseStationId());
            tree.setValue("cell/latitude", cdma.getBaseStationLatitude());
            tree.setValue("cell/longitude", cdma.getBaseStationLongitude());
        }
    }

    @Override
    public Tree asTree() {
        return tree;
    }
}
