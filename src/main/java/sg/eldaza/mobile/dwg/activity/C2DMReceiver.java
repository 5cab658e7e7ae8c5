/*
 * Subclasses the shared C2DM receiver unchanged, so it can be declared in this package.
 */
package sg.eldaza.mobile.dwg.activity;

public class C2DMReceiver extends sg.eldaza.mobile.activity.C2DMReceiver {

}
