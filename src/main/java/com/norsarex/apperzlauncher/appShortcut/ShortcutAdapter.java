/*
 * Binds home-screen shortcuts into either list rows or grid cells, with the layout picked once per
 * inflated view from srtView. In edit mode, each item's remove button deletes the shortcut's table
 * row and then removes the item from the adapter's own list. A preference chosen in the
 * constructor then plays one of three entry animations on each item as it is bound.
 */
package com.norsarex.apperzlauncher.appShortcut;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norsarex.apperzlauncher.AppList;
import com.norsarex.apperzlauncher.R;
import com.norsarex.apperzlauncher.SharedPref;
import com.norsarex.apperzlauncher.database.AppsTableController;

import java.util.ArrayList;

/**
 * The home page's shortcuts: a row of icon and label for the "LIST" view, otherwise an icon cell
 * with its label under it. In edit mode each item has a remove control that deletes the shortcut.
 */
public class ShortcutAdapter extends ArrayAdapter<AppList> {

    private Context mContext;
    private String srtView;
    private boolean editMode;
    private ConstraintLayout.LayoutParams iconParams;
    /**
     * The animation code is read once at construction: 1 falls, 2 slides right to left, 3 slides
     * left to right, and any other value binds with no animation; animScale is passed to each of
     * these.
     */
    private int animation, animScale;
    private SRTAnimations srtAnimations = new SRTAnimations();

    public ShortcutAdapter(Context context, ArrayList<AppList> list, String srtView, boolean editMode,
                           ConstraintLayout.LayoutParams llp) {
        super(context, 0, list);
        mContext = context;
        this.srtView = srtView;
        this.editMode = editMode;
        iconParams = llp;
        SharedPref sharedPref = new SharedPref(context);
        animation = sharedPref.getSrtAppsAnim();
        animScale = sharedPref.getAnimScle();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        if (item == null) {
            // The layout is chosen only when inflating, so a recycled view keeps its original
            // layout; srtView must therefore not change for the adapter's lifetime.
            int layout = srtView.equalsIgnoreCase("LIST") ? R.layout.srt_list_item : R.layout.srt_grid_item;
            item = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }

        final AppList app = getItem(position);

        ImageView icon = item.findViewById(R.id.srt_app_Icn);
        TextView name = item.findViewById(R.id.srt_app_Name);
        Button remove = item.findViewById(R.id.srt_remove);
        icon.setLayoutParams(iconParams);
        icon.setImageDrawable(app.getIcn());
        name.setText(app.getName());

        // Both branches set visibility, because a recycled item may still show the remove button
        // from an earlier edit-mode bind.
        if (editMode) {
            remove.setVisibility(View.VISIBLE);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is deleted by package name first and the item is removed from the
                    // list second; remove(app) matches by object and notifies the grid, which then
                    // rebinds the remaining positions.
                    new AppsTableController(mContext).delete(app.getPackageLabel());
                    remove(app);
                }
            });
        } else {
            remove.setVisibility(View.GONE);
        }

        // This runs on every getView call, so items animate again whenever they are rebound during
        // scrolling, not only when first shown.
        switch (animation) {
            case 1:
                srtAnimations.fall(item, position, animScale);
                break;
            case 2:
                srtAnimations.FromRightToLeft(item, position, animScale);
                break;
            case 3:
                srtAnimations.FromLeftToRight(item, position, animScale);
                break;
        }
        return item;
    }
}
