/*
 * Twelve keypad keys, each a pair of label and key type: ten digits typed Number, a "<" key typed
 * Back and an "OK" key typed Submit.
 */
package com.brivotia.lockscreen;

public class LockGridValues {

    public static final String NUMBER_TYPE = "Number";
    public static final String BACK_TYPE = "Back";
    public static final String SUBMIT_TYPE = "Submit";
    /**
     * Entries run in keypad reading order, so a three-column grid shows "<", "0" and "OK" on its
     * bottom row.
     */
    public static final String[][] gridValues = {
            {"1", NUMBER_TYPE},
            {"2", NUMBER_TYPE},
            {"3", NUMBER_TYPE},
            {"4", NUMBER_TYPE},
            {"5", NUMBER_TYPE},
            {"6", NUMBER_TYPE},
            {"7", NUMBER_TYPE},
            {"8", NUMBER_TYPE},
            {"9", NUMBER_TYPE},
            {"<", BACK_TYPE},
            {"0", NUMBER_TYPE},
            {"OK", SUBMIT_TYPE}
    };

}
