/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant string.
 */
package org.midatix.kapiolanimaternityapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="org.midatix.kapiolanimaternityapp.permission.C2D_MESSAGE";
    }
}
