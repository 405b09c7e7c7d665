/*
 * Shows a single text view holding the string passed to newInstance, or "page" when the fragment
 * has no arguments. newInstance puts the string in the argument bundle, onCreate reads it into
 * pagInfo, and onCreateView sets it on the inflated layout. Each lifecycle step is logged.
 */
package com.belvelix.ui.music;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvelix.imationlink.R;
import com.belvelix.util.LogUtils;

public class TabPageFragment extends Fragment {

    private static final String TAG = "TabPageFragment";
    private String pagInfo;

    /**
     * The text goes through setArguments rather than a field, so onCreate can read it again when
     * the system recreates the fragment.
     */
    static TabPageFragment newInstance(String s) {
        TabPageFragment tabPageFragment = new TabPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fgArg", s);
        tabPageFragment.setArguments(bundle);
        return tabPageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.printLog(TAG, "TabPageFragment-----onCreate");

        Bundle bundle = getArguments();
        pagInfo = bundle != null ? bundle.getString("fgArg") : "page";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        LogUtils.printLog(TAG, "TabPageFragment-----onCreateView");

        View view = inflater.inflate(R.layout.fragment_music, container, false);
        TextView viewTvPage = (TextView) view.findViewById(R.id.tv_page);
        viewTvPage.setText(pagInfo);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.printLog(TAG, "TabPageFragment-----onDestroy");
    }
}
