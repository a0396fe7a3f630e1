/*
 * Stores fingerprint enrollments in two SQLite tables and identifies people against them locally:
 * a person table, and a data table that holds each person's serialized EnrollmentMetric.
 * Enrollment comes in through the three-argument insert, usually with values from
 * buildEnrollmentContentValues; it writes a data row and then updates or inserts the person
 * through update. Local identification is a query that loads every stored metric into one gallery,
 * matches the caller's Base64 templates against it, and returns the best-matching data row. delete
 * removes persons together with their data rows. init opens one writable database that every
 * method shares and that OnyxCoreHandler reaches through getDatabase, so init must run, through
 * onCreate or the context constructor, before any other call.
 */
package com.talretor.onyxcoreprovider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.talretor.onyxcamera.licensing.framework.rest.FileHandlerFactory;
import com.talretor.onyxcamera.licensing.framework.rest.RESTfulContentProvider;
import com.talretor.onyxcamera.licensing.framework.rest.ResponseHandler;
import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.FingerprintTemplateVector;
import com.talretor.onyx.enroll.util.EnrollmentMetric;
import com.talretor.onyx.verify.IdentifyFingerprint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class OnyxCoreContentProvider extends RESTfulContentProvider {

	private static final String LOG_TAG = "OnyxCoreContentProvider";
	/**
	 * Cache directory given to every FileHandlerFactory, both in the constructors and again in
	 * init.
	 */
	private static final String FILE_CACHE_DIR = "/Android/data/com.talretor.onyxcore.provider.onyxcoreapi/file_cache";

	/**
	 * Set only by the testing constructor; when it is null, init falls back to getContext().
	 */
	private Context mContext;

	private DatabaseHelper mOpenHelper;
	private static UriMatcher sUriMatcher;
	/**
	 * The writable connection opened once by init and used by query and getDatabase; delete and
	 * update ask mOpenHelper again, and SQLiteOpenHelper returns the database it already has open.
	 */
	private SQLiteDatabase mDb;

	public static final String DATABASE_NAME = "onyxcore.db";
	/**
	 * Raising this makes DatabaseHelper.onUpgrade drop and recreate both tables, which discards
	 * every stored person and metric.
	 */
	static int DATABASE_VERSION = 1;
	
	public static final String DATA = "data";
	public static final String PERSON = "person";

	/**
	 * Literal SQLite table names, used as they stand in every SQL statement below.
	 */
	public static final String PERSON_TABLE_NAME = "person_table_name";
	public static final String DATA_TABLE_NAME = "data_table_name";

	/**
	 * UriMatcher key values.
	 */
	private static final int QUERY_LOCAL_IDENTIFICATION = 1;
	/**
	 * Codes returned by sUriMatcher.match; each CRUD method handles only some of them and throws
	 * IllegalArgumentException for the rest.
	 */
	private static final int QUERY_SERVER_IDENTIFICATION = 2;
	private static final int QUERY_LOCAL_ENROLLMENT = 3;
	private static final int QUERY_SERVER_ENROLLMENT = 4;
	private static final int QUERY_DELETE_ENROLLMENT = 5;
	private static final int QUERY_PERSON_TABLE = 6;
	private static final int UPDATE_PERSON_TABLE = 7;
	private static final int QUERY_PERSON_SINGLE_ROW = 8;
	private static final int UPDATE_PERSON_SINGLE_ROW = 9;

	static {
		// With NO_MATCH, an unregistered path yields -1, so every switch below sends it to its
		// default branch, which throws except in getType.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		sUriMatcher.addURI("com.talretor.onyxcoreprovider.OnyxCoreAPI", "query_local_identification",
				QUERY_LOCAL_IDENTIFICATION);

		// The path query_server_verification is the one mapped to QUERY_SERVER_IDENTIFICATION.
		sUriMatcher.addURI("com.talretor.onyxcoreprovider.OnyxCoreAPI", "query_server_verification",
				QUERY_SERVER_IDENTIFICATION);

		sUriMatcher.addURI("com.talretor.onyxcoreprovider.OnyxCoreAPI",
				"query_server_enrollment_status",
				QUERY_SERVER_ENROLLMENT);
		
		sUriMatcher.addURI("com.talretor.onyxcoreprovider.OnyxCoreAPI",
				"query_delete_enrollment",
				QUERY_DELETE_ENROLLMENT);

		sUriMatcher.addURI("com.talretor.onyxcoreprovider.OnyxCoreAPI", "query_person",
				QUERY_PERSON_TABLE);

		sUriMatcher.addURI("com.talretor.onyxcoreprovider.OnyxCoreAPI", "update_person",
				UPDATE_PERSON_TABLE);

		sUriMatcher.addURI("com.talretor.onyxcoreprovider.OnyxCoreAPI",
				"query_person_single_row", QUERY_PERSON_SINGLE_ROW);

		sUriMatcher.addURI("com.talretor.onyxcoreprovider.OnyxCoreAPI",
				"update_person_single_row", UPDATE_PERSON_SINGLE_ROW);

	}

	/**
	 * Default constructor used when the provider is created by Android.
	 */
	public OnyxCoreContentProvider() {
		// Android creates the provider through this constructor and later calls onCreate, which
		// runs init.
		super(new FileHandlerFactory(FILE_CACHE_DIR));
	}

	/**
	 * This constructor is included to support an instance of this
	 * ContentProvider outside of Android.  This allows for testing on a
	 * development workstation.
	 * @param context - Context of the application passed for testing purposes.
	 */
	public OnyxCoreContentProvider(Context context) {
		super(new FileHandlerFactory(FILE_CACHE_DIR));
		this.mContext = context;
		// Outside Android onCreate is never called, so init runs here; mContext must be assigned
		// first because init prefers it over getContext().
		init();
	}

	/**
	 * Define the onCreate method, per the requirement of this ContentProvider.
	 */
	public boolean onCreate() {

		init();

		return true;
	}

	/**
	 * Getting the writable database creates both tables on first run through
	 * DatabaseHelper.onCreate.
	 */
	private void init() {
		if (mContext != null) {
			mOpenHelper = new DatabaseHelper(mContext, DATABASE_NAME, null);
		} else {
			mOpenHelper = new DatabaseHelper(getContext(), DATABASE_NAME, null);
		}
		mDb = mOpenHelper.getWritableDatabase();
		// SQLite keeps foreign-key enforcement off by default and per connection, so it is
		// switched on right after mDb is opened.
		mDb.execSQL("PRAGMA foreign_keys = ON;");

		// Replaces the inherited factory that the constructor passed to super with a new one on
		// the same cache directory.
		mFileHandlerFactory = new FileHandlerFactory(FILE_CACHE_DIR);
	}

	/**
	 * Override the getDatabase() method, such that it returns the database that
	 * was designated for this provider in the init() method and not
	 * attempting to get a database in getContext(), as it is normally expected
	 * to be done.
	 */
	@Override
	public SQLiteDatabase getDatabase() {
		// OnyxCoreHandler works through this same connection.
		return mDb;
	}

	/**
	 * For queries whose results will be used immediately for verification in Java
	 * code.
	 * 
	 * @param uri
	 *            The Uri resulting from query operations.
	 */
	public Cursor query(Uri uri, String[] projection, String where,
			String[] whereArgs, String sortOrder) {
		//create a cursor to return
		Cursor queryCursor = null;
		
		// Only QUERY_LOCAL_IDENTIFICATION returns rows; the server and delete codes return null,
		// and every other code, query_person included, throws.
		int match = sUriMatcher.match(uri);
		switch (match) {
			//match local fingerprint
			case QUERY_LOCAL_IDENTIFICATION:

				//build query string
				SQLiteQueryBuilder queryLocalVerificationResultsBuilder = new SQLiteQueryBuilder();
				queryLocalVerificationResultsBuilder.setTables(DATA_TABLE_NAME);
				// The built SQL string is only logged, and whereArgs is never bound to the
				// selection, so where must carry its values inline.
				String queryLocalString = queryLocalVerificationResultsBuilder.buildQuery(projection, where, null, null, null, null);
				Log.d(LOG_TAG, "queryString =" + queryLocalString);
				queryCursor = queryLocalVerificationResultsBuilder.query(mDb, projection, where, null, null, null, sortOrder);
				
				//add all of the fingerprintTemplates to a FingerprintTemplateVector
				FingerprintTemplateVector gallery = new FingerprintTemplateVector();
				// Parallel to gallery: entry i holds the cursor row that gallery template i came
				// from. Example: row 0 holds 2 templates and row 1 holds 3, giving [0, 0, 1, 1,
				// 1], so a gallery hit at index 3 maps back to row 1.
				ArrayList<Integer> cursorPositionArray = new ArrayList<Integer>();
				//the column index of the EnrollmentMetric in the Cursor is 2
				while (queryCursor.moveToNext()) {
					// The index comes from OnyxCoreAPI and applies to this cursor, so projection
					// must put the metric column at exactly that position.
					byte[] metricBytes = queryCursor.getBlob(OnyxCoreAPI.DATA_ENROLLMENT_METRIC_COLUMN);

					try {
						// A row whose blob fails to deserialize is logged and adds no templates,
						// so it can never be returned as a match.
						EnrollmentMetric em = (EnrollmentMetric) deserialize(metricBytes);
						//add all templates to FingerprintTemplateVector
						FingerprintTemplate[] fta = em.getFingerprintTemplateArray();
						for (int i = 0; i < fta.length; i++) {
							gallery.push_back(fta[i]);
							cursorPositionArray.add(queryCursor.getPosition());
						}

					} catch (IOException e) {
						Log.e(LOG_TAG, "IOException", e);
					} catch (ClassNotFoundException e) {
						Log.e(LOG_TAG, "ClassNotFoundException", e);
					}
					
					
				}

				if (gallery.size() != cursorPositionArray.size()) {
					// TODO: differing array sizes. gallery and cursorPositionArray need to be of equal size
				}
				
				//get the fingerprintTemplates passed in, to check against the gallery
				FingerprintTemplate[] ftArrayToIdentify = null;
				// The probe templates arrive as a URL-safe, unwrapped Base64 string of a
				// serialized FingerprintTemplate array, the inverse of
				// base64EncodeToString(serialize(array)); if decoding fails, ftArrayToIdentify
				// stays null and no row is returned.
				try {
					//the serialized templates are at index 8 of whereArgs
					ftArrayToIdentify = (FingerprintTemplate[]) deserialize(base64DecodeToByteArray(whereArgs[OCCPQueryBuilder.FINGERPRINT_TEMPLATE_ARRAY]));
				} catch (IOException e) {
					Log.e(LOG_TAG, "IOException processing FingerprintTemplate[]", e);
				} catch (ClassNotFoundException e) {
					Log.e(LOG_TAG, "ClassNotFoundException processing FingerprintTemplate[]", e);
				}

				// [0] match index, [1] match score
				int cursorIndexToReturn = -1;
				if (ftArrayToIdentify != null) {
					// The best result starts at index -1 with score 0, and only a strictly higher
					// score replaces it, so all-zero scores leave no match and ties keep the
					// earlier probe. Example: probe scores 0, 41, 41 keep the second probe's
					// result.
					int[] indexScoreToReturn = new int[]{-1, 0};
					
					//process every fingerprint, take only the best match; a score of 0 matches no one
					for (int i = 0; i < ftArrayToIdentify.length; i++) {
						FingerprintTemplate ft = ftArrayToIdentify[i];
						IdentifyFingerprint idfp = new IdentifyFingerprint();
						int[] indexScore = idfp.identifyFingerprint(gallery,ft);
		
						if (indexScore[1] > indexScoreToReturn[1]) {
							indexScoreToReturn = indexScore;
						}
					}
					
					// Turns the winning gallery index into a cursor row through
					// cursorPositionArray; a negative index stays -1, and moveToPosition(-1) below
					// returns false.
					cursorIndexToReturn = indexScoreToReturn[0] < 0 ? -1 : cursorPositionArray.get(indexScoreToReturn[0]);
							
				}
				
				//after comparing the fingerprint to the persons in the database,
				//return the best match
				MatrixCursor mc = null;
				if(queryCursor.getCount() != 0 && queryCursor.moveToPosition(cursorIndexToReturn)){
					//build a matrix cursor of this row
					mc = new MatrixCursor(queryCursor.getColumnNames());
					Object[] values = new Object[queryCursor.getColumnCount()];
					for(int i = 0; i < values.length; i++){
						if(queryCursor.getType(i) == Cursor.FIELD_TYPE_BLOB){
							values[i] = queryCursor.getBlob(i);
						} else if(queryCursor.getType(i) == Cursor.FIELD_TYPE_FLOAT){
							values[i] = queryCursor.getFloat(i);
						} else if(queryCursor.getType(i) == Cursor.FIELD_TYPE_INTEGER){
							values[i] = queryCursor.getInt(i);
						} else if(queryCursor.getType(i) == Cursor.FIELD_TYPE_NULL){
							values[i] = null;
						} else if(queryCursor.getType(i) == Cursor.FIELD_TYPE_STRING){
							values[i] = queryCursor.getString(i);
						}
					}
					mc.addRow(values);
				}
				//close the query cursor
				queryCursor.close();
				
				//return the match alone, or no row when there is none
				//Constructs a cursor that consists of the union of rows from a sequence of cursors. 
				queryCursor = new MergeCursor(new Cursor[]{mc});
				break;

			case QUERY_SERVER_IDENTIFICATION:
			case QUERY_DELETE_ENROLLMENT:
				break;
			default:
				throw new IllegalArgumentException("unsupported uri: " + uri);
		}

		return queryCursor;

	}

	/**
	 * Build ContentValues for enrollment process.
	 * 
	 * @param whereArgs
	 *            Unique id, surname, first name, middle name, date of birth,
	 *            enrollment metric, fingerprint location and picture, in
	 *            this order.
	 * @return ContentValues object to use in local transactions and later
	 *         processed for server transactions.
	 */
	public ContentValues buildEnrollmentContentValues(String[] whereArgs) {

		// These are the keys insert reads back; the metric stays the caller's Base64 string, which
		// insert decodes into a blob. whereArgs must reach every OCCPQueryBuilder index, or
		// ArrayIndexOutOfBoundsException is thrown.
		ContentValues cv = new ContentValues();
		cv.put("person_unique_id_column", whereArgs[OCCPQueryBuilder.PERSON_UNIQUE_ID]);
		cv.put("person_surname_column", whereArgs[OCCPQueryBuilder.PERSON_SURNAME]);
		cv.put("person_fname_column", whereArgs[OCCPQueryBuilder.PERSON_FNAME]);
		cv.put("person_mname_column", whereArgs[OCCPQueryBuilder.PERSON_MNAME]);
		cv.put("person_dob_column", whereArgs[OCCPQueryBuilder.PERSON_DOB]);
		cv.put("data_enrollment_metric_column", whereArgs[OCCPQueryBuilder.DATA_ENROLLMENT_METRIC]);
		cv.put("data_fingerprint_loc_column", whereArgs[OCCPQueryBuilder.DATA_FINGERPRINT_LOC]);
		cv.put("data_pic_column", whereArgs[OCCPQueryBuilder.DATA_PIC_FILEPATH]);

		return cv;

	}

	/**
	 * Serializing an object into a byte array.
	 * 
	 * @param obj
	 *            Object to serialize.
	 * @return Serialized object as byte[]
	 */
	public static byte[] serialize(Object obj) throws IOException {
		// This is Java serialization, so obj and everything it references must implement
		// Serializable, or writeObject throws NotSerializableException.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(out);
		os.writeObject(obj);
		return out.toByteArray();
	}

	/**
	 * Deserializing an object from a byte array.
	 * 
	 * @param data
	 *            - serialized bytes.
	 * @return obj - Object for deserialized.
	 */
	public static Object deserialize(byte[] data) throws IOException,
	ClassNotFoundException {
		// Returns whatever object graph the bytes describe; callers cast the result, so data of
		// the wrong type shows up as ClassCastException at the caller.
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		ObjectInputStream is = new ObjectInputStream(in);
		return is.readObject();
	}

	/**
	 * Utility method for converting a byte array into a Base64 encoded String.
	 * 
	 * @param bytes
	 *            to be converted.
	 * @return String representing Base64 encoded bytes.
	 */
	public static String base64EncodeToString(byte[] bytes) {
		// URL_SAFE uses - and _ in place of + and /, and NO_WRAP leaves out line breaks, so the
		// text can travel in a URI or a selection argument; decoding must use the same flags.
		String encodedString = Base64.encodeToString(bytes, Base64.URL_SAFE
				| Base64.NO_WRAP).trim();

		return encodedString;
	}

	/**
	 * Decodes a byte[] from a String representing a Base64 encoded object.
	 * 
	 * @param base64EncodedString
	 *            representing an encoded object.
	 * @return byte[] - base64 decoded object.
	 */
	public static byte[] base64DecodeToByteArray(String base64EncodedString) {
		
		// Malformed Base64 input makes Base64.decode throw IllegalArgumentException.
		byte[] decodedObject = Base64.decode(base64EncodedString,
				Base64.URL_SAFE | Base64.NO_WRAP);

		return decodedObject;
	}

	/**
	 *Handle the response to an update request with the OnyxCoreHandler.
	 * 
	 * @param queryText the HTTP request string, if any; can be null.
	 * @returns OnyxCoreHandler- a Handler called by RESTfulContentProvider to handle server responses.
	 */
	@Override
	protected ResponseHandler newResponseHandler(String queryText) {
		// Each request gets a new handler bound to this provider, through which it reaches the
		// shared database via getDatabase.
		return new OnyxCoreHandler(this, queryText);
	}

	/**
	 * No mime types are defined; always returns null.
	 */
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
			default:
				break;
		}

		return null;
	}


	/**
	 * Enrollment entry point, separate from the two-argument ContentProvider insert, writing
	 * through the db it is given; only UPDATE_PERSON_TABLE is accepted.
	 */
	public Uri insert(Uri uri, ContentValues cv, SQLiteDatabase db) {

		ContentValues personCv = null;
		ContentValues dataCv = null;
		
		String unique_id = null;
		String surname = null;
		String fname= null;
		String mname= null;
		String dob= null;
		byte[] enrollmentMetric= null;
		String fingerprintLoc= null;
		String pic_filepath= null;

		// With a null cv every field stays null, and the UPDATE_PERSON_TABLE branch then returns
		// the error URI.
		if (cv != null) {
			Log.d(LOG_TAG,
					"insert() method called.  Content Values to insert are: "
							+ cv);

			unique_id = cv.getAsString("person_unique_id_column");
			surname = cv.getAsString("person_surname_column");
			fname = cv.getAsString("person_fname_column");
			mname = cv.getAsString("person_mname_column");
			dob = cv.getAsString("person_dob_column");
			// Decoding, deserializing and serializing again means only bytes that load as an
			// object are stored; on any failure enrollmentMetric stays null and the data row gets
			// a null metric.
			try {
				//stored as the serialized EnrollmentMetric, which local identification deserializes
				enrollmentMetric = serialize(deserialize(base64DecodeToByteArray(cv.getAsString("data_enrollment_metric_column"))));
			} catch (IOException e) {
				Log.e(LOG_TAG, "IOException deserializing EnrollmentMetric", e);
			} catch (ClassNotFoundException e) {
				Log.e(LOG_TAG, "ClassNotFoundException deserializing EnrollmentMetric", e);
			}
			fingerprintLoc = cv.getAsString("data_fingerprint_loc_column");
			pic_filepath = cv.getAsString("data_pic_column");
			
		}


		switch (sUriMatcher.match(uri)) {
			case UPDATE_PERSON_TABLE:
				if (cv == null) {
					// doesn't matter what the person_id is at this point
					return getErrorAppendedUri();
				}

				//store into 2 tables, Person table and Data table.
				personCv = new ContentValues();

				personCv.put("person_unique_id_column", unique_id);
				personCv.put("person_surname_column", surname);
				personCv.put("person_fname_column", fname);
				personCv.put("person_mname_column", mname);
				personCv.put("person_dob_column", dob);

				// The data row links to its person by unique id, which delete's subquery matches
				// against person_unique_id_column. It is inserted before the person is looked up,
				// so every call adds one data row even when the person already exists.
				dataCv = new ContentValues();
				//TODO: verify- should this be metric and not id?
				dataCv.put("data_person_fk_column", unique_id);
				dataCv.put("data_enrollment_metric_column", enrollmentMetric);
				dataCv.put("data_fingerprint_loc_column", fingerprintLoc);
				dataCv.put("data_pic_column", pic_filepath);

				//insert into the data table
				db.insert(DATA_TABLE_NAME, null, dataCv);

				// try to update an existing person with this unique id
				int updatedRows = update(OnyxCoreAPI.OnyxCore.CONTENT_UPDATE_PERSON_URI, 
						personCv, "person_unique_id_column" + " = ?", new String[]{ unique_id });
				
				// Zero updated rows means no person has this unique id yet, so a new person row is
				// inserted. Example: if that insert yields row 7, the call returns
				// CONTENT_UPDATE_PERSON_URI with 7 appended at once.
				if (updatedRows == 0){  
					long personRowId = db.insert(PERSON_TABLE_NAME, null, personCv);
					
					if (0 <= personRowId) {
						uri = ContentUris.withAppendedId(OnyxCoreAPI.OnyxCore.CONTENT_UPDATE_PERSON_URI, personRowId);

						Log.d(LOG_TAG,
								"Inserting--------------------------------------------. Content values are: "
										+ cv);

						getContext().getContentResolver().notifyChange(uri,
								null);

						return uri;
					}else if(-1==personRowId){
						Log.d(LOG_TAG,
								"Inserting data from UPDATE_PERSON_TABLE. Content values: "
										+ cv);
						//wild card in case it happened to be created a fraction of a millisecond
						update(OnyxCoreAPI.OnyxCore.CONTENT_UPDATE_PERSON_URI, 
								personCv, 
								"person_unique_id_column" + "=? "
				                		+ "AND " + "person_surname_column" + "=? " 
				                		+ "AND " + "person_fname_column" + "=? "
				                		+ "AND " + "person_mname_column" + "=? "
				                		+ "AND " + "person_dob_column" + "=?", 
										  new String[]{ unique_id,
						                	     surname,
						                	     fname,
						                	     mname,
						                	     dob} );
					}
					else {
						throw new IllegalStateException(
								"could not insert or update content values: " + cv);
					}
				}else if(updatedRows > 1){
					// should never happen
					return getErrorAppendedUri();
				}
				
				// With exactly one updated row, the appended id is that person's _id as found by
				// personExists; otherwise updatedRows, 0 after the fallback, is appended.
				uri = ContentUris
						.withAppendedId(
								OnyxCoreAPI.OnyxCore.CONTENT_UPDATE_PERSON_URI,
								updatedRows == 1 ? personExists(db, unique_id) : updatedRows);

				// TODO: build in check for duplicate Person values.

				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return uri;
	}

	/**
	 * Convenience method to append on error to the Uri.
	 * 
	 * @return the uri with error appended
	 */
	private Uri getErrorAppendedUri() {
		// An appended id of -1 marks failure for the caller, and observers of that URI are
		// notified as well.
		Uri uri = ContentUris.withAppendedId(
				OnyxCoreAPI.OnyxCore.CONTENT_UPDATE_PERSON_URI, -1);
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}


	public int delete(Uri uri, String where, String[] whereArgs) {
		int count;
		
		int match = sUriMatcher.match(uri);
		// Opens the database object in "write" mode.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		switch (match) {
			// Data rows are deleted first because their condition is a subquery on the person
			// table; deleting persons first would leave the subquery nothing to match. The same
			// where and whereArgs fill both statements.
			case QUERY_DELETE_ENROLLMENT:
				// The enrolment metrics of the deleted persons go too, so identification no longer finds them.
				db.delete(DATA_TABLE_NAME, "data_person_fk_column IN (SELECT person_unique_id_column FROM "
						+ PERSON_TABLE_NAME + (!TextUtils.isEmpty(where) ? " WHERE (" + where + ')' : "") + ')',
						whereArgs);
				// An empty where deletes every person, and the data delete above then covers every
				// data row linked to any person; count reports person rows only.
				count = db.delete(PERSON_TABLE_NAME,
						!TextUtils.isEmpty(where) ? "(" + where + ')' : "",
								whereArgs);

				// Notifies observers registered against this provider that the data changed.
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			default:
				throw new IllegalArgumentException("Unknown person element: "
						+ uri);
		}
		
		return count;
	}

	/**
	 * Verifies whether a person entry exists in the "person" table in the
	 * database.
	 * 
	 * @param db
	 *            The database to search.
	 * @param person_unique_id
	 *            The unique id to look for.
	 * @return the row id of the person, or null if none was found
	 */
	private Long personExists(SQLiteDatabase db, String person_unique_id) {
		Cursor cursor = null;
		Long rowID = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(PERSON_TABLE_NAME);

			if (person_unique_id != null) {
				// appendWhereEscapeString quotes and escapes the id as an SQL literal, so the
				// query needs no bound arguments.
				queryBuilder.appendWhere("person_unique_id_column" + "=");
				queryBuilder.appendWhereEscapeString(person_unique_id);
			} else {
				queryBuilder.appendWhere("person_unique_id_column" + "=NULL");
			}
			cursor = queryBuilder.query(db,
					new String[] { PERSON_TABLE_NAME + "._id" }, null, null,
					null, null, null);

			if (cursor.moveToFirst()) {
				//if there is a row with that ID, return the ID
				rowID = cursor.getLong(0);
			} 
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		//should be null if nothing was found
		Log.d(LOG_TAG, "resultExists(): rowID of result = " + rowID);
		
		return rowID;
	}

	
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int count = 0;
		
		// Opens the database object in "write" mode.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		//get the content provider key
		int key = sUriMatcher.match(uri);
		
		switch (key) {
			case UPDATE_PERSON_TABLE:
				Log.d(LOG_TAG,
						"UPDATE_PERSON_TABLE update() method.");
				Log.d(LOG_TAG, "Updating with content values: " + values
						+ " WHERE " + where
						+ " WHERE ARGS " + whereArgs);
				
				// CONFLICT_IGNORE skips a conflicting row rather than aborting. The returned count
				// is what insert uses to choose between updating and inserting, and observers are
				// notified even when it is 0.
				count = db.updateWithOnConflict(
						PERSON_TABLE_NAME,
						values,
						where,
						whereArgs,
						SQLiteDatabase.CONFLICT_IGNORE);
				
				//notify listeners on content change
				getContext().getContentResolver().notifyChange(uri, null);

				break;				
				
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}		

		return count;
	}

	/**
	 * Helper class to open or create database and tables.
	 * 
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase) {
			createTable(sqLiteDatabase);
		}

		private void createTable(SQLiteDatabase sqLiteDatabase) {
			// The AUTOINCREMENT _id is the person row id that insert and personExists append to
			// URIs.
			String createPersonTable = "CREATE TABLE "
					+ PERSON_TABLE_NAME
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "person_unique_id_column TEXT," + "person_surname_column TEXT,"
					+ "person_fname_column TEXT," + "person_mname_column TEXT,"
					+ "person_dob_column TEXT);";

			sqLiteDatabase.execSQL(createPersonTable);

			// data_enrollment_metric_column holds the serialized EnrollmentMetric that local
			// identification loads; the link, location and picture columns are filled by insert.
			String createDataTable = "CREATE TABLE " + DATA_TABLE_NAME
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "data_person_fk_column INTEGER,"
					+ "data_enrollment_metric_column BLOB,"
					+ "data_fingerprint_loc_column TEXT,"
					+ "data_server_fk_column INTEGER," + "data_pic_column BLOB);";

			sqLiteDatabase.execSQL(createDataTable);
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldv, int newv) {
			// Any version change drops every row of both tables; nothing is migrated.
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + PERSON_TABLE_NAME + ";");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATA_TABLE_NAME + ";");

			createTable(sqLiteDatabase);

		}

	}

	/**
	 * Always returns null and stores nothing; enrollment goes through the three-argument insert
	 * instead.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Log.e(LOG_TAG, "Do not use initialValues, as we do not know what they should be!");
		
		return null;
	}

}
