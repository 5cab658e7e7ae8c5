/*
 * Describes one property unit and turns it into a short display label. Non-HDB units use block,
 * floor and unit number with size in sqft, while HDB-subtype units use the floorFr to floorTo
 * range with size in sqm. A unit flagged lastSold is labelled only "Last Sold".
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

import sg.eldaza.mobile.common.CommonUtil;

public class UnitPO implements Serializable {

    private String projectID;
    private Integer size;
    private String floor;
    private String unit;
    /** For HDB */
    private Short floorFr;
    /** For HDB */
    private Short floorTo;
    private Integer crunchResearchStreetId;
    private String block;
    /** For Last Sold */
    private boolean lastSold = false;

    public String getProjectID() {
        return projectID;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }

    public boolean isLastSold() {
        return lastSold;
    }

    public void setLastSold(boolean lastSold) {
        this.lastSold = lastSold;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Short getFloorFr() {
        return floorFr;
    }

    public void setFloorFr(Short floorFr) {
        this.floorFr = floorFr;
    }

    public Short getFloorTo() {
        return floorTo;
    }

    public void setFloorTo(Short floorTo) {
        this.floorTo = floorTo;
    }

    public Integer getCrunchResearchStreetId() {
        return crunchResearchStreetId;
    }

    public void setCrunchResearchStreetId(Integer crunchResearchStreetId) {
        this.crunchResearchStreetId = crunchResearchStreetId;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    /**
     * Picks the label in this order: lastSold, then CommonUtil.isHDB on the given subtype, then
     * whether floor is set. Examples: block "123", floors 4 to 6, size 90 gives "Blk 123 Flr 4 to
     * 6 (90 sqm)"; block "5", floor "08", unit "12", size 1200 gives "Blk 5 #08-12 (1200 sqft)";
     * with floor null it gives "No. 5 (1200 sqft)". Null fields are printed as the text "null".
     */
    public String getDescription(int cdResearchSubtype) {
        return isLastSold() ? "Last Sold" : (CommonUtil.isHDB(cdResearchSubtype) ? "Blk " + getBlock() + " Flr " + getFloorFr() + " to " + getFloorTo() + " (" + getSize() + " sqm)" : getFloor() != null? "Blk " + getBlock() + " #" + getFloor() + "-" + getUnit() + " (" + getSize() + " sqft)" : "No. " + getBlock() + " (" + getSize() + " sqft)");
    }

    /**
     * Uses the same branch order as getDescription but drops the size suffix, so the non-HDB
     * example gives "Blk 5 #08-12".
     */
    public String getDescriptionWithoutSize(int cdResearchSubtype) {
        return isLastSold() ? "Last Sold" : (CommonUtil.isHDB(cdResearchSubtype) ? "Blk " + getBlock() + " Flr " + getFloorFr() + " to " + getFloorTo() : getFloor() != null? "Blk " + getBlock() + " #" + getFloor() + "-" + getUnit() : "No. " + getBlock());
    }
}
