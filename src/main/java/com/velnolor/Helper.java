/*
 * Formats a byte count as a short size string with binary 1024 steps.
 */
package com.velnolor;

public class Helper {
    /**
     * Bytes are whole-divided by 1024 before conversion, so 1536 gives 1KB. Gigabytes and
     * terabytes keep one decimal, so 1610612736 gives "1.5GB".
     */
    public static String getSize(long bytes) {
        double kb = (bytes / 1024);
        double mb = (kb / 1024);
        double gb = (mb / 1024);
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes >= 1024 && bytes < 1048576) {
            return (String.format("%.0f", kb) + "KB");
        } else if (bytes >= 1048576 && bytes < 1073741824) {
            return (String.format("%.0f", mb) + "MB");
        } else if (bytes >= 1073741824 && bytes < 1099511627776L) {
            return (String.format("%.1f", gb) + "GB");
        } else if (bytes >= 1099511627776L) {
            return (String.format("%.1f", (gb/1024)) + "TB");
        }
        return "";
    }
}
