package com.dratatra.android.rummyscorer;

/**
 * Holds the package's custom permission name as a constant string for use in code.
 */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.dratatra.android.rummyscorer.permission.C2D_MESSAGE";
    }
}
