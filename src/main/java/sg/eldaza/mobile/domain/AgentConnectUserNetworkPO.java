/*
 * Serializable bean grouping an identifier and type, a set of filter values, several unread
 * markers, and notification data made of transaction holders, project records and a
 * matched-listings holder. Every scalar value, including prices, sizes, bedroom counts and ages,
 * is held as a String, so callers parse and format them and nothing here checks their content. The
 * constructor creates empty holders for three of the four notification fields, leaving
 * listingNotificationPOsRevised null until it is set. Getters return the stored objects directly,
 * so a caller that adds to a returned list or holder changes this bean.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AgentConnectUserNetworkPO implements Serializable {

    private String id;

    private String searchType;

    private String type;

    /**
     * Pairs with askingMax, just as psf, built, bedrooms and age pair with their Max fields; both
     * values of each pair are plain strings and this class never compares them, so any combination
     * that is set is stored unchanged.
     */
    private String asking;

    private String psf;

    private String built;

    private String bedrooms;

    private String dateUpd;

    private String bedroomsMax;

    private String askingMax;

    private String psfMax;

    private String builtMax;

    private String cdResearchSubtypes;

    private String tenureType;

    private String daysPosted;

    private String age;

    private String ageMax;

    /**
     * Four separate unread strings live here (this one, unread, listingUnread and
     * transactionUnread); none is derived from another or from the notification collections, so
     * whoever fills the bean must set each one.
     */
    private String unReadNotification;

    private String networkName;

    private String unread;

    private String listingUnread;

    private String transactionUnread;

    /**
     * This list, transactionProjectPOs and listingNotificationPOs are created empty in the
     * constructor, so a new bean can be filled through the getters without a null check.
     */
    private List<AgentConnectAlertTransactionHolder> transactionNotificationPOs;

    private List<AgentConnectPropertyTypeProjectPO> transactionProjectPOs;

    /**
     * A single holder rather than a list; its own constructor starts it with an empty inner list,
     * so getListingNotificationPOs().getMatchingProjectStreetListings() on a new bean returns an
     * empty list, not null.
     */
    private AgentConnectMatchedListingsHolder listingNotificationPOs;

    /**
     * Unlike its neighbours, this field is not created by the constructor, so
     * getListingNotificationPOsRevised returns null until a list is set. Its elements are typed
     * Object, so readers must cast each one, and Java serialization of the bean fails if any
     * element is not Serializable.
     */
    private List<Object> listingNotificationPOsRevised;

    private String typeOfArea;

    private String roomRental;

    public AgentConnectUserNetworkPO() {
        transactionNotificationPOs = new ArrayList<AgentConnectAlertTransactionHolder>();
        transactionProjectPOs = new ArrayList<AgentConnectPropertyTypeProjectPO>();
        listingNotificationPOs = new AgentConnectMatchedListingsHolder();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAsking() {
        return asking;
    }

    public void setAsking(String asking) {
        this.asking = asking;
    }

    public String getPsf() {
        return psf;
    }

    public void setPsf(String psf) {
        this.psf = psf;
    }

    public String getBuilt() {
        return built;
    }

    public void setBuilt(String built) {
        this.built = built;
    }

    public String getBedrooms() {
        return bedrooms;
    }

    public void setBedrooms(String bedrooms) {
        this.bedrooms = bedrooms;
    }

    public String getDateUpd() {
        return dateUpd;
    }

    public void setDateUpd(String dateUpd) {
        this.dateUpd = dateUpd;
    }

    public String getBedroomsMax() {
        return bedroomsMax;
    }

    public void setBedroomsMax(String bedroomsMax) {
        this.bedroomsMax = bedroomsMax;
    }

    public String getAskingMax() {
        return askingMax;
    }

    public void setAskingMax(String askingMax) {
        this.askingMax = askingMax;
    }

    public String getPsfMax() {
        return psfMax;
    }

    public void setPsfMax(String psfMax) {
        this.psfMax = psfMax;
    }

    public String getBuiltMax() {
        return builtMax;
    }

    public void setBuiltMax(String builtMax) {
        this.builtMax = builtMax;
    }

    public String getCdResearchSubtypes() {
        return cdResearchSubtypes;
    }

    public void setCdResearchSubtypes(String cdResearchSubtypes) {
        this.cdResearchSubtypes = cdResearchSubtypes;
    }

    public String getTenureType() {
        return tenureType;
    }

    public void setTenureType(String tenureType) {
        this.tenureType = tenureType;
    }

    public String getDaysPosted() {
        return daysPosted;
    }

    public void setDaysPosted(String daysPosted) {
        this.daysPosted = daysPosted;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAgeMax() {
        return ageMax;
    }

    public void setAgeMax(String ageMax) {
        this.ageMax = ageMax;
    }

    public String getUnReadNotification() {
        return unReadNotification;
    }

    public void setUnReadNotification(String unReadNotification) {
        this.unReadNotification = unReadNotification;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public String getUnread() {
        return unread;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    public String getListingUnread() {
        return listingUnread;
    }

    public void setListingUnread(String listingUnread) {
        this.listingUnread = listingUnread;
    }

    public String getTransactionUnread() {
        return transactionUnread;
    }

    public void setTransactionUnread(String transactionUnread) {
        this.transactionUnread = transactionUnread;
    }

    public List<AgentConnectAlertTransactionHolder> getTransactionNotificationPOs() {
        return transactionNotificationPOs;
    }

    /**
     * Replaces the list by reference: later changes the caller makes to its list show through this
     * bean, and passing null undoes the constructor's empty default.
     */
    public void setTransactionNotificationPOs(List<AgentConnectAlertTransactionHolder> transactionNotificationPOs) {
        this.transactionNotificationPOs = transactionNotificationPOs;
    }

    public AgentConnectMatchedListingsHolder getListingNotificationPOs() {
        return listingNotificationPOs;
    }

    public void setListingNotificationPOs(AgentConnectMatchedListingsHolder listingNotificationPOs) {
        this.listingNotificationPOs = listingNotificationPOs;
    }

    public List<AgentConnectPropertyTypeProjectPO> getTransactionProjectPOs() {
        return transactionProjectPOs;
    }

    public void setTransactionProjectPOs(List<AgentConnectPropertyTypeProjectPO> transactionProjectPOs) {
        this.transactionProjectPOs = transactionProjectPOs;
    }

    public List<Object> getListingNotificationPOsRevised() {
        return listingNotificationPOsRevised;
    }

    public void setListingNotificationPOsRevised(List<Object> listingNotificationPOsRevised) {
        this.listingNotificationPOsRevised = listingNotificationPOsRevised;
    }

    public String getTypeOfArea() {
        return typeOfArea;
    }

    public void setTypeOfArea(String typeOfArea) {
        this.typeOfArea = typeOfArea;
    }

    public String getRoomRental() {
        return roomRental;
    }

    public void setRoomRental(String roomRental) {
        this.roomRental = roomRental;
    }
}
