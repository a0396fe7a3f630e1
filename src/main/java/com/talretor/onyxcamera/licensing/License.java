package com.talretor.onyxcamera.licensing;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talretor.onyxcamera.licensing.provider.LicenseAPI;
import com.talretor.onyxcamera.licensing.provider.LicenseContentProvider;

/**
 * This class does the work of validating a license key obtained from the host application.
 */
public class License {

    public static enum LicenseStatus {
        DEFAULT,
        VALID,
        INVALID,
        EXPIRED,
    }

    private static License instance = null;

    /**
     * All state is static and shared by the single instance. Persistent values live in
     * SharedPreferences and the content provider.
     */
    private static Context mContext = null;
    private static LicenseContentProvider mLicenseContentProvider;
    private static SQLiteDatabase mDb = null;

    public static final String TAG = License.class.getSimpleName();

    private static final long NUM_SECS_PER_DAY = 86400;

    private License() {
    }

    /**
     * Get the singleton instance to the License object.  Call this method ONLY after you've obtained a
     * valid Context object from the host application.
     * @param context  The application context object.
     * @return The License object bound to the context.
     */
    public static License getInstance(Context context) {
        // Only the first call's context is kept. Later calls return the same instance and ignore
        // their argument.
        if (instance == null) {
            instance = new License();
            mContext = context;
            mLicenseContentProvider = new LicenseContentProvider(mContext);
            mDb = mLicenseContentProvider.getDatabase();
        }

        return instance;
    }

    /**
     * This method stores the given license key and then calls renewLicenseStatus() for it.
     *
     * @param licenseKey The license key string to be validated.
     */
    public void validate(String licenseKey) throws LicenseException {

        setLicenseKey(licenseKey);
        renewLicenseStatus(licenseKey);
    }

    /**
     * This method renews the application's license status according to a given license key.
     *
     * @param licenseKey The current or most recent license key.
     */
    private void renewLicenseStatus(String licenseKey) throws LicenseException {

        // Times here are whole seconds held as int, because they are stored with putInt.
        int currentTimeInSeconds = (int)(System.currentTimeMillis() / 1000);

        // A malformed key still triggers a status request before the exception is thrown.
        if (!isLicenseFormatCorrect(licenseKey)) {
            updateLicenseStatus();
            throw new LicenseException("This license key is malformed. Did you call validate?");
        }

        // Get the kind of license from the input string
        int licenseType = Integer.valueOf(licenseKey
                .substring(licenseKey.length() - 1));

        // Based on the license type, only request updated license information when we should.
        switch (licenseType) {

            // The format check guarantees a final single digit, so the type parsed from it is 0 to
            // 9. Only 0, 1 and 2 have their own rules.
            case 0:
                // if we've passed the next update time, we request the license status.
                if (currentTimeInSeconds > getNextUpdateTime()) {
                    setNextUpdateTime(86400000 + currentTimeInSeconds);

                    updateLicenseStatus();
                }
                Log.d(TAG, "License type is trial.");
                break;

            // Per-use keys request the status when the usage count is a multiple of the threshold.
            // A threshold of 10, for example, triggers at 0, 10 and 20. The zero test comes first
            // so the modulo never divides by zero.
            case 1:
                // if have hit a milestone for updating license status, we request the license status.
                if (getThreshold() == 0
                        || (getUsageCount() % getThreshold()) == 0) {

                    updateLicenseStatus();
                }
                Log.d(TAG, "License type is per-use.");
                break;

            case 2:
                // if we've passed a certain time period, we request license updates
                if (currentTimeInSeconds > getNextUpdateTime()){
                    // For per-device keys the threshold is a period in seconds, added to the
                    // current time.
                    setNextUpdateTime(getThreshold() + currentTimeInSeconds);
                    updateLicenseStatus();
                }
                Log.d(TAG, "License type is per-device.");
                break;

            default:
                // unknown license type: request the license status
                updateLicenseStatus();
                break;
        }

        // If the license isn't valid either because the status hasn't ever been checked before or the license is invalid,
        // we set up a wait to request the status of the license again.
        if (LicenseStatus.DEFAULT == getCachedLicenseStatus() || LicenseStatus.INVALID == getCachedLicenseStatus() ||
                LicenseStatus.EXPIRED == getCachedLicenseStatus()) {

            // Retry cycle while the status is not VALID. At count 0 it records the start time and
            // requests the status. At count 1 it requests only once the delay has passed. Any
            // higher count adds 30 s to the delay and resets the count.
            switch (getRetryCount()) {

                case 0:
                    // if this is our first request...
                    setRetryIntialTime(currentTimeInSeconds);
                    updateLicenseStatus();
                    break;

                case 1:
                    // if we would have made a request already
                    if (getRetryInitialTime() + getRetryTimeoutDelay() < currentTimeInSeconds) {
                        updateLicenseStatus();
                    }
                    break;

                default:
                    setRetryTimeoutDelay(getRetryTimeoutDelay()+30);
                    setRetryCount(0);
                    break;
            }

            // This runs after the switch, so the reset to 0 ends up as 1. The counts therefore go
            // 0, 1, 2, 1, 2, and so on. The start time is recorded only on that first 0, and the
            // delay grows 30, 60, 90.
            setRetryCount(getRetryCount()+1);
        }
    }

    private boolean isLicenseFormatCorrect(String licenseKey) {

        // return true (correct) if the key matches the pattern, false (incorrect) otherwise
        String licensePattern = "\\d{4}-\\d{4}-\\d{4}-\\d-\\d";
        // Keys must look like dddd-dddd-dddd-d-d, with digits only. The last digit selects the
        // license type.
        return licenseKey.matches(licensePattern);
    }

    /**
     * This method does the work of getting the current cached license status from this client app's content provider.
     *
     */
    public LicenseStatus getCachedLicenseStatus() {
        // Stays DEFAULT whenever no row can be read, and the fallback below handles that case.
        LicenseStatus licenseStatus = LicenseStatus.DEFAULT;

                if (mLicenseContentProvider != null) {
                    Cursor queryCursor = mLicenseContentProvider.query(
                            LicenseAPI.License.CONTENT_LICENSE_DETAILS_URI,
                            new String[]{"license_status_name"},
                            "license_key_name=?",
                            new String[]{getLicenseKey()},
                            null);

                    if (queryCursor.getCount() != 0) {

                        if (queryCursor.moveToFirst()) {

                            // Maps the stored integer to a status. Any value other than 0 to 3 is
                            // treated as DEFAULT.
                            switch (queryCursor.getInt(
                                    queryCursor.getColumnIndex(
                                            "license_status_name"))) {

                                case 0:
                                    Log.d(TAG, "License status = " + LicenseStatus.DEFAULT);
                                    licenseStatus = LicenseStatus.DEFAULT;
                                    break;
                                case 1:
                                    Log.d(TAG, "License status = " + LicenseStatus.VALID);
                                    licenseStatus = LicenseStatus.VALID;
                                    break;
                                case 2:
                                    Log.d(TAG, "License status = " + LicenseStatus.INVALID);
                                    licenseStatus = LicenseStatus.INVALID;
                                    break;
                                case 3:
                                    Log.d(TAG, "License status = " + LicenseStatus.EXPIRED);
                                    licenseStatus = LicenseStatus.EXPIRED;
                                    break;
                                default:
                                    Log.d(TAG, "Default case.");
                                    licenseStatus = LicenseStatus.DEFAULT;
                                    break;
                            }
                            // a cached status was found, so it is returned directly
                            queryCursor.close();
                            return licenseStatus;
                        } else {
                            Log.i(TAG, "Unable to move to first row of cursor.");
                        }
                    } else {
                        Log.i(TAG, "No rows returned from query.");
                    }
                    queryCursor.close();
                } else {
                    Log.i(TAG, "LicenseContentProvider is null.  Did you call License.validate() first?");
                }

                // No cached status could be read, so we retry requesting it.  Within 30 seconds of the
                // initial attempt the license gets marked as invalid; after that, the status is requested again.
                long currentTimeInSeconds = System.currentTimeMillis() / 1000;
                if (LicenseStatus.DEFAULT == licenseStatus) {

                    // check if this is our first time trying to request the license status
                    Log.d(TAG, "getInitialLicenseStatusCheck() = " + getInitialLicenseStatusCheck());

                    // On the first attempt it records the start time unless one is already stored.
                    // It then sets the flag and requests the status.
                    if (!getInitialLicenseStatusCheck()) {

                        // set the time of the initial attempt to request the status
                        if (0 == getInitialLicenseCheckTime()) {
                            setIntialLicenseCheckTime(currentTimeInSeconds);
                        }

                        // and note that we've made an initial attempt
                        setInitialLicenseStatusCheck(true);
                        updateLicenseStatus();
                    }

                    // else if more than 30 seconds have passed since the initial attempt, we request the status again
                    else if (currentTimeInSeconds - getInitialLicenseCheckTime() > 30) {

                        // More than 30 s after the first attempt, every call with no cached status
                        // requests it again.
                        updateLicenseStatus();
                    }
                    // otherwise, we mark the license as invalid.
                    else {
                        // Within the first 30 s it writes INVALID to the provider. The value
                        // returned by this call is still DEFAULT.
                        SQLiteDatabase db = mLicenseContentProvider.getDatabase();
                        ContentValues cv = new ContentValues();
                        cv.put("license_key_name", getLicenseKey());
                        cv.put("license_status_name",
                                LicenseStatus.INVALID.ordinal());
                        mLicenseContentProvider.insert(LicenseAPI.License.CONTENT_UPDATE_LICENSE_URI,
                                cv, db);
                    }
                }

        return licenseStatus;
    }

    /**
     * This method requests an updated license status through the license content provider.
     *
     */
    public void updateLicenseStatus() {
        if (mLicenseContentProvider != null) {
            // The returned cursor is not read. The query is made only to trigger a status request
            // in the provider.
            mLicenseContentProvider.query(
                    LicenseAPI.License.CONTENT_REQUEST_LICENCE_STATUS_URI,
                    new String[] {"usage_count_name"},
                    null,
                    null,
                    null);
        }
        else {
            Log.i(TAG, "LicenseContentProvider is null.  Did you call License.validate() first?");
        }

    }

    /**
     * This method increments the stored usage count for the current license key and then
     * renews the license status.
     *
     * @throws LicenseException if the stored license key is malformed
     */
    public void incrementUsageCount() throws LicenseException {
        // Update the content provider to have a new usage count

        if (mLicenseContentProvider != null) {
            ContentValues cv = new ContentValues();
            cv.put("license_key_name", getLicenseKey());
            cv.put("usage_count_name", getUsageCount() + 1);
            mLicenseContentProvider.insert(LicenseAPI.License.CONTENT_UPDATE_LICENSE_URI, cv, mDb);
        } else {
            Log.i(TAG, "LicenseContentProvider is null.  Did you call License.validate() first?");
        }

        // Renew the license status with the new usage count
        renewLicenseStatus(getLicenseKey());
    }

    public int getUsageCount() {
        return getIntFromContentProvider("usage_count_name");
    }

    public int getThreshold() {
        return getIntFromContentProvider("usage_threshold_name");
    }

    public int getIntFromContentProvider(String columnName) {
        int result = 0;
        if (mLicenseContentProvider != null) {
            Cursor queryCursor = mLicenseContentProvider.query(
                    LicenseAPI.License.CONTENT_LICENSE_DETAILS_URI,
                    new String[] {columnName},
                    "license_key_name=?",
                    new String[] {getLicenseKey()},
                    null);

            if (queryCursor.getCount() != 0) {

                if (queryCursor.moveToFirst()) {

                    // With no row or no provider the result stays 0. For a threshold, 0 makes
                    // per-use keys request the status on every renewal.
                    result = queryCursor.getInt(queryCursor.getColumnIndex(columnName));
                }
                else {
                    Log.i(TAG, "Unable to move to first row of cursor.");
                }
            }
            else {
                Log.i(TAG, "No rows returned from query.");
            }

            queryCursor.close();
        }
        else {
            Log.i(TAG, "LicenseContentProvider is null.  Did you call License.validate() first?");
        }
        Log.d(TAG, "getIntFromContentProvider(): result = " + result);

        return result;
    }


    // Helper getters/setters

    public static SharedPreferences getLicensePrefs(Context context) {
        return context.getSharedPreferences("shared_prefs_license", Context.MODE_PRIVATE);
    }

    private void setLicenseKey(String license) {

        SharedPreferences sp = getLicensePrefs(mContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("pref_license_key", license);
        // apply() updates the in-memory values at once, so the getters see new values immediately,
        // as the retry counter relies on. The write to disk happens later.
        editor.apply();
    }

    public String getLicenseKey() {

        return getLicensePrefs(mContext).getString("pref_license_key", "");
    }

    private void setNextUpdateTime(int nextUpdateTime) {

        SharedPreferences sp = getLicensePrefs(mContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("pref_license_next_update_time", nextUpdateTime);
        editor.apply();
    }

    public int getNextUpdateTime() {

        return getLicensePrefs(mContext).getInt("pref_license_next_update_time", 0);
    }

    public void setRetryCount(int count) {

        SharedPreferences sp = getLicensePrefs(mContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("pref_license_retry_count", count);
        editor.apply();
    }

    public int getRetryCount() {

        return getLicensePrefs(mContext).getInt("pref_license_retry_count", 0);
    }

    private void setRetryIntialTime(int initialTime) {

        SharedPreferences sp = getLicensePrefs(mContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("pref_license_retry_initial_time", initialTime);
        editor.apply();
    }


    public int getRetryInitialTime() {
        return getLicensePrefs(mContext).getInt("pref_license_retry_initial_time", 0);
    }

    public void setRetryTimeoutDelay(int delayTime) {

        SharedPreferences sp = getLicensePrefs(mContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("pref_license_retry_timeout_delay", delayTime);
        editor.apply();
    }

    public int getRetryTimeoutDelay() {

        // The first retry waits 30 s, and each full retry cycle adds another 30.
        return getLicensePrefs(mContext).getInt("pref_license_retry_timeout_delay", 30);
    }

    public void setInit(boolean onyxInit) {

        SharedPreferences sp = getLicensePrefs(mContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("pref_license_init", onyxInit);
        editor.apply();
    }

    public boolean getInit() {

        return getLicensePrefs(mContext).getBoolean("pref_license_init", false);
    }

    public void setInitialLicenseStatusCheck(boolean firstCheck) {

        SharedPreferences sp = getLicensePrefs(mContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("pref_license_initial_license_default_status", firstCheck);
        editor.apply();
    }

    public boolean getInitialLicenseStatusCheck() {
        return getLicensePrefs(mContext).getBoolean("pref_license_initial_license_default_status",
                false);
    }

    public void setIntialLicenseCheckTime(long initialLicenseCheckTime) {

        SharedPreferences sp = getLicensePrefs(mContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("pref_license_initial_check_time", initialLicenseCheckTime);
        editor.apply();
    }

    public long getInitialLicenseCheckTime() {
        return getLicensePrefs(mContext).getLong("pref_license_initial_check_time", 0);
    }
}
