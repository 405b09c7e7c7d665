/*
 * Adapts a fixed array of test cycles to a list, inflating or reusing one row per entry. Each row
 * shows the cycle's name, and the item id is the cycle id. Null entries are allowed: they show as
 * blank rows with id -1.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvavo.android.R;
import com.norvavo.android.session.TestCycle;

/**
 * The test cycles offered at login, one row with its name each.
 */
public class TestCycleListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final TestCycle[] testCycles;

    public TestCycleListAdapter(Context context, TestCycle[] testCycles) {
        this.inflater = LayoutInflater.from(context);
        this.testCycles = testCycles;
    }

    @Override
    public int getCount() {
        return testCycles.length;
    }

    @Override
    public Object getItem(int position) {
        return testCycles[position];
    }

    @Override
    public long getItemId(int position) {
        TestCycle cycle = testCycles[position];
        // A null entry gets id -1 instead of throwing.
        return cycle == null ? -1 : cycle.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its text is reset below.
        View row = convertView != null ? convertView
                : inflater.inflate(R.layout.applause_testcycle, parent, false);
        TestCycle cycle = testCycles[position];
        ((TextView) row.findViewById(R.id.applause_test_cycle_name))
                .setText(cycle == null ? "" : cycle.getName());
        return row;
    }
}
