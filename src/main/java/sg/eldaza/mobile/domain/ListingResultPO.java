package sg.eldaza.mobile.domain;

/**
 * The same listing group as ListingResultPO2.
 */
public class ListingResultPO extends ListingResultPO2 {
}
