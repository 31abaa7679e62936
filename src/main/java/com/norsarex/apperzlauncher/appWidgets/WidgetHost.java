/*
 * App widget host that builds each widget's view as a WidgetHostView, so every widget gets that
 * view's touch and focus handling.
 */
package com.norsarex.apperzlauncher.appWidgets;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

public class WidgetHost extends AppWidgetHost {
    
    public WidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context,int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new WidgetHostView(context);
    }

    @Override
    public void stopListening() {
        super.stopListening();
        // Dropping the views after listening stops means the host keeps none of the views it made
        // while it was listening.
        clearViews();
    }
}
