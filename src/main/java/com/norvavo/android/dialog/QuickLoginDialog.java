/*
 * Shows the users from an identify response in a list and logs in as whichever row is tapped. The
 * adapter is built in the constructor, but the list view is only looked up and wired in show(), so
 * saveState and restoreState need show() to have run first. A tap shuts the adapter down before
 * passing the chosen user to performQuickLogin. The list's scroll position travels through the
 * state bundle under the LASTPOSITION and TOP keys.
 */
package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvavo.android.R;
import com.norvavo.android.common.User;
import com.norvavo.android.protocol.identify.IdentifyResponse;
import com.norvavo.android.ui.UsersListAdapter;

import java.util.List;

/**
 * A dialog used for login into the SDK
 */
@SuppressLint("ViewConstructor")
public class QuickLoginDialog extends LoginDialog implements AdapterView.OnItemClickListener {
    public static final String LASTPOSITION = "lastposition";
    public static final String TOP = "top";

    ListView usersList;
    UsersListAdapter adapter;
    /**
     * The same list instance backs the adapter and the click lookup, so a clicked position indexes
     * straight into it.
     */
    List<User> users;

    public QuickLoginDialog(Context context, IdentifyResponse response) {
        super(context, R.layout.applause_login_quick, response);
        users = response.getUsers();
        adapter = new UsersListAdapter(context, users);
    }

    @Override
    public void show() {
        super.show();
        usersList = (ListView) findViewById(R.id.applause_login_users_list);
        usersList.setAdapter(adapter);
        usersList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The adapter is shut down before login starts, since the list is no longer needed once a
        // user is picked.
        adapter.shutdown();
        performQuickLogin(users.get(position));
    }

    @Override
    protected Bundle saveState() {
        Bundle bundle = super.saveState();

        // Save position
        bundle.putInt(LASTPOSITION, usersList.getFirstVisiblePosition());
        View v = usersList.getChildAt(0);
        // Storing the first row's pixel offset as well as its index restores partial scrolls: if
        // row 5 is first and sits 12px above the top, this saves 5 and -12. An empty list has no
        // child and saves 0.
        bundle.putInt(TOP, (v == null) ? 0 : v.getTop());

        return bundle;
    }

    @Override
    protected void restoreState(Bundle state) {
        super.restoreState(state);
        int top = state.getInt(TOP);
        int position = state.getInt(LASTPOSITION);
        // Replays the saved pair, e.g. setSelectionFromTop(5, -12), so the same row reappears at
        // the same offset.
        usersList.setSelectionFromTop(position, top);
    }
}
