package sg.eldaza.mobile.activity;

/**
 * The listing results screen under its second name: SearchResultListingsActivity already holds the
 * listing sections, check-all and sort that its users call.
 */
public abstract class SearchResultListingsActivity2 extends SearchResultListingsActivity {
}
