/*
 * Holds one yearly rate record as public, unchecked string fields.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class YearlyRatePO implements Serializable {

    public String id;
    public String rate;
    public String year;
    public String description;
}
