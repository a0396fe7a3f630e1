// Stand-in for the Onyx core library's FingerprintTemplateVector (the maker's native code can't be had).
package com.talretor.onyx;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of templates, such as the gallery that a probe is identified against.
 */
public class FingerprintTemplateVector {

    private final List<FingerprintTemplate> templates = new ArrayList<FingerprintTemplate>();

    public void push_back(FingerprintTemplate template) {
        templates.add(template);
    }

    public int size() {
        return templates.size();
    }

    public FingerprintTemplate get(int index) {
        return templates.get(index);
    }
}
