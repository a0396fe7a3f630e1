/*
 * Runs a home screen for an app locker whose bar chart reflects which of three unlock methods are
 * set up, and whose buttons start setup for each method, the accessibility check, sharing, the
 * locked-apps list and settings. onCreate checks a stored PIN under the "epass" preference, the
 * fingerprint enrollment file and the pattern utility, picks one of eight bar lists loaded from
 * assets, records its name in old_data and draws the first 94 bars. Each onResume nudges a hidden
 * seek bar between 93 and 94, which fires onProgressChanged. That handler re-checks the three
 * methods and restarts the activity when the state no longer matches old_data, so returning from a
 * setup screen redraws the chart. onResume also shows an interstitial ad or requests one, limited
 * by a stored timestamp.
 */
package org.eazegraph.showcase.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.applock.R;
import com.talretor.onyx.wizardroid.enrollwizard.SelfEnrollIntentHelper;
import com.example.onyx_enroll_wizard_sample_app.OnyxMainActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.FileUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zhanghai.patternlock.sample.app.SetPatternActivity;
import me.zhanghai.patternlock.sample.util.PatternLockUtils;

import org.torvotro.locker.ui.MainActivity;

/**
 * The activity is its own seek-bar listener and click listener. The seek bar is hidden and serves
 * only as the trigger for re-checking the setup state.
 */
public class BarChartActivitySinus extends DemoBase implements SeekBar.OnSeekBarChangeListener,View.OnClickListener{

    protected BarChart mChart;
    RelativeLayout img_lock_enable, img_share, img_number, img_pattern, img_finger, img_lockapps, img_sensor;
    private SeekBar mSeekBarX;
    /**
     * Bar lists read from assets in onCreate, one per combination of PIN, fingerprint and pattern.
     * mSinusData points at whichever one is plotted, and setData reads its first 94 entries, so
     * each asset must hold at least that many.
     */
    private List<BarEntry> mSinusData, mSinusData1, mSinusData2, all_down, first_alone_down, second_alone_down, third_alone_down, first_second_down, second_third_down, first_third_down, all_up;
    ImageView gearview;
    /**
     * Passed with the self-enroll intent in callFinger and in the finger case of onClick.
     */
    private static final int ENROLL_REQUEST_CODE = 20342;
    private static final int VERIFY_REQUEST_CODE = 1337;
    private Typeface mTf;
    /**
     * Set in onCreate to the current instance, so it refers to the most recently created one,
     * including after each self-restart.
     */
    public static Activity fa;
    Boolean bolval = false;
    List<Integer> barColors;
    public static final int REFRESH_DELAY = 4000;
    /**
     * Name of the bar list chosen in onCreate. onProgressChanged tests it with contains; none of
     * the eight names is a substring of another, so this acts as an exact match, and a mismatch
     * restarts the activity.
     */
    String old_data = "";
    /**
     * Static and overwritten by every fingerprintExists call.
     */
    static File mEnrolledFile = null;
    /**
     * Built in onCreate; onResume calls into it, so it must exist before the first resume.
     */
    InterstitialAd mInterstitialAd;


    /**
     * Works in a fixed order: data lists, views and touch listeners, state selection, chart setup,
     * first draw, then the ad object. The seek bar listener depends on the state fields being set
     * first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_barchart_sinus);


        mSinusData=FileUtils.loadBarEntriesFromAssets(getAssets(), "all_down.txt");

        // All eight lists are parsed up front, so the selection below and onProgressChanged only
        // swap references.
        all_down = FileUtils.loadBarEntriesFromAssets(getAssets(), "all_down.txt");
        first_alone_down = FileUtils.loadBarEntriesFromAssets(getAssets(), "first_alone_down.txt");
        second_alone_down = FileUtils.loadBarEntriesFromAssets(getAssets(), "second_alone_down.txt");
        third_alone_down = FileUtils.loadBarEntriesFromAssets(getAssets(), "third_alone_down.txt");
        first_second_down = FileUtils.loadBarEntriesFromAssets(getAssets(), "first_second_down.txt");
        second_third_down = FileUtils.loadBarEntriesFromAssets(getAssets(), "second_third_down.txt");
        first_third_down = FileUtils.loadBarEntriesFromAssets(getAssets(), "first_third_down.txt");
        all_up = FileUtils.loadBarEntriesFromAssets(getAssets(), "all_up.txt");

        img_lock_enable = findViewById(R.id.ril_lock_enable);
        img_share = findViewById(R.id.ril_share);
        img_number = findViewById(R.id.ril_number);
        img_finger = findViewById(R.id.ril_finger);
        img_pattern = findViewById(R.id.ril_pattern);
        img_lockapps = findViewById(R.id.ril_lockapps);
        img_sensor = findViewById(R.id.ril_sensor);
        gearview = findViewById(R.id.gearview);

        // Circle images behind the buttons. Each touch listener swaps one of them between two
        // drawables to show a pressed state and resets its size to 60 dp.
        final ImageView cir_image1 = findViewById(R.id.cir_image1);
        final ImageView cir_image2 = findViewById(R.id.cir_image2);
        final ImageView cir_image3 = findViewById(R.id.cir_image3);

        final ImageView ccir_image1 = findViewById(R.id.ccir_image1);
        final ImageView ccir_image2 = findViewById(R.id.ccir_image2);
        final ImageView ccir_image3 = findViewById(R.id.ccir_image3);

        final ImageView bcir_image1 = findViewById(R.id.bcir_image1);

        // img_finger gets another touch listener further down. A view keeps only its latest touch
        // listener, so the later one, which also calls callFinger, is the one that runs.
        img_finger.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cir_image1.setBackgroundResource(R.drawable.circle_max_base2);
                        // The size is the same for the pressed and released states; only the
                        // drawable differs.
                        cir_image1.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        cir_image1.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        break;
                    case MotionEvent.ACTION_UP:
                        cir_image1.setBackgroundResource(R.drawable.circle_max_base);
                        cir_image1.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        cir_image1.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        cir_image1.setBackgroundResource(R.drawable.circle_max_base);
                        cir_image1.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        cir_image1.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        break;
                }
                // Returning true consumes the gesture, so the following ACTION_UP or ACTION_CANCEL
                // also reaches this listener and restores the normal background.
                return true;
            }
        });
        img_lock_enable.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ccir_image2.setBackgroundResource(R.drawable.circle_max_base2);
                        ccir_image2.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        ccir_image2.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        // The action fires on the press itself, not on release, so it runs even if
                        // the finger then slides off the button.
                        callLockEnable();
                        break;
                    case MotionEvent.ACTION_UP:
                        ccir_image2.setBackgroundResource(R.drawable.circle_max_base);
                        ccir_image2.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        ccir_image2.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ccir_image2.setBackgroundResource(R.drawable.circle_max_base);
                        ccir_image2.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        ccir_image2.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);

                        break;
                }
                return true;
            }
        });
        img_share.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ccir_image3.setBackgroundResource(R.drawable.circle_max_base2);
                        ccir_image3.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        ccir_image3.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        // Share starts on press, like the other actions here.
                        callShare();
                        break;
                    case MotionEvent.ACTION_UP:
                        ccir_image3.setBackgroundResource(R.drawable.circle_max_base);
                        ccir_image3.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        ccir_image3.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ccir_image3.setBackgroundResource(R.drawable.circle_max_base);
                        ccir_image3.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        ccir_image3.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);

                        break;
                }
                return true;
            }
        });
        img_number.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cir_image3.setBackgroundResource(R.drawable.circle_max_base2);
                        cir_image3.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        cir_image3.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        // Opens PIN setup or the "already exists" dialog, depending on the stored
                        // "epass" value.
                        callNumber();

                        break;
                    case MotionEvent.ACTION_UP:
                        cir_image3.setBackgroundResource(R.drawable.circle_max_base);
                        cir_image3.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        cir_image3.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        cir_image3.setBackgroundResource(R.drawable.circle_max_base);
                        cir_image3.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        cir_image3.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        break;
                }
                return true;
            }
        });

        img_finger.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cir_image1.setBackgroundResource(R.drawable.circle_max_base2);
                        cir_image1.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        cir_image1.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        callFinger();
                        break;
                    case MotionEvent.ACTION_UP:
                        cir_image1.setBackgroundResource(R.drawable.circle_max_base);
                        cir_image1.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        cir_image1.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        cir_image1.setBackgroundResource(R.drawable.circle_max_base);
                        cir_image1.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        cir_image1.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        break;
                }
                return true;
            }
        });
        img_pattern.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cir_image2.setBackgroundResource(R.drawable.circle_max_base2);
                        cir_image2.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        cir_image2.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        // Starts pattern setup on press; the result is noticed by the seek-bar
                        // check on the next onResume.
                        callPattern();

                        break;
                    case MotionEvent.ACTION_UP:
                        cir_image2.setBackgroundResource(R.drawable.circle_max_base);
                        cir_image2.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        cir_image2.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        cir_image2.setBackgroundResource(R.drawable.circle_max_base);
                        cir_image2.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        cir_image2.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        break;
                }
                return true;
            }
        });

        img_lockapps.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ccir_image1.setBackgroundResource(R.drawable.circle_max_base2);
                        ccir_image1.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        ccir_image1.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        // Opens the locked-apps screen on press.
                        callLockApps();
                        break;
                    case MotionEvent.ACTION_UP:
                        ccir_image1.setBackgroundResource(R.drawable.circle_max_base);
                        ccir_image1.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        ccir_image1.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ccir_image1.setBackgroundResource(R.drawable.circle_max_base);
                        ccir_image1.getLayoutParams().height = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        ccir_image1.getLayoutParams().width = (int) dipToPixels(BarChartActivitySinus.this, 60);
                        break;
                }
                return true;
            }
        });

        // Opens another app's store listing, first through the market: scheme. If no installed app
        // handles that scheme, the catch branch falls back to the web address.
        img_sensor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fingerprint.future.sensor.applock")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fingerprint.future.sensor.applock")));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                return true;
            }
        });

        // Three independent checks decide the chart. A non-empty "epass" string counts as a PIN,
        // the enrollment file counts as a fingerprint, and PatternLockUtils.hasPattern reports the
        // pattern.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String storedPin = prefs.getString("epass", "");
        // & on booleans evaluates both sides, so both checks always run; the result equals &&
        // because neither call affects the other.
        boolean fingerAndPatternExist=fingerprintExists()&PatternLockUtils.hasPattern(this);

        // Resulting mapping: all three set gives all_up; fingerprint and pattern without PIN gives
        // third_alone_down; PIN and fingerprint gives second_alone_down; PIN and pattern gives
        // first_alone_down; fingerprint only gives second_third_down; pattern only gives
        // first_third_down; PIN only gives first_second_down; none gives all_down.
        if (!storedPin.contentEquals("")&fingerAndPatternExist) {
            mSinusData = all_up;
            old_data = "all_up";

        }

        else {

            // The PIN is empty whenever this branch is reached, so this case means fingerprint and
            // pattern without a PIN.
            if (fingerprintExists() & PatternLockUtils.hasPattern(this)) {
                mSinusData = third_alone_down;
                old_data = "third_alone_down";
            }
            else{
                boolean fingerExists=fingerprintExists();

                // The pattern is absent here, because fingerprint plus pattern was taken by the
                // branch above.
                if (!storedPin.contentEquals("")&fingerExists){
                    mSinusData=second_alone_down;
                    old_data="second_alone_down";
                }
                else {
                    boolean patternExists=PatternLockUtils.hasPattern(this);


                // The fingerprint is absent here, because PIN plus fingerprint matched one branch
                // earlier.
                if (!storedPin.contentEquals("")&patternExists) {
                    mSinusData = first_alone_down;
                    old_data = "first_alone_down";
                } else if (fingerprintExists()) {
                    // Only the fingerprint is set. A PIN would have matched the
                    // PIN-and-fingerprint branch, and a pattern would have matched an earlier
                    // branch.
                    mSinusData = second_third_down;
                    old_data = "second_third_down";
                } else if (PatternLockUtils.hasPattern(this)) {
                    // Only the pattern is set, since both fingerprint cases were excluded above.
                    mSinusData = first_third_down;
                    old_data = "first_third_down";
                } else
                    if (!storedPin.contentEquals("")) {
                        // Only the PIN is set.
                        mSinusData = first_second_down;
                        old_data = "first_second_down";
                    } else {
                        // Nothing is set, which is also the state on a fresh install with empty
                        // preferences.
                        mSinusData = all_down;
                        old_data = "all_down";
                    }
            }
        }
        }

        // Only the gear icon is wired to onClick; the other buttons act through the touch
        // listeners above.
        gearview.setOnClickListener(this);

        fa =this ;

        // The seek bar is hidden below, but its listener still drives the refresh cycle.
        mSeekBarX =  findViewById(R.id.seekbarValues);
        mChart = findViewById(R.id.chart1);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(false);
        mChart.setDescription("");
        mChart.setMaxVisibleValueCount(60);
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBorders(false);

        mTf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTf);
        xAxis.setGridColor(Color.parseColor("#000000"));
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(true);
        xAxis.setEnabled(true);



        // getXAxis returns the same axis object configured just above, so these settings override
        // it: the x axis ends up disabled, with no grid lines or axis line.
        XAxis lsx = mChart.getXAxis();
        lsx.setPosition(XAxis.XAxisPosition.BOTTOM);
        lsx.setGridColor(Color.parseColor("#2b8d96"));
        lsx.setDrawGridLines(false);
        lsx.setEnabled(false);
        lsx.setDrawAxisLine(false);

        // Both y axes are pinned to the range -2 to 2 with labels hidden. Bar heights from the
        // asset files are therefore drawn on a fixed scale rather than one fitted to the data, and
        // auto-scaling is turned off below as well.
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setDrawLabels(false);
        leftAxis.setLabelCount(6, false);
        leftAxis.setGridColor(Color.parseColor("#0d3652"));
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMinValue(-2f);
        leftAxis.setAxisMaxValue(2f);
        leftAxis.setDrawAxisLine(false);

        YAxis rightAxis = mChart.getAxisRight();



        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(mTf);
        rightAxis.setGridColor(Color.parseColor("#0d3652"));
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setLabelCount(6, false);
        rightAxis.setAxisMinValue(-2f);
        rightAxis.setAxisMaxValue(2f);

        rightAxis.setDrawAxisLine(false);

        // The listener must be attached after old_data and mSinusData are chosen. If setProgress
        // changes the value, onProgressChanged runs immediately, finds old_data already matching,
        // and does not restart.
        mSeekBarX.setOnSeekBarChangeListener(this);
        mSeekBarX.setProgress(94);
        mSeekBarX.setVisibility(View.GONE);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);

        // Bars animate in over 2000 ms on both axes each time the activity is created, including
        // after every self-restart.
        mChart.animateXY(2000, 2000);


        mChart.setBorderColor(Color.parseColor("#1d6770"));
        mChart.setDescriptionColor(Color.parseColor("#1d6770"));
        mChart.setDrawingCacheBackgroundColor(Color.parseColor("#1d6770"));
        mChart.setPinchZoom(false);
        // With touch, drag and scaling off, the chart is display-only, and gestures pass no
        // further into it.
        mChart.setTouchEnabled(false);
        mChart.setDragEnabled(false);
        mChart.setDrawHighlightArrow(false);
        mChart.setClipChildren(false);
        mChart.setLogEnabled(false);
        mChart.setDrawBorders(false);
        mChart.setHighlightPerDragEnabled(false);
        mChart.setDrawValueAboveBar(false);
        mChart.setAutoScaleMinMaxEnabled(false);
        mChart.setDrawBorders(false);
        mChart.setScaleEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setDrawMarkerViews(false);
        mChart.setGridBackgroundColor(Color.parseColor("#f24b5c"));

        // Draws 94 bars, entries 0 to 93 of mSinusData, to match the seek bar value set above.
        setData(94);

        mChart.invalidate();

        // The ad is created here but loaded from onResume through requestNewInterstitial.
        // onAdLoaded shows it as soon as a load completes.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.myadid));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {

            }
        });

    }



    /**
     * Re-runs the eight-way selection from onCreate whenever the seek bar value changes, which
     * here means each onResume. When the computed name differs from old_data, the activity
     * restarts with its own intent so onCreate rebuilds the chart; assigning mSinusData alone does
     * not redraw anything. Example: a pattern is saved while old_data is "all_down". On return,
     * the pattern-only branch finds no "first_third_down" in old_data and restarts.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        Intent intent;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String storedPin = prefs.getString("epass", "");

            boolean fingerAndPatternExist=fingerprintExists()&PatternLockUtils.hasPattern(this);
            if (!storedPin.contentEquals("")&fingerAndPatternExist) {
                if (!old_data.contains("all_up")) {
                    // finish followed by startActivity with the same intent replaces this instance
                    // with a fresh one. The mSinusData assignment after it only touches the
                    // closing instance.
                    intent=getIntent();
                    finish();
                    startActivity(intent);
                }
                mSinusData = all_up;
            }

            else {

                if (fingerprintExists() & PatternLockUtils.hasPattern(this)) {

                    if (!old_data.contains("third_alone_down")) {
                        intent=getIntent();
                        finish();
                        startActivity(intent);
                    }
                    mSinusData = third_alone_down;
                }

                else {

                    boolean fingerExists=fingerprintExists();

                    if (!storedPin.contentEquals("")&fingerExists){
                        // In this branch the list is swapped before the restart check; the order
                        // makes no difference, because a restarted instance recomputes the list in
                        // onCreate.
                        mSinusData=second_alone_down;
                        if (!old_data.contains("second_alone_down")) {
                            intent=getIntent();
                            finish();
                            startActivity(intent);
                        }
                    }
                    else {

                    boolean patternExists=PatternLockUtils.hasPattern(this);

                    if (!storedPin.contentEquals("")&patternExists) {
                        if (!old_data.contains("first_alone_down")) {
                            intent=getIntent();
                            finish();
                            startActivity(intent);
                        }
                        mSinusData = first_alone_down;
                    } else if (fingerprintExists()) {
                        if (!old_data.contains("second_third_down")) {
                            intent=getIntent();
                            finish();
                            startActivity(intent);
                        }
                        mSinusData = second_third_down;
                    } else if (PatternLockUtils.hasPattern(this)) {
                        if (!old_data.contains("first_third_down")) {
                            intent=getIntent();
                            finish();
                            startActivity(intent);
                        }
                        mSinusData = first_third_down;
                    } else if (!storedPin.contentEquals("")) {
                        if (!old_data.contains("first_second_down")) {
                            intent=getIntent();
                            finish();
                            startActivity(intent);
                        }
                        mSinusData = first_second_down;

                    } else {
                        if (!old_data.contains("all_down")) {
                            intent=getIntent();
                            finish();
                            startActivity(intent);
                        }


                        mSinusData = all_down;
                    }
                }
            }
            }

    }




    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Copies the first count entries of mSinusData into a new list with x labels "0" to count-1,
     * so count must not exceed the list size or get throws IndexOutOfBoundsException. Example:
     * count 94 gives labels "0" to "93" paired with entries 0 to 93.
     */
    private void setData(int count) {

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();

        for (int i = 0; i < count; i++) {
            xVals.add((i) + "");

            entries.add(mSinusData.get(i));

        }
        // barColors has to be filled before it is handed to the dataset on the next lines.
        createColors();
        // create a dataset and give it a type
        BarDataSet set = new BarDataSet(entries, "");

        // Leaves 40 percent of each bar's slot as the gap between bars.
        set.setBarSpacePercent(40f);

        // Bar i takes color i, and the dataset wraps around if there are fewer colors than bars.
        // With 96 colors and 94 bars, the last two colors are not reached.
        set.setColors(barColors);

        // This constructor pairs the label list with the set; both hold count items.
        BarData data = new BarData(xVals, set);
        data.setValueTextSize(10f);
        data.setValueTypeface(mTf);
        data.setDrawValues(false);
        set.setHighlightEnabled(false);
        mChart.setDrawMarkerViews(false);
        mChart.setBottom(0);
        // Setting data does not repaint on its own; onCreate calls invalidate right after setData.
        mChart.setData(data);
    }
    /**
     * Rebuilds barColors on each call as a fresh list, in the order the colors should run from the
     * first bar to the last. Repeated entries are intentional steps in that order, so do not
     * remove duplicates without shifting the bars that follow.
     */
    void createColors(){
        int[] colors = new int[]{
                Color.parseColor("#195a76"),
                Color.parseColor("#0b818b"),
                Color.parseColor("#19868d"),
                Color.parseColor("#128b95"),
                Color.parseColor("#0b939e"),
                Color.parseColor("#059aa6"),
                Color.parseColor("#059aa6"),
                Color.parseColor("#039ba7"),
                Color.parseColor("#5ab4b5"),
                Color.parseColor("#2b8d96"),
                Color.parseColor("#23919b"),
                Color.parseColor("#1b97a2"),
                Color.parseColor("#13929e"),
                Color.parseColor("#119ca9"),
                Color.parseColor("#279c9b"),
                Color.parseColor("#2e9796"),
                Color.parseColor("#3d9798"),
                Color.parseColor("#469498"),
                Color.parseColor("#609fa4"),
                Color.parseColor("#69adb2"),
                Color.parseColor("#69adb2"),
                Color.parseColor("#60a7ad"),
                Color.parseColor("#6fb6bc"),
                Color.parseColor("#70b8ad"),
                Color.parseColor("#71c1b5"),
                Color.parseColor("#71c1b5"),
                Color.parseColor("#66ccbc"),
                Color.parseColor("#62d9c7"),
                Color.parseColor("#6fd7c7"),
                Color.parseColor("#7bd6c8"),
                Color.parseColor("#86ccc9"),
                Color.parseColor("#91c3b9"),
                Color.parseColor("#91c3b9"),
                Color.parseColor("#91c3a3"),
                Color.parseColor("#9ec391"),
                Color.parseColor("#a3c391"),
                Color.parseColor("#a9c391"),
                Color.parseColor("#adc87f"),
                Color.parseColor("#b4c87f"),
                Color.parseColor("#bbc87f"),
                Color.parseColor("#c8c77f"),
                Color.parseColor("#c8c07f"),
                Color.parseColor("#c8c07f"),
                Color.parseColor("#c8c07f"),
                Color.parseColor("#c9be40"),
                Color.parseColor("#c3b83a"),
                Color.parseColor("#c1b531"),
                Color.parseColor("#bbaf27"),
                Color.parseColor("#b9ac1d"),
                Color.parseColor("#c3b411"),
                Color.parseColor("#d3c30d"),
                Color.parseColor("#d3a70d"),
                Color.parseColor("#d3a70d"),
                Color.parseColor("#e8ba19"),
                Color.parseColor("#e8ba19"),
                Color.parseColor("#e8b505"),
                Color.parseColor("#f2c116"),
                Color.parseColor("#f8c207"),
                Color.parseColor("#f8b107"),
                Color.parseColor("#f8ab07"),
                Color.parseColor("#f8ab07"),

                Color.parseColor("#f8ab07"),
                Color.parseColor("#f8ab07"),

                Color.parseColor("#f8ab07"),
                Color.parseColor("#fead02"),

                Color.parseColor("#feb402"),
                Color.parseColor("#f8b003"),

                Color.parseColor("#f2ac04"),
                Color.parseColor("#f8a403"),

                Color.parseColor("#f89903"),
                Color.parseColor("#f88803"),

                Color.parseColor("#f87c03"),
                Color.parseColor("#f27a04"),

                Color.parseColor("#ef7a08"),
                Color.parseColor("#ef7a08"),

                Color.parseColor("#ea790b"),
                Color.parseColor("#e67304"),

                Color.parseColor("#e47509"),
                Color.parseColor("#e47a09"),

                Color.parseColor("#e27603"),
                Color.parseColor("#e97902"),

                Color.parseColor("#e96f02"),
                Color.parseColor("#e16c04"),

                Color.parseColor("#f17405"),
                Color.parseColor("#e66e04"),

                Color.parseColor("#e26b01"),
                Color.parseColor("#e25b01"),

                Color.parseColor("#ec6206"),
                Color.parseColor("#ec5706"),

                Color.parseColor("#e95200"),
                Color.parseColor("#df5104"),

                Color.parseColor("#d34b01"),
                Color.parseColor("#c74600"),

                Color.parseColor("#c24602"),
                Color.parseColor("#b94302"),
                Color.parseColor("#b54203"),
        };
        barColors = new ArrayList<Integer>();

        for (int i = 0; i < colors.length; i++) {
            barColors.add(colors[i]);
        }



    }

    /**
     * Converts density-independent pixels to physical pixels using the display density. For 60 dp
     * at density 2.0 this returns 120.0, and callers truncate it with an int cast.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    @Override
    protected void onResume() {
        // Alternates the progress between 93 and 94, so every resume changes the value; the seek
        // bar only notifies its listener on an actual change. After onCreate it is 94, the first
        // resume sets 93, and the next sets 94. Both changes run onProgressChanged, which checks
        // whether setup changed while another screen was in front.
        if(mSeekBarX.getProgress()>93){
            mSeekBarX.setProgress(93);
        }
        else{
            mSeekBarX.setProgress(94);
        }

        super.onResume();
        // An ad that loaded earlier but was not shown is shown now. Otherwise a new load is
        // requested, subject to the time limit in requestNewInterstitial.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            requestNewInterstitial();
        }
    }


    /**
     * Opens the locker's main screen, where apps to lock are chosen.
     */
    void callLockApps(){

        Intent intent = new Intent(BarChartActivitySinus.this, MainActivity.class);
        startActivity(intent);

    }

    /**
     * Below API 16 (JELLY_BEAN) this does nothing. Otherwise it shows one of two dialogs,
     * depending on whether the lock service appears among the enabled accessibility services. OK
     * on the first dialog opens the system accessibility settings.
     */
    void callLockEnable(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {


            if (!isAccessibilitySettingsOn(this)) {
                AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle("Turn on Accessibility Service")
                        .setMessage(
                                "Accessibility needs to be turned on for Finger Print Applock to work. System Settings >" +
                                        " Accessibility > Accessibility Services > Finger Print App Locker > Change from Off to On")
                        .setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int id) {
                                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                startActivityForResult(intent, 0);

                            }
                        }).create();
                        alertDialog.show();
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle("Accessibility Service Turned on")
                        .setMessage("Accessibility already turned on")
                        .setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int id) {
                                dialog.dismiss();

                            }
                        }).create();
                        alertDialog.show();

            }
        }

    }

    /**
     * Sends a plain-text share through the system chooser. Any exception while building or
     * starting it is caught and ignored, so a failure shows nothing to the user.
     */
    void callShare(){

        try
        {
            Intent is = new Intent(Intent.ACTION_SEND);
            is.setType("text/plain");
            is.putExtra(Intent.EXTRA_SUBJECT, "The best Applocker I ever Seen");
            String sAux = "\nHi I found this interesting Applock with bundles of features\n\n";

            sAux = sAux + "https://play.google.com/store/apps/details?id=com.fingerprint.futurecamlock \n\n";

             is.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(is, "Finger Print Applock"));
        }
        catch(Exception e)
        {

        }

    }

    /**
     * Enrollment starts only when no enrollment file exists. The helper builds the intent from a
     * license string resource, and the result returns under ENROLL_REQUEST_CODE. If the file is
     * present, the user is told to clear it from settings first.
     */
    void callFinger(){
        if (!fingerprintExists()) {
            SelfEnrollIntentHelper helper = new SelfEnrollIntentHelper();
            Intent onyxSelfEnrollIntent = helper.getSelfEnrollIntent(this, getString(R.string.onyx_license));
            // pass intent to startActivityForResult
            startActivityForResult(onyxSelfEnrollIntent, ENROLL_REQUEST_CODE);
        }
        else{
            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle("Finger Print Already Exists! ")
                    .setMessage("Tap settings on top right -> clear finger print then try again.")
                    .setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    }).create();
                    alertDialog.show();
        }
    }

    /**
     * Pattern setup is started without a result callback. The new pattern is picked up by the
     * onResume seek-bar check when the user comes back.
     */
    void callPattern(){
        if (!PatternLockUtils.hasPattern(this)) {
            Intent intent = new Intent(this, SetPatternActivity.class);
            startActivity(intent);
        }else{
            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle("Pattern Already Exists! ")
                    .setMessage("Tap settings on top right -> clear pattern then try again.")
                    .setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    }).create();
                    alertDialog.show();
        }
    }
    /**
     * A missing "epass" key returns the empty default, so it counts the same as an empty PIN and
     * opens SetPin.
     */
    void callNumber(){

        if (PreferenceManager.getDefaultSharedPreferences(this).getString("epass", "").contentEquals("")) {
            Intent intent = new Intent(this, SetPin.class);
            startActivityForResult(intent, 4563);
        }else{
            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle("PIN Already Exists! ")
                    .setMessage("Tap settings on top right -> clear number lock then try again.")
                    .setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    }).create();
                    alertDialog.show();
        }
    }
    /**
     * Returns true only when the global accessibility switch reads 1 and the colon-separated
     * ENABLED_ACCESSIBILITY_SERVICES list contains the lock service's component name, compared
     * ignoring case. A missing switch setting leaves accessibilityEnabled at 0 and yields false.
     * Example: "a/.X:b/.Y" splits into "a/.X" and "b/.Y", and each is compared in turn.
     */
    private boolean isAccessibilitySettingsOn(Context mContext) {
        int accessibilityEnabled = 0;
        // Written in the "package/class" component form used by the enabled-services setting.
        final String LOCK_SERVICE_NAME = "com.fingerprint.futurecamlock/org.torvotro.locker.lock.WindowChangeDetectingService";
        boolean accessibilityFound = false;

        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v("aplock", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("aplock",
                    "Error finding setting, default accessibility to not found: "
                            + e.getMessage());
        }

        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(
                ':');

        if (accessibilityEnabled == 1) {
            Log.v("aplock", "***ACCESSIBILIY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(mContext
                            .getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // The services setting can be null when no service was ever enabled; that case falls
            // through to the false result.
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessabilityService = mStringColonSplitter.next();

                    Log.v("aplock",
                            "-------------- > accessabilityService :: "
                                    + accessabilityService);
                    if (accessabilityService.equalsIgnoreCase(LOCK_SERVICE_NAME)) {
                        Log.v("aplock",
                                "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("aplock", "***ACCESSIBILIY IS DISABLED***");
        }

        // Reached only when no entry matched, with accessibilityFound still false.
        return accessibilityFound;
    }

    /**
     * Looks for the enrollment file in the app's private files directory. As a side effect it
     * stores that File in the static mEnrolledFile.
     */
    private boolean fingerprintExists() {
        mEnrolledFile = getFileStreamPath("enrolled_enrollment_metric.bin");
        return mEnrolledFile.exists(); // enrolled_enrollment_metric.bin is the name of fingerprint file
    }

    /**
     * The gear case opens the settings activity only when at least one of PIN, fingerprint or
     * pattern exists. Each other case repeats the matching call helper inline.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.gearview:
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                String storedPin = prefs.getString("epass", "");

                // && short-circuits here, so once a fingerprint is found, the pattern and PIN
                // checks are skipped.
                if (!fingerprintExists() && !PatternLockUtils.hasPattern(this)&& storedPin.contentEquals("")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle("No Enroll Exists! ")
                            .setMessage("Enroll Finger print or  Pattern or Password to access settings")
                            .setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int id) {
                                    dialog.dismiss();
                                }
                            }).create();
                    alertDialog.show();
                }else {
                    Intent intent = new Intent(this, OnyxMainActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.img_share:


                try
                {
                    Intent is = new Intent(Intent.ACTION_SEND);
                    is.setType("text/plain");
                    is.putExtra(Intent.EXTRA_SUBJECT, "The best Applocker I ever Seen");
                    String sAux = "\nHi I found this interesting Applock with bundles of features\n\n";

                    sAux = sAux + "https://play.google.com/store/apps/details?id=com.fingerprint.futurecamlock \n\n";

                    is.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(is, "Finger Print Applock"));
                }
                catch(Exception e)
                {

                }

                break;

            case R.id.img_finger:
                if (!fingerprintExists()) {
                    SelfEnrollIntentHelper helper = new SelfEnrollIntentHelper();
                    Intent onyxSelfEnrollIntent = helper.getSelfEnrollIntent(this, getString(R.string.onyx_license));
                    // pass intent to startActivityForResult
                    startActivityForResult(onyxSelfEnrollIntent, ENROLL_REQUEST_CODE);
                } else {
                   AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle("Finger Print Already Exists! ")
                            .setMessage("Tap settings on top right -> clear finger print then try again.")
                            .setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int id) {
                                    dialog.dismiss();
                                }
                            }).create();
                    alertDialog.show();
                }
                break;
            case R.id.img_pattern:
                if (!PatternLockUtils.hasPattern(this)) {
                    Intent intent = new Intent(this, SetPatternActivity.class);
                    startActivity(intent);
                } else {

                   AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle("Pattern Already Exists! ")
                            .setMessage("Tap settings on top right -> clear pattern then try again.")
                            .setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int id) {
                                    dialog.dismiss();
                                }
                            }).create();
                    alertDialog.show();
                }
                break;
            case R.id.img_number:
                if (PreferenceManager.getDefaultSharedPreferences(this).getString("epass", "").contentEquals("")) {
                    Intent intent = new Intent(this, SetPin.class);
                    startActivityForResult(intent, 4563);
                } else {

                    AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle("PIN Already Exists! ")
                            .setMessage("Tap settings on top right -> clear number lock then try again.")
                            .setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int id) {
                                    dialog.dismiss();
                                }
                            }).create();
                    alertDialog.show();
                }
                break;

            case R.id.img_lock_enable:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {


                    if (!isAccessibilitySettingsOn(this)) {
                        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle("Turn on Accessibility Service")
                                .setMessage(
                                        "Accessibility needs to be turned on for Finger Print Applock to work. System Settings >" +
                                                " Accessibility > Accessibility Services > Finger Print App Locker > Change from Off to On")
                                .setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, final int id) {
                                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                        startActivityForResult(intent, 0);

                                    }
                                }).create();
                        alertDialog.show();
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle("Accessibility Service Turned on")
                                .setMessage("Accessibility already turned on")
                                .setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, final int id) {
                                        dialog.dismiss();

                                    }
                                }).create();
                        alertDialog.show();

                    }
                }
                break;

            case R.id.img_lockapps:

                  // Same target as callLockApps.
                  Intent intent = new Intent(BarChartActivitySinus.this, MainActivity.class);
                startActivity(intent);

                break;



        }
    }

    /**
     * Loads a new ad only when no time is stored yet or at least 180 seconds have passed since the
     * stored request time, and it stores the new request time in seconds under "last_ad_time".
     * Example: with 1000 stored and now at 1100, 1180 < 1100 is false and the stored value is
     * non-zero, so nothing loads. At 1200, 1180 < 1200 holds and a load starts.
     */
    private void requestNewInterstitial() {
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The value is 0 when the key is absent, which the check below treats as "load now".
        Long lastAdTime=prefs.getLong("last_ad_time", 0);

        Date date= new Date();
        // stored in seconds, the same unit as tsLong below
        Long ss=date.getTime()/1000;

        // Read separately from ss but in the same unit, seconds since the epoch, so the two differ
        // by at most a rounding step.
        Long tsLong = System.currentTimeMillis()/1000;

        // The empty branch is the throttled case: no request is made and the stored time is left
        // unchanged.
        if(!(lastAdTime+180<tsLong)&&!(lastAdTime == 0)){


        }else {

            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("last_ad_time", ss);
            // commit writes the preference synchronously and returns only once the write has
            // finished.
            editor.commit();
        }
    }
}
