/*
 * Holds the state of one property listing form as plain mutable fields, each with a getter and a
 * setter and no logic between them. Price, area, floor and unit values are kept as strings, so any
 * parsing, formatting or validation happens where the object is filled or read. Boolean options
 * default to false and strings to null until a setter runs. The class is Serializable with no
 * declared serialVersionUID, so the JVM derives one from the class shape. Adding, removing or
 * retyping a field therefore makes earlier serialized copies unreadable.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class SrxCirclesListingPO implements Serializable {
    private String projectName;
    private String blockHouse;
    private String streetName;
    private String unitNo;
    private String floorNo;
    private String postalCode;
    /**
     * Stored exactly as given. Nothing here checks that it is numeric, so empty or malformed text
     * reaches whoever reads it.
     */
    private String askingPrice;
    private String bedroomValue;
    private String propertyClassificationValue;
    private String propertyTypeValue;
    private String tenureValue;

    /**
     * Land and built area are separate strings with no unit recorded here, so any conversion is
     * left to callers.
     */
    private String landArea;
    private String builtArea;
    private String valuationAmount;
    private String remarksAgent;
    /**
     * Defaults to false. Only setSale changes it, and no other field is adjusted when it flips.
     */
    private boolean sale;
    private String remarks;

    /**
     * Both circle strings are stored as given and never split or joined here, so keeping them
     * consistent with each other is the caller's job.
     */
    private String circleNamesList;
    private String circleComaList;
    /**
     * The field has an "is" prefix but its accessors are isPostToSrxCircle and setPostToSrxCircle.
     * JavaBeans introspection therefore reports the property as postToSrxCircle, which is not the
     * field name. Tools that read fields directly see a different name from tools that use
     * accessors, and isEditMode behaves the same way.
     */
    private boolean isPostToSrxCircle;

    private boolean isEditMode;

    private boolean enterUniqueCheckBox;

    private String messageBlast;
    private String model;

    private boolean showUnitNumber;
    private boolean repostListing;
    private boolean wallMessage;

    /**
     * Each flag and its amount are independent. Clearing tenanted or takeover leaves the matching
     * amount untouched, so readers should check the flag before trusting the amount.
     */
    private boolean tenanted;
    private String tenantedAmount;

    private boolean takeover;
    private String takeoverAmount;

    private boolean ssmMessage;
    private boolean roomRented;

    public String getBedroomValue() {
        return bedroomValue;
    }

    public void setBedroomValue(String bedroomValue) {
        this.bedroomValue = bedroomValue;
    }


    public String getBlockHouse() {
        return blockHouse;
    }

    public void setBlockHouse(String blockHouse) {
        this.blockHouse = blockHouse;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getBuiltArea() {
        return builtArea;
    }

    public void setBuiltArea(String builtArea) {
        this.builtArea = builtArea;
    }

    public String getPropertyClassificationValue() {
        return propertyClassificationValue;
    }

    /**
     * Stores its argument into propertyClassificationValue whatever the parameter is called.
     */
    public void setPropertyClassificationValue(
            String condoType) {
        this.propertyClassificationValue = condoType;
    }


    public String getCircleComaList() {
        return circleComaList;
    }

    public void setCircleComaList(String circleComaList) {
        this.circleComaList = circleComaList;
    }

    public String getCircleNamesList() {
        return circleNamesList;
    }

    public void setCircleNamesList(String circleNamesList) {
        this.circleNamesList = circleNamesList;
    }

    public boolean isPostToSrxCircle() {
        return isPostToSrxCircle;
    }

    /**
     * Writes the "is"-prefixed field. The setter name drops the prefix, which is what lets bean
     * tools pair it with isPostToSrxCircle.
     */
    public void setPostToSrxCircle(boolean postToSrxCircle) {
        isPostToSrxCircle = postToSrxCircle;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    public boolean isEnterUniqueCheckBox() {
        return enterUniqueCheckBox;
    }

    public void setEnterUniqueCheckBox(boolean enterUniqueCheckBox) {
        this.enterUniqueCheckBox = enterUniqueCheckBox;
    }

    public String getLandArea() {
        return landArea;
    }

    public void setLandArea(String landArea) {
        this.landArea = landArea;
    }

    public String getAskingPrice() {
        return askingPrice;
    }

    public void setAskingPrice(String askingPrice) {
        this.askingPrice = askingPrice;
    }

    public String getMessageBlast() {
        return messageBlast;
    }

    public void setMessageBlast(String messageBlast) {
        this.messageBlast = messageBlast;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getPropertyTypeValue() {
        return propertyTypeValue;
    }

    public void setPropertyTypeValue(String propertyTypeValue) {
        this.propertyTypeValue = propertyTypeValue;
    }

    public boolean isRepostListing() {
        return repostListing;
    }

    public void setRepostListing(boolean repostListing) {
        this.repostListing = repostListing;
    }

    public boolean isRoomRented() {
        return roomRented;
    }

    public void setRoomRented(boolean roomRented) {
        this.roomRented = roomRented;
    }

    public boolean isShowUnitNumber() {
        return showUnitNumber;
    }

    public void setShowUnitNumber(boolean showUnitNumber) {
        this.showUnitNumber = showUnitNumber;
    }

    public boolean isSsmMessage() {
        return ssmMessage;
    }

    public void setSsmMessage(boolean ssmMessage) {
        this.ssmMessage = ssmMessage;
    }

    public boolean isWallMessage() {
        return wallMessage;
    }

    public void setWallMessage(boolean wallMessage) {
        this.wallMessage = wallMessage;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public boolean isTakeover() {
        return takeover;
    }

    public void setTakeover(boolean takeover) {
        this.takeover = takeover;
    }

    public String getTakeoverAmount() {
        return takeoverAmount;
    }

    public void setTakeoverAmount(String takeoverAmount) {
        this.takeoverAmount = takeoverAmount;
    }

    public boolean isTenanted() {
        return tenanted;
    }

    public void setTenanted(boolean tenanted) {
        this.tenanted = tenanted;
    }

    public String getTenantedAmount() {
        return tenantedAmount;
    }

    public void setTenantedAmount(String tenantedAmount) {
        this.tenantedAmount = tenantedAmount;
    }

    public String getTenureValue() {
        return tenureValue;
    }

    public void setTenureValue(String tenureValue) {
        this.tenureValue = tenureValue;
    }


    public boolean isSale() {
        return sale;
    }

    public void setSale(boolean sale) {
        this.sale = sale;
    }

    /**
     * Floor and unit number are kept apart, so any combined unit label must be built by the
     * reader.
     */
    public String getFloorNo() {
        return floorNo;
    }

    public void setFloorNo(String floorNo) {
        this.floorNo = floorNo;
    }

    public String getUnitNo() {
        return unitNo;
    }

    public void setUnitNo(String unitNo) {
        this.unitNo = unitNo;
    }

    public String getValuationAmount() {
        return valuationAmount;
    }

    public void setValuationAmount(String valuationAmount) {
        this.valuationAmount = valuationAmount;
    }

    public String getRemarksAgent() {
        return remarksAgent;
    }

    /**
     * Agent remarks are held apart from remarks, and nothing in this class ever merges the two.
     */
    public void setRemarksAgent(String remarksAgent) {
        this.remarksAgent = remarksAgent;
    }
}
