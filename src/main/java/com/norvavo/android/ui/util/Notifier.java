/*
 * Posts and cancels three status-bar notifications (login, update and report), each under its own
 * fixed id so it can be replaced or cancelled independently. Posting the report notification also
 * registers notificationProblemReceiver for the broadcast that the notification sends when tapped;
 * a tap then calls reportInterface.reportBug. Cancelling the report notification, or calling
 * clearNotifications, unregisters that receiver. The constructor runs injection first so that
 * context is set before the NotificationManager is fetched.
 */
package com.norvavo.android.ui.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvavo.android.R;
import com.norvavo.android.common.AppInfo;
import com.norvavo.android.inject.AppInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.protocol.model.Version;
import com.norvavo.android.report.ReportInterface;
import com.norvavo.android.util.Network;
import com.norvavo.android.util.System;

import ext.com.google.inject.Inject;

public class Notifier {
    private static final String TAG = Notifier.class.getSimpleName();

    /**
     * Action of the broadcast sent when the report notification is tapped. The intent also carries
     * the package name as a category, which the receiver's filter lists too.
     */
    static final String PROBLEM_ACTION = "com.norvavo.android.PROBLEM_FROM_STATUSBAR";

    /**
     * Fixed ids passed to notify and cancel; posting again under the same id replaces the earlier
     * notification.
     */
    final static int loginNotificationId = 352538;
    final static int reportNotificationId = 411567;
    final static int updateNotificationId = 674151;

    @Inject
    Context context;
    @Inject
    AppInfo appInfo;
    @Inject
    ReportInterface reportInterface;

    NotificationManager notificationManager;

    /**
     * Triggered by the report notification's tap broadcast; opens the problem-reporting screen
     * through reportInterface.
     */
    final BroadcastReceiver notificationProblemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Call method to open the problem screen
            reportInterface.reportBug();
        }
    };

    public Notifier() {
        // Fills the injected fields; this must come first because the next line reads context.
        AppInjector.injectMembers(this);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void clearNotifications() {
        LibLog.i(TAG, "Removing status bar notification");
        // Cancelling an id that is not showing has no effect, so all three are cancelled without
        // checking.
        notificationManager.cancel(loginNotificationId);
        notificationManager.cancel(updateNotificationId);
        notificationManager.cancel(reportNotificationId);
        // The receiver is unregistered here as well, since it was registered when the report
        // notification was posted.
        System.unregisterReceiverSafely(context, notificationProblemReceiver);
    }

    /**
     * The filter matches the given action plus category; callers here pass PROBLEM_ACTION and the
     * package name.
     */
    void registerReceiver(BroadcastReceiver receiver, String action, String category) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        context.registerReceiver(receiver, filter);
    }

    /**
     * Tap target for notifications that should do nothing: a broadcast of an empty intent that no
     * receiver in this class listens for.
     */
    public PendingIntent getNullAction() {
        Intent nullIntent = new Intent();
        return PendingIntent.getBroadcast(context, 0, nullIntent, 0);
    }

    /**
     * Builds the same action and category that registerReceiver puts in its filter, so the
     * broadcast reaches notificationProblemReceiver.
     */
    public PendingIntent getReportProblemAction() {
        Intent problemIntent = new Intent(PROBLEM_ACTION);
        problemIntent.addCategory(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, problemIntent, 0);
    }

    public void setLoginNotification() {
        // java.lang.System is written out in full because System in this file is the library's own
        // util class.
        final Notification noti = new Notification(System.getApplicationIconId(context), null,
                java.lang.System.currentTimeMillis());
        noti.tickerText = context.getString(R.string.applause_notification_text_login);
        // Tapping the login notification fires getNullAction, so this notification only shows
        // status.
        noti.setLatestEventInfo(context, appInfo.getFullName(),
                context.getString(R.string.applause_notification_text_login), getNullAction());
        notificationManager.notify(loginNotificationId, noti);
    }

    public void cancelLoginNotification() {
        notificationManager.cancel(loginNotificationId);
    }

    public void setUpdateNotification(final Version updateTarget, final String url) {
        // Tapping opens the download URL in whichever activity handles ACTION_VIEW for it.
        Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Network.getUri(url));
        PendingIntent downloadAction = PendingIntent.getActivity(context, 0, downloadIntent, 0);
        final String updateTitle = context.getString(R.string.applause_notification_update_title,
                appInfo.getName());
        final String updateText = context.getString(
                R.string.applause_notification_update_text, updateTarget.getNumber(),
                updateTarget.getName());
        final Notification noti = new Notification(System.getApplicationIconId(context), null,
                java.lang.System.currentTimeMillis());
        noti.tickerText = context.getString(R.string.applause_notification_update_ticker);
        // Auto-cancel removes the update notification once it is tapped.
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        noti.setLatestEventInfo(context, updateTitle, updateText, downloadAction);
        notificationManager.notify(updateNotificationId, noti);
    }

    public void setReportNotification() {
        final Notification noti = new Notification(System.getApplicationIconId(context), null,
                java.lang.System.currentTimeMillis());
        // contentIntent is set first and reused as the tap action in setLatestEventInfo below.
        noti.contentIntent = getReportProblemAction();
        noti.tickerText = context.getString(R.string.applause_notification_text_report);
        noti.setLatestEventInfo(context, appInfo.getFullName(),
                context.getString(R.string.applause_notification_text_report), noti.contentIntent);
        notificationManager.notify(reportNotificationId, noti);
        final String appPackage = context.getPackageName();
        // Registered after posting; it stays registered until cancelReportNotification or
        // clearNotifications runs.
        registerReceiver(notificationProblemReceiver, PROBLEM_ACTION, appPackage);
    }

    public void cancelReportNotification() {
        notificationManager.cancel(reportNotificationId);
        System.unregisterReceiverSafely(context, notificationProblemReceiver);
    }
}
