package org.eazegraph.showcase.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.applock.R;

/**
 * Splash screen: records first-run and launch-count preferences, then after timelength ms opens
 * BarChartActivitySinus (the main screen) and finishes itself.
 */
public class Home  extends Activity {

	 private Animation animFade;
	 String newappurl = "";
	 ImageView iv2,spl_disp;
	 int timelength = 12000;
	 Thread logoTimer;
	 Animation anim2;
	 private static final int DIALOG_ALERT = 10;

	 @Override
	 public void onAttachedToWindow() {
	  super.onAttachedToWindow();
	  Window window = getWindow();
	  window.setFormat(PixelFormat.RGBA_8888);
	 }
@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	
		showDialog(DIALOG_ALERT);
	
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 setContentView(R.layout.splash);	 
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 // We can read shared preferences here.
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		 // "firstinstall" defaults to false, so the block below runs only while that flag is
		 // unset. It stores the install time in whole seconds since the epoch (millis / 1000).
		 Boolean installed = prefs.getBoolean("firstinstall", false);
		 if(!installed) {
		     // Do First Run code
		  Long installtimes = System.currentTimeMillis() / 1000;
		      // alter the installed prefs so that next time we know this app has been run before
		      SharedPreferences.Editor prefEditor = prefs.edit();
		      prefEditor.putBoolean("firstinstall", true);
		      prefEditor.putLong("installtimes", installtimes);
		      prefEditor.commit();
		 }

		boolean view_splash = prefs.getBoolean("splashingPref", true);
		prefs.getBoolean("splashingsound", true);
		int numlaunch = prefs.getInt("launchcount", 0);
		// Only the launch that reads a stored count of exactly 2 (the third launch) turns
		// splashingPref off. The count below is raised once per launch, not when a rotation
		// recreates the splash, so this fires once.
		if(numlaunch == 2 && savedInstanceState == null) {
		      SharedPreferences.Editor prefEditor2 = prefs.edit();
		      prefEditor2.putBoolean("splashingPref", false);
		      prefEditor2.commit();
		}
	      SharedPreferences.Editor prefEditor_new = prefs.edit();
	      prefEditor_new.putInt("launchcount", savedInstanceState == null ? numlaunch+1 : numlaunch);
	      prefEditor_new.commit();

		 // Every branch sets 6000, so the splash lasts about 6 s whatever the orientation or
		 // splashingPref.
		 if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			 timelength = 6000;
	        } else {
	            if(view_splash){
	            	timelength = 6000;
	            }else{
	            	timelength = 6000;
	            }
	        }
		if(Utils.isNetworkAvailable(this)) {
		 logoTimer = new Thread() {
			 public void run() {
		  try {
			int elapsed = 0;
			   // keep the splash screen up for timelength ms, then open the main screen
			   while (elapsed < timelength) {
			    sleep(100);
			   // The counter is still 0 on the first pass, so LongOperation starts on the second
			   // pass, after about 200 ms of sleeping. With 6000 ms the loop runs 60 passes.
			   if(elapsed == 100) {
				   runOnUiThread(new Runnable() {
					   public void run() {
						   new LongOperation().execute("");
					   }
				   });
			   }
			      elapsed = elapsed +100;
			   }
		  } catch (InterruptedException e) {
			 e.printStackTrace();
		  } finally {
			 // This runs from finally, but not once the splash is left (back) or destroyed
			 // (rotation): onDestroy interrupts the sleep, and a recreated splash has its own timer.
			 if (!isFinishing() && !isDestroyed()) {
				 Intent ourIntent = new Intent(Home.this, BarChartActivitySinus.class);
				 startActivity(ourIntent);
				 finish();
			 }
		  }
			 }
			};
			logoTimer.start();
		}else {
			// When no network is connected, the timer is the same but LongOperation is never
			// started.
			logoTimer = new Thread() {
				 public void run() {
			  try {
				int elapsed = 0;
				   while (elapsed < timelength) {
				    sleep(100);
				      elapsed = elapsed +100;
				   }
			  } catch (InterruptedException e) {
				 e.printStackTrace();
			  } finally {
				 if (!isFinishing() && !isDestroyed()) {
					 Intent ourIntent = new Intent(Home.this, BarChartActivitySinus.class);
					 startActivity(ourIntent);
					 finish();
				 }
			  }
					 }
			    
			};logoTimer.start();
		}
  }
	 
	 public boolean isTablet(Context context) {
		 // Large and xlarge screens both count as tablets.
		 boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		 boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		 return (xlarge || large);
		}
	 @Override
	protected void onPause() {
	 super.onPause();
	}
	 
	 @Override
	 public void onDestroy() {
	 super.onDestroy();
	 logoTimer.interrupt();
	 
	 }
	 
	 public static class Utils {
		    /**
		     * Returns true as soon as any network from getAllNetworkInfo is CONNECTED. It returns
		     * false if the service or the array is null.
		     */
		    public static boolean isNetworkAvailable(final Activity activity) {
		        boolean result = false;
		        final ConnectivityManager connectivity = (ConnectivityManager) activity
		                .getSystemService(Context.CONNECTIVITY_SERVICE);
		        if (connectivity != null) {
		            final NetworkInfo[] info = connectivity
		                    .getAllNetworkInfo();
		            if (info != null) {
		                for (int i = 0; i < info.length; i++) {
		                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
		                        result = true;
		                        break;
		                    }
		                }
		            }
		        }
		        return result;
		    }
		}
    
	 /**
	  * doInBackground always returns the same fixed text, and it is logged as a warning on the UI
	  * thread.
	  */
	 private class LongOperation  extends AsyncTask<String, Void, String> {
			    
			    @Override
			    protected String doInBackground(String... params) {
		      return "Something Wrong";
		    }
		    
		    @Override
		    protected void onPostExecute(String result) {
		    	Log.w("SITE DATA",result);
		    }

		}
	 private final class OkOnClickListener implements
	 DialogInterface.OnClickListener {
	 @Override
	 public void onClick(DialogInterface dialog, int which) {

	 dialog.dismiss();
	 }
	 }

}
