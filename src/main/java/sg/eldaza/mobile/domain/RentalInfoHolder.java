/*
 * Collects the data behind a rental view: listing and transaction lists, grouped holders, yield
 * figures and a string map of summary statistics. Every list, map and holder starts out empty
 * rather than null, so callers can read or append before any setter runs. basicInfoPO and
 * rentalYield start null. getBasicInfoPO builds its summary object from commonRentalInfo on first
 * use, so the map should be filled before that first call.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RentalInfoHolder {
    private List<HomeListingPO> rentals = new ArrayList<HomeListingPO>();
    private List<TransactionPO> rentalTransactions = new ArrayList<TransactionPO>();
    private List<TransactionPO> comparableTransactions = new ArrayList<TransactionPO>();
    /**
     * Summary values keyed by display labels such as "Avg PSF". Only getBasicInfoPO reads them,
     * and only while basicInfoPO is still null.
     */
    private Map<String, String> commonRentalInfo = new HashMap<String, String>();
    private BasicInfoPO basicInfoPO;
    private RentalYieldPO rentalYield;
    private TransactionsHolder rentalTransactionPO = new TransactionsHolder();;
    private  TransactionsHolder rentalOfficialTransactionPO = new TransactionsHolder();;
    private ListingHolder rentalListingPO = new ListingHolder();;

    public TransactionsHolder getRentalTransactionPO() {
        return rentalTransactionPO;
    }

    public void setRentalTransactionPO(TransactionsHolder rentalTransactionPO) {
        this.rentalTransactionPO = rentalTransactionPO;
    }

    public ListingHolder getRentalListingPO() {
        return rentalListingPO;
    }

    public void setRentalListingPO(ListingHolder rentalListingPO) {
        this.rentalListingPO = rentalListingPO;
    }

    /**
     * This value decides what getBasicInfoPO returns. A non-null value is returned as given and
     * the map is then ignored. Passing null makes the next call rebuild the summary from
     * commonRentalInfo.
     */
    public void setBasicInfoPO(BasicInfoPO basicInfoPO) {
        this.basicInfoPO = basicInfoPO;
    }

    public List<HomeListingPO> getRentals() {
        return rentals;
    }

    public void setRentals(List<HomeListingPO> rentals) {
        this.rentals = rentals;
    }

    public List<TransactionPO> getRentalTransactions() {
        return rentalTransactions;
    }

    public TransactionsHolder getRentalOfficialTransactionPO() {
        return rentalOfficialTransactionPO;
    }

    public void setRentalOfficialTransactionPO(TransactionsHolder rentalOfficialTransactionPO) {
        this.rentalOfficialTransactionPO = rentalOfficialTransactionPO;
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

    public RentalYieldPO getRentalYield() {
        return rentalYield;
    }

    public void setRentalYield(RentalYieldPO rentalYield) {
        this.rentalYield = rentalYield;
    }

    /**
     * Builds the summary once and caches it, so later edits to commonRentalInfo are not seen until
     * basicInfoPO is reset to null. A key missing from the map leaves the matching field null. For
     * example, a map holding only "Listings" gives a summary with just the listing size set.
     */
    public BasicInfoPO getBasicInfoPO() {
        if (basicInfoPO == null) {
            basicInfoPO = new BasicInfoPO();
            basicInfoPO.setAvgPSF(commonRentalInfo.get("Avg PSF"));
            basicInfoPO.setPsfRange(commonRentalInfo.get("PSF Range"));
            basicInfoPO.setPriceRange(commonRentalInfo.get("Price Range"));
            basicInfoPO.setAvgPrice(commonRentalInfo.get("Avg Price"));
            basicInfoPO.setListingSize(commonRentalInfo.get("Listings"));
            basicInfoPO.setMedianPrice(commonRentalInfo.get("Median Price"));
            basicInfoPO.setAskingPrice(commonRentalInfo.get("Asking Price"));
        }
        return basicInfoPO;
    }
}
