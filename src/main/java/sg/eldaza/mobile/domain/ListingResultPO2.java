package sg.eldaza.mobile.domain;

public class ListingResultPO2 {
}
