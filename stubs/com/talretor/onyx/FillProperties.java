// Stand-in for the Onyx core library's FillProperties (the maker's native code can't be had).
package com.talretor.onyx;

/**
 * How a detected finger fills a region: the share of the region's rows that the finger reaches
 * and the share of the region's area that it covers, each from 0 to 1.
 */
public class FillProperties {

    private final double heightRatio;
    private final double overlapRatio;

    public FillProperties() {
        this(0.0, 0.0);
    }

    public FillProperties(double heightRatio, double overlapRatio) {
        this.heightRatio = heightRatio;
        this.overlapRatio = overlapRatio;
    }

    public double getHeightRatio() {
        return heightRatio;
    }

    public double getOverlapRatio() {
        return overlapRatio;
    }
}
