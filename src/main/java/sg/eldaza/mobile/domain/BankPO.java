/*
 * Serializable bank record whose fields are all public strings.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class BankPO implements Serializable {

    public String id;
    public String name;
    public String shortName;
    public String logoUrl;
    public String activeInd;
    public String showBankerInd;

    /**
     * Sets name and id to empty strings rather than null; the other fields stay null.
     */
    public BankPO(String shortName) {
        this.shortName = shortName;
        this.name = "";
        this.id = "";
    }
}
