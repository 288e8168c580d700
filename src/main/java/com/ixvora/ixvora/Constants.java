package com.ixvora.ixvora;

/**
 * Flags shared across the SDK's classes.
 */
class Constants {

    /**
     * Lets SharingDataClass log a missing user-stats entry once per request. It is cleared after
     * the log and set again by SendCallBack.
     */
    static boolean ir_showUserStatsLog = true;
}
