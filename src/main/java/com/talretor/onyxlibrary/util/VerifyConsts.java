package com.talretor.onyxlibrary.util;

/**
 * This contains constants which are required for the verification process.
 */
public class VerifyConsts {
    /**
     * Intent constants
     */
    public static final String ENROLL_WIZARD_ONYX_KEY = "enroll_wizard_onyx_key";
    public static final String VERIFICATION_MATCH_RESULT = "verification_match_result";

    // this class is not publicly instantiable
    private VerifyConsts() {
        // Throwing here also blocks creating an instance through reflection.
        throw new AssertionError();
    }
}
