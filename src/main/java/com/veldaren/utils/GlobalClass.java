/*
 * Holds mutable static ints that start at 0 or 1; a write anywhere is seen by all readers.
 */
package com.veldaren.utils;

public class GlobalClass {
    public static int PARAM_VALID_BACKGROUND = 0;
    public static int PARAM_VALID_THEME = 0;
    public static int PARAM_VALID_EDAPPLOCK = 1;
    public static int PARAM_VALID_SOUND = 1;

    public static int LIST_POSITION = 0;
    public static int globalvar = 0;

}
