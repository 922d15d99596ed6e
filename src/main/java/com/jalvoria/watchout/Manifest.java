/*
 * Holds one custom permission name as a constant inside a nested permission class.
 */
package com.jalvoria.watchout;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.jalvoria.watchout.permission.C2D_MESSAGE";
    }
}
