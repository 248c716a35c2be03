/*
 * Holds app-wide settings for the other classes: file names, request codes, counts, and the sizes
 * and times used for recording and animation. Most fields are static but not final, so they can be
 * reassigned at runtime.
 */
package com.telratro.constants;

public class WConstants {
    public static final boolean DEBUG_MODE = false;

    /**
     * No initial value, so a tag built from it before assignment starts with the text null.
     */
    public static String LOG_TAG;
    public static final String PROFILE_IMG = "profile_img.jpg";

    public static final int SELECT_PICTURE = 1;
    public static int REQUEST_PERMISSION_CODE = 1;

    public static int ACHIEVE_COUNT = 6;

    public static int START_COMMANDS_COUNT = 5;
    public static int COMMANDS_COUNT = 28;
    public static int START_RECORD_COUNT = 1;
    public static int RECORD_COUNT = 6;
    public static int BUF_SIZE = 1024 * 4;
    public static int PHRASE_THRESHOLD = 1000;
    /**
     * 524288 bytes; RecordFragment's buffer size and its read limit per recording.
     */
    public static int REC_LENGTH = 512 * 1024;
    public static int FOOD_COUNT = 10;
    public static int PROGRESS_START_COUNT = 10;
    public static int PROGRESS_LOW_LIMIT = 10;
    public static int PROGRESS_MAX_LIMIT = 100;
    public static int ANIMAL_IMAGE_UPDATE_TIME = 2000;
    public static int ANIMAL_IMAGE_UPDATE_TIME_SMILE = 300;
    public static int BUBBLE_IN_TIME = 300;
    public static int BUBBLE_OUT_TIME = 2000;
    public static int PROGRESS_TIME = 6 * 30 * 1000;
    public static int BUBBLE_SHOW = 90;
}
