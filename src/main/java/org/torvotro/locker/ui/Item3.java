/*
 * Holds what one grid cell shows (icon, title and locked flag), along with a priority and an
 * adapter position supplied by the caller. Only the icon and title can change after construction.
 */
package org.torvotro.locker.ui;

import android.graphics.drawable.Drawable;

public class Item3 {
	Drawable image;
    Integer priority;
    /**
     * Read by the adapter to show or hide the lock icon.
     */
    Boolean locked;
	String title;
	Integer adapterpos;
	public Item3(Drawable image, String title , Integer priority,Boolean locked, Integer adapterpos){
		super();
		this.image = image;
		this.title = title;
		this.priority=priority;
		this.locked=locked;
		this.adapterpos=adapterpos;
	}
	public Drawable getImage() {
		return image;
	}

	public Integer getadapterpos(){
		return adapterpos;
	}
	public void setImage(Drawable image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}
	public Integer getPriority() {
		return priority;
	}
	public Boolean getLocked() {
		return locked;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	
}
