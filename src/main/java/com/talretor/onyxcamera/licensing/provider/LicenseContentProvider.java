/*
 * Keeps license details in a single SQLite table and reaches a licensing server through the REST
 * base class. A query on the status URI reads the stored usage count and joins it with the License
 * singleton's key, a device ID and an init flag, then starts an asynchronous GET whose response
 * goes to a LicenseHandler made for that request. An insert on the update URI first tries to
 * update the row with the same license key and adds a new row only when none matched. mContext and
 * mLicense are set only by the constructor that takes a Context, and the query, update and delete
 * paths use both.
 */
package com.talretor.onyxcamera.licensing.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.talretor.onyxcamera.licensing.License;
import com.talretor.onyxcamera.licensing.framework.rest.FileHandlerFactory;
import com.talretor.onyxcamera.licensing.framework.rest.HttpPostBuilder;
import com.talretor.onyxcamera.licensing.framework.rest.RESTfulContentProvider;
import com.talretor.onyxcamera.licensing.framework.rest.ResponseHandler;
import com.talretor.onyxcamera.licensing.util.GenerateUDID;

public class LicenseContentProvider extends RESTfulContentProvider {
    /** Database name for our database. */
    public static final String DATABASE_NAME = "onyx_License.db";

    /** The name of the license table within the database. */
    private static final String LICENSE_TABLE_NAME = "license_table_name";

    /** URI ID for queries matching the general query pattern. */
    private static final int QUERY_LICENSE_DETAILS = 1;

    /** URI ID for a list of licenses. */
    private static final int LICENSES = 2;

    /** URI ID for a single license item. */
    private static final int LICENSE_ID = 3;

    /** URI ID for a query of the license status. */
    private static final int QUERY_LICENSE_STATUS = 4;

    /** URI ID for a query to update the license details. */
    private static final int UPDATE_LICENSE_DETAILS = 5;

    /**
     * Target address for the POST request that sendAsyncPostRequest builds.
     */
    private static final String POST_URI = "https://licensing.example/api/v1/licenses";
    /**
     * Ends in '?' so that the output of encodeLicenseQuery can be appended directly.
     */
    private static final String VALIDATE_URI = "https://licensing.example/api/v1/validate?";

    /** Database version. */
    static int DATABASE_VERSION = 1;

    /** Context for the content resolver. **/
    private Context mContext;

    /** Database helper. **/
    private DatabaseHelper mOpenHelper;

    /** Database. **/
    private SQLiteDatabase mDb;

    /** UriMatcher for the incoming URIs. */
    private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Cache directory path passed to every FileHandlerFactory this provider creates.
     */
    private static final String FILE_CACHE_DIR =
            "/Android/data/com.talretor.onyxcamera.licensing.provider.licenseapi/file_cache";


    public static final String KEY = "key";
    public static final String UDID = "udid";
    public static final String USE_COUNT = "use_count";
    public static final String ONYX_INIT = "onyx_init";

    /**
     * encodeLicenseQuery writes the parameters in this array's order: key, udid, use_count,
     * onyx_init.
     */
    public static final String[] queryParams = {KEY, UDID, USE_COUNT, ONYX_INIT};

    static {
        // Each path is registered under the authority. The LICENSES and LICENSE_ID patterns use
        // the MIME type strings as paths, and the "/#" suffix matches only a numeric final
        // segment, which update reads as the row ID.
        sUriMatcher.addURI(LicenseAPI.AUTHORITY, LicenseAPI.License.QUERY_LICENSE_DETAILS,
                QUERY_LICENSE_DETAILS);
        sUriMatcher.addURI(LicenseAPI.AUTHORITY, LicenseAPI.License.CONTENT_LICENSE_DIR_TYPE, LICENSES);
        sUriMatcher.addURI(LicenseAPI.AUTHORITY, LicenseAPI.License.CONTENT_SINGLE_LICENSE_TYPE + "/#",
                LICENSE_ID);
        sUriMatcher.addURI(LicenseAPI.AUTHORITY, LicenseAPI.License.QUERY_LICENSE_STATUS,
                QUERY_LICENSE_STATUS);
        sUriMatcher.addURI(LicenseAPI.AUTHORITY, LicenseAPI.License.UPDATE_LICENSE_DETAILS,
                UPDATE_LICENSE_DETAILS);
    }

    public static final String LICENSE = "license";
    private License mLicense;

    /**
     * Leaves mContext and mLicense unset; only the Context constructor assigns them.
     */
    public LicenseContentProvider() {
        super(new FileHandlerFactory(FILE_CACHE_DIR));
    }

    public LicenseContentProvider(Context context) {
        super(new FileHandlerFactory(FILE_CACHE_DIR));
        // The context has to be set first, because both the License singleton and init() use it.
        mContext = context;

        //** Create singleton object **//
        mLicense = License.getInstance(mContext);

        init();
    }

    @Override
    public boolean onCreate() {
        // Always reports success; a failure to open the database shows up only as an exception
        // thrown from init().
        init();

        return true;
    }

    private void init() {
        mOpenHelper = new DatabaseHelper(mContext, DATABASE_NAME, null);
        // On first use this creates the database file and runs DatabaseHelper.onCreate; when
        // DATABASE_VERSION is higher than the stored version it runs onUpgrade instead.
        mDb = mOpenHelper.getWritableDatabase();
        // SQLite leaves foreign-key enforcement off by default and needs it turned on for each
        // connection.
        mDb.execSQL("PRAGMA foreign_keys = ON;");
        // Replaces the factory that the constructor handed to the superclass with a new one for
        // the same directory.
        mFileHandlerFactory = new FileHandlerFactory(FILE_CACHE_DIR);
    }

    public SQLiteDatabase getDatabase() {
        return mDb;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where,
            String[] whereArgs, String orderBy) {
        SQLiteQueryBuilder qb;
        Cursor queryCursor = null;

        // Set up to parse the given URI.
        final int match = sUriMatcher.match(uri);
        // Only the details and status URIs can be queried; any other URI throws.
        switch (match) {
            case QUERY_LICENSE_DETAILS:
                qb = new SQLiteQueryBuilder();
                qb.setTables(LICENSE_TABLE_NAME);
                // The cursor is returned to the caller and registered for change notifications on
                // the requested URI.
                queryCursor = qb.query(mDb, projection, where, whereArgs, null, null, orderBy);
                queryCursor.setNotificationUri(mContext.getContentResolver(), uri);
                break;
            case QUERY_LICENSE_STATUS:
                // Stays 0 when no row matches, so a device with no stored license reports a count
                // of zero.
                int usage_count = 0;
                qb = new SQLiteQueryBuilder();
                qb.setTables(LICENSE_TABLE_NAME);
                Cursor localCursor = qb.query(
                        mDb, projection, where, whereArgs, null, null, orderBy);
                if (localCursor.getCount() != 0) {
                    if (localCursor.moveToFirst()) {
                        // Only the first row's count is read, even if the selection matches
                        // several rows.
                        usage_count = localCursor.getInt(
                                localCursor.getColumnIndex(LicenseAPI.License.USAGE_COUNT_NAME));
                    }
                }
                localCursor.close();
                String key = mLicense.getLicenseKey();
                String udid = GenerateUDID.getID(mContext);
                // The flag is the inverse of the singleton's state: getInit() false sends "true",
                // and getInit() true sends "false".
                String init = "false";
                if (!mLicense.getInit()) {
                    init = "true";
                }

                // The request runs on a background thread; this method does not wait for it.
                sendAsyncQueryRequest(key, udid, Integer.toString(usage_count), init);

                localCursor.setNotificationUri(mContext.getContentResolver(), uri);
                break;
            default:
                throw new IllegalArgumentException("unsupported uri: " + uri);
        }
        return queryCursor;
    }

    public void sendAsyncPostRequest(String key, String udid, String usage_count) {
        // The request key is plain concatenation. For example, "K1", "D9" and "3" give "K13D9"…
        // more precisely "K1D93", and an identical triple is dropped while its request is still
        // running.
        String query = key + udid + usage_count;
        asyncPostRequest(mContext, query,
                "post", new HttpPostBuilder(POST_URI, key, udid, usage_count).build());
    }

    public void sendAsyncQueryRequest(String key, String udid, String usage_count, String init) {
        // usage_count must parse as an int, or NumberFormatException is thrown here. For key "a
        // b", udid "x", count "2" and init "true", the query is
        // "key=a+b&udid=x&use_count=2&onyx_init=true"; it serves both as the map key and as the
        // URL suffix.
        String query = encodeLicenseQuery(encode(key), encode(udid), Integer.parseInt(usage_count), init);
        asyncQueryRequest(mContext, query, "get", VALIDATE_URI + query);
    }

    /**
     * Inserts the values as given; callers are responsible for encoding key and udid, and init is
     * not encoded.
     */
    public static String encodeLicenseQuery(String key, String udid, int usage_count, String init) {
        String query = "";
        query += queryParams[0] + '=' + key + '&';
        query += queryParams[1] + '=' + udid + '&';
        query += queryParams[2] + '=' + usage_count + '&';
        query += queryParams[3] +'=' + init;

        return query;
    }


    @Override
    protected ResponseHandler newResponseHandler(String requestTag) {
        // Every request gets its own handler, tagged with that request's query text.
        return new LicenseHandler(this, requestTag);
    }

    @Override
    public String getType(Uri uri) {
        String type;
        // Type strings exist only for the LICENSES and LICENSE_ID patterns; any other URI throws.
        switch (sUriMatcher.match(uri)) {
            case LICENSES:
                type = LicenseAPI.License.CONTENT_LICENSE_DIR_TYPE;
                break;
            case LICENSE_ID:
                type = LicenseAPI.License.CONTENT_SINGLE_LICENSE_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown content type: " + uri);
        }
        return type;
    }

    private void verifyValues(Uri uri, ContentValues values) {

        // Missing values are filled in only for the LICENSES URI; for every other URI the values
        // pass through unchanged.
        int flag = sUriMatcher.match(uri);

        // Check to see the type of data the user wants
        switch (flag) {
            case LICENSES:
                if (!values.containsKey(LicenseAPI.License.LICENSE_KEY_NAME)) {
                    // A missing key falls back to the singleton's key, and missing counts default
                    // to 0.
                    values.put(LicenseAPI.License.LICENSE_KEY_NAME, mLicense.getLicenseKey());
                }

                if (!values.containsKey(LicenseAPI.License.USAGE_COUNT_NAME)) {
                    values.put(LicenseAPI.License.USAGE_COUNT_NAME, 0);
                }

                if (!values.containsKey(LicenseAPI.License.USAGE_THRESHOLD_NAME)) {
                    values.put(LicenseAPI.License.USAGE_THRESHOLD_NAME, 0);
                }
                break;
            default:
                break;
        }
    }


    public Uri insert(Uri uri, ContentValues cv, SQLiteDatabase db) {
        verifyValues(uri, cv);

        // Null when the values carry no key; the update below then matches on the singleton's key
        // instead.
        String key = (String) cv.get(LicenseAPI.License.LICENSE_KEY_NAME);

        Uri returnUri;
        int flag = sUriMatcher.match(uri);
        switch (flag) {
            case UPDATE_LICENSE_DETAILS:
                // The update runs first, so a row whose key matches is overwritten in place
                // instead of being duplicated.
                int row = update(LicenseAPI.License.CONTENT_UPDATE_LICENSE_URI, cv,
                        LicenseAPI.License.LICENSE_KEY_NAME + " = ?", new String[]{key != null ? key :
                                mLicense.getLicenseKey()});
                if (row == 0) {
                    // A new row is inserted only when no row matched, and the returned URI carries
                    // the new row ID.
                    long rowId = db.insert(LICENSE_TABLE_NAME, null, cv);
                    if (0 <= rowId) {
                        returnUri = ContentUris.withAppendedId(
                                LicenseAPI.License.CONTENT_UPDATE_LICENSE_URI, rowId);
                        return returnUri;
                    } else if (-1 == rowId) {
                        throw new IllegalStateException(
                                "could not insert or update content values: " + cv);
                    }
                    break;
                } else {
                    // After an update the returned URI ends in 0, not in the row ID, so callers
                    // cannot tell which row changed.
                    returnUri = ContentUris.withAppendedId(
                            LicenseAPI.License.CONTENT_UPDATE_LICENSE_URI, 0);
                }
                return returnUri;
            default:
                break;
        }

        // Reached for every URI other than UPDATE_LICENSE_DETAILS.
        throw new IllegalArgumentException("Unknown URI " + uri);
    }


    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        int count;
        int match = sUriMatcher.match(url);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        switch (match) {
            case LICENSES:
                // Only the LICENSES pattern can delete rows; a null where clause removes every row
                // in the table.
                count = db.delete(LICENSE_TABLE_NAME, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown device element: " + url);
        }

        // Notify any observers of the change in the data set.
        mContext.getContentResolver().notifyChange(url, null);

        return count;
    }

    /**
     * Inserts a new entry into the database.
     *
     * @param initialValues
     * @return
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        ContentValues values;
        // Only the update URI is accepted, and the values are copied so that verifyValues and the
        // insert leave the caller's object unchanged.
        if (sUriMatcher.match(uri) != UPDATE_LICENSE_DETAILS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        SQLiteDatabase db = getDatabase();
        return insert(uri, values, db);
    }

    /**
     * Updates an existing entry in the database.
     *
     * @param url
     * @param values
     * @param where
     * @param whereArgs
     * @return
     */
    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        int count;
        String finalWhere;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        int match = sUriMatcher.match(url);
        switch (match) {
            case LICENSE_ID:
                String fileId = url.getLastPathSegment();
                // The row ID comes from the numeric last segment and is joined to the caller's
                // clause with AND. For example, ".../5" with "license_key_name = ?" becomes "_id=5
                // AND (license_key_name = ?)".
                finalWhere = LicenseAPI.License._ID + '=' + fileId;
                if (!TextUtils.isEmpty(where)) {
                    finalWhere = finalWhere + " AND (" + where + ')';
                }

                // CONFLICT_IGNORE skips any row whose update would break a constraint, and skipped
                // rows are not counted.
                count = db.updateWithOnConflict(LICENSE_TABLE_NAME, values, finalWhere, whereArgs,
                        SQLiteDatabase.CONFLICT_IGNORE);
                break;
            case UPDATE_LICENSE_DETAILS:
                // The caller's where clause is used unchanged, so a null clause updates every row.
                count = db.updateWithOnConflict(LICENSE_TABLE_NAME, values, where, whereArgs,
                        SQLiteDatabase.CONFLICT_IGNORE);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + url);
        }

        // Notify any observers of the change in the data set.
        mContext.getContentResolver().notifyChange(url, null);
        // Returns the number of rows changed; insert treats 0 as meaning no row had the key.
        return count;
    }


    // Create a table for use only in this app
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Changing DATABASE_VERSION is what makes SQLiteOpenHelper call onUpgrade on an
            // existing database.
            super(context, name, factory, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            createTable(sqLiteDatabase);
        }

        private void createTable(SQLiteDatabase sqLiteDatabase) {
            // Every column except _id accepts null, and nothing makes the key unique; the only
            // thing that keeps one row per key is insert's update-first step.
            String DEVICE_TABLE_CREATE = "CREATE TABLE " + LICENSE_TABLE_NAME + " ("
                    + LicenseAPI.License._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + LicenseAPI.License.LICENSE_KEY_NAME + " TEXT,"
                    + LicenseAPI.License.LICENSE_STATUS_NAME + " INTEGER,"
                    + LicenseAPI.License.USAGE_COUNT_NAME + " INTEGER,"
                    + LicenseAPI.License.USAGE_THRESHOLD_NAME + " INTEGER);";

            sqLiteDatabase.execSQL(DEVICE_TABLE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // An upgrade discards every stored license row and recreates the table empty.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + LICENSE_TABLE_NAME);
            createTable(sqLiteDatabase);
        }
    }
}
