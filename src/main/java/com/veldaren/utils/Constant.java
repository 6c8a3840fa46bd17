/*
 * Holds shared string names and one counter as statics; the final fields are fixed, while
 * FLASH_MODE, MM_DIR_NAME and GLOBAL_COUNT are not final, so any code can reassign them and every
 * reader sees the change.
 */
package com.veldaren.utils;

public class Constant {

    public static final String IS_DISABLE_LOCK = "is_disable";
    public static final String SHARED_PREFS = "APP_Veldaren";
    public static final String Password = "password";
    public static final String PARAM_VALID_LOCKTYPE = "valid_locktype";
    public static final String PARAM_VALID_SOUND = "param_valid_sound";
    public static String FLASH_MODE ="flash_mode";
    public static String MM_DIR_NAME = "VeldaRen"; // folder name
    public static final String PARAM_IS_ADS_REMOVE = "is_app_remove";
    public static final String SECURITY_QUESTION = "SecurityQuestion";
    public static final String SECURITY_ANSWER = "SecurityAnswer";
    public static int GLOBAL_COUNT=0;
}
