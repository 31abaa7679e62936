/*
 * Shows each AppList entry as one row of a list widget. getView reuses a recycled row when one is
 * given and inflates app_list_view otherwise. It then fills the row's name, package label and icon
 * from the entry at that position.
 */
package com.norsarex.apperzlauncher.hiddenApps;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsarex.apperzlauncher.AppList;
import com.norsarex.apperzlauncher.R;

import java.util.ArrayList;
import java.util.List;

public class HiddenAppsAdapter extends ArrayAdapter<AppList> {

    private Context mContext;
    private List<AppList> appList = new ArrayList<>();
    Bitmap bitmap;

    public HiddenAppsAdapter(Context context, ArrayList<AppList> list) {
        // Layout id 0 is passed because getView inflates its own rows. The same list object goes
        // to the superclass and into appList, so getView reads the list that ArrayAdapter manages.
        super(context, 0 , list);
        mContext =context;
        appList =list;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View listItem = convertView;
        // Inflating only when no recycled row is given reuses rows that scrolled away;
        // attachToRoot is false because the list view attaches the row itself.
        if(listItem == null)
            listItem = LayoutInflater.from(mContext).inflate(R.layout.app_list_view,parent,false);

        AppList list = appList.get(position);

        TextView name = listItem.findViewById(R.id.dwr_app_Name);
        TextView pack = listItem.findViewById(R.id.dwr_package_name);
        final ImageView image = listItem.findViewById(R.id.dwr_app_Icn);
        name.setText(list.getName());
        pack.setText(list.getPackageLabel());
        image.setImageDrawable(list.getIcn());

        return listItem;
    }
}
