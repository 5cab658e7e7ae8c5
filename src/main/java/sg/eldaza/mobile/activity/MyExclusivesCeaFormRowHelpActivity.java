/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package sg.eldaza.mobile.activity;

public class MyExclusivesCeaFormRowHelpActivity {}
