/*
 * Every method goes through one preference key: setPattern writes the hash, hasPattern and
 * isPatternCorrect read it, clearPattern removes it, and confirmPatternIfHas opens the confirm
 * screen only when something is stored. The raw cells are never kept, only their SHA-1 string.
 */
package me.zhanghai.patternlock.sample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;
import me.zhanghai.patternlock.sample.app.ConfirmPatternActivity;

/**
 * Keeps the unlock pattern as its SHA-1 string in the default shared preferences.
 */
public class PatternLockUtils {

    /**
     * The request code that the starting activity sees again in onActivityResult.
     */
    private static final int REQUEST_CODE_CONFIRM_PATTERN = 19951208;
    private static final String KEY_PATTERN_SHA1 = "pattern_sha1";

    private PatternLockUtils() {}

    public static void setPattern(List<PatternView.Cell> pattern, Context context) {
        // commit writes synchronously, so a check right after setPattern already sees the new
        // hash.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_PATTERN_SHA1, PatternUtils.patternToSha1String(pattern)).commit();
    }

    private static String getPatternSha1(Context context) {
        // A missing key reads as empty, which hasPattern takes as no pattern.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PATTERN_SHA1, "");
    }

    public static boolean hasPattern(Context context) {
        return !getPatternSha1(context).contentEquals("");
    }

    public static boolean isPatternCorrect(List<PatternView.Cell> pattern, Context context) {
        return PatternUtils.patternToSha1String(pattern).equals(getPatternSha1(context));
    }

    public static void clearPattern(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY_PATTERN_SHA1).commit();
    }

    /** Starts the confirm screen for REQUEST_CODE_CONFIRM_PATTERN when a pattern is stored. */
    public static void confirmPatternIfHas(Activity activity) {
        // Without a stored pattern nothing starts and no result arrives.
        if (hasPattern(activity)) {
            activity.startActivityForResult(new Intent(activity, ConfirmPatternActivity.class),
                    REQUEST_CODE_CONFIRM_PATTERN);
        }
    }
}
