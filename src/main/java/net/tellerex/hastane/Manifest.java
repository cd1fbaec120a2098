/*
 * Holds string constants naming the app's custom C2D_MESSAGE and MAPS_RECEIVE permissions.
 */
package net.tellerex.hastane;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="net.tellerex.hastane.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="net.tellerex.hastane.permission.MAPS_RECEIVE";
    }
}
