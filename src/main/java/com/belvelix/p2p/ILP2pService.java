/*
 * A bound, sticky service that keeps one MTP2PTunnel and gives callers a local port for a peer,
 * identified by a uid and credentials. connect reuses the current channel when the tunnel reports
 * P2P_OK, the credentials match and a port is known. Otherwise an AsyncTask refreshes the tunnel
 * in the background, drops any old session and connects again, then reports back to the listener
 * on the main thread. setupMTP2PTunnel builds a new tunnel when none exists or the last one is
 * older than THRESHHOLD. disconnect clears the stored credentials and port at once and tears the
 * session down in the background. Clients reach the instance through the Access binder.
 */
package com.belvelix.p2p;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.belvelix.util.LogUtils;
import com.mobile2box.MTP2P.MTP2PTunnel;

public class ILP2pService extends Service
{
    protected static final String TAG = "p2p";

    /**
     * Status codes compared against the tunnel's Status(). getStatus returns P2P_UNKNOW when no
     * tunnel exists, and a connect that throws also reports P2P_UNKNOW.
     */
    public static final int P2P_OK = 0;
    public static final int P2P_CONN_FAIL = -1;
    public static final int P2P_DISCONN = -2;
    public static final int P2P_NOT_AUTH = -3;
    public static final int P2P_SAME_LAN = -4;
    public static final int P2P_TIMEOUT = -5;
    public static final int P2P_UNKNOW = -99;

    /**
     * The product is computed in int arithmetic and fits well below Integer.MAX_VALUE before it is
     * widened to long.
     */
    public static final long THRESHHOLD = 24 * 3600 * 1000;// 86400000

    /**
     * Credentials of the last requested connection, which isValidConnection compares against.
     * connect sets them and disconnect resets them to empty strings.
     */
    private String uid_ = "";
    private String username_ = "";
    private String password_ = "";
    /**
     * A value of 0 means there is no usable port. A positive value is the port returned by the
     * last successful Connect.
     */
    private int port_ = 0;
    private MTP2PTunnel mP2P;
    /**
     * Starts at 0. The first setup is triggered anyway because mP2P is still null.
     */
    private long lastSetupTime;

    /**
     * On reuse it receives the current positive port. After a rebuild it receives the raw Connect
     * result, or P2P_UNKNOW if setup threw.
     */
    public interface OnP2PConnectListener
    {
        void onConnect(int code);
    }

    /**
     * Lets a bound client get the service instance directly, so it can call connect and
     * disconnect.
     */
    public class Access extends Binder
    {
        public ILP2pService getService()
        {
            return ILP2pService.this;
        }
    }

    private final Access binder = new Access();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Asks the system to recreate the service after it is killed. The intent is not read.
        return Service.START_STICKY;
    }

    public void connect(final String uid, final String username, final String password,
            final OnP2PConnectListener listener)
    {
        // Reuse needs all of these: an OK tunnel status, equal uid, username and password, and a
        // positive port.
        if (isValidConnection(uid, username, password))
        {
            LogUtils.printLog(TAG, "==Reuse p2p channel==");
            if (listener != null)
                listener.onConnect(port_);
        } else
        {
            LogUtils.printLog(TAG, "build p2p channel(" + uid + ") ...... ");
            // Stored before the background work starts, so later calls compare against these
            // values even while the connect is still running.
            uid_ = uid;
            username_ = username;
            password_ = password;

            // doInBackground runs off the main thread, because Disconnect and Connect block.
            // onPostExecute then runs on the main thread to update port_ and call the listener.
            new AsyncTask<Void, Void, Integer>()
            {
                @Override
                protected Integer doInBackground(Void... params)
                {
                    // Stays P2P_UNKNOW if setup throws or no tunnel exists.
                    int result = ILP2pService.P2P_UNKNOW;
                    try
                    {
                        setupMTP2PTunnel();
                        if (mP2P != null)
                        {
                            LogUtils.printLog(TAG, "disconnect p2p channel before connect ...... ");
                            // Any existing session is closed before connecting again. Its outcome
                            // is only logged and does not stop the Connect.
                            boolean isOk = mP2P.Disconnect(30);
                            LogUtils.printLog(TAG, "disconnect channel(" + isOk + ") ... done ");
                            // Clears the port so that isValidConnection refuses reuse while the
                            // new Connect is still pending.
                            port_ = 0;

                            result = mP2P.Connect(uid, username, password, 120);
                            LogUtils.printLog(TAG, "build p2p channel(" + result + ") ... done ");
                        }
                    } catch (Exception e)
                    {
                        // The exception is swallowed, so the listener sees P2P_UNKNOW instead of a
                        // crash.
                        Log.e(TAG, "fail to create or connect P2P=" + e.toString());
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Integer connectResult)
                {
                    // A positive result is taken as the port. For example, 5000 sets port_ to
                    // 5000, while -1 sets port_ to 0 and the listener still receives -1.
                    port_ = (connectResult > 0) ? connectResult : 0;
                    if (listener != null)
                        listener.onConnect(connectResult);
                }
            }.execute(new Void[] { null });
        }
    }

    public void disconnect()
    {
        // Cleared synchronously so a connect made right after this call cannot reuse the old
        // channel.
        uid_ = "";
        username_ = "";
        password_ = "";
        port_ = 0;
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                if (mP2P != null)
                {
                    // Tries once with 10, then retries with 30 if that returns false. A second
                    // failure is only logged.
                    boolean isOk = mP2P.Disconnect(10);
                    if (!isOk)
                    {
                        Log.e(TAG, "P2P disconnect fail,try again");
                        isOk = mP2P.Disconnect(30);
                    }
                    if (!isOk)
                    {
                        Log.e(TAG, "P2P disconnect fail");
                    }
                }
                return null;
            }
        }.execute(new Void[] { null });
    }

    /**
     * All three arguments must be non-null, because equals is called on each of them. Status is
     * read twice: once for the log and once for the check.
     */
    private boolean isValidConnection(String newUid, String username, String pass)
    {
        LogUtils.printLog(TAG, "status=" + getStatus() + ",uid=" + newUid + ",username=" + username + ",pass="
                + "***" + " ,port=" + port_);
        return getStatus() == P2P_OK
                && uid_ != null
                && newUid.equals(uid_)
                && username.equals(username_)
                && pass.equals(password_) && port_ > 0;
    }
    
    public int getStatus()
    {
        return mP2P != null ? mP2P.Status() : P2P_UNKNOW;
    }
    
    private void setupMTP2PTunnel()
    {
        // Rebuilds when there is no tunnel or when more than 86,400,000 ms have passed. For
        // example, a setup at time T is replaced on the first call after T + 86,400,000.
        if ((System.currentTimeMillis() - lastSetupTime) > THRESHHOLD || mP2P == null )
        {
            // The old tunnel is disconnected before the reference is replaced.
            if (mP2P != null)
                mP2P.Disconnect(30);
            // Uses the application context so the tunnel does not hold on to a shorter-lived
            // context.
            mP2P = new MTP2PTunnel(getApplicationContext());
            lastSetupTime = System.currentTimeMillis();
        }
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // Every bind gets the same Access instance.
        return binder;
    }

}
