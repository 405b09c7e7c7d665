package com.norvavo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvelix.imationlink.common.ILApplication;
import com.norvavo.android.dialog.ApplauseDialog;
import com.norvavo.android.dialog.PasswordLoginDialog;
import com.norvavo.android.report.ScreenshotHelper;
import com.norvavo.android.session.Session;
import com.norvavo.server.ReportServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support. The app's start (ILApplication.onCreate, run before each test) starts the SDK
 * against the stand-in server once startServer has run; endSession lets the next test start anew.
 */
final class SdkRun {

    private SdkRun() {
    }

    /** Base of the SDK's job tests: the stand-in server for the class, a fresh session for each test. */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = App.class)
    abstract static class Job {

        @BeforeClass
        public static void startServer() throws Exception {
            SdkRun.startServer();
        }

        @After
        public void endSession() {
            SdkRun.endSession();
        }

        @AfterClass
        public static void stopServer() {
            SdkRun.stopServer();
        }
    }

    static void startServer() throws Exception {
        ReportServer.start(0);
        endSession();
    }

    static void stopServer() {
        ReportServer.stop();
        System.clearProperty(ReportServer.URL_PROPERTY);
    }

    static void endSession() {
        if (Applause.client != null) {
            Applause.client.finish();
        }
        Applause.started = false;
        Applause.client = null;
        ReportServer.reset();
    }

    /**
     * Starts the app again after settings that the service reads at identify: the start before
     * the test is let finish its identify and closed first.
     */
    static void restart(Runnable serverSettings) {
        awaitWindow(ApplauseDialog.class);
        closeWindows();
        endSession();
        serverSettings.run();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** The app starts again in the same process state, as after the process died. */
    static void nextStart() {
        closeWindows();
        Applause.started = false;
        Applause.client = null;
        RuntimeEnvironment.getApplication().onCreate();
    }

    static void closeWindows() {
        Application app = RuntimeEnvironment.getApplication();
        WindowManager wm = app.getSystemService(WindowManager.class);
        for (View view : new ScreenshotHelper(app).extractViewsFromWindow()) {
            if (view instanceof ApplauseDialog) {
                wm.removeViewImmediate(view);
            }
        }
    }

    /** Logs in through the password dialog as an account the service knows. */
    static Session login(String email) {
        ReportServer.addUser(email, "secret");
        PasswordLoginDialog dialog = awaitWindow(PasswordLoginDialog.class);
        ((TextView) dialog.findViewById(R.id.applause_login_email_edit)).setText(email);
        ((TextView) dialog.findViewById(R.id.applause_login_password_edit)).setText("secret");
        dialog.findViewById(R.id.applause_login_btn_login).performClick();
        waitFor(() -> window(PasswordLoginDialog.class) == null);
        return Applause.getClient().getActiveSession();
    }

    /** As if the last upload were a minute ago: the next message sends the packet. */
    static void uploadDue(Session session) {
        ReflectionHelpers.setField(session, "lastPostTime", 0L);
    }

    /** The app on a device with a connected Wi-Fi network (Robolectric's lacks a type name). */
    public static class App extends ILApplication {
        @Override
        public void onCreate() {
            wifi(this);
            super.onCreate();
        }
    }

    static void wifi(Application app) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
    }

    /** Runs the main looper until the condition holds; false after 10 s. */
    static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The topmost window that is a T, or null. */
    static <T> T window(Class<T> type) {
        View[] views = new ScreenshotHelper(RuntimeEnvironment.getApplication()).extractViewsFromWindow();
        for (int i = views.length - 1; i >= 0; i--) {
            if (type.isInstance(views[i])) {
                return type.cast(views[i]);
            }
        }
        return null;
    }

    /** The topmost SDK screen that holds a view with the given id, once shown. */
    static ApplauseDialog awaitScreen(int id) {
        ApplauseDialog[] found = new ApplauseDialog[1];
        waitFor(() -> {
            for (View view : new ScreenshotHelper(RuntimeEnvironment.getApplication()).extractViewsFromWindow()) {
                if (view instanceof ApplauseDialog && view.findViewById(id) != null) {
                    found[0] = (ApplauseDialog) view;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static <T> T awaitWindow(Class<T> type) {
        waitFor(() -> window(type) != null);
        return window(type);
    }
}
