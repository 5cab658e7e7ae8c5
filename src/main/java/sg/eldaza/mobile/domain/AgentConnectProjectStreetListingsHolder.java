/*
 * Serializable container for listing data grouped under string keys, alongside a flat listing
 * list, key records grouped the same way, a string-to-string information map, an identifier and a
 * total count. Every collection field is created empty at its declaration, so a fresh holder
 * returns non-null collections, and the setters replace them by reference. Nothing here keeps the
 * fields consistent with one another: totalCount is stored exactly as given rather than counted
 * from the lists or maps.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holder for 'project (unit)' and 'street (block)' listings information of an alert.
 *
 */
public class AgentConnectProjectStreetListingsHolder implements Serializable {

    private List<HomeListingPO> listingProperties = new ArrayList<HomeListingPO>();

    private static final String UNREAD = "NEW!";

    private static final String OTHERS = "Others";

    /**
     * Starts with initial capacity 0, so the HashMap allocates its table only on the first put and
     * an unused holder stays small. Java serialization of this map succeeds only if every stored
     * list and element is itself Serializable.
     */
    private Map<String, List<HomeListingPO>> listings = new HashMap<String, List<HomeListingPO>>(0);

    private String crunchResearchStreetId;

    private int totalCount;

    private Map<String, List<ListingPropertyKeyPO>> listingKeys = new HashMap<String, List<ListingPropertyKeyPO>>(0);

    private Map<String, String> projectInformation = new HashMap<String, String>();

    public AgentConnectProjectStreetListingsHolder() {
    }

    public List<HomeListingPO> getListingProperties() {
        return listingProperties;
    }

    public void setListingProperties(List<HomeListingPO> listingProperties) {
        this.listingProperties = listingProperties;
    }

    public Map<String, List<HomeListingPO>> getListings() {
        return listings;
    }

    public void setListings(Map<String, List<HomeListingPO>> listings) {
        this.listings = listings;
    }

    public String getCrunchResearchStreetId() {
        return crunchResearchStreetId;
    }

    public void setCrunchResearchStreetId(String crunchResearchStreetId) {
        this.crunchResearchStreetId = crunchResearchStreetId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public Map<String, List<ListingPropertyKeyPO>> getListingKeys() {
        return listingKeys;
    }

    public void setListingKeys(Map<String, List<ListingPropertyKeyPO>> listingKeys) {
        this.listingKeys = listingKeys;
    }

    public Map<String, String> getProjectInformation() {
        return projectInformation;
    }

    public void setProjectInformation(Map<String, String> projectInformation) {
        this.projectInformation = projectInformation;
    }
}
