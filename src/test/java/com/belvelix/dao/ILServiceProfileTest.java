/*
 * Checks that ILServiceProfile.getConnMode picks the connection mode from the sip address and the
 * sinfo uid alone, using profiles built by the profile helper.
 */
package com.belvelix.dao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The connection mode that ILNetFileService.connect picks from a saved server profile. */
public class ILServiceProfileTest {

    private static ILServiceProfile profile(String ip, String uid) {
        ILServiceProfile p = new ILServiceProfile();
        p.sip = ip;
        p.sinfo = uid;
        return p;
    }

    @Test
    public void connModeFollowsWifiIpAndP2pUid() {
        assertEquals(ILServiceProfile.CONN_WIFI, profile("192.168.1.20", "").getConnMode());
        assertEquals(ILServiceProfile.CONN_P2P, profile("", "UID-1").getConnMode());
        assertEquals(ILServiceProfile.CONN_P2P, profile("127.0.0.1", "UID-1").getConnMode());
        assertEquals(ILServiceProfile.CONN_AUTO, profile("192.168.1.20", "UID-1").getConnMode());
    }
}
