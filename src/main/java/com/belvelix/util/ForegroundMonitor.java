/*
 * Tracks whether any activity of the app is showing by listening to activity lifecycle callbacks
 * through one shared instance, which init creates and registers and the get overloads return. A
 * resume marks the app foreground at once and tells listeners if it had been background. A pause
 * only schedules a check on the handler that marks the app background after SET_DELAY
 * milliseconds, and only if no resume came in between. The two flags and the pending runnable are
 * shared between the callbacks and that delayed check.
 */
package com.belvelix.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 偵測前景的猴子
 *
 */
public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "ForegroundMonitor";
    /** 每Activity結束生命週期 多久要設置為背景 */
    public static final long SET_DELAY = 500;
    private static ForegroundMonitor instatnce;

    /**
     * Creates the instance and registers it only on the first call; later calls return the
     * existing instance and ignore app, so the callbacks are never registered twice.
     */
    public static ForegroundMonitor init(Application app){
        if(instatnce == null){
            instatnce = new ForegroundMonitor();
            app.registerActivityLifecycleCallbacks(instatnce);
        }
        return instatnce;
    }

    public static ForegroundMonitor get(Application app){
        if(instatnce == null){
            init(app);
        }
        return instatnce;
    }
    /**
     * Falls back to the application context; if that is not an Application, the instance stays
     * null and an IllegalStateException is thrown.
     */
    public static ForegroundMonitor get(Context ctx){
        if(instatnce == null){
            Context appCtx = ctx.getApplicationContext();
            if (appCtx instanceof Application){
                init((Application)appCtx);
            }
        }
        if(instatnce == null){
            throw new IllegalStateException("ForegroundMonitor init fail due to cannot get Application object");
        }
        return instatnce;
    }

    public static ForegroundMonitor get(){
        if(instatnce == null){
            throw new IllegalStateException("call init() first");
        }
        return instatnce;
    }

    private ForegroundMonitor(){}

    private boolean isForeground = false;
    private boolean isPause = true;
    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that first calls
     * init.
     */
    private Handler handler = new Handler();
    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified without
     * disturbing the loop in progress.
     */
    private List<Listener> listeners = new CopyOnWriteArrayList<ForegroundMonitor.Listener>();
    private Runnable setRunnable;
    public boolean isForeground(){
        return isForeground;
    }
    public boolean isBackground(){
        return !isForeground;
    }

    public void addListener(Listener l){
        listeners.add(l);
    }
    public void removeListener(Listener l){
        listeners.remove(l);
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        isPause = true;
        // Drops the check from an earlier pause so that only the latest pause leads to a
        // background decision.
        if(setRunnable != null){
            handler.removeCallbacks(setRunnable);
        }
        setRunnable = new Runnable() {
            @Override
            public void run() {
                //check again
                if( isForeground && isPause){
                    isForeground = false;
                    for (Listener l : listeners) {
                        try {
                            l.onBecomeBackground();
                        } catch (Exception e) {
                            Log.e(TAG, "listener threw exception!", e);
                        }
                    }
                }else{
                    LogUtils.printLog(TAG,"still in foreground");
                }
            }
        };
        handler.postDelayed(setRunnable, SET_DELAY);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isPause = false;
        boolean wasBackground = ! isForeground;
        isForeground = true;
        if(setRunnable != null){
            handler.removeCallbacks(setRunnable);
        }
        // Listeners hear about foreground only on a switch from background; otherwise only a log
        // line is written.
        if (wasBackground){
            for (Listener l : listeners) {
                try {
                    l.onBecomeForeground();
                } catch (Exception e) {
                    Log.e(TAG, "listener threw exception!", e);
                }
            }
        }else{
            LogUtils.printLog(TAG,"still in background");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    public interface Listener{
        public void onBecomeForeground();
        public void onBecomeBackground();
    }
}
