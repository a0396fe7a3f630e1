/*
 * Scores the probe against every gallery template with core.verify and keeps the highest;
 * VerifyActivity compares the returned whole-number score with its match threshold.
 */
package com.talretor.onyx.verify;

import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.FingerprintTemplateVector;
import com.talretor.onyx.core;

/**
 * Finds the gallery template that matches a probe template best, by the core match score.
 */
public class IdentifyFingerprint {

    /**
     * @return {index, score} of the best-scoring gallery template, or {-1, 0} for an empty
     * gallery. The score is cut to a whole number, so a score of 34 or more still means a match.
     */
    public int[] identifyFingerprint(FingerprintTemplateVector gallery, FingerprintTemplate probe) {
        int[] indexScore = new int[]{-1, 0};
        float bestScore = -1F;
        for (int i = 0; i < gallery.size(); i++) {
            float score = core.verify(gallery.get(i), probe);
            // Strictly greater, so on a tie the earlier index wins; starting bestScore at -1 lets
            // the first template win even with a score of 0.
            if (score > bestScore) {
                bestScore = score;
                indexScore[0] = i;
                indexScore[1] = (int) score;
            }
        }
        return indexScore;
    }
}
