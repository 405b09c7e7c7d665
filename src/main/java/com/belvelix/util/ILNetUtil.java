/*
 * Forwards connectivity broadcasts to registered listeners, passing whether an active network is
 * connected at the moment each listener is called. The constructor registers the receiver on the
 * application context, and both listener changes and notification lock the same list.
 */
package com.belvelix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class ILNetUtil {
    // ----- public interface and class -----
    public interface Listener {
        void onNetworkChange(boolean enable);
    }

    private List<Listener> listener = new ArrayList<Listener>();

    public ILNetUtil(Context context) {
        IntentFilter mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Listeners are called while the lock is held and the list is iterated directly,
                // so a listener must not add or remove listeners from inside onNetworkChange.
                if (listener != null) {
                    synchronized (listener) {
                        for (Listener l : listener) {
                            l.onNetworkChange(isConnected(context) );
                        }
                    }
                }
            }
        };
        context.getApplicationContext().registerReceiver(r, mIntentFilter);
    }

    // ----- public method -----
    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network the result is null, which counts as not connected.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds like addListener and keeps earlier listeners; it does not replace them.
     */
    public void setListener(Listener listener) {
        synchronized (this.listener) {
            this.listener.add(listener);
        }
    }

    public void addListener(Listener listener) {
        synchronized (this.listener) {
            this.listener.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        synchronized (this.listener) {
            this.listener.remove(listener);
        }
    }

}
