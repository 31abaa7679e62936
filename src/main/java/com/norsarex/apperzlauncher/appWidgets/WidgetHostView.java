package com.norsarex.apperzlauncher.appWidgets;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class WidgetHostView extends AppWidgetHostView implements View.OnLongClickListener {
   
    private LayoutInflater mInflater;

    public WidgetHostView(Context context) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Claims every touch, so the widget's child views never receive touch events themselves.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * No error view is supplied when a widget cannot be shown.
     */
    @Override
    protected View getErrorView() {
        return null;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Children of the widget never take focus.
     */
    @Override
    public int getDescendantFocusability() {
        return ViewGroup.FOCUS_BLOCK_DESCENDANTS;
    }
}
