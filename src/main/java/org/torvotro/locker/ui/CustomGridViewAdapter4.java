/*
 * Binds a list of Item3 records to grid cells. getView inflates the cell layout only when no
 * recycled view is passed in, sizes that cell from the screen's pixel dimensions, and keeps its
 * title, icon and lock views in a RecordHolder stored as the view's tag. Later calls reuse those
 * views and only refill the title, lock visibility and icon for the given position. The Context
 * must be an Activity, because it is cast to one to get the inflater and the display.
 */
package org.torvotro.locker.ui;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.applock.R;

import java.util.ArrayList;

public class CustomGridViewAdapter4 extends ArrayAdapter<Item3>
{
    Context context; 
    int layoutResourceId;    
    ArrayList<Item3> data=new ArrayList<Item3>();
   
    /**
     * getView reads items from this list by position, so the list must hold an entry for every
     * position the grid asks for.
     */
    public CustomGridViewAdapter4(Context context, int layoutResourceId, ArrayList<Item3> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
        RecordHolder holder = null;
       
        if(row == null)
        {
            // Sizing happens only when a new row is inflated, so recycled rows keep the size they
            // were given here.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics ();
            display.getMetrics(outMetrics);
            Float widthPixels = (float) outMetrics.widthPixels;
            Float heightPixels = (float) outMetrics.heightPixels;
            Log.e("DPWIDTHS", heightPixels.toString());
            // Size each cell to roughly a third of the screen, minus margins scaled from a 480x800 reference
            float widthMargin = ((widthPixels / 480) * 7) ;
            float heightMargin = ((heightPixels / 800) * 142) ;

            // On a 480x800 screen widthMargin is 7 and heightMargin 142, so the int casts give cells
            // of 153 by 124 pixels.
            float mwidth = (widthPixels/3)-widthMargin;
            float mheight = (heightPixels/3)-heightMargin;

            row.getLayoutParams().height= (int) mheight;
            row.getLayoutParams().width= (int) mwidth;

            
            holder = new RecordHolder();
            holder.txtTitle = (TextView)row.findViewById(R.id.item_text);
            holder.imageItem = (ImageView)row.findViewById(R.id.item_image);
            holder.lockItem = (ImageView)row.findViewById(R.id.lockimage);
            // The icon is a square half the cell width, which is 76 by 76 pixels on a
            // 480-pixel-wide screen.
            holder.imageItem.getLayoutParams().width = (int) (mwidth/2);
            holder.imageItem.getLayoutParams().height = (int) (mwidth/2);
            row.setTag(holder);
        }
        else
        {
            // A recycled row already carries the holder set when it was inflated, so no view
            // lookups are repeated.
            holder = (RecordHolder)row.getTag();
        }
         
        Item3 item = data.get(position);
        String title = item.getTitle();  
        // Keeps at most 16 characters; "..." is added when the title is longer than that.
        String appendstring = title.substring(0,Math.min(title.length(), 16));
        if (title.length()>16)
        {appendstring = appendstring + "...";}
        holder.txtTitle.setText(appendstring);
        // Both branches set visibility because a recycled row may still show the previous item's
        // state. GONE leaves no space for the lock icon.
        if (item.getLocked()){
        		holder.lockItem.setVisibility(View.VISIBLE);
        	}
        else
        {holder.lockItem.setVisibility(View.GONE);}
        holder.imageItem.setBackgroundDrawable(data.get(position).getImage());
        return row;
       
	}
	/**
	 * Caches a cell's child views so findViewById runs only once per inflated row.
	 */
	static class RecordHolder
    {
        TextView txtTitle;
        ImageView imageItem;
        ImageView lockItem;
    }
	
}
