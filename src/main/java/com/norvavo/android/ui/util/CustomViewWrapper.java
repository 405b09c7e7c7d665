package com.norvavo.android.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Stands in for an ApplauseView during a screenshot and draws it, without becoming its parent.
 */
@SuppressLint("ViewConstructor")
public class CustomViewWrapper extends View {

    private ApplauseView view;

    public CustomViewWrapper(Context context) {
        super(context);
    }

    public void setView(ApplauseView view) {
        this.view = view;
    }

    public ApplauseView getView() {
        return view;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (view != null) {
            ((View) view).draw(canvas);
        }
    }
}
