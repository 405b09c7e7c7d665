/*
 * The host's part of a run: Robolectric stands in for the Android device that the app runs on.
 * Started by the README's start command:
 *   mvn -B -q verify -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Dactivity=<class of the manifest>]
 * It starts the stand-in servers of stubs/ (the SDK's bug-report service, and the network storage
 * server on port 80 serving the folder that nas.root names), lets Robolectric create the application
 * from the manifest, sets up the device (storage, services; see device), gives it a Wi-Fi address
 * on the network where the storage server announces itself, launches the launcher activity
 * (then the one that -Dactivity names), idles the main looper past the launch screen, writes a PNG
 * screenshot of the window (to -Dscreenshot, by default screenshot.png in the build folder) and prints
 * the texts on screen.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import com.norvavo.server.ReportServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.InetAddress;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import nas.server.NasServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /** The device's Wi-Fi address: on the network where the storage server announces itself. */
    private static InetAddress wifiAddress;

    /** Runs before Robolectric creates the application, which starts the bug-report session. */
    @BeforeClass
    public static void startServers() throws Exception {
        ReportServer.start(0);
        File home = new File(System.getProperty("nas.root"));
        home.mkdirs();
        wifiAddress = NasServer.start(home, 80, System.getProperty("nas.uid", "NASHOST01")).getAnnounceAddress();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(wifiAddress);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        device(app);
        // The app starts from its launcher, as on a device; the activity that -Dactivity names is then opened.
        Activity activity = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String name = System.getProperty("activity");
        if (name != null) {
            activity = open(new Intent().setClassName(app, name));
        }

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot"));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        printTexts(root);
    }

    /** Starts the activity and runs the main looper for 3 s, in real time, so that work on other threads reaches the screen. */
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        return activity;
    }

    /**
     * The device's part, as a phone has it when the app starts: the primary storage holds the app's
     * data folder (a device makes it when the app asks for its files folders) and has free space;
     * URLConnection.getContent hands back the stream for every type, as Android's does (the JVM
     * turns images into AWT objects); the services of the manifest are bindable: created, and their
     * binders handed on.
     */
    public static void device(Application app) throws Exception {
        File primary = Environment.getExternalStorageDirectory();
        new File(primary, "Android/data/" + app.getPackageName()).mkdirs();
        ShadowStatFs.registerStats(primary, 100000, 50000, 50000);
        CloseGuard.setEnabled(false);
        try {
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set once for the whole JVM, by an earlier test of the same run
        }
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo service : info.services) {
            Class<? extends Service> cls = Class.forName(service.name).asSubclass(Service.class);
            Intent intent = new Intent(app, cls);
            Service created = Robolectric.buildService(cls, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(app, cls), created.onBind(intent));
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
