/*
 * Wraps an array of fingerprint templates so that Java serialization can write and read it.
 * SelfEnrollActivity writes one holding a single template, and VerifyActivity reads it back into a
 * match gallery.
 */
package com.talretor.onyx.enroll.util;

import com.talretor.onyx.FingerprintTemplate;

import java.io.Serializable;

/**
 * The fingerprint templates captured for one enrolment. It is serialized as a whole, both into the
 * enrolled-metric file and into the OnyxCore provider's data table.
 */
public class EnrollmentMetric implements Serializable {
    private static final long serialVersionUID = 1L;

    private final FingerprintTemplate[] mFingerprintTemplateArray;

    public EnrollmentMetric(FingerprintTemplate[] fingerprintTemplateArray) {
        mFingerprintTemplateArray = fingerprintTemplateArray;
    }

    public FingerprintTemplate[] getFingerprintTemplateArray() {
        return mFingerprintTemplateArray;
    }
}
