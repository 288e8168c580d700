/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package com.velnolor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.velnolor.permission.C2D_MESSAGE";
        public static final String PERMISSION = "com.velnolor.ixvora.custom.PERMISSION";
    }
}
