/*
 * Holds the package's custom message permission name as a constant.
 */
package com.brametia.euatleta;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.brametia.euatleta.permission.C2D_MESSAGE";
    }
}
