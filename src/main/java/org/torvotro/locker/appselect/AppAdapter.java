/*
 * State lives in three places: mItems for display, mLockedPackages as the working set, and
 * preferences as the saved copy. Locking edits the first two together and marks the adapter dirty;
 * save copies the working set to preferences and clears the flag. The listener hears dirty changes
 * only on a real flip, and onLoadComplete once, after the background query swaps in the sorted
 * list.
 */
package org.torvotro.locker.appselect;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The installed launchable apps, the locker itself left out, with their locked state. The list
 * is loaded off the main thread when the adapter is made; the listener hears onLoadComplete on
 * the main thread. The locked set is kept in default preferences under "locked_apps", which the
 * accessibility service reads.
 */
public class AppAdapter {

    /**
     * Public so the accessibility service reads the same key this adapter writes.
     */
    public static final String PREF_LOCKED_APPS = "locked_apps";

    /** Apps with private content: settings, store, messages, contacts, gallery, mail. */
    private static final List<String> IMPORTANT_PACKAGES = Arrays.asList(
            "com.android.settings",
            "com.android.vending",
            "com.android.mms",
            "com.google.android.apps.messaging",
            "com.android.contacts",
            "com.google.android.contacts",
            "com.android.gallery3d",
            "com.google.android.apps.photos",
            "com.android.email",
            "com.google.android.gm");

    /**
     * onLoadComplete comes from onPostExecute on the main thread; onDirtyStateChanged comes on
     * whichever thread calls setLocked or save.
     */
    public interface OnEventListener {
        void onLoadComplete();

        void onDirtyStateChanged(boolean dirty);
    }

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final Set<String> mLockedPackages;
    private List<AppListElement> mItems = new ArrayList<AppListElement>();
    private OnEventListener mListener;
    private boolean mLoadComplete = false;
    private boolean mDirty = false;

    public AppAdapter(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A copy, because the set returned by getStringSet must not be modified; edits stay here
        // until save.
        mLockedPackages = new HashSet<String>(
                mPrefs.getStringSet(PREF_LOCKED_APPS, new HashSet<String>()));
        // A listener set in the same main-thread turn as the constructor is in place before
        // onPostExecute can run; one set later should check isLoadComplete first.
        new LoadTask().execute();
    }

    public void setOnEventListener(OnEventListener listener) {
        mListener = listener;
    }

    public int getCount() {
        return mItems.size();
    }

    public AppListElement getItem(int position) {
        return mItems.get(position);
    }

    public boolean isLoadComplete() {
        return mLoadComplete;
    }

    /**
     * An empty list, including before loading ends, counts as all locked.
     */
    public boolean areAllAppsLocked() {
        for (AppListElement item : mItems) {
            if (item.isApp() && !item.locked) return false;
        }
        return true;
    }

    public void setLocked(boolean locked, String packageName) {
        for (AppListElement item : mItems) {
            if (packageName.equals(item.packageName)) item.locked = locked;
        }
        // add and remove report whether the set changed, so locking an already locked package
        // leaves the dirty flag alone. The set is updated even for a package not in mItems.
        if (locked ? mLockedPackages.add(packageName) : mLockedPackages.remove(packageName)) {
            setDirty(true);
        }
    }

    public void setAllLocked(boolean locked) {
        for (AppListElement item : mItems) {
            // Each call can mark the adapter dirty, but setDirty reports only the first flip.
            if (item.isApp()) setLocked(locked, item.packageName);
        }
    }

    /** Stores the locked packages as a string set under "locked_apps". */
    public void save() {
        mPrefs.edit().putStringSet(PREF_LOCKED_APPS, new HashSet<String>(mLockedPackages)).commit();
        setDirty(false);
    }

    private void setDirty(boolean dirty) {
        if (mDirty == dirty) return;
        mDirty = dirty;
        if (mListener != null) mListener.onDirtyStateChanged(dirty);
    }

    /**
     * Checked in order, so a listed package that is also a system app still counts as important.
     */
    private static int priorityOf(ResolveInfo info) {
        String pkg = info.activityInfo.packageName;
        if (IMPORTANT_PACKAGES.contains(pkg)) return AppListElement.PRIORITY_IMPORTANT;
        ApplicationInfo ai = info.activityInfo.applicationInfo;
        if (ai != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return AppListElement.PRIORITY_SYSTEM;
        }
        return AppListElement.PRIORITY_OTHER;
    }

    private class LoadTask extends AsyncTask<Void, Void, List<AppListElement>> {

        @Override
        protected List<AppListElement> doInBackground(Void... params) {
            PackageManager pm = mContext.getPackageManager();
            Intent launcher = new Intent(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            // Launcher activities only, so an app without a launcher entry never appears.
            List<ResolveInfo> infos = pm.queryIntentActivities(launcher, 0);
            Set<String> seen = new HashSet<String>();
            List<AppListElement> items = new ArrayList<AppListElement>();
            for (ResolveInfo info : infos) {
                String pkg = info.activityInfo.packageName;
                // The locker's own package is skipped, and seen keeps one entry for an app with
                // several launcher activities.
                if (pkg.equals(mContext.getPackageName()) || !seen.add(pkg)) continue;
                // The application label is preferred; without ApplicationInfo the activity's own
                // label is used, and a null label falls back to the package name.
                CharSequence label = info.activityInfo.applicationInfo != null
                        ? pm.getApplicationLabel(info.activityInfo.applicationInfo)
                        : info.loadLabel(pm);
                items.add(new AppListElement(label == null ? pkg : label.toString(), pkg,
                        priorityOf(info), mLockedPackages.contains(pkg)));
            }
            Collections.sort(items, new Comparator<AppListElement>() {
                @Override
                public int compare(AppListElement a, AppListElement b) {
                    // Sorted by title ignoring case; priority plays no part in the order here.
                    return a.title.compareToIgnoreCase(b.title);
                }
            });
            return items;
        }

        @Override
        protected void onPostExecute(List<AppListElement> items) {
            // Runs on the main thread, so the list is swapped whole and readers never see a
            // half-filled one.
            mItems = items;
            mLoadComplete = true;
            if (mListener != null) mListener.onLoadComplete();
        }
    }
}
