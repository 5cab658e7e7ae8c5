package sg.eldaza.mobile.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ListingResultPO2;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * This activity is responsible for displaying the User's listings
 *
 */
public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {

    private JSONObject jsonActive;
	private JSONObject jsonDraft;
    private JSONObject jsonPast;
    private JSONObject jsonCEADraft;
	private JSONObject jsonTransaction;
	private final List<ListingPO> saleTransactions = new ArrayList<>();
	private final List<ListingPO> rentTransactions = new ArrayList<>();

    private ActionsLinearLayout actionBar;
    private String tab;
	private String sub_tab;
	private String past_tab;
    private boolean refresh = true;
    private ListView listView;
    private SortableAdapter adapter;
    private Map<String, Type> types;
    private ImageView imageViewSale;
    private ImageView imageViewRent;
    private TextView textViewActive;
    private TextView textViewDraft;
	private TextView textViewPast;
    private TextView textViewTransaction;
	private TextView textViewCEAExclusive;
	private TextView textViewSRXListing;
	private TextView textViewSale;
	private TextView textViewRent;
    private ViewGroup viewGroupSortContainer;
    private final List<ListingPO> listingsSelected = new ArrayList<>();
    private SortPickerDialog sortPickerDialog;
	ProgressBar pbProgressBar;


    /**
     * Reloads the current tab from the server when clearAdapter is true; otherwise it only redraws
     * from the data already kept in memory.
     */
    private void searchByKeywords(boolean clearAdapter){
		if(clearAdapter){
            // Dropping the adapter makes refreshListingAdapter build a new one through
            // generateAdapter instead of adding rows to the old one.
            adapter = null;
            pbProgressBar.setVisibility(View.VISIBLE);
            // post the request and handle the response
			new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke", generateParameters(true),
					generateKey(), new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

				@Override
				public void handleResponse(JSONObject json) throws Exception {
					// keep the JSON of the current tab
                    if(tab.equals("active")){
                        jsonActive = json;
                    }else if(tab.equals("draft")){
						// Only "X" stores into jsonCEADraft; any other sub_tab value, including
						// "V", overwrites jsonDraft.
						if(sub_tab.equals("X")){//sub_tab stand for CEA(Exclusive)/SRX Listing
							jsonCEADraft = json;
						}else{
	                        jsonDraft = json;
						}
                    }else if(tab.equals("past")){
						jsonPast = json;
					}else if(tab.equals("transaction")){//sale/rent split of transactions is done here, not in the request
						jsonTransaction = json;
						// Both lists are emptied first, so a reload does not keep stale or
						// duplicate transactions from the previous response.
						saleTransactions.clear();
						rentTransactions.clear();
						Gson gson = new Gson();
						List<ListingResultPO2> list = gson.fromJson(json.getString("Transaction"),
								new TypeToken<List<ListingResultPO2>>(){}.getType());
						if(list != null){
							for(ListingResultPO2 po:list){
								// Only the list that matches the tab's selected type is filled.
								// The other list stays empty until Sale/Rent is switched and the
								// tab is reloaded.
								if("sale".equalsIgnoreCase(po.getType())&&types.get(tab) == Type.SALE){
									if(po.getListingPOs()!= null){
										saleTransactions.addAll(po.getListingPOs());
									}
								}else if("rent".equalsIgnoreCase(po.getType())&& types.get(tab) == Type.RENT){
									if(po.getListingPOs()!= null){
										rentTransactions.addAll(po.getListingPOs());
									}
								}
							}
						}
					}
					refreshListingAdapter();
				}
			}).setCloseWhenError(false).setShowProgressBar(false).execute();
		}else{
			refreshListingAdapter();
		}
    }

    private void refreshListingAdapter(){
		// A fresh adapter is built only after a reload has cleared it; otherwise rows are added
		// according to refresh and the list is told to redraw.
		if(adapter == null){
			adapter = generateAdapter(refresh);
			listView.setAdapter(adapter);
		} else {
			addedToAdapter(refresh);
			adapter.notifyDataSetChanged();
		}

		textViewActive.setBackgroundDrawable(new ColorDrawable(tab.equals("active") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white)));
		textViewActive.setTextColor(tab.equals("active") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));

		textViewDraft.setBackgroundColor(tab.equals("draft") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white));
		textViewDraft.setTextColor(tab.equals("draft") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));

        textViewPast.setBackgroundColor(tab.equals("past") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white));
        textViewPast.setTextColor(tab.equals("past") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));

		textViewTransaction.setBackgroundColor(tab.equals("transaction") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white));
		textViewTransaction.setTextColor(tab.equals("transaction") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));

        imageViewSale.setImageResource(types.get(tab) == Type.SALE ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
		imageViewRent.setImageResource(types.get(tab) == Type.RENT ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);

        viewGroupSortContainer.setVisibility(tab.equals("transaction") ? View.GONE : View.VISIBLE); // don't show the sort control for transaction

        // close the sort if it was open
        if (sortPickerDialog!=null){
            sortPickerDialog.dismiss();
        }

		// The list is redrawn again 50 ms later. The null check is needed because a new search may
		// have cleared the adapter by the time this runs.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		}, 50);
		actionBar.setActionItems(generateActionBarItems());
		actionBar.drawActionBar();
        // Hides the progress bar that searchByKeywords showed before sending the request.
        pbProgressBar.setVisibility(View.GONE);
    }

    /**
     * Does the same redraw as refreshListingAdapter and also updates the tab and sub-tab counts
     * when refreshListingQuantity is true. Both flags are unboxed, so neither may be null.
     */
    private void refreshViewsAfterDataSourceLoaded(Boolean refresh, Boolean refreshListingQuantity) {

        if(adapter == null){
            adapter = generateAdapter(refresh);
            listView.setAdapter(adapter);
        } else {
            addedToAdapter(refresh);
            adapter.notifyDataSetChanged();
        }

        textViewActive.setBackgroundDrawable(new ColorDrawable(tab.equals("active") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white)));
        textViewActive.setTextColor(tab.equals("active") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));

        textViewDraft.setBackgroundColor(tab.equals("draft") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white));
        textViewDraft.setTextColor(tab.equals("draft") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));

        textViewPast.setBackgroundColor(tab.equals("past") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white));
        textViewPast.setTextColor(tab.equals("past") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));

		textViewTransaction.setBackgroundColor(tab.equals("transaction") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white));
		textViewTransaction.setTextColor(tab.equals("transaction") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));

		imageViewSale.setImageResource(types.get(tab) == Type.SALE ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
        imageViewRent.setImageResource(types.get(tab) == Type.RENT ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);

        viewGroupSortContainer.setVisibility(tab.equals("transaction") ? View.GONE : View.VISIBLE); // don't show the sort control for transaction

        // close the sort if it was open
        if (sortPickerDialog!=null){
            sortPickerDialog.dismiss();
        }

		if (refreshListingQuantity) {
	        Integer numberActive = generateTabTotalNumber("active", null);
			// The count is added only when known. For example, 3 gives "Active (3)", and null
			// gives just "Active".
			textViewActive.setText(getString(R.string.active2) + (numberActive == null ? "" : (" ("+numberActive+")")));
	        Integer numberDraft = generateTabTotalNumber("draft", null);
	        textViewDraft.setText(getString(R.string.draft) + (numberDraft == null ? "" : (" ("+numberDraft+")")));
            Integer numberPast = generateTabTotalNumber("past", null);
	        textViewPast.setText(getString(R.string.past) + (numberPast == null ? "" : (" ("+numberPast+")")));
			Integer numberTransaction = generateTabTotalNumber("transaction", null);
	        textViewTransaction.setText(getString(R.string.transaction) + (numberTransaction == null ? "" : (" ("+numberTransaction+")")));

			if(tab.equals("draft")){
				Integer cearesult = generateTabTotalNumber(tab, "X");
				Integer srxresult = generateTabTotalNumber(tab, "V");
				// The two sub-tab views are shared between tabs: in draft they show the CEA/SRX
				// counts, and in past they show TakenOff/Expired. Their labels always include the
				// bracketed count.
				textViewCEAExclusive.setText(getString(R.string.cea_listing)+" ("+cearesult+") ");
				textViewSRXListing.setText(getString(R.string.srx_listing)+" ("+srxresult+") ");
				// "V" underlines the SRX view; every other sub_tab value underlines the CEA view.
				if(sub_tab.equals("V")){
					textViewSRXListing.setBackgroundResource(R.drawable.textunderline);
					textViewCEAExclusive.setBackgroundResource(0);
				}else{
					textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
					textViewSRXListing.setBackgroundResource(0);
				}
			}else if(tab.equals("past")){
				Integer takeoffresult = generateTabTotalNumber(tab, "TakenOff");
				Integer expiredresult = generateTabTotalNumber(tab, "Expired");
				textViewCEAExclusive.setText(getString(R.string.taken_off_list)+" ("+takeoffresult+") ");
				textViewSRXListing.setText(getString(R.string.expired_list)+" ("+expiredresult+") ");
				// "TakenOff" underlines the first view; any other past_tab value underlines the
				// second.
				if(past_tab.equals("TakenOff")){
					textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
					textViewSRXListing.setBackgroundResource(0);
				}else{
					textViewSRXListing.setBackgroundResource(R.drawable.textunderline);
					textViewCEAExclusive.setBackgroundResource(0);
				}
			}
			//saleAndRent quantity
			Integer resultSale = generateTabSaleOrRentTotalNumber(tab,true,tab.equals("draft")? sub_tab : past_tab);
			textViewSale.setText(getString(R.string.sale) +(resultSale == null ? "" : (" ("+resultSale+")")));
			Integer resultRent = generateTabSaleOrRentTotalNumber(tab,false,tab.equals("draft")? sub_tab : past_tab);
			textViewRent.setText(getString(R.string.rent) +(resultRent == null ? "" : (" ("+resultRent+")")));
		}
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        }, 50);
        actionBar.setActionItems(generateActionBarItems());
        actionBar.drawActionBar();
        pbProgressBar.setVisibility(View.GONE);
    }

    /** Returns the selected listings as a JSON array of their ids and exclusive flags. */
    private String generatePdfListingIds(){
        String listingIds = "";
        JSONArray arrayObj = new JSONArray();
        try {
            for (ListingPO po : listingsSelected) {
                JSONObject obj = new JSONObject();
                // An "A" is added in front only when the id has no "A" anywhere. For example,
                // "123" becomes "A123", while "A123" and "12A3" are kept as they are.
                obj.put("id", po.getId().contains("A") ? po.getId() : ("A"+po.getId()));
                obj.put("exclusive", po.getExclusive());
                arrayObj.put(obj);
            }
            // The string is assigned only after the loop, so any exception returns "" rather than
            // a partial array.
            listingIds = arrayObj.toString();
        }catch (Exception ex){}
        return listingIds;
    }

    /** The type of radio button that is selected */
    private static enum Type{
        SALE,
        RENT;
	}
}
