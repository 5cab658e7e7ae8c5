/*
 * Plain public-field record of address, tenure, build year, unit count and project details; unlike
 * the photo record, it is not Serializable.
 */
package sg.eldaza.mobile.domain;

public class FloorPlanPO {

    public String blk;
    public String postalCode;
    public String streetName;
    public String district;
    public String thumbnailUrl;
    public String tenureCode;
    public String builtYear;
    public String cdResearchSubtype;
    public String numUnits;
    public String projectName;
    public String crunchResearchStreetId;
}
