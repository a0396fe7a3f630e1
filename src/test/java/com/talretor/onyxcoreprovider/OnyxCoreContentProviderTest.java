package com.talretor.onyxcoreprovider;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.enroll.util.EnrollmentMetric;
import com.talretor.onyx.verify.Templates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OnyxCoreContentProviderTest {

    @Test
    public void enrolIdentifyAndDeleteThroughTheResolver() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentProviderClient client = resolver.acquireContentProviderClient(OnyxCoreAPI.AUTHORITY);
        OnyxCoreContentProvider provider = (OnyxCoreContentProvider) client.getLocalContentProvider();
        // Three people: identification must pick the right one's row.
        for (int i = 1; i <= 3; i++) {
            String[] values = new OCCPQueryBuilder().setPersonUniqueId("id" + i).setPersonSurname("Doe" + i)
                    .setDataEnrollmentMetric(new EnrollmentMetric(new FingerprintTemplate[]{Templates.finger(i)}))
                    .build();
            provider.insert(OnyxCoreAPI.OnyxCore.CONTENT_UPDATE_PERSON_URI,
                    provider.buildEnrollmentContentValues(values), provider.getDatabase());
        }
        assertEquals(3, DatabaseUtils.queryNumEntries(provider.getDatabase(), OnyxCoreContentProvider.PERSON_TABLE_NAME));
        assertEquals("id2", identify(resolver, 2));

        assertEquals(1, resolver.delete(OnyxCoreAPI.OnyxCore.CONTENT_REQUEST_DELETE_ENROLLMENT_URI,
                "person_unique_id_column = ?", new String[]{"id2"}));
        assertEquals(2, DatabaseUtils.queryNumEntries(provider.getDatabase(), OnyxCoreContentProvider.PERSON_TABLE_NAME));
        // The deleted enrolment is no longer identified; another still is.
        assertNotEquals("id2", identify(resolver, 2));
        assertEquals("id3", identify(resolver, 3));
        client.close();
    }

    /** The person fk of the row that local identification returns for a probe of finger(seed). */
    private static String identify(ContentResolver resolver, int seed) {
        String[] probe = new OCCPQueryBuilder()
                .setPersonFingerprintTemplateArray(new FingerprintTemplate[]{Templates.finger(seed)}).build();
        Cursor match = resolver.query(OnyxCoreAPI.OnyxCore.CONTENT_REQUEST_LOCAL_IDENTIFICATION_URI, null, null, probe, null);
        assertTrue(match.moveToFirst());
        return match.getString(OnyxCoreAPI.DATA_PERSON_FK_COLUMN);
    }
}
