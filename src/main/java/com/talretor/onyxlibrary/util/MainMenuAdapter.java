/*
 * Binds menu option strings to rows with an icon and a label. Three options are recognized by a
 * case-insensitive comparison with the enroll, validate and clear-enrollment string resources. The
 * shown text comes from the resource, so an option spelled "ENROLL" displays with the resource's
 * casing. Rows are reused through a ViewHolder kept in each row's tag.
 */
package com.talretor.onyxlibrary.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talretor.android.verifylibrary.R;

import java.util.ArrayList;

/**
 * Adapter to display main menu options with their icons.
 */
public class MainMenuAdapter extends ArrayAdapter<String> {
    /**
     * Cast to Activity in getView to get the layout inflater, so it must be an Activity.
     */
    private Context context;
    private int layoutResourceId;
    private ArrayList<String> list;

    public MainMenuAdapter(Context context, int resource, ArrayList<String> list) {
        super(context, resource, list);
        this.layoutResourceId = resource;
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // A fresh row is inflated and its views are found once; recycled rows reuse the holder
        // from their tag, which avoids findViewById on every call.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) row.findViewById(R.id.row_main_menu_icon);
            holder.text = (TextView) row.findViewById(R.id.row_main_menu_option);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Reads from the list given to the constructor, by position.
        String s = list.get(position);
        if (context.getResources().getString(R.string.array_main_menu_enroll).equalsIgnoreCase(s)) {
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_user));
            holder.text.setText(context.getResources().getString(R.string.array_main_menu_enroll));
        } else if (context.getResources().getString(R.string.array_main_menu_validate).equalsIgnoreCase(s)) {
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_lock));
            holder.text.setText(context.getResources().getString(R.string.array_main_menu_validate));
        } else if (context.getResources().getString(R.string.array_main_menu_clear_enrollment).equalsIgnoreCase(s)) {
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_cancel_white_circle));
            holder.text.setText(context.getResources().getString(R.string.array_main_menu_clear_enrollment));
        }

        return row;
    }

    static class ViewHolder {
        ImageView icon;
        TextView text;
    }
}
