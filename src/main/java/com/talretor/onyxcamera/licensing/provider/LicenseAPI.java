package com.talretor.onyxcamera.licensing.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class LicenseAPI {
    public static final String AUTHORITY = "com.talretor.onyxcamera.licensing.provider.LicenseAPI";

    /**
     * These positions follow the order in which the provider creates the columns (_ID 0, key 1,
     * status 2, usage count 3, threshold 4), so they only apply to a cursor that returns all
     * columns in table order.
     */
    public static final int ID_COLUMN = 0;
    public static final int LICENSE_KEY_COLUMN = ID_COLUMN +1;
    public static final int LICENSE_STATUS_COLUMN = LICENSE_KEY_COLUMN +1;
    public static final int USAGE_COUNT_COLUMN = LICENSE_STATUS_COLUMN +1;
    public static final int USAGE_THRESHOLD_COLUMN = USAGE_COUNT_COLUMN +1;

    public static final class License implements BaseColumns {

        public static final String QUERY_LICENSE_DETAILS = "query_license_details";

        public static final String QUERY_LICENSE_STATUS = "query_license_status";

        public static final String UPDATE_LICENSE_DETAILS = "update_license_details";

        /**
         * The last path segment here is the same string the provider's UriMatcher maps to its
         * details query.
         */
        public static final Uri CONTENT_LICENSE_DETAILS_URI = Uri.parse("content://"+ AUTHORITY + "/" +
                QUERY_LICENSE_DETAILS);

        public static final Uri CONTENT_REQUEST_LICENCE_STATUS_URI = Uri.parse("content://"+ AUTHORITY + "/" +
                QUERY_LICENSE_STATUS);

        public static final Uri CONTENT_UPDATE_LICENSE_URI = Uri.parse("content://"+ AUTHORITY + "/" +
                UPDATE_LICENSE_DETAILS);

        public static final String CONTENT_LICENSE = "content_license";

        public static final String CONTENT_LICENSE_DIR_TYPE =
                "vnd.android.cursor.dir/vnd.dft.onyx.licensing.license";

        public static final String CONTENT_SINGLE_LICENSE_TYPE =
                "vnd.android.cursor.item/vnd.dft.onyx.licensing.license";

        public static final String DEFAULT_SORT_ORDER = "modified DESC";

        public static final String LICENSE = "license";

        /**
         * The *_NAME strings below are the literal column names the provider uses in its license
         * table.
         */
        public static final String DEVICE_LICENSE_KEY = "device_license_key";

        public static final String LICENSE_KEY_NAME = "license_key_name";

        public static final String LICENSE_STATUS_NAME = "license_status_name";

        public static final String USAGE_COUNT_NAME = "usage_count_name";

        public static final String USAGE_THRESHOLD_NAME = "usage_threshold_name";

        public static final String URI_NAME = "uri_name";

        /**
         * The private constructor keeps the class from being instantiated; it only groups
         * constants.
         */
        private License() {}
    }
}
