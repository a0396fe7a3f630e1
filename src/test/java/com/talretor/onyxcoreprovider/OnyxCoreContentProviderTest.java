/*
 * Enrols people by inserting straight into the provider, and identifies them by querying through
 * the application's content resolver. Both paths must therefore reach the same provider instance,
 * which provider() fetches by authority. Person seed gets the unique id "id" + seed and the single
 * template Templates.finger(seed), so a probe of finger(seed) should come back as a row whose
 * person fk is "id" + seed. Deleting by unique id takes that person out of identification and
 * leaves the others.
 */
package com.talretor.onyxcoreprovider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.core;
import com.talretor.onyx.enroll.util.EnrollmentMetric;
import com.talretor.onyx.verify.Templates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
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
        OnyxCoreContentProvider provider = provider();
        // Three people: identification must pick the right one's row.
        for (int i = 1; i <= 3; i++) {
            enrol(provider, i);
        }
        assertEquals(3, DatabaseUtils.queryNumEntries(provider.getDatabase(), OnyxCoreContentProvider.PERSON_TABLE_NAME));
        assertEquals("id2", identify(2));

        // The delete goes through the resolver and reports one affected row, for the single person
        // with that id.
        assertEquals(1, resolver.delete(OnyxCoreAPI.OnyxCore.CONTENT_REQUEST_DELETE_ENROLLMENT_URI,
                "person_unique_id_column = ?", new String[]{"id2"}));
        assertEquals(2, DatabaseUtils.queryNumEntries(provider.getDatabase(), OnyxCoreContentProvider.PERSON_TABLE_NAME));
        // The deleted enrolment is no longer identified; another still is.
        assertNotEquals("id2", identify(2));
        assertEquals("id3", identify(3));
    }

    @Test
    public void identificationReturnsTheMatchedRowAlone() throws Exception {
        OnyxCoreContentProvider provider = provider();
        enrol(provider, 1);
        enrol(provider, 2);
        // Probing finger(2) with two people enrolled returns only person 2's row, not one row per
        // enrolled person.
        assertEquals(1, identify(Templates.finger(2)).getCount());
    }

    @Test
    public void aBlankCaptureMatchesNoOne() throws Exception {
        enrol(provider(), 1);
        // It scores 0 against every enrolled template.
        assertEquals(0, identify(core.generateFingerprintTemplate(new Mat(96, 96, CvType.CV_8U, new Scalar(128)))).getCount());
    }

    @Test
    public void enrollingAgainReturnsThePersonsRowUri() throws Exception {
        OnyxCoreContentProvider provider = provider();
        enrol(provider, 1);
        // Person 1 is enrolled first so that person 2's row is not the first one. Enrolling "id2"
        // again must return that same row id instead of adding a row.
        long row = ContentUris.parseId(enrol(provider, 2));
        assertEquals(row, ContentUris.parseId(enrol(provider, 2)));
    }

    private static OnyxCoreContentProvider provider() {
        // The cast holds because the resolver's provider for this authority is the
        // OnyxCoreContentProvider under test.
        return (OnyxCoreContentProvider) RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(OnyxCoreAPI.AUTHORITY).getLocalContentProvider();
    }

    /** Enrols person "id" + seed with the one template finger(seed); returns the insert's uri. */
    private static Uri enrol(OnyxCoreContentProvider provider, int seed) throws Exception {
        // The builder turns the person fields and an enrollment metric into a string array, which
        // the provider converts into insert values.
        String[] values = new OCCPQueryBuilder().setPersonUniqueId("id" + seed).setPersonSurname("Doe" + seed)
                .setDataEnrollmentMetric(new EnrollmentMetric(new FingerprintTemplate[]{Templates.finger(seed)}))
                .build();
        // This three-argument insert takes the database explicitly and returns a uri ending in the
        // person row id, which the re-enrolment test reads with parseId.
        return provider.insert(OnyxCoreAPI.OnyxCore.CONTENT_UPDATE_PERSON_URI,
                provider.buildEnrollmentContentValues(values), provider.getDatabase());
    }

    /** The rows that local identification returns for the probe. */
    private static Cursor identify(FingerprintTemplate probe) {
        // The probe travels as the query's selection arguments; projection, selection and sort
        // order are left null.
        String[] args = new OCCPQueryBuilder().setPersonFingerprintTemplateArray(new FingerprintTemplate[]{probe}).build();
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(OnyxCoreAPI.OnyxCore.CONTENT_REQUEST_LOCAL_IDENTIFICATION_URI, null, null, args, null);
    }

    /** The person fk of the row that local identification returns for a probe of finger(seed). */
    private static String identify(int seed) {
        Cursor match = identify(Templates.finger(seed));
        // Fails the test when no row matched, instead of reading from an empty cursor.
        assertTrue(match.moveToFirst());
        return match.getString(OnyxCoreAPI.DATA_PERSON_FK_COLUMN);
    }
}
