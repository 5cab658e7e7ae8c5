/*
 * Holds sale listings plus a label-keyed map of summary statistics, and turns that map into a
 * BasicInfoPO on demand. The list and the map start empty, not null.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaleListingHolder {
    private List<HomeListingPO> listings = new ArrayList<HomeListingPO>();
    private BasicInfoPO basicInfoPO;
    private Map<String, String> basicInfo = new HashMap<String, String>();

    public List<HomeListingPO> getListings() {
        return listings;
    }

    public void setListings(List<HomeListingPO> listings) {
        this.listings = listings;
    }

    public Map<String, String> getBasicInfo() {
        return basicInfo;
    }

    public void setBasicInfo(Map<String, String> basicInfo) {
        this.basicInfo = basicInfo;
    }

    /**
     * Built once from basicInfo and cached, with no setter to reset it, so map changes after the
     * first call are never reflected. An absent key such as "Median PSF" leaves that field null.
     */
    public BasicInfoPO getSaleBasicInfoPO() {
        if (basicInfoPO == null) {
            basicInfoPO = new BasicInfoPO();
            basicInfoPO.setAvgPSF(basicInfo.get("Avg PSF"));
            basicInfoPO.setPsfRange(basicInfo.get("PSF Range"));
            basicInfoPO.setPriceRange(basicInfo.get("Price Range"));
            basicInfoPO.setAvgPrice(basicInfo.get("Avg Price"));
            basicInfoPO.setListingSize(basicInfo.get("Listings"));
            basicInfoPO.setMedianPrice(basicInfo.get("Median Price"));
            basicInfoPO.setMedianPSF(basicInfo.get("Median PSF"));
        }
        return basicInfoPO;
    }
}
