package com.talretor.onyxlibrary.util;

/**
 * Enum to contains Tracker names.
 */
public enum TrackerName {
    /**
     * Tracker used only in this app.
     */
    APP_TRACKER,
    /**
     * Tracker used by all the apps from a company.
     */
    GLOBAL_TRACKER,
    /**
     * Tracker used by all ecommerce transactions from a company.
     */
    ECOMMERCE_TRACKER,
}
