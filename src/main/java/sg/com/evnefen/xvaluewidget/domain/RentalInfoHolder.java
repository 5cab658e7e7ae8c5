/*
 * Groups two transaction lists, a string map of summary values, two TransactionsHolder objects and
 * a BasicInfoPO. Every collection and holder starts non-null, so getters on a fresh object never
 * return null unless a setter was given null. The BasicInfoPO is either set directly or built from
 * the map on first read and then cached.
 */
package sg.com.evnefen.xvaluewidget.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RentalInfoHolder {

    private List<TransactionPO> rentalTransactions = new ArrayList<>();
    private List<TransactionPO> comparableTransactions = new ArrayList<>();
    /**
     * getBasicInfoPO matches keys exactly, case and spacing included; a missing key leaves the
     * matching field null.
     */
    private Map<String, String> commonRentalInfo = new HashMap<>();
    private TransactionsHolder rentalTransactionPO = new TransactionsHolder();
    private TransactionsHolder rentalOfficialTransactionPO = new TransactionsHolder();

    private BasicInfoPO basicInfoPO;

    public List<TransactionPO> getRentalTransactions() {
        return rentalTransactions;
    }

    public void setRentalTransactions(List<TransactionPO> rentalTransactions) {
        this.rentalTransactions = rentalTransactions;
    }

    public List<TransactionPO> getComparableTransactions() {
        return comparableTransactions;
    }

    public void setComparableTransactions(List<TransactionPO> comparableTransactions) {
        this.comparableTransactions = comparableTransactions;
    }

    public Map<String, String> getCommonRentalInfo() {
        return commonRentalInfo;
    }

    public void setCommonRentalInfo(Map<String, String> commonRentalInfo) {
        this.commonRentalInfo = commonRentalInfo;
    }

    public TransactionsHolder getRentalTransactionPO() {
        return rentalTransactionPO;
    }

    public void setRentalTransactionPO(TransactionsHolder rentalTransactionPO) {
        this.rentalTransactionPO = rentalTransactionPO;
    }

    public TransactionsHolder getRentalOfficialTransactionPO() {
        return rentalOfficialTransactionPO;
    }

    public void setRentalOfficialTransactionPO(TransactionsHolder rentalOfficialTransactionPO) {
        this.rentalOfficialTransactionPO = rentalOfficialTransactionPO;
    }

    public void setBasicInfoPO(BasicInfoPO basicInfoPO) {
        this.basicInfoPO = basicInfoPO;
    }

    /**
     * Once built, the object is cached, so map changes made after the first call are not
     * reflected; setting basicInfoPO to null forces a rebuild on the next call.
     */
    public BasicInfoPO getBasicInfoPO() {
        // Built lazily from the common rental info when not set explicitly
        if (this.basicInfoPO == null) {
            basicInfoPO = new BasicInfoPO();

            // Seven fields are copied; medianPSF and the three rent fields are never filled from
            // the map.
            basicInfoPO.setAvgPSF(commonRentalInfo.get("Avg PSF"));
            basicInfoPO.setPsfRange(commonRentalInfo.get("PSF Range"));
            basicInfoPO.setPriceRange(commonRentalInfo.get("Price Range"));
            basicInfoPO.setAvgPrice(commonRentalInfo.get("Avg Price"));
            // The Listings key feeds listingSize, not a field of the same name.
            basicInfoPO.setListingSize(commonRentalInfo.get("Listings"));
            basicInfoPO.setMedianPrice(commonRentalInfo.get("Median Price"));
            basicInfoPO.setAskingPrice(commonRentalInfo.get("Asking Price"));
        }
        return basicInfoPO;
    }
}
