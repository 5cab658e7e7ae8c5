/*
 * Declares an empty class with no fields or methods.
 */
package sg.eldaza.mobile.activity;

public class SelectDistrictActivity2 {
}
