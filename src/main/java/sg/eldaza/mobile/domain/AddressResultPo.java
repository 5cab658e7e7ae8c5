package sg.eldaza.mobile.domain;

/**
 * 
 * Lightweight PO : Holds properties of results from Address API.
 * 
 */
public class AddressResultPo {

    /**
     * These are public fields with no accessors, and each one stays null until it is assigned.
     */
    public String displayText;
    public String id;
    public String type;
    public String propertyType;

}
