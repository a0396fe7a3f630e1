/*
 * Shows the apps held by an AppAdapter in one ListView split into three priority sections, and
 * lets the user lock or unlock each app with a chosen lock type. AppAdapter loads the elements and
 * calls back onLoadComplete; showview then sorts the apps by priority into three Item3 lists and
 * feeds them, with section separators and placeholder rows, into the inner MyCustomAdapter.
 * Tapping an app row opens a dialog whose buttons are ButtonClickedListener instances; they store
 * the lock type in default shared preferences under lock_pref_ plus the package name and set the
 * locked state through AppAdapter. The loaded and fragrunning flags, set across onResume and
 * onPause, decide when the list gets built, and after building it the fragment checks whether the
 * lock's accessibility service is enabled.
 */
package org.torvotro.locker.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applock.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.torvotro.locker.appselect.AppAdapter;
import org.torvotro.locker.appselect.AppListElement;
import org.torvotro.util.DialogSequencer;

public class AppsFragment2 extends Fragment implements AppAdapter.OnEventListener {

    /**
     * Collects every label picked in the lock type dialog, in the order picked; mCheckedItem2
     * holds only the latest label.
     */
    private List<String> mCheckedItems = new ArrayList<>();
    private String mCheckedItem2;
    private ListView mListView;
    /**
     * Set in onAttach; showview skips every element while this is null, so the list stays empty if
     * it runs before attachment.
     */
    Activity mActivity;
    /**
     * Source of the app elements and their lock state; rows of mAdapter2 point back into it by
     * index through Item3.getadapterpos().
     */
    private AppAdapter mAdapter;
    private Toast mLockedToast;
    private DialogSequencer mSequencer;
    private Menu mMenu;
    /**
     * The adapter actually shown in mListView, built from the three Item3 lists below.
     */
    MyCustomAdapter mAdapter2;
    LinearLayout mview;
    ExpandableHeightGridView imp_gridView, sys_gridView, oth_gridView;
    LinearLayout linlaHeaderProgress;
    /**
     * Apps sorted by showview into the important, system and other sections; showview appends to
     * these lists and then copies them into mAdapter2.
     */
    ArrayList<Item3> imp_gridArray = new ArrayList<Item3>();
    ArrayList<Item3> sys_gridArray = new ArrayList<Item3>();
    ArrayList<Item3> oth_gridArray = new ArrayList<Item3>();

    /**
     * Becomes true at the end of showview; onResume builds the list only while this is false.
     */
    Boolean loaded = false;
    /**
     * True only between onResume and onPause; onLoadComplete builds the list only while it is
     * true.
     */
    Boolean fragrunning = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Builds the view with the progress header and its frame animation running; showview hides
        // the header once the list is filled.
        final View myrootlay = inflater.inflate(R.layout.appl_fragment_applist_new, container, false);
        mListView = (ListView) myrootlay.findViewById(R.id.lvAppList);

        mSequencer = new DialogSequencer();
        linlaHeaderProgress = (LinearLayout) myrootlay.findViewById(R.id.linlaHeaderProgress);
        linlaHeaderProgress.setVisibility(View.VISIBLE);
        ImageView bigimage = (ImageView) myrootlay.findViewById(R.id.myload);
        bigimage.setVisibility(View.VISIBLE);
        // The ImageView's drawable must be an AnimationDrawable or this cast throws
        // ClassCastException.
        AnimationDrawable frameAnimation = (AnimationDrawable) bigimage.getDrawable();
        frameAnimation.setCallback(bigimage);
        frameAnimation.setVisible(true, true);
        frameAnimation.start();
        // mAdapter is created here and loads on its own; this fragment is its listener and reacts
        // in onLoadComplete.
        mAdapter = new AppAdapter(getActivity());

        mAdapter2 = new MyCustomAdapter();

        Log.e("APPS FRAGMENT", "getcount" + mAdapter.getCount());
         mAdapter.setOnEventListener(this);

        // The list starts empty; showview fills mAdapter2 later and sets it on the list again.
        mListView.setAdapter(mAdapter2);

        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                Toast.makeText(getActivity(), "Text ", Toast.LENGTH_SHORT);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        return myrootlay;
    }

    private AlertDialog.Builder createAlertDialogBuilder() {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity(), R.style.AppCompatAlertDialogStyle);

        return alertDialogBuilder;
    }

    /**
     * Cancels the previous toast first, so quick lock changes show only the newest message instead
     * of queueing them.
     */
    private void showToast(String msg) {
        if (mLockedToast != null) mLockedToast.cancel();
        mLockedToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        mLockedToast.show();
    }

    /**
     * Example: locking an app titled Maps shows apps_toast_locked_single formatted with Maps as
     * its argument.
     */
    private void showToastSingle(boolean locked, String label) {
        showToast(getString(locked ? R.string.apps_toast_locked_single
                : R.string.apps_toast_unlocked_single, label));
    }

    private void showToastAll(boolean locked) {
        showToast(getString(locked ? R.string.apps_toast_locked_all
                : R.string.apps_toast_unlocked_all));
    }

    public void onSearch(String query) {
        Log.d("AppsFragment", "onSearch (query=" + query + ")");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void updateMenuLayout() {
        boolean lock = !mAdapter.areAllAppsLocked();
        if (mMenu == null || !mAdapter.isLoadComplete()) return;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies the lock state to every app in mAdapter at once and reports it with the all-apps
     * toast.
     */
    private void onLockAllOptions(boolean lockall) {
        mAdapter.setAllLocked(lockall);
        showToastAll(lockall);

    }

    /**
     * Caches row subviews in the row's tag so a recycled view skips findViewById; separator rows
     * also use textView3, app rows use both image views.
     */
    public static class ViewHolder {
        public TextView textView;
        public ImageView imageView;
        public ImageView imageView2;
        public TextView textView2, textView3;
    }

    /**
     * Keeps six lists in step: the same position in mData, mIcons, mData2, mData3, mcolor and
     * mItems describes one row, so every add must append to all six. In app rows mcolor holds a
     * section tag (FROMIMP, FROMSYS, FROMOTH) or an empty string for placeholders; in separator
     * rows it holds the background colour.
     */
    private class MyCustomAdapter extends BaseAdapter {
        private ArrayList<String> mData = new ArrayList<String>();
        private ArrayList<String> mData2 = new ArrayList<String>();
        private ArrayList<Boolean> mData3 = new ArrayList<Boolean>();

        private ArrayList<String> mcolor = new ArrayList<String>();

        private ArrayList<Drawable> mIcons = new ArrayList<Drawable>();
        private ArrayList<Item3> mItems = new ArrayList<Item3>();

        private LayoutInflater mInflater;

        /**
         * Positions of separator rows, read by getItemViewType; positions are fixed once added
         * because rows are only ever appended.
         */
        private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;
        /**
         * Two view types let ListView hand getView only recycled views of the same type, so a
         * holder always has the fields its type needs.
         */
        private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

        public MyCustomAdapter() {
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Appends one app or placeholder row. Placeholder rows pass an empty data2, an empty
         * colour tag and a null Item3.
         */
        public void addItem(final String item, Drawable icon, final String data2,
                final Boolean data3, final String color, Item3 gridItem) {
            mData.add(item);
            mIcons.add(icon);
            mcolor.add(color);
            mItems.add(gridItem);

            mData2.add(data2);
            mData3.add(data3);
            notifyDataSetChanged();

        }

        /**
         * Appends a section header; color must be a string Color.parseColor accepts because
         * getView uses it as the row background.
         */
        public void addSeparatorItem(final String item, Drawable icon, final String data2,
                final Boolean data3,
                final String color, Item3 gridItem) {
            mData.add(item);
            mIcons.add(icon);
            mData2.add(data2);
            mData3.add(data3);
            mcolor.add(color);
            mItems.add(gridItem);
            // save separator position
            mSeparatorsSet.add(mData.size() - 1);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public String getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a layout per view type when no recycled view is given, then binds the data at
         * position. App rows show the label, an optional second line, the icon and a lock badge,
         * and get a click listener that opens the lock type dialog. Separator rows show title and
         * footnote on the colour stored for them.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            int type = getItemViewType(position);
            System.out.println("getView " + position + " " + convertView + " type = " + type);
            Drawable iclock;
            if (convertView == null) {
                holder = new ViewHolder();
                switch (type) {
                    case TYPE_ITEM:
                        convertView = mInflater.inflate(R.layout.multilist_item1, null);
                        holder.textView = (TextView) convertView.findViewById(R.id.text);
                        holder.textView2 = (TextView) convertView.findViewById(R.id.text2);

                        holder.textView.setBackgroundColor(Color.parseColor("#07263b"));

                        holder.imageView = (ImageView) convertView.findViewById(R.id.imgs);
                        holder.imageView2 = (ImageView) convertView.findViewById(R.id.infoimage);
                        break;
                    case TYPE_SEPARATOR:
                        convertView = mInflater.inflate(R.layout.multilist_item2, null);
                        holder.textView = (TextView) convertView.findViewById(R.id.textSeparator);
                        holder.textView2 = (TextView) convertView
                                .findViewById(R.id.textSeparator_footnote);
                        holder.textView3 = (TextView) convertView
                                .findViewById(R.id.textSeparator_value);
                        // Minimum heights are in pixels, not dp.
                        holder.textView.setMinimumHeight(40);
                        convertView.setMinimumHeight(40);

                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (type == TYPE_ITEM) {

                holder.textView.setText("" + mData.get(position));

                // App rows carry the package name here, so it shows as a second line; placeholder
                // rows carry an empty string and hide it.
                if (!(mData2.get(position).contentEquals(""))) {
                    holder.textView2.setVisibility(View.VISIBLE);
                    holder.textView2.setText("" + mData2.get(position));
                    if (mcolor.get(position).contains("FROMIMP")) {
                        holder.textView2.setTextColor(Color.parseColor("#A6d6dadc"));
                    } else if (mcolor.get(position).contains("FROMSYS")) {
                        holder.textView2.setTextColor(Color.parseColor("#A6d6dadc"));
                    } else if (mcolor.get(position).contains("FROMOTH")) {
                        holder.textView2.setTextColor(Color.parseColor("#A6d6dadc"));
                    }
                } else {
                    holder.textView2.setVisibility(View.GONE);
                }
                holder.imageView.setImageDrawable(mIcons.get(position));
                final RelativeLayout rtbtn = (RelativeLayout) convertView
                        .findViewById(R.id.rightbutton);
                // Hidden by default so a recycled view keeps no badge area from a previous app
                // row; only tagged rows show it again.
                rtbtn.setVisibility(View.GONE);

                // Both values are converted from dp to pixels. Example: at density 2.0, 10dp
                // becomes 20px and 45dp (pixels45) becomes 90px.
                final int pixels10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        10,
                        getResources()
                                .getDisplayMetrics());
                final int pixels45 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        45,
                        getResources().getDisplayMetrics());

                holder.imageView.setBackgroundColor(Color.parseColor("#07263b"));
                // Only tagged rows have a non-null Item3 in mItems. Placeholder rows carry "" and
                // null, so this check and the one in onClick keep them away from getadapterpos().
                if (mcolor.get(position).contains("FROMIMP") ||
                        mcolor.get(position).contains("FROMSYS") ||
                        mcolor.get(position).contains("FROMOTH")) {


                    rtbtn.setVisibility(View.VISIBLE);
                    // The badge follows the locked flag of the live AppAdapter element, not the
                    // locked value copied into mData3, so a state changed in the dialog shows
                    // after rebinding.
                    AppListElement item = mAdapter.getItem(mItems.get(position).getadapterpos());
                    if (item.locked) {
                        holder.imageView2.setVisibility(View.VISIBLE);
                        iclock = getResources().getDrawable(R.drawable.ic_action_secure_holo_light);
                        holder.imageView2.setImageDrawable(iclock);
                    } else {
                        holder.imageView2.setVisibility(View.GONE);
                    }

                    // The right container spans the row and is centred vertically; the badge
                    // inside is a pixels45 square aligned right with a pixels10 right margin.
                    final LinearLayout.LayoutParams rbtnparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rbtnparams.gravity = Gravity.CENTER_VERTICAL;
                    rtbtn.setLayoutParams(rbtnparams);
                    final RelativeLayout.LayoutParams rbtnparams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rbtnparams2.setMargins(0, 0, pixels10, 0);
                    rbtnparams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rbtnparams2.addRule(RelativeLayout.CENTER_VERTICAL);
                    rbtnparams2.width = pixels45;
                    rbtnparams2.height = pixels45;
                    holder.imageView2.setLayoutParams(rbtnparams2);
                } else {
                    holder.imageView2.setVisibility(View.GONE);
                }
                iclock = getResources().getDrawable(R.drawable.ic_action_secure_holo_light);
                holder.imageView2.setImageDrawable(iclock);
                // A new listener is set on every bind, so a recycled view always opens the dialog
                // for its current position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItems.get(position) == null) return; // placeholder row: no app
                        final AppListElement element = mAdapter.getItem(mItems.get(position).getadapterpos());
                        if (element.isApp()) {

                            final String[] list = new String[]{"Finger Print Lock",
                                    "Pattern Lock",
                                    "Number Lock"};

                            // the stored lock type is the index into list
                            final SharedPreferences prefs = PreferenceManager
                                    .getDefaultSharedPreferences(getActivity());
                            // Missing keys default to "0", the first entry of list; a stored value
                            // must parse as an integer from 0 to 2 to index list.
                            String val1 = prefs.getString(
                                    "lock_pref_" + element.getPackage(), "0");
                            int checkedItemIndex = Integer.parseInt(val1);
                            mCheckedItem2 = list[checkedItemIndex];

                            // Seeds the shared checkedpos with the stored type, so pressing a
                            // button without picking a radio item saves the type unchanged.
                            checkedpos = checkedItemIndex;
                            Log.e("Lock Press before",
                                    "lock_pref_" + element.getPackage() + " "
                                            + checkedpos);
                            createAlertDialogBuilder()
                                    .setTitle(mData.get(position))
                                    .setSingleChoiceItems(list, checkedItemIndex,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                        int which) {

                                                    // Picking a radio item only updates the shared
                                                    // fields; nothing is saved until Lock or UnLock is
                                                    // pressed.
                                                    mCheckedItem2 = list[which];
                                                    mCheckedItems.add(list[which]);
                                                    checkedpos = which;
                                                }

                                            })
                                    .setNegativeButton(
                                            "UnLock",
                                            new ButtonClickedListener("Unlock", element
                                                    .getPackage(), checkedpos, v,
                                                    mItems.get(position).getadapterpos()))
                                    .setNeutralButton("Cancel", new ButtonClickedListener("Cancel",
                                            element.getPackage(), checkedpos, v,
                                            mItems.get(position).getadapterpos()))
                                    .setPositiveButton("Lock", new ButtonClickedListener("Lock", element
                                            .getPackage(), checkedpos, v,
                                            mItems.get(position).getadapterpos()))
                                    .show();
                        }
                    }
                });

            } else {
                // Separator rows get their footnote from data2 and their background from the
                // colour stored in mcolor.
                holder.textView.setText(mData.get(position));
                holder.textView2.setText(mData2.get(position));
                holder.textView3.setText("");
                convertView.setBackgroundColor(Color.parseColor(mcolor.get(position)));
            }
            return convertView;
        }
    }

    /**
     * Handles one dialog button, chosen by the name given at construction. Lock and Unlock both
     * save the current checkedpos as the lock type, set the element's locked flag through
     * AppAdapter, persist it with save(), toast the result and toggle the badge inside the tapped
     * row view vc.
     */
    private class ButtonClickedListener implements DialogInterface.OnClickListener {

        private String mButton;
        private String packagename;
        private View vc;
        private Integer position, adpos;

        public ButtonClickedListener(String button, String packagename, Integer position, View v, Integer adppos) {
            this.mButton = button;
            this.packagename = packagename;
            this.position = position;
            this.adpos = adppos;
            vc = v;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // String matching is case sensitive: "Lock" matches here while "Unlock" does not,
            // because it contains only a lowercase "lock".
            if (mButton.contains("Lock")) {
                final String lockPrefKey = "lock_pref_" + packagename;
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                Log.e("Lock Press", lockPrefKey + " " + position);
                final SharedPreferences.Editor editor = prefs.edit();
                // Reads the outer field at click time, so the last radio choice is saved even
                // though the dialog was built before it. Example: stored 0, user taps Pattern Lock
                // (1) then Lock, and lock_pref_ plus the package becomes "1".
                editor.putString(lockPrefKey, String.valueOf(checkedpos));
                // commit writes synchronously, so the lock type is stored before the locked state
                // is saved below.
                editor.commit();
                AppListElement item = mAdapter.getItem(adpos);
                if (item.isApp()) {
                    item.locked = true;
                    mAdapter.setLocked(item.locked, item.packageName);
                    mAdapter.save();
                    showToastSingle(item.locked, item.title);
                    // Updates only the tapped row view; other rows pick up the new state when
                    // getView binds them again.
                    vc.findViewById(R.id.infoimage).setVisibility(
                            item.locked ? View.VISIBLE : View.GONE);
                }
            }

            if (mButton.contains("Unlock")) {
                final String lockPrefKey = "lock_pref_" + packagename;
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = prefs.edit();
                // The lock type is stored on unlock too, so the last choice is remembered for the
                // next time the dialog opens.
                editor.putString(lockPrefKey, String.valueOf(checkedpos));
                editor.commit();
                AppListElement item = mAdapter.getItem(adpos);
                if (item.isApp()) {
                    item.locked = false;
                    mAdapter.setLocked(item.locked, item.packageName);
                    mAdapter.save();
                    showToastSingle(item.locked, item.title);
                    vc.findViewById(R.id.infoimage).setVisibility(
                            item.locked ? View.VISIBLE : View.GONE);
                }
            }

            if (mButton.contains("cancel")) {
                dialog.dismiss();
            }
        }

    }

    @Override
    public void onLoadComplete() {
        // The list is built only while the fragment is between onResume and onPause. A load that
        // finishes outside that window is shown by the next onResume.
        if (fragrunning) {
            showview();
        }
    }

    /**
     * Index of the lock type currently chosen in the open dialog, shared between the row click
     * handler, the radio listener and ButtonClickedListener.
     */
    int checkedpos;

    /**
     * Sorts every app element of mAdapter into a section by priority, then adds for each section a
     * separator followed by its apps, or by one placeholder row when the section is empty. Example
     * with two important apps, no system app and one other app: rows are separator, app, app,
     * separator, placeholder, separator, app, seven rows with separators at 0, 3 and 5.
     */
    public void showview() {
        for (int i = 0; i < mAdapter.getCount(); i++) {

            Log.e("APPS FRAGMENT", "running" + i);

            String packageName;
            final AppListElement element = mAdapter.getItem(i);
            if ((element != null) && (element.isApp()) && (mActivity != null)) {

                final PackageManager packageManager = mActivity.getPackageManager();
                Boolean locked;
                Integer priority;

                Drawable icon = null;
                String applicationName;
                locked = element.locked;
                priority = element.getPriority();
                packageName = element.packageName;

                try {

                    // If the package lookup fails the icon stays null and the Item3 is still
                    // added; its row then shows no icon.
                    icon = getActivity().getPackageManager().getApplicationIcon(packageName);
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                            packageName, 0);
                    applicationName = (String) getActivity().getPackageManager()
                            .getApplicationLabel(applicationInfo);

                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                }
                // Priority decides the section: above 5 is important, 4 and 5 are system, anything
                // else is other. Example: 7 goes to imp_gridArray, 4 to sys_gridArray, 3 to
                // oth_gridArray.
                if (priority > 5) {
                    // The loop index i is kept in the Item3 so a row can later fetch this same
                    // element from mAdapter.
                    imp_gridArray.add(new Item3(icon, packageName, priority, locked, i));
                } else if (priority > 3) {
                    sys_gridArray.add(new Item3(icon, packageName, priority, locked, i));

                } else {
                    oth_gridArray.add(new Item3(icon, packageName, priority, locked, i));
                }

            }

        }

        mAdapter2.addSeparatorItem(getResources().getString(R.string.appcon_lockerimportant), null,
                getResources()
                        .getString(R.string.appcon_lockerinfo), false, "#0b3958", null);

        if (imp_gridArray.size() > 0) {
            for (int i = 0; i < imp_gridArray.size(); i++) {
                Item3 itm = imp_gridArray.get(i);
                Drawable icon = itm.getImage();
                Boolean locked = itm.getLocked();
                String title = itm.getTitle();

                PackageManager pm = getActivity().getApplicationContext().getPackageManager();
                ApplicationInfo ai;
                try {
                    // The Item3 title is the package name, looked up again here to get the display
                    // label; an uninstalled package shows as "(unknown)".
                    ai = pm.getApplicationInfo(itm.getTitle(), 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    ai = null;
                }
                final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) :
                        "(unknown)");

                // The colour tag FROMIMP marks this as an app row; getView uses the tag to show
                // the badge and allow the lock dialog.
                mAdapter2.addItem(applicationName, itm.getImage(), itm.getTitle(),
                        itm.getLocked(),
                        "FROMIMP",
                        itm);
            }
        } else {
            Drawable suspnot = getResources().getDrawable(R.drawable.suspnotfound);
            // Placeholder row with an empty tag and null Item3, so it gets no badge and its click
            // does nothing.
            mAdapter2.addItem(getResources().getString(R.string.appcon_nolockerimportant), suspnot,
                    "", false, "", null);
        }
        mAdapter2.addSeparatorItem(getResources().getString(R.string.appcon_lockersystem), null,
                getResources()
                        .getString(R.string.appcon_lockerinfo), false, "#0b3958", null);

        if (sys_gridArray.size() > 0) {
            for (int i = 0; i < sys_gridArray.size(); i++) {
                Item3 itm = sys_gridArray.get(i);
                Drawable icon = itm.getImage();
                Boolean locked = itm.getLocked();
                String title = itm.getTitle();
                PackageManager pm = getActivity().getApplicationContext().getPackageManager();
                ApplicationInfo ai;
                try {
                    ai = pm.getApplicationInfo(itm.getTitle(), 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    ai = null;
                }
                final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) :
                        "(unknown)");

                mAdapter2.addItem(applicationName, itm.getImage(), itm.getTitle(),
                        itm.getLocked(),
                        "FROMSYS",
                        itm);
            }

        } else {
            Drawable suspnot = getResources().getDrawable(R.drawable.suspnotfound);
            mAdapter2.addItem(getResources().getString(R.string.appcon_nolockersystem), suspnot,
                    "", false, "", null);

        }
        mAdapter2.addSeparatorItem(getResources().getString(R.string.appcon_lockerother), null,
                getResources()
                        .getString(R.string.appcon_lockerinfo), false, "#0b3958", null);

        if (oth_gridArray.size() > 0) {
            for (int i = 0; i < oth_gridArray.size(); i++) {
                Item3 itm = oth_gridArray.get(i);
                Drawable icon = itm.getImage();
                Boolean locked = itm.getLocked();
                String title = itm.getTitle();
                PackageManager pm = getActivity().getApplicationContext().getPackageManager();
                ApplicationInfo ai;
                try {
                    ai = pm.getApplicationInfo(itm.getTitle(), 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    ai = null;
                }
                final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) :
                        "(unknown)");
                mAdapter2.addItem(applicationName, itm.getImage(), itm.getTitle(),
                        itm.getLocked(),
                        "FROMOTH",
                        itm);

            }

        } else {
            Drawable suspnot = getResources().getDrawable(R.drawable.suspnotfound);
            mAdapter2.addItem(getResources().getString(R.string.appcon_nolockerother), suspnot,
                    "", false, "", null);
        }
        // Setting the adapter again makes the list rebind to the rows just added.
        mListView.setAdapter(mAdapter2);
        loaded = true;
        // Hides the progress header once the rows exist; showing the accessibility prompt comes
        // after so it opens over a filled list.
        linlaHeaderProgress.setVisibility(View.GONE);

        // The accessibility check runs only on API 16 and above; the OK button opens the system
        // accessibility settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (!isAccessibilitySettingsOn(getActivity())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                        R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Turn on Accessibility Service")
                        .setMessage(
                                "Accessibility needs to be turned on for applocker to work. System Settings > Accessibility" +
                                        " > Accessibility Services > Finger Print Applock > Change from Off to On")
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                startActivityForResult(intent, 0);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
        }
    }

    /**
     * Queues the empty password dialog in mSequencer and starts the sequence; the result is true
     * when addEmptyPasswordDialog did not deny.
     */
    private boolean showDialogs() {
        boolean deny = Dialogs.addEmptyPasswordDialog(getActivity(), mSequencer);

        mSequencer.start();
        return !deny;
    }

    @Override
    public void onDirtyStateChanged(boolean dirty) {

    }

    // Checks whether the lock's accessibility service is among the enabled services
    private boolean isAccessibilitySettingsOn(Context mContext) {
        // Stays 0 when the setting is missing, which counts as disabled and makes the method
        // return false.
        int accessibilityEnabled = 0;
        final String service = "com.fingerprint.futurecamlock/org.torvotro.locker.lock.WindowChangeDetectingService";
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
        // The enabled services setting is a colon separated list of component names; each entry is
        // compared case-insensitively with service. Example: "a/b:c/d" splits into "a/b" and
        // "c/d".
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(
                ':');

        if (accessibilityEnabled == 1) {
            Log.v("aplock", "***ACCESSIBILIY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(mContext.getApplicationContext()
                            .getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                TextUtils.SimpleStringSplitter splitter = mStringColonSplitter;
                splitter.setString(settingValue);
                while (splitter.hasNext()) {
                    String accessabilityService = splitter.next();

                    Log.v("aplock", "-------------- > accessabilityService :: "
                            + accessabilityService);
                    if (accessabilityService.equalsIgnoreCase(service)) {
                        Log.v("aplock",
                                "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("aplock", "***ACCESSIBILIY IS DISABLED***");
        }

        return accessibilityFound;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for showview, which needs a package manager through this reference.
        this.mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        fragrunning = true;
        // Builds the list here when loading finished while the fragment was paused, because
        // onLoadComplete skipped it then.
        if (!loaded && mAdapter.isLoadComplete()) {
            showview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes onLoadComplete skip building until the next onResume.
        fragrunning = false;

    }
}
