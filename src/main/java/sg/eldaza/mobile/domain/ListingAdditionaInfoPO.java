/*
 * Holds extra details of one listing as text, such as block, floor, unit, orientation, furnishing,
 * owner race, model and valuation. Every field except buildingNum is private behind a plain getter
 * and setter with no checks or conversion. buildingNum is a public field with no accessors. No
 * field has an initializer, so any value that has not been set is null.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * Listing additional information holder
 */
public class ListingAdditionaInfoPO implements Serializable {
    /**
     * The class declares no serialVersionUID, so Java computes one from the class shape, and
     * adding or changing members can make copies serialized earlier fail to load.
     */
    private String id;
    private String floorDescr ;
    private String blk;
    private String floor;
    private String unit;
    private String dateUpd;
    private String orientation ;
    private String remarks ;
    private String ownerRace ;
    private String furnishing ;
    private String unitType;
    private String model ;
    private String valuation ;
    /**
     * Read and written directly, because the getters and setters here do not cover it.
     */
    public String buildingNum;
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getFloorDescr() {
        return floorDescr;
    }
    public void setFloorDescr(String floorDescr) {
        this.floorDescr = floorDescr;
    }
    public String getRemarks() {
        return remarks;
    }
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
    public String getOwnerRace() {
        return ownerRace;
    }
    public void setOwnerRace(String ownerRace) {
        this.ownerRace = ownerRace;
    }
    public String getFurnishing() {
        return furnishing;
    }
    public void setFurnishing(String furnishing) {
        this.furnishing = furnishing;
    }
    public String getUnitType() {
        return unitType;
    }
    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }
    public String getValuation() {
        return valuation;
    }
    public void setValuation(String valuation) {
        this.valuation = valuation;
    }
    public String getBlk() {
        return blk;
    }
    public void setBlk(String blk) {
        this.blk = blk;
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
    public String getDateUpd() {
        return dateUpd;
    }
    public void setDateUpd(String dateUpd) {
        // The update date is kept as whatever text the caller gives, with no parsing or format
        // check.
        this.dateUpd = dateUpd;
    }
    public String getOrientation() {
        return orientation;
    }
    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }
    public String getModel() {
        return model;
    }
    public void setModel(String model) {
        this.model = model;
    }
  
}
