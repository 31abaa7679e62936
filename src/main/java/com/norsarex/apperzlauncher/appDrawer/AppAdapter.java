/*
 * Fills each drawer grid cell from one AppList, inflating a view only when none is offered for
 * recycling and rebinding icon, size and label every time.
 */
package com.norsarex.apperzlauncher.appDrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsarex.apperzlauncher.AppList;
import com.norsarex.apperzlauncher.R;

import java.util.ArrayList;

/**
 * The drawer grid's adapter: each cell shows the app's icon, sized by the given layout params,
 * over its label. It holds the list it is given, so AppsFragment's removals show in the grid.
 */
public class AppAdapter extends ArrayAdapter<AppList> {

    private Context mContext;
    private LinearLayout.LayoutParams iconParams;

    public AppAdapter(Context context, ArrayList<AppList> list, LinearLayout.LayoutParams llp) {
        // Passing resource 0 works because getView is overridden and never falls back to
        // ArrayAdapter's own inflation.
        super(context, 0, list);
        mContext = context;
        iconParams = llp;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        // A recycled cell still holds the previous app's data, so every field below is set again
        // instead of only on inflation.
        if (cell == null)
            cell = LayoutInflater.from(mContext).inflate(R.layout.app_drawer_view, parent, false);

        AppList app = getItem(position);

        ImageView icon = cell.findViewById(R.id.dwr_app_Icn);
        TextView name = cell.findViewById(R.id.dwr_app_Name);
        // Every cell gets this same LayoutParams instance, so changing it after construction
        // changes the size of every icon at its next layout.
        icon.setLayoutParams(iconParams);
        icon.setImageDrawable(app.getIcn());
        name.setText(app.getName());

        return cell;
    }
}
