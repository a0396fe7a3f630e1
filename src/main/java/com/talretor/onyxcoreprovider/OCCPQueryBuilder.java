/*
 * Collects person fields and two binary payloads through chained setters, then flattens them into
 * a nine-slot String array whose positions are the public index constants. Plain strings go into
 * their slots as given. The enrollment metric and the template array go through
 * OnyxCoreContentProvider.serialize and then base64EncodeToString, so every slot holds a String.
 * Setters may be called in any order and more than once, and the last value set is the one used;
 * any field never set stays null in the result.
 */
package com.talretor.onyxcoreprovider;

import android.util.Log;

import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.enroll.util.EnrollmentMetric;

import java.io.IOException;

public class OCCPQueryBuilder {

    /**
     * Slot indices into the array returned by build(). They run 0 to 8 without gaps to match its
     * length of 9, so adding a field needs both a new index and a larger array.
     */
    public final static int PERSON_UNIQUE_ID = 0;
    public final static int PERSON_SURNAME = 1;
    public final static int PERSON_FNAME = 2;
    public final static int PERSON_MNAME = 3;
    public final static int PERSON_DOB = 4;
    public final static int DATA_ENROLLMENT_METRIC = 5;
    public final static int DATA_FINGERPRINT_LOC = 6;
    public final static int DATA_PIC_FILEPATH = 7;
    public final static int FINGERPRINT_TEMPLATE_ARRAY = 8;
    private static final String TAG = "OCCPQueryBuilder";
    private String personUniqueId = null;
    private String personSurname = null;
    private String personFname = null;
    private String personMname = null;
    private String personDob = null;
    private EnrollmentMetric dataEnrollmentMetric = null;
    private String dataFingerprintLoc = null;
    private String dataPicFilePath = null;
    private FingerprintTemplate[] fingerprintTemplateArray = null;

    public OCCPQueryBuilder() {
    }

    public OCCPQueryBuilder setPersonUniqueId(String personUniqueId) {
        this.personUniqueId = personUniqueId;
        return this;
    }

    public OCCPQueryBuilder setPersonSurname(String personSurname) {
        this.personSurname = personSurname;
        return this;
    }

    public OCCPQueryBuilder setPersonFname(String personFname) {
        this.personFname = personFname;
        return this;
    }

    public OCCPQueryBuilder setPersonMname(String personMname) {
        this.personMname = personMname;
        return this;
    }

    public OCCPQueryBuilder setPersonDob(String personDob) {
        this.personDob = personDob;
        return this;
    }

    public OCCPQueryBuilder setDataEnrollmentMetric(EnrollmentMetric dataEnrollmentMetric) {
        this.dataEnrollmentMetric = dataEnrollmentMetric;
        return this;
    }

    public OCCPQueryBuilder setDataFingerprintLoc(String dataFingerprintLoc) {
        this.dataFingerprintLoc = dataFingerprintLoc;
        return this;
    }

    public OCCPQueryBuilder setDataPicFilePath(String filePath) {
        this.dataPicFilePath = filePath;
        return this;
    }

    public OCCPQueryBuilder setPersonFingerprintTemplateArray(FingerprintTemplate[] array) {
        this.fingerprintTemplateArray = array;
        return this;
    }

    /**
     * Each call makes a new array from the current fields, so the builder can be reused and later
     * setter calls do not change arrays already returned.
     */
    public String[] build() {
        String[] queryParams = new String[9];
        queryParams[PERSON_UNIQUE_ID] = personUniqueId;
        queryParams[PERSON_SURNAME] = personSurname;
        queryParams[PERSON_FNAME] = personFname;
        queryParams[PERSON_MNAME] = personMname;
        queryParams[PERSON_DOB] = personDob;
        // If serializing or encoding throws IOException, the error is only logged and slot 5 stays
        // null, so callers cannot tell a failed encoding from an unset metric.
        try {
            queryParams[DATA_ENROLLMENT_METRIC] = OnyxCoreContentProvider.base64EncodeToString(OnyxCoreContentProvider.serialize(dataEnrollmentMetric));
        } catch (IOException e) {
            Log.e(TAG, "IO Exception encoding to string", e);
        }
        queryParams[DATA_FINGERPRINT_LOC] = dataFingerprintLoc;
        queryParams[DATA_PIC_FILEPATH] = dataPicFilePath;
        // Slot 8 is handled the same way: on IOException the templates slot is left null and
        // build() still returns the array.
        try {
            queryParams[FINGERPRINT_TEMPLATE_ARRAY] = OnyxCoreContentProvider.base64EncodeToString(OnyxCoreContentProvider.serialize(fingerprintTemplateArray));
        } catch (IOException e) {
            Log.e(TAG, "IO Exception encoding to string", e);
        }
        return queryParams;
    }

}
