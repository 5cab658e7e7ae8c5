/*
 * Mutable bean for one listing, holding property details such as address parts, price, areas,
 * tenure and bedrooms, plus flags and counters for messaging, editing and reposting, and a
 * CircleSelector. It declares no constructor and does not implement Serializable, so every
 * instance starts from Java defaults. Each method reads or writes a single field with no
 * validation or conversion. Primitive fields fall back to 0 or false, while the wrapper-typed ones
 * (Short, Double, Boolean, Integer) stay null, which lets callers tell an unset value from zero.
 */
package sg.eldaza.mobile.domain;

public class AlmsValidatedListingPO {

    /**
     * int id, String listingPropertyId and String encryptedId are three independent identifiers;
     * none is computed from another here, so each must be set from its own source.
     */
    private int id;

    private String type;

    private String typeDesc;

    private String listingType;

    /**
     * Short rather than short, so an unset category or propertyType is null, and unboxing a null
     * getter result into a short throws NullPointerException.
     */
    private Short category;

    private Short propertyType;

    private String model;

    private String modelDescription;

    private String streetName;

    private String blk;

    /**
     * listedPrice, valuation and tenantedAmount are int, holding whole numbers up to 2,147,483,647
     * and defaulting to 0, so an unset price cannot be told apart from a price of 0.
     */
    private int listedPrice;

    private int valuation;

    /**
     * Stored as an int, which keeps no leading zeros: a code written as 0123 is held as 123, so
     * showing it at a fixed width needs zero-padding on output.
     */
    private int postalCode;

    private String unitFloor;

    private String unitNo;

    private String projectName;

    private String buildingName;

    /**
     * Double, so an area left unset is null rather than 0.0; callers reading getLandArea or
     * getBuiltArea into a double must check for null first.
     */
    private Double landArea;

    private Double builtArea;

    private String tenure;

    private int bedrooms;

    private String remarks;

    /**
     * tenanted is a String flag while tenantedAmount is an int; the class does not link them, so
     * an amount can be set whatever tenanted says, and the amount reads 0 when unset.
     */
    private String tenanted;

    private int tenantedAmount;

    private String roomRental;

    private String bedroomType;

    private int cdAgency;

    private String propertyDescription;

    private String message;

    /**
     * wallMessage and ssmMessage are separate booleans beside the message text; both default to
     * false, and setting message does not change them.
     */
    private boolean wallMessage;

    private boolean ssmMessage;

    private String listingPropertyId;

    private String editMode;

    /**
     * showUnit and enterUnitCheckbox are plain booleans stored independently of unitFloor and
     * unitNo; nothing here clears or requires the unit fields based on them.
     */
    private boolean showUnit;

    private boolean repostListing;

    private String encryptedId;

    /**
     * The Boolean wrapper allows three states: true, false, and null when never set. Its getter is
     * named getUniqueListing, not isUniqueListing, matching the JavaBeans rule that the is prefix
     * applies only to primitive boolean.
     */
    private Boolean uniqueListing;

    /**
     * numOfInterestedParties and numOfBuyRentLeads are Integer, so they are null until set;
     * assigning getNumOfInterestedParties() to an int on a fresh instance throws
     * NullPointerException.
     */
    private Integer numOfInterestedParties;

    private Integer numOfBuyRentLeads;

    private boolean enterUnitCheckbox;

    private String takeover;

    /**
     * Integer paired with the String takeover; as with tenanted, the two are set separately and no
     * rule ties them together.
     */
    private Integer takeoverAmount;

    private boolean fromExclusive;

    /**
     * Holds whatever CircleSelector instance is set, by reference, and is null on a new instance.
     */
    private CircleSelector circleSelector;

    public String getTakeover() {
        return takeover;
    }

    public void setTakeover(String takeover) {
        this.takeover = takeover;
    }

    public Integer getTakeoverAmount() {
        return takeoverAmount;
    }

    public void setTakeoverAmount(Integer takeoverAmount) {
        this.takeoverAmount = takeoverAmount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    public String getListingType() {
        return listingType;
    }

    public void setListingType(String listingType) {
        this.listingType = listingType;
    }

    public Short getCategory() {
        return category;
    }

    public void setCategory(Short category) {
        this.category = category;
    }

    public Short getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(Short propertyType) {
        this.propertyType = propertyType;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModelDescription() {
        return modelDescription;
    }

    public void setModelDescription(String modelDescription) {
        this.modelDescription = modelDescription;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getBlk() {
        return blk;
    }

    public void setBlk(String blk) {
        this.blk = blk;
    }

    public int getListedPrice() {
        return listedPrice;
    }

    public void setListedPrice(int listedPrice) {
        this.listedPrice = listedPrice;
    }

    public int getValuation() {
        return valuation;
    }

    public void setValuation(int valuation) {
        this.valuation = valuation;
    }

    public int getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(int postalCode) {
        this.postalCode = postalCode;
    }

    public String getUnitFloor() {
        return unitFloor;
    }

    public void setUnitFloor(String unitFloor) {
        this.unitFloor = unitFloor;
    }

    public String getUnitNo() {
        return unitNo;
    }

    public void setUnitNo(String unitNo) {
        this.unitNo = unitNo;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public Double getLandArea() {
        return landArea;
    }

    public void setLandArea(Double landArea) {
        this.landArea = landArea;
    }

    public Double getBuiltArea() {
        return builtArea;
    }

    public void setBuiltArea(Double builtArea) {
        this.builtArea = builtArea;
    }

    public String getTenure() {
        return tenure;
    }

    public void setTenure(String tenure) {
        this.tenure = tenure;
    }

    public int getBedrooms() {
        return bedrooms;
    }

    public void setBedrooms(int bedrooms) {
        this.bedrooms = bedrooms;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getTenanted() {
        return tenanted;
    }

    public void setTenanted(String tenanted) {
        this.tenanted = tenanted;
    }

    public int getTenantedAmount() {
        return tenantedAmount;
    }

    public void setTenantedAmount(int tenantedAmount) {
        this.tenantedAmount = tenantedAmount;
    }

    public String getRoomRental() {
        return roomRental;
    }

    public void setRoomRental(String roomRental) {
        this.roomRental = roomRental;
    }

    public int getCdAgency() {
        return cdAgency;
    }

    public void setCdAgency(int cdAgency) {
        this.cdAgency = cdAgency;
    }

    public String getPropertyDescription() {
        return propertyDescription;
    }

    public void setPropertyDescription(String propertyDescription) {
        this.propertyDescription = propertyDescription;
    }

    public String getBedroomType() {
        return bedroomType;
    }

    public void setBedroomType(String bedroomType) {
        this.bedroomType = bedroomType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isWallMessage() {
        return wallMessage;
    }

    public void setWallMessage(boolean wallMessage) {
        this.wallMessage = wallMessage;
    }

    public boolean isSsmMessage() {
        return ssmMessage;
    }

    public void setSsmMessage(boolean ssmMessage) {
        this.ssmMessage = ssmMessage;
    }

    public String getListingPropertyId() {
        return listingPropertyId;
    }

    public void setListingPropertyId(String listingPropertyId) {
        this.listingPropertyId = listingPropertyId;
    }

    public String getEditMode() {
        return editMode;
    }

    public void setEditMode(String editMode) {
        this.editMode = editMode;
    }

    public boolean isShowUnit() {
        return showUnit;
    }

    public void setShowUnit(boolean showUnit) {
        this.showUnit = showUnit;
    }

    public boolean isRepostListing() {
        return repostListing;
    }

    public void setRepostListing(boolean repostListing) {
        this.repostListing = repostListing;
    }

    public String getEncryptedId() {
        return encryptedId;
    }

    public void setEncryptedId(String encryptedId) {
        this.encryptedId = encryptedId;
    }

    public Boolean getUniqueListing() {
        return uniqueListing;
    }

    public void setUniqueListing(Boolean uniqueListing) {
        this.uniqueListing = uniqueListing;
    }

    public Integer getNumOfInterestedParties() {
        return numOfInterestedParties;
    }

    public void setNumOfInterestedParties(Integer numOfInterestedParties) {
        this.numOfInterestedParties = numOfInterestedParties;
    }

    public Integer getNumOfBuyRentLeads() {
        return numOfBuyRentLeads;
    }

    public void setNumOfBuyRentLeads(Integer numOfBuyRentLeads) {
        this.numOfBuyRentLeads = numOfBuyRentLeads;
    }

    public boolean isEnterUnitCheckbox() {
        return enterUnitCheckbox;
    }

    public void setEnterUnitCheckbox(boolean enterUnitCheckbox) {
        this.enterUnitCheckbox = enterUnitCheckbox;
    }

    public boolean isFromExclusive() { return fromExclusive; }

    public void setFromExclusive(boolean fromExclusive) { this.fromExclusive = fromExclusive; }

    public CircleSelector getCircleSelector() { return circleSelector; }

    public void setCircleSelector(CircleSelector circleSelector) { this.circleSelector = circleSelector; }
}
