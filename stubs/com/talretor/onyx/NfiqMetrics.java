// Stand-in for the Onyx core library's NfiqMetrics (the maker's native code can't be had).
package com.talretor.onyx;

/**
 * Quality of a fingerprint image: an NFIQ-style level from 1 (best) to 5 (worst) and the score
 * in 0..1 that the level was taken from.
 */
public class NfiqMetrics {

    private final int nfiqScore;
    private final double mlpScore;

    public NfiqMetrics(int nfiqScore, double mlpScore) {
        this.nfiqScore = nfiqScore;
        this.mlpScore = mlpScore;
    }

    public double getMlpScore() {
        return mlpScore;
    }
}
