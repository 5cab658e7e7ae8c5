package sg.eldaza.mobile.activity;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.costum.android.widget.LoadMoreListView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;

public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {
	private ListView listView;

	private ViewGroup viewGroupSortContainer;

    private EditText textViewKeyWord;

	private TextView textViewActive;

	private TextView textViewDraft;

	private TextView textViewPast;

	private TextView textViewTransaction;

	private TextView textViewSale;

	private TextView textViewRent;

	private ImageView imageViewSale;

	private ImageView imageViewRent;

	private LinearLayout layoutDraftSubHeader;

	private TextView textViewSRXListing;

	private TextView textViewCEAExclusive;


	private String tab;
	/**
	 * Draft sub-tab: X for CEA Exclusive, V for SRX Listing.
	 */
	private String sub_tab;

	/**
	 * Past sub-tab: TakenOff or Expired.
	 */
	private String past_tab;

	/**
	 * Sale or rent choice kept separately for each tab, keyed by the tab string.
	 */
	private Map<String, Type> types;

	/**
	 * Current sort option for each tab, keyed by the tab string.
	 */
	private Map<String, String> sortOptions;

	private ImageView imageViewRefresh;

	private SortPickerDialog sortPickerDialog;

	private ViewStatus viewStatus;

	private int inEditMode = 0; // 0: not in edit mode, 1: in edit mode

	/**
	 * Cleared on every tab, sub-type and sale/rent switch so a selection never spans two lists.
	 */
	private final List<ListingPO> listingsSelected = new ArrayList<ListingPO>();

	/**
	 * Rebinds every header control for the current tab, sale/rent type and sub-tab, and rewires
	 * all listeners, so it is safe to call again after any state change. Requires tab, sub_tab and
	 * past_tab to be non-null, since equals is called on them directly.
	 */
	private void refreshViewsBeforeDataSourceLoaded(Boolean refresh) {
        // Replaces any scroll listener from an earlier call with one that does nothing.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
		imageViewRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh looks up which listings can be reposted instead of reloading the current
				// page.
				findListingIdsOfRepostableListings();
			}
		});
		textViewActive.setBackgroundDrawable(new ColorDrawable(tab.equals("active") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white)));
		textViewActive.setTextColor(tab.equals("active") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));
		Integer numberActive = generateTabTotalNumber("active", null);
		// A null count leaves the label without the bracketed number.
		textViewActive.setText(getString(R.string.active2) + (numberActive == null ? "" : " (" + numberActive + ")"));
		textViewActive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab = "active";
				viewStatus = ViewStatus.DEFAULT;
                textViewKeyWord.setText("");
				listingsSelected.clear();
                clearSearchView();
				// The refresh button is shown only on the active tab.
				if (imageViewRefresh != null) {
					imageViewRefresh.setVisibility(View.VISIBLE);
				}
                layoutDraftSubHeader.setVisibility(View.GONE);
				refreshViews();
			}
		});
		textViewDraft.setBackgroundColor(tab.equals("draft") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white));
		textViewDraft.setTextColor(tab.equals("draft") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));
		Integer numberDraft = generateTabTotalNumber("draft", null);
		textViewDraft.setText(getString(R.string.draft) + (numberDraft == null ? "" : " (" + numberDraft + ")"));
		textViewDraft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab = "draft";
				viewStatus = ViewStatus.DEFAULT;
				listingsSelected.clear();
                clearSearchView();
				if (imageViewRefresh != null) {
					imageViewRefresh.setVisibility(View.INVISIBLE);
				}
				layoutDraftSubHeader.setVisibility(View.VISIBLE);
				// Any value other than X or V falls back to X, the CEA Exclusive sub-tab.
				if(sub_tab.equals("X")) {
					textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
					textViewSRXListing.setBackgroundResource(0);
				} else if(sub_tab.equals("V")) {
					textViewCEAExclusive.setBackgroundResource(0);
					textViewSRXListing.setBackgroundResource(R.drawable.textunderline);
				} else {
					//default value
					sub_tab = "X";
					textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
					textViewSRXListing.setBackgroundResource(0);
				}
				refreshViews();
			}
		});
		textViewPast.setBackgroundColor(tab.equals("past") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white));
		textViewPast.setTextColor(tab.equals("past") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));
		Integer numberPast = generateTabTotalNumber("past", null);
		textViewPast.setText(getString(R.string.past) + (numberPast == null ? "" : " (" + numberPast + ")"));
		textViewPast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab = "past";
				viewStatus = ViewStatus.DEFAULT;
				listingsSelected.clear();
				if (imageViewRefresh != null) {
					imageViewRefresh.setVisibility(View.INVISIBLE);
				}
				layoutDraftSubHeader.setVisibility(View.VISIBLE);
				// The past tab reuses the two draft sub-header views: the CEA view stands for
				// TakenOff and the SRX view for Expired.
				if(past_tab.equals("TakenOff")) {
					textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
					textViewSRXListing.setBackgroundResource(0);
				} else if(past_tab.equals("Expired")) {
					textViewCEAExclusive.setBackgroundResource(0);
					textViewSRXListing.setBackgroundResource(R.drawable.textunderline);
				} else {
					//default value
					past_tab = "Expired";
					textViewCEAExclusive.setBackgroundResource(0);
					textViewSRXListing.setBackgroundResource(R.drawable.textunderline);
				}
				// Relabels the shared sub-header views, which the draft tab labels as CEA and SRX
				// listings.
				textViewCEAExclusive.setText(getString(R.string.taken_off_list));
				textViewSRXListing.setText(getString(R.string.expired_list));
                clearSearchView();
				refreshViews();
			}
		});
		textViewTransaction.setBackgroundColor(tab.equals("transaction") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white));
		textViewTransaction.setTextColor(tab.equals("transaction") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));
		Integer numberTransaction = generateTabTotalNumber("transaction", null);
		textViewTransaction.setText(getString(R.string.transaction) + (numberTransaction == null ? "" : " (" + numberTransaction + ")"));
		textViewTransaction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab = "transaction";
				viewStatus = ViewStatus.DEFAULT;
				listingsSelected.clear();
				if (imageViewRefresh != null) {
					imageViewRefresh.setVisibility(View.INVISIBLE);
				}
                layoutDraftSubHeader.setVisibility(View.GONE);
				clearSearchView();
				refreshViews();
			}
		});
		final View.OnClickListener onClickListenerSale = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the type that is already selected does nothing, so the list is not
				// reloaded.
				if (types.get(tab) != Type.SALE) {
					types.put(tab, Type.SALE);
					viewStatus = ViewStatus.DEFAULT;
					listingsSelected.clear();
                    clearSearchView();
					refreshViews();
				}
			}
		};
		imageViewSale.setOnClickListener(onClickListenerSale);
		// If types has no entry for the current tab, get returns null and neither radio button
		// shows as checked.
		imageViewSale.setImageResource(types.get(tab) == Type.SALE ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
		final View.OnClickListener onClickListenerRent = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (types.get(tab) != Type.RENT) {
					types.put(tab, Type.RENT);
					viewStatus = ViewStatus.DEFAULT;
					listingsSelected.clear();
                    clearSearchView();
					refreshViews();
				}
			}
		};
		imageViewRent.setOnClickListener(onClickListenerRent);
		imageViewRent.setImageResource(types.get(tab) == Type.RENT ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
		final View.OnClickListener onClickListenerSort = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab offers its own sort list; transaction has none and its sort container
				// is hidden below.
				if (tab.equals("active")) {
					// tab active
					String[] sortOption = new String[]{"nameAToZ", "nameZToA",
							"priceHighToLow", "priceLowToHigh",
							"dateNewToOld", "dateOldToNew",
							"expireDateDesc", "expireDateAsc",
							"listingQualityAsc", "listingQualityDesc",
							"psfAsc", "psfDesc"};
					// The current choice is looked up by tab only, so both draft sub-tabs share
					// one stored sort option.
					sortPickerDialog = new SortPickerDialog(MyListingsActivity.this, sortOption, sortOptions.get(tab), MyListingsActivity.this);
					sortPickerDialog.show();
				} else if (tab.equals("draft") && sub_tab.equals("V")) {
					//tab draft -> SRX Listing
					String[] sortOption = new String[]{"nameAToZ", "nameZToA",
							"priceHighToLow", "priceLowToHigh",
							"dateNewToOld", "dateOldToNew",
							"listingQualityAsc", "listingQualityDesc"};
					sortPickerDialog = new SortPickerDialog(MyListingsActivity.this, sortOption, sortOptions.get(tab), MyListingsActivity.this);
					sortPickerDialog.show();
				} else if (tab.equals("draft") && sub_tab.equals("X")) {
					//tab draft -> CEA Exclusive
					String[] sortOption = new String[]{"nameAToZ", "nameZToA",
							"priceHighToLow", "priceLowToHigh",};
					sortPickerDialog = new SortPickerDialog(MyListingsActivity.this, sortOption, sortOptions.get(tab), MyListingsActivity.this);
					sortPickerDialog.show();
				} else if (tab.equals("past")) {
					//tab past
					String[] sortOption = new String[]{"nameAToZ", "nameZToA",
							"priceHighToLow", "priceLowToHigh",
							"expireDateDesc", "expireDateAsc",
							"listingQualityAsc", "listingQualityDesc"};
					sortPickerDialog = new SortPickerDialog(MyListingsActivity.this, sortOption, sortOptions.get(tab), MyListingsActivity.this);
					sortPickerDialog.show();
				}

			}
		};
		viewGroupSortContainer.setOnClickListener(onClickListenerSort);
		// Transaction has no sort options, so the sort control is hidden there.
		viewGroupSortContainer.setVisibility(tab.equals("transaction") ? View.GONE : View.VISIBLE);

		// Sets sub_tab on the draft tab and past_tab on the past tab; on other tabs only the
		// underline changes.
		textViewCEAExclusive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
				textViewSRXListing.setBackgroundResource(0);
				if(tab.equals("draft"))
					sub_tab = "X";
				else if(tab.equals("past"))
					past_tab = "TakenOff";
                clearSearchView();
				refreshViews();
			}
		});
		textViewSRXListing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textViewCEAExclusive.setBackgroundResource(0);
				textViewSRXListing.setBackgroundResource(R.drawable.textunderline);
				if(tab.equals("draft"))
					sub_tab = "V";
				else if(tab.equals("past"))
					past_tab = "Expired";
                clearSearchView();
				refreshViews();
			}
		});

        // Any open picker is closed because its option list may belong to the previous tab or
        // sub-tab.
        if (sortPickerDialog != null) {
            sortPickerDialog.dismiss();
        }

		if(tab.equals("draft")) {
			Integer cearesult = generateTabTotalNumber(tab, "X");
			Integer srxresult = generateTabTotalNumber(tab, "V");
			textViewCEAExclusive.setText(getString(R.string.cea_listing) + " (" + cearesult + ") ");
			textViewSRXListing.setText(getString(R.string.srx_listing) + " (" + srxresult + ") ");
			if(sub_tab.equals("V")) {
				textViewSRXListing.setBackgroundResource(R.drawable.textunderline);
				textViewCEAExclusive.setBackgroundResource(0);
			} else {
				textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
				textViewSRXListing.setBackgroundResource(0);
			}
		} else if(tab.equals("past")) {
			Integer takeoffresult = generateTabTotalNumber(tab, "TakenOff");
			Integer expiredresult = generateTabTotalNumber(tab, "Expired");
			textViewCEAExclusive.setText(getString(R.string.taken_off_list) + " (" + takeoffresult + ") ");
			textViewSRXListing.setText(getString(R.string.expired_list) + " (" + expiredresult + ") ");
			if(past_tab.equals("TakenOff")) {
				textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
				textViewSRXListing.setBackgroundResource(0);
			} else {
				textViewSRXListing.setBackgroundResource(R.drawable.textunderline);
				textViewCEAExclusive.setBackgroundResource(0);
			}
		}
		textViewSale.setOnClickListener(onClickListenerSale);
		// Draft counts by sub_tab; every other tab, including active and transaction, passes
		// past_tab.
		Integer resultSale = generateTabSaleOrRentTotalNumber(tab, true, tab.equals("draft") ? sub_tab : past_tab);
		textViewSale.setText(getString(R.string.sale) + (resultSale == null ? "" : " (" + resultSale + ")"));
		textViewRent.setOnClickListener(onClickListenerRent);
		Integer resultRent = generateTabSaleOrRentTotalNumber(tab, false, tab.equals("draft") ? sub_tab : past_tab);
		textViewRent.setText(getString(R.string.rent) + (resultRent == null ? "" : " (" + resultRent + ")"));
		((LoadMoreListView) listView).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// No page is fetched while listings are being selected in edit mode; the loading
				// indicator is still closed so the list does not stay in loading state.
				if (inEditMode == 1) { // in edit mode: no loading
					((LoadMoreListView) listView).onLoadMoreComplete();
					return;
				}
				// The CEA Exclusive draft sub-tab never requests further pages.
				if (tab.equals("draft") && sub_tab.equals("X")) {
					((LoadMoreListView) listView).onLoadMoreComplete();
					return;
				}
				if (types.get(tab) == Type.SALE) {
					Integer resultSale = generateTabSaleOrRentTotalNumber(tab, true, tab.equals("draft") ? sub_tab : past_tab);
					// Fetches another page only while fewer rows are shown than the total for the
					// type, e.g. 20 of 45 loads more, while 45 of 45 ends loading.
					if (listView.getCount() < resultSale) {
						refreshViews2(false);
					} else {
						((LoadMoreListView) listView).onLoadMoreComplete();
					}
				}else {
					Integer resultRent = generateTabSaleOrRentTotalNumber(tab, false, tab.equals("draft") ? sub_tab : past_tab);
					if (listView.getCount() < resultRent) {
						refreshViews2(false);
					} else {
						((LoadMoreListView) listView).onLoadMoreComplete();
					}
				}
			}
		});

	}

    /**
     * Sale or rent filter stored per tab in types.
     */
    private enum Type {
		SALE,
		RENT,
	}

	/**
	 * Every tab or type switch resets this to DEFAULT.
	 */
	private enum ViewStatus {
		DEFAULT,
		PDF_CLICKED,
	}

}
