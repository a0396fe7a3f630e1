/*
 * A plain holder built once per app during AppAdapter's load; title, package and locked are public
 * fields, and AppAdapter changes locked in place when the user toggles it.
 */
package org.torvotro.locker.appselect;

/**
 * One launchable app in AppAdapter's list. AppsFragment2 buckets getPriority(): above 5 is
 * important, 4 or 5 is system, 3 or below is other.
 */
public class AppListElement {

    /**
     * Each of 6, 5 and 3 lands in a different one of the buckets named above.
     */
    static final int PRIORITY_IMPORTANT = 6;
    static final int PRIORITY_SYSTEM = 5;
    static final int PRIORITY_OTHER = 3;

    public String title;
    public String packageName;
    public boolean locked;
    private int priority;

    public AppListElement(String title, String packageName, int priority, boolean locked) {
        this.title = title;
        this.packageName = packageName;
        this.priority = priority;
        this.locked = locked;
    }

    /** Every element names an installed package, so it can be locked. */
    public boolean isApp() {
        return packageName != null;
    }

    public int getPriority() {
        return priority;
    }

    public String getPackage() {
        return packageName;
    }
}
