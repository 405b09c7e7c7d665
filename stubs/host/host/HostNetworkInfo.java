/*
 * The host's part: a device names its networks ("WIFI", "MOBILE"), while Robolectric's network
 * info has no type name. Registered for every run in src/test/resources/robolectric.properties.
 */
package host;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(NetworkInfo.class)
public class HostNetworkInfo extends ShadowNetworkInfo {

    @RealObject
    private NetworkInfo real;

    @Implementation
    protected String getTypeName() {
        String name = reflector(NetworkInfoReflector.class, real).getTypeName();
        return name != null ? name : ConnectivityManager.getNetworkTypeName(real.getType());
    }

    @ForType(NetworkInfo.class)
    interface NetworkInfoReflector {
        @Direct
        String getTypeName();
    }
}
