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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OnyxCoreContentProviderTest {

    @Test
    public void enrolIdentifyAndDeleteThroughTheResolver() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentProviderClient client = resolver.acquireContentProviderClient(OnyxCoreAPI.AUTHORITY);
        OnyxCoreContentProvider provider = (OnyxCoreContentProvider) client.getLocalContentProvider();
        // Two people: identification must pick the right one's row.
        for (int i = 1; i <= 2; i++) {
            String[] values = new OCCPQueryBuilder().setPersonUniqueId("id" + i).setPersonSurname("Doe" + i)
                    .setDataEnrollmentMetric(new EnrollmentMetric(new FingerprintTemplate[]{Templates.finger(i)}))
                    .build();
            provider.insert(OnyxCoreAPI.OnyxCore.CONTENT_UPDATE_PERSON_URI,
                    provider.buildEnrollmentContentValues(values), provider.getDatabase());
        }
        assertEquals(2, DatabaseUtils.queryNumEntries(provider.getDatabase(), OnyxCoreContentProvider.PERSON_TABLE_NAME));

        String[] probe = new OCCPQueryBuilder()
                .setPersonFingerprintTemplateArray(new FingerprintTemplate[]{Templates.finger(2)}).build();
        Cursor match = resolver.query(OnyxCoreAPI.OnyxCore.CONTENT_REQUEST_LOCAL_IDENTIFICATION_URI, null, null, probe, null);
        assertTrue(match.moveToFirst());
        assertEquals("id2", match.getString(OnyxCoreAPI.DATA_PERSON_FK_COLUMN));

        assertEquals(1, resolver.delete(OnyxCoreAPI.OnyxCore.CONTENT_REQUEST_DELETE_ENROLLMENT_URI,
                "person_unique_id_column = ?", new String[]{"id2"}));
        assertEquals(1, DatabaseUtils.queryNumEntries(provider.getDatabase(), OnyxCoreContentProvider.PERSON_TABLE_NAME));
        client.close();
    }
}
