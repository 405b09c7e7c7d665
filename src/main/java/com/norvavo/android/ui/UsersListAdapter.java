/*
 * Fills each user row with the name, or the email when the name is empty, and an avatar. The
 * avatar comes from the shared bitmap cache or starts as the default image. Any other avatar is
 * queued on a single background thread, which downloads it, decodes it, caches it, and posts it
 * back to the main thread. The image view's tag records which URL the row wants, so a late
 * download for a recycled row is dropped. After shutdown, no new loads are queued.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavo.android.R;
import com.norvavo.android.common.User;
import com.norvavo.android.inject.AppInjector;
import com.norvavo.android.ui.util.SmallBitmapCache;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The tester accounts offered for quick login: name and avatar, the avatars loaded in the
 * background and kept in the bitmap cache.
 */
public class UsersListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<User> users;
    private final SmallBitmapCache cache;
    /**
     * One thread, so downloads run one at a time in the order the rows asked for them.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public UsersListAdapter(Context context, List<User> users) {
        this.inflater = LayoutInflater.from(context);
        this.users = users;
        this.cache = AppInjector.getInstance(SmallBitmapCache.class);
    }

    /**
     * Stops loading avatars.
     */
    public void shutdown() {
        // Interrupts the running download and drops queued ones; getView then stops queuing, since
        // execute after shutdown would throw RejectedExecutionException.
        loader.shutdownNow();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : inflater.inflate(R.layout.applause_user, parent, false);
        User user = users.get(position);
        ((TextView) row.findViewById(R.id.applause_user_name)).setText(
                TextUtils.isEmpty(user.getName()) ? user.getEmail() : user.getName());
        ImageView avatar = (ImageView) row.findViewById(R.id.applause_user_avatar);
        // Set even when the avatar is empty, so a pending download for the row's previous user no
        // longer matches.
        avatar.setTag(user.getAvatar());
        Bitmap cached = TextUtils.isEmpty(user.getAvatar()) ? null : cache.get(user.getAvatar());
        if (cached != null) {
            avatar.setImageBitmap(cached);
        } else {
            avatar.setImageResource(R.drawable.applause_avatar);
            // If another load for the same URL is already pending, this queues a second one.
            if (!TextUtils.isEmpty(user.getAvatar()) && !loader.isShutdown()) {
                load(avatar, user.getAvatar());
            }
        }
        return row;
    }

    private void load(final ImageView avatar, final String url) {
        loader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure, from a bad URL through network to decode, ends in the catch and
                    // keeps the default avatar.
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    if (bitmap == null) {
                        return;
                    }
                    // Cached before posting, so rows bound later for the same URL take it from the
                    // cache.
                    cache.put(url, bitmap);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The row may show another user by now.
                            if (url.equals(avatar.getTag())) {
                                avatar.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // the default avatar stays
                }
            }
        });
    }
}
