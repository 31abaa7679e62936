package com.norsarex.apperzlauncher.appWidgets;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class WidgetHostView extends AppWidgetHostView implements View.OnLongClickListener {
   
    private LayoutInflater mInflater;
    private boolean longPressed;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = performLongClick();
        }
    };

    public WidgetHostView(Context context) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Leaves taps and scrolls to the widget's own views, and claims the touch only once it has
     * been held for a long press, so the host's long press works over them too.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            longPressed = false;
            postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(longPress);
        }
        return longPressed;
    }

    /**
     * A widget view that scrolls takes the touch, so it is no long press.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        removeCallbacks(longPress);
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * No widget view took the touch, so the host's own long press handles it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        removeCallbacks(longPress);
        return super.onTouchEvent(ev);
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
