/*
 * Shared string constants: a site base address and an agency identifier.
 */
package sg.com.evnefen.xvaluewidget.view;

public class Constants {
    public static final String URL_BASE = "http://www.propertyportal.example";
    public static final String AGENCY = "1";
}
