/*
 * Holds string constants naming this package's C2D_MESSAGE and MAPS_RECEIVE permissions.
 */
package sg.eldaza.mobile.dwg.activity;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="sg.eldaza.mobile.dwg.activity.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="sg.eldaza.mobile.dwg.activity.MAPS_RECEIVE";
    }
}
