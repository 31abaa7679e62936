/*
 * Keeps the hosted app widgets in step with the tbl_widgets table through AppsTableController.
 * Adding a widget follows a fixed order: allocate an ID, open the system picker, optionally open
 * the provider's configure screen, then store a WdtList row and show the view. Any cancel or
 * failed store deletes the allocated ID. The view list is rebuilt from the table on every onStart
 * while the host listens, and a long press removes the widget from the table, the host and the
 * layout together.
 */
package com.norsarex.apperzlauncher.appWidgets;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.norsarex.apperzlauncher.R;
import com.norsarex.apperzlauncher.database.AppsTableController;

/**
 * The widgets page: hosts the widgets stored in tbl_widgets, adds one through the system widget
 * picker and removes one on a long press.
 */
public class WidgetsFragment extends Fragment {
    /**
     * A fixed host ID lets each new WidgetHost, created whenever the fragment is recreated, reach
     * the same set of allocated widget IDs.
     */
    static final int HOST_ID = 1024;
    /**
     * Both request codes are handled in onActivityResult, and any other code is ignored there.
     */
    static final int REQUEST_PICK = 3;
    static final int REQUEST_CONFIGURE = 4;

    WidgetHost widgetHost;
    AppWidgetManager appWidgetManager;
    LinearLayout container;
    /**
     * Holds the ID allocated for the current add; -1 only before the first tap, and it serves as
     * the fallback when a result arrives with no data.
     */
    int pendingWidgetId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appWidgetManager = AppWidgetManager.getInstance(getContext());
        // The host is given the application context so it does not hold onto the activity.
        widgetHost = new WidgetHost(getContext().getApplicationContext(), HOST_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_widgets, parent, false);
        container = v.findViewById(R.id.wdt_container);
        v.findViewById(R.id.btn_add_widget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ID is allocated before the picker opens and passed to it, so the picker
                // binds the chosen provider to this ID.
                pendingWidgetId = widgetHost.allocateAppWidgetId();
                Intent pick = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
                pick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingWidgetId);
                startActivityForResult(pick, REQUEST_PICK);
            }
        });
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        widgetHost.startListening();
        // stopListening drops the host's views, so the page builds them again from the table.
        container.removeAllViews();
        for (WdtList widget : new AppsTableController(getContext()).getWidget()) {
            showWidget(widget);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        widgetHost.stopListening();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CONFIGURE) return;
        // The ID is taken from the result when present and otherwise from pendingWidgetId, so a
        // cancel that returns no data still frees the right ID.
        int widgetId = data != null
                ? data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingWidgetId) : pendingWidgetId;
        if (resultCode != Activity.RESULT_OK) {
            // Any non-OK result from either step deletes the ID, so a cancelled configure also
            // leaves nothing allocated.
            widgetHost.deleteAppWidgetId(widgetId);
            return;
        }
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(widgetId);
        // A provider with a configure activity gets a second round trip: the pick returns here
        // with REQUEST_PICK, configure opens, and only its OK result, coming back as
        // REQUEST_CONFIGURE, reaches the code that saves the widget.
        if (requestCode == REQUEST_PICK && info.configure != null) {
            Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            configure.setComponent(info.configure);
            configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            startActivityForResult(configure, REQUEST_CONFIGURE);
            return;
        }
        WdtList widget = new WdtList();
        widget.setWdtId(widgetId);
        // The provider is stored as a flattened component name, and the provider's minimum width
        // and height become the saved size.
        widget.setWdtInfo(info.provider.flattenToString());
        widget.setWdtWid(info.minWidth);
        widget.setWdtHei(info.minHeight);
        // Only a stored widget is shown; if the store fails, the ID is deleted so the host keeps
        // no orphan.
        if (new AppsTableController(getContext()).addWidget(widget)) {
            showWidget(widget);
        } else {
            widgetHost.deleteAppWidgetId(widgetId);
        }
    }

    private void showWidget(final WdtList widget) {
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(widget.getWdtId());
        final AppWidgetHostView view = widgetHost.createView(getContext(), widget.getWdtId(), info);
        // The saved width and height are used directly as the view's layout size, so the widget
        // gets at least its minimum size.
        container.addView(view, new LinearLayout.LayoutParams(widget.getWdtWid(), widget.getWdtHei()));
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Remove widget?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The table row goes first, then the host ID, then the view;
                                // without the row delete, the next onStart would build the widget
                                // again.
                                new AppsTableController(getContext()).dltWidget(widget.getWdtId());
                                widgetHost.deleteAppWidgetId(widget.getWdtId());
                                container.removeView(view);
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                return true;
            }
        });
    }
}
