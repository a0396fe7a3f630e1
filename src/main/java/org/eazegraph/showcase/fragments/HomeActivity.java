/*
 * Hosts a cubic line chart fragment under tinted system bars and runs an interstitial ad and a
 * lock-screen redirect from default SharedPreferences. onCreate creates the ad, whose listener
 * shows it as soon as it loads, then puts the fragment in R.id.container. Each onResume either
 * shows an ad that is already loaded or asks requestNewInterstitial for one, which is limited by
 * the "last_ad_time" key. onResume then checks "lastpack". If it lacks "clearenroll_area", it
 * picks a lock type, stores it with that marker and starts OpenActivity.
 */
package org.eazegraph.showcase.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.applock.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.util.Date;

import me.zhanghai.patternlock.sample.util.PatternLockUtils;

import org.torvotro.locker.lock.OpenActivity;

public class HomeActivity extends FragmentActivity {

    private ChartFragment mCurrentFragment;
    /**
     * Set to the newest instance in onCreate and not cleared here when the activity ends.
     */
    public static FragmentActivity fa;
    InterstitialAd mInterstitialAd;
    Boolean adloaded = false;
    Boolean adm = false;
    /**
     * Scans every running service the system reports and matches on the fully qualified class
     * name, so a service with the same simple name in another package does not count.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        fa = this;
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.myadid));
        // A successful load always ends in show(), so each request that loads puts an ad on
        // screen. Closing the ad does nothing extra.
        mInterstitialAd.setAdListener(new  AdListener()
        {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }
          });

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // enable navigation bar tint
        tintManager.setNavigationBarTintEnabled(true);

        mCurrentFragment = new CubicValueLineChartFragment();
        tintManager.setTintColor(Color.parseColor("#3B444B"));
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, mCurrentFragment)
                .commit();

    }

    /**
     * Loads only if the key is unset or more than 35000 ms have passed. For example, last 100000
     * and now 130000 gives 135000 < 130000, which is false and skips; now 140000 loads.
     */
    private void requestNewInterstitial() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
        Long lateststoredtime = prefs.getLong("last_ad_time", 0);
        Date date = new Date();
        Long now = date.getTime();
        
        // load a new ad at most once every 35 seconds
        if(lateststoredtime+35000 < now || lateststoredtime == 0)
        {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);

            // The time is stored when the request is sent, whether or not the ad later loads.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("last_ad_time", now);
            editor.commit();
        }

    }

    @Override
    public void onBackPressed()
    {
        // With an ad ready, back shows it and finishes the activity. Otherwise the normal back
        // behaviour runs.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            finish();
        }else {
            super.onBackPressed();
        }

    }
    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

   @Override
    protected void onResume() {
        super.onResume();
	       if (mInterstitialAd.isLoaded()) {
               mInterstitialAd.show();
           }else {
               requestNewInterstitial();

	   }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String lastpack = prefs.getString("lastpack", "");
        prefs.getString("cameresume", "");
        Log.e("lastpack val", lastpack);
        // The check is on a substring, so any stored value containing the marker skips the lock.
        // Writing the marker below stops later resumes from starting OpenActivity again while the
        // value keeps it.
        if(!lastpack.contains("clearenroll_area")) {
            String lockType = "1";
            SharedPreferences prefs_new = PreferenceManager.getDefaultSharedPreferences(this);
            String storedPin = prefs_new.getString("epass", "");
            // Priority is pattern ("1"), then a non-empty "epass" PIN ("2"), then the fingerprint
            // file ("0"). With none of them, the value stays "1".
            if (PatternLockUtils.hasPattern(this)) {
                lockType = "1";
            } else if (!storedPin.contentEquals("")) {
                lockType = "2";
            } else if (this.fingerprintExists()) {
                lockType = "0";
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("lock_pref_clearenroll_area", lockType);
            editor.putString("lastpack", "clearenroll_area");

            editor.commit();
            Intent intents = new Intent(this, OpenActivity.class);
            intents.putExtra("lock_pname", "clearenroll_area");
            startActivity(intents);
        }

    }
    static File mEnrolledFile = null;
    private boolean fingerprintExists() {

        // Looks up the file in the app's internal files directory and also leaves it in the static
        // mEnrolledFile as a side effect.
        mEnrolledFile = getFileStreamPath("enrolled_enrollment_metric.bin");
        return mEnrolledFile.exists();
    }
}
