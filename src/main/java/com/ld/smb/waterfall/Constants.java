/*
 * Fixed counts, a handler message code and a delay used by the waterfall code.
 */
package com.ld.smb.waterfall;

public class Constants {

    public static final int PICTURE_TOTAL_COUNT = 10000;
    public static final int PICTURE_COUNT_PER_LOAD = 30;
    public static final int COLUMN_COUNT = 2;
    public static final int HANDLER_WHAT = 1;
    public static final int MESSAGE_DELAY = 200;

}
