// Stand-in for MPAndroidChart's FileUtils: reads chart entries from an asset.
package com.github.mikephil.charting.utils;

import android.content.res.AssetManager;

import com.github.mikephil.charting.data.BarEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * Reads one bar value per line (blank lines skipped); the n-th value gets x index n.
     */
    public static List<BarEntry> loadBarEntriesFromAssets(AssetManager am, String path) {
        List<BarEntry> entries = new ArrayList<BarEntry>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(am.open(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    entries.add(new BarEntry(Float.parseFloat(line.trim()), entries.size()));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read chart asset " + path, e);
        }
        return entries;
    }
}
