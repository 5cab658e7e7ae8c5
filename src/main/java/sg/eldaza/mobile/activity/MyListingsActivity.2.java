package sg.eldaza.mobile.activity;

import android.widget.EditText;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;

public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {

	private String tab;
	private String sub_tab;
	private String past_tab;//TakenOff or Expired
	private final List<ListingPO> saleTransactions = new ArrayList<>();
	private final List<ListingPO> rentTransactions = new ArrayList<>();
	private final List<ListingPO> saleActive = new ArrayList<>();
	private final List<ListingPO> rentActive = new ArrayList<>();
	private final List<ListingPO> salesrxListing = new ArrayList<>();
	private final List<ListingPO> rentsrxListing = new ArrayList<>();
	private final List<ListingPO> saleTakenOffListing = new ArrayList<>();
	private final List<ListingPO> rentTakenOffListing = new ArrayList<>();
	private final List<ListingPO> saleExpiredListing = new ArrayList<>();
	private final List<ListingPO> rentExpiredListing = new ArrayList<>();
	private EditText textViewKeyWord;
	private Map<String, String> sortOptions;
	private Map<String, Type> types;

	private enum Type { SALE, RENT }

	/**
	 * A tab outside active, draft, past and transaction gets only action, cache, group, page size
	 * and order.
	 */
	private Map<String, String> generateParameters(boolean refresh) {
		final Map<String, String> parameters = new HashMap<>();
		parameters.put("action", "findAllListingsByUserId");
		parameters.put("loadXValueCache", "Y");
		// Gson turns a null tab key into the JSON literal null.
		parameters.put("group", new Gson().toJson(generateTabKey()));
		if (tab.equals("active")) {
			parameters.put("category", "V");
			// A tab with no entry in types is sent as rent, because null is never SALE.
			parameters.put("isSale", String.valueOf(types.get(tab) == Type.SALE ? "true" : "false"));
			if(refresh){
				parameters.put("index", "1");
			}else {
				// Page number is derived from rows already loaded, at 25 per page: 50 loaded sale
				// rows give 50 / 25 + 1 = 3, and 30 give 2.
				parameters.put("index", String.valueOf(types.get(tab) == Type.SALE ? (saleActive.size() / 25) + 1 : (rentActive.size() / 25) + 1));
			}
			// A blank keyword, after trimming, adds no filter. Otherwise the same text is sent as
			// both address and project.
			if (!StringUtil.isNullOrEmpty(textViewKeyWord.getText().toString().trim())){
				String key = textViewKeyWord.getText().toString().trim();
				parameters.put("address", key);
				parameters.put("project", key);
			}
		} else if (tab.equals("draft")) {
			parameters.put("isSale", String.valueOf(types.get(tab) == Type.SALE ? "true" : "false"));
			// Only the "V" drafts are paged and filtered by keyword. Any other sub_tab sends
			// category X with no index or keyword.
			if (tab.equals("draft") && sub_tab.equals("V")){
				parameters.put("category", "V");
				if(refresh){
					parameters.put("index", "1");
				}else {
					parameters.put("index", String.valueOf(types.get(tab) == Type.SALE?(salesrxListing.size() / 25) + 1: (rentsrxListing.size() / 25) + 1));
				}
				if (!StringUtil.isNullOrEmpty(textViewKeyWord.getText().toString().trim())){
					String key = textViewKeyWord.getText().toString().trim();
					parameters.put("address", key);
					parameters.put("project", key);
				}
			}else {
				parameters.put("category", "X");
			}
		} else if (tab.equals("past")) {
			parameters.put("isSale", String.valueOf(types.get(tab) == Type.SALE ? "true" : "false"));
			if (!StringUtil.isNullOrEmpty(textViewKeyWord.getText().toString().trim())){
				String key = textViewKeyWord.getText().toString().trim();
				parameters.put("address", key);
				parameters.put("project", key);
			}
			if(refresh){
				parameters.put("index", "1");
			}else {
				// Any past_tab other than "TakenOff" pages against the expired lists.
				if (past_tab.equals("TakenOff"))
					parameters.put("index", String.valueOf(types.get(tab) == Type.SALE ? (saleTakenOffListing.size() / 25) + 1 : (rentTakenOffListing.size() / 25) + 1));
				else
					parameters.put("index", String.valueOf(types.get(tab) == Type.SALE ? (saleExpiredListing.size() / 25) + 1 : (rentExpiredListing.size() / 25) + 1));
			}
		} else if (tab.equals("transaction")) {
			parameters.put("isSale", String.valueOf(types.get(tab) == Type.SALE ? "true" : "false"));
			if (!StringUtil.isNullOrEmpty(textViewKeyWord.getText().toString().trim())){
				String key = textViewKeyWord.getText().toString().trim();
				parameters.put("address", key);
				parameters.put("project", key);
			}
			if(refresh){
				parameters.put("index", "1");
			}else{
				parameters.put("index", String.valueOf(types.get(tab) == Type.SALE ? (saleTransactions.size() / 25) + 1 : (rentTransactions.size() / 25) + 1));
			}
		}
		// Must match the divisor 25 in every index calculation, or the page numbers point at the
		// wrong rows.
		parameters.put("maxResults", "25");
		// Every tab needs an entry in sortOptions, or equals() throws on null. Unrecognised values
		// fall back to datePostedDesc.
		final String sortOption = sortOptions.get(tab);
		if (sortOption.equals("priceLowToHigh")) {parameters.put("orderCriteria", "priceAsc");}
		else if (sortOption.equals("priceHighToLow")) {parameters.put("orderCriteria", "priceDesc");}
		else if (sortOption.equals("nameAToZ")) {parameters.put("orderCriteria", "projectAsc");}
		else if (sortOption.equals("nameZToA")) {parameters.put("orderCriteria", "projectDesc");}
		else if (sortOption.equals("dateOldToNew")) {parameters.put("orderCriteria", "datePostedAsc");}
		else if (sortOption.equals("dateNewToOld")) {parameters.put("orderCriteria", "datePostedDesc");}
		else if (sortOption.equals("expireDateAsc")) {parameters.put("orderCriteria", "expireDateAsc");}
		else if (sortOption.equals("expireDateDesc")) {parameters.put("orderCriteria", "expireDateDesc");}
		else if (sortOption.equals("listingQualityAsc")) {parameters.put("orderCriteria", "listingQualityAsc");}
		else if (sortOption.equals("listingQualityDesc")) {parameters.put("orderCriteria", "listingQualityDesc");}
		else if (sortOption.equals("psfAsc")) {parameters.put("orderCriteria", "psfAsc");}
		else if (sortOption.equals("psfDesc")) {parameters.put("orderCriteria", "psfDesc");}
		else {parameters.put("orderCriteria", "datePostedDesc");}
		return parameters;
	}

	/**
	 * Gives "" for an unknown tab. "past" always maps to "Expired", whatever past_tab holds.
	 */
	private String generateKey() {
		String key="";
		if (tab.equals("active")) {//active
			key = "Active";
		} else if (tab.equals("draft")) {//draft
			key = "Drafts";
		} else if (tab.equals("past")) { //past
			key = "Expired";
		} else if (tab.equals("transaction")) {//transaction
			key = "Transaction";
		}
		return key;
	}

	/**
	 * Gives null when tab or past_tab matches none of the listed values.
	 */
	private String[] generateTabKey() {
		String[] key = null;
		if (tab.equals("active")) {//active
			key = new String[] {"Active"};
		} else if (tab.equals("draft")) {//draft
			key = new String[] {"Drafts"};
		} else if (tab.equals("past")) { //past
			if(past_tab.equals("TakenOff"))
				key = new String[] {"TakenOff"};
			else if(past_tab.equals("Expired"))
				key = new String[] {"Expired"};
		} else if (tab.equals("transaction")) {//transaction
			key = new String[] {"Transaction"};
		}
		return key;
	}
}
