/*
 * Carries one finger-detection result, a tip location and a focus measure, and can be sent in a
 * Parcel as three doubles.
 */
package com.talretor.onyxcamera.tracking;

import android.os.Parcel;
import android.os.Parcelable;

import org.opencv.core.Point;

@SuppressWarnings ("WeakerAccess")
public class Fingertip implements Parcelable
{
  // An instance made with the no-argument constructor reports (-1, -1) and a focus measure of -1.
  private Point location = new Point (-1.0, -1.0);
  private double   focusMeasure = -1.0;

  public static final Parcelable.Creator<Fingertip> CREATOR = new Parcelable.Creator<Fingertip> ()
  {
    @Override
    public Fingertip createFromParcel (Parcel in)
    {
      return new Fingertip (in);
    }

    @Override
    public Fingertip[] newArray (int size)
    {
      return new Fingertip[size];
    }
  };

  
  public Fingertip () { }
  
  
	private Fingertip (Parcel in)
	{
    // Fields are read in the order writeToParcel writes them: x, y, then focus measure. Changing
    // one order without the other mixes up the values.
    location.x = in.readDouble ();
    location.y = in.readDouble ();
    focusMeasure = in.readDouble ();
	}
	
  
  public Fingertip (Point location, double focusMeasure)
  {
    // Keeps the given Point object itself, so later changes to it show through getLocation.
    this.location = location;
    this.focusMeasure = focusMeasure;
  }
  

  public Point getLocation ()
  {
    return location;
  }
  
  
  public double getFocusMeasure ()
  {
    return focusMeasure;
  }
  
  
  /**
   * Makes a pretty string representation of the object.
   * @return   Returns a pretty string representation of the object.
   */
  @Override
  public String toString() 
  {
    return String.format ("Fingertip: (%.2f,  %.2f, %.2f)", location.x, location.y, focusMeasure);
  }

  
  @Override
  public int describeContents ()
  {
    return 0;
  }

  
  @Override
  public void writeToParcel (Parcel dest, int flags)
  {
    dest.writeDouble (location.x);
    dest.writeDouble (location.y);
    dest.writeDouble (focusMeasure);
  }
}
