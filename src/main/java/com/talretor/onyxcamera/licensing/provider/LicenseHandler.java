/*
 * Turns the licensing server's JSON reply into one row in the license content provider.
 * handleResponse lets the superclass handle the HTTP response. updateRestfulProvider then parses
 * mJSONResponse and maps the license_status text to a LicenseStatus ordinal through
 * licenseStatusToInt. It inserts the license key, that status and the usage threshold through the
 * update-license URI. deleteOld does nothing.
 */
package com.talretor.onyxcamera.licensing.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.talretor.onyxcamera.licensing.License;
import com.talretor.onyxcamera.licensing.framework.rest.JSONHandler;
import com.talretor.onyxcamera.licensing.framework.rest.RESTfulContentProvider;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseHandler extends JSONHandler {

	// Log tag for debug log messages
	private static final String TAG = LicenseHandler.class.getSimpleName();

	/**
	 * JSON keys read from the reply: request_status sits at the top level, data holds
	 * license_status and cycle, and cycle holds interval.
	 */
	private static final String REQUEST_STATUS = "request_status";
	private static final String DATA = "data";
	private static final String LICENSE_STATUS = "license_status";
	private static final String CYCLE = "cycle";
	private static final String TYPE = "type";
	private static final String INTERVAL = "interval";


	public LicenseHandler(RESTfulContentProvider restfulProvider, String queryParam) {
		super(restfulProvider, queryParam);
	}


	@Override
	public void deleteOld() {
		// Do nothing here.
	}


	@Override
	public void handleResponse(HttpResponse response, Uri contentUri) {

		Log.d(TAG, "LicenseHandler.handleResponse()");

		try {
			super.handleResponse(response, contentUri);
			// Runs only when the superclass call returns without an IOException, so on that
			// exception nothing is written to the provider.
			updateRestfulProvider();

		} catch (IOException e) {
			Log.e(TAG, "I/O Exception parsing http response.");
			e.printStackTrace();
		}
	}


	private void updateRestfulProvider() {

		Context ctxt = mLicenseContentProvider.getContext();
		ContentValues cv = new ContentValues();
		JSONObject jObject;
		JSONObject dataObject;
		// Defaults kept if parsing stops part-way: a threshold of 0 and a null status, which
		// licenseStatusToInt turns into INVALID.
		int cycleInterval = 0;
		String licenseStatus = null;

		if (mJSONResponse != null) {

			try {
				jObject = new JSONObject(mJSONResponse);

				try {
					// Any request_status string that contains 200 marks the license as initialised
					// and resets the stored usage count to 0. Otherwise the usage count column is
					// left out of the row.
					if (jObject.getString(REQUEST_STATUS).contains("200")) {
						License.getInstance(ctxt).setInit(true);
						cv.put("usage_count_name", 0);
					}
					dataObject = jObject.getJSONObject(DATA);
					licenseStatus = dataObject.getString(LICENSE_STATUS);
					cycleInterval = dataObject.getJSONObject(CYCLE).getInt(INTERVAL);

				} catch (JSONException e) {
					Log.e(TAG, "JSON Exception parsing JSON Object.");
					e.printStackTrace();
				}

				SQLiteDatabase db = mLicenseContentProvider.getDatabase();
				cv.put("license_key_name", License.getInstance(ctxt).getLicenseKey());
				cv.put("license_status_name", licenseStatusToInt(licenseStatus));
				cv.put("usage_threshold_name", cycleInterval);

				mLicenseContentProvider.insert(LicenseAPI.License.CONTENT_UPDATE_LICENSE_URI, cv, db);
				cv.clear();

			}  catch (JSONException e) {
				Log.e(TAG, "JSON Exception parsing JSON Object.");
				e.printStackTrace();
			}
		}
	}


	private int licenseStatusToInt(String licenseStatus) {

		// Null or unrecognised text falls back to INVALID. Matching ignores case, so "valid" gives
		// VALID.ordinal(). The ordinal is what gets stored, so reordering the enum changes what
		// stored rows mean.
		int status = License.LicenseStatus.INVALID.ordinal();

		if (licenseStatus != null) {
			if (License.LicenseStatus.DEFAULT.toString().equalsIgnoreCase(licenseStatus)) {
				status = License.LicenseStatus.DEFAULT.ordinal();
			}
			else if (License.LicenseStatus.VALID.toString().equalsIgnoreCase(licenseStatus)) {
				status = License.LicenseStatus.VALID.ordinal();
			} else if (License.LicenseStatus.INVALID.toString().equalsIgnoreCase(licenseStatus)) {
				status = License.LicenseStatus.INVALID.ordinal();
			} else if (License.LicenseStatus.EXPIRED.toString().equalsIgnoreCase(licenseStatus)) {
				status = License.LicenseStatus.EXPIRED.ordinal();
			}
		}

		return status;
	}
}
