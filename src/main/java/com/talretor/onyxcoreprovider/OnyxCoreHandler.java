/*
 * Handles server replies for the provider: after the JSONHandler superclass processes an HTTP
 * response, the inherited mJSONResponse text is parsed and its status field is checked. A status
 * containing success or fail ends processing. Any other status, an unparseable body or a missing
 * field leads to notifyServerError, called with the provider's shared database from getDatabase.
 * OnyxCoreContentProvider.newResponseHandler creates one instance per request.
 */
package com.talretor.onyxcoreprovider;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.talretor.onyxcamera.licensing.framework.rest.JSONHandler;
import com.talretor.onyxcamera.licensing.framework.rest.RESTfulContentProvider;
import com.talretor.onyx.FingerprintTemplate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler implementation to process results from REST interactions with a server-side API.
 *
 */
public class OnyxCoreHandler extends JSONHandler {

	private static final String TAG = "OnyxCoreHandler";
	/**
	 * JSON field names of the server reply; updateRestfulProvider reads status, plus the literal
	 * message field on errors.
	 */
	private static final String PERSON_ID = "person_id";
	private static final String FNAME = "first_name";
	private static final String MNAME = "middle_name";
	private static final String SURNAME = "last_name";
	private static final String DOB = "dob";
	private static final String DATA = "data";
	private static final String TEMPLATE = "template";
	private static final String TEMPLATE_ID = "template_id";
	private static final String EMAIL = "email";
	private static final String MATCH_RESULT = "match_result";
	private static final String REQUEST_STATUS = "status";
	
	
	/**
	   * Creates an instance of Handler.
	   * 
	   * @param restfulProvider
	   *            the [Android] ContentProvider.
	   * @param queryText
	   *            the request string.
	   */
	public OnyxCoreHandler(RESTfulContentProvider restfulProvider, String queryText) {
	    super(restfulProvider, queryText);
	}

	public void deleteOld() {

	}

	/**
	   * Processes the provided response and then updates the provider from the parsed JSON.
	   */
	@Override
	public void handleResponse(HttpResponse response, Uri uri) {
		Log.d(TAG, "OnyxCoreHandler.handleResponse()");
		try {
	            // updateRestfulProvider works on mJSONResponse after the superclass call; an
	            // IOException from either is logged and the reply is dropped.
	            super.handleResponse(response, uri);
	            updateRestfulProvider();
		} catch (IOException e) {
			Log.e(TAG, "I/O Exception parsing http response.");
			e.printStackTrace();
		}

	}

	/**
	 * Processes response object.  If the response status is neither a
	 * success nor a failure, the error message is logged and a server error
	 * is reported.
	 */
	@SuppressLint("DefaultLocale")
	private void updateRestfulProvider() {
		Log.d(TAG, "mJSONResponse = " + mJSONResponse);

		JSONObject jObject = null;
	    // A null response does nothing at all, not even notifyServerError.
	    if(mJSONResponse != null) {
			try {
			    jObject = new JSONObject(mJSONResponse);
			} catch (JSONException e) {
			    Log.e(TAG, "JSON Exception parsing JSON Object.");
			    e.printStackTrace();
			}
			
			SQLiteDatabase db = mLicenseContentProvider.getDatabase();
			if(jObject != null) {
			    try {
						String requestStatus = jObject.getString(REQUEST_STATUS);     	
				    	ContentValues cv = new ContentValues();
				    	// contains matches substrings, so a status such as failed also ends here
				    	// without further action.
				    	if(requestStatus.contains("success") || requestStatus.contains("fail")) {
				    		 //success/failure: nothing to do
				    	} else {
					    // If the reply lacks message, getString throws and the catch below calls
					    // notifyServerError instead, so it still runs exactly once.
					    Log.d(TAG, "Error: " + jObject.getString("message"));
					    notifyServerError(db);
				    	}   	
			    } catch(JSONException e) {
			        Log.e(TAG, "JSON Exception parsing JSON Object.");
			        e.printStackTrace();
			        notifyServerError(db);
			    }
			} else {
			    notifyServerError(db);
			}
	    }
	}

    /**
     * Notifies the content provider of a server error.
     *
     * @param db
     */
    private void notifyServerError(SQLiteDatabase db) {
		//TODO: notify content provider
	}

	private FingerprintTemplate toFingerprintTemplate(byte[] ftBytes)
    {
		return new FingerprintTemplate(ftBytes, (short) 100);
    }
	

}
