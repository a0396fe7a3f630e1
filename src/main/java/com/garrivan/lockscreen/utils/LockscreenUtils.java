/*
 * An empty class that declares no fields or methods.
 */
package com.garrivan.lockscreen.utils;

public class LockscreenUtils {
}
