package com.talretor.onyxcoreprovider;

import android.net.Uri;
import android.provider.BaseColumns;

public class OnyxCoreAPI {

    public static final String AUTHORITY = "com.talretor.onyxcoreprovider.OnyxCoreAPI";

    /**
     * These are cursor positions for person rows. Position 0 is the row id, so each person field
     * sits one place later than its slot in OCCPQueryBuilder; for example, the unique id is slot 0
     * there but column 1 here.
     */
    public static final int ID_COLUMN = 0; // COMMON ------------------------> col 0
    public static final int PERSON_UNIQUE_ID_COLUMN = 1; // ----------------> col 1
    public static final int PERSON_SURNAME_COLUMN = 2; // ------------------> col 2
    public static final int PERSON_FNAME_COLUMN = 3; // --------------------> col 3
    public static final int PERSON_MNAME_COLUMN = 4; // --------------------> col 4
    public static final int PERSON_DOB_COLUMN = 5; // ----------------------> col 5
    /**
     * Positions from here on describe data rows, not person rows, so the values 1 to 4 repeat the
     * person indices; index 1 means DATA_PERSON_FK_COLUMN only when reading a data-row cursor.
     */
    public static final int DATA_PERSON_FK_COLUMN = 1; // ------------------------> col 1
    public static final int DATA_ENROLLMENT_METRIC_COLUMN = 2; // ----------> col 2
    public static final int DATA_FINGERPRINT_LOC_COLUMN = 3; // ------------> col 3
    public static final int DATA_ENROLLED_PIC_COLUMN = 4; //------------> col 4

    /**
     * Implementing BaseColumns gives this class the inherited _ID and _COUNT column names
     * alongside the names declared below.
     */
    public static final class OnyxCore implements BaseColumns {

        // This class cannot be instantiated
        private OnyxCore() {
        }

        public static final String QUERY_SERVER_VERIFICATION = "query_server_verification";
        /**
         * Only this URI and the single-row update URI end in /#; the other request URIs stop at
         * their path name.
         */
        public static final Uri CONTENT_REQUEST_SERVER_VERIFICATION_URI =
                Uri.parse("content://" + OnyxCoreAPI.AUTHORITY + "/" + QUERY_SERVER_VERIFICATION + "/#");

        public static final String QUERY_LOCAL_IDENTIFICATION = "query_local_identification";
        public static final Uri CONTENT_REQUEST_LOCAL_IDENTIFICATION_URI =
                Uri.parse("content://" + OnyxCoreAPI.AUTHORITY + "/" + QUERY_LOCAL_IDENTIFICATION);

        public static final String QUERY_SERVER_ENROLLMENT = "query_server_enrollment_status";
        public static final Uri CONTENT_REQUEST_SERVER_ENROLLMENT_URI =
                Uri.parse("content://" + OnyxCoreAPI.AUTHORITY + "/" + QUERY_SERVER_ENROLLMENT);

        public static final String QUERY_DELETE_ENROLLMENT = "query_delete_enrollment";
        public static final Uri CONTENT_REQUEST_DELETE_ENROLLMENT_URI =
                Uri.parse("content://" + OnyxCoreAPI.AUTHORITY + "/" + QUERY_DELETE_ENROLLMENT);

        public static final String QUERY_PERSON_TABLE = "query_person";
        public static final Uri CONTENT_REQUEST_PERSON_URI =
                Uri.parse("content://" + OnyxCoreAPI.AUTHORITY + "/" + QUERY_PERSON_TABLE);

        public static final String UPDATE_PERSON_TABLE = "update_person";
        public static final Uri CONTENT_UPDATE_PERSON_URI =
                Uri.parse("content://" + OnyxCoreAPI.AUTHORITY + "/" + UPDATE_PERSON_TABLE);

        public static final String QUERY_PERSON_SINGLE_ROW = "query_person_single_row";
        public static final Uri CONTENT_REQUEST_SINGLE_PERSON_ROW_ID =
                Uri.parse("content://" + OnyxCoreAPI.AUTHORITY + "/" + QUERY_PERSON_SINGLE_ROW);

        public static final String UPDATE_PERSON_SINGLE_ROW = "update_person_single_row";
        public static final Uri CONTENT_UPDATE_SINGLE_PERSON_ROW_ID_URI =
                Uri.parse("content://" + OnyxCoreAPI.AUTHORITY + "/" + UPDATE_PERSON_SINGLE_ROW + "/#");

        /**
         * Inside OnyxCore these String names hide the outer class's int constants of the same
         * name, so code elsewhere must qualify which one it means. For example,
         * OnyxCoreAPI.OnyxCore.DATA_PERSON_FK_COLUMN is the name and
         * OnyxCoreAPI.DATA_PERSON_FK_COLUMN is the index.
         */
        public static final String DATA_SERVER_FK_COLUMN = "data_server_fk_column";
        public static final String DATA_PERSON_FK_COLUMN = "data_person_fk_column";
        public static final String DATA_FINGERPRINT_LOC_COLUMN = "data_fingerprint_loc_column";
        public static final String DATA_PIC_COLUMN = "data_pic_column";
        public static final String DATA_ENROLLMENT_METRIC_COLUMN = "data_enrollment_metric_column";

        public static final String PERSON_UNIQUE_ID_COLUMN = "person_unique_id_column";
        public static final String PERSON_SURNAME_COLUMN = "person_surname_column";
        public static final String PERSON_FNAME_COLUMN = "person_fname_column";
        public static final String PERSON_MNAME_COLUMN = "person_mname_column";
        public static final String PERSON_DOB_COLUMN = "person_dob_column";
        /**
         * An SQL ORDER BY clause that sorts in descending order by a column named modified.
         */
        public static final String DEFAULT_SORT_ORDER = "modified DESC";
    }
}
