package sg.eldaza.mobile.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.adapter.SearchResultListingDetailsAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * The "Listings" tab of a search result: the listings matching the "SearchCriteria" argument,
 * SRX listings first, one page of maxResults at a time, with a sort menu (showPopupMenu).
 * Arguments "FSBO_Only" and "Show_Phone" are passed to the row adapter.
 */
public class ViewByListingsFragment extends Fragment {

	/**
	 * Export modes shared with the result screens; they must differ from those screens' own mode
	 * values (1, 2, 3, 5 and 7).
	 */
	public static final int GENERATE_PDF_SUMMARY_WITH_CONTACT = 11;
	public static final int GENERATE_PDF_SUMMARY_WITHOUT_CONTACT = 12;
	public static final int GENERATE_PDF_PHOTO_WITH_CONTACT_INFO = 13;
	public static final int GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO = 14;
	public static final int GENERATE_CSV_FILE = 15;

	private HomeSearchCriteriaPO hPO;
	private boolean fsboOnly;
	private boolean showPhone;
	private Map<String, String> listingsParamMap;
	private final List<HomeListingPO> listings = new ArrayList<HomeListingPO>();
	private SearchResultListingDetailsAdapter adapter;
	private TextView textViewCount;
	private Button buttonLoadMore;

	/**
	 * Every criteria field with a value, as request parameters. Gson leaves out null fields.
	 */
	public static Map<String, String> populateRequestParameterMap(HomeSearchCriteriaPO po) {
		Gson g = new Gson();
		String s = g.toJson(po);
		return g.fromJson(s, new TypeToken<Map<String, String>>() {
		}.getType());
	}

	/** Moves the map's startResultIndex on by one page of maxResults. */
	public static void prepareToLoadMore(Map<String, String> map) {
		int start = Integer.parseInt(map.get("startResultIndex"));
		int max = Integer.parseInt(map.get("maxResults"));
		map.put("startResultIndex", String.valueOf(start + max));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		hPO = (HomeSearchCriteriaPO) args.getSerializable("SearchCriteria");
		fsboOnly = args.getBoolean("FSBO_Only");
		showPhone = args.getBoolean("Show_Phone");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.listings_view_by_listings_fragment, container, false);
		textViewCount = (TextView) v.findViewById(R.id.textView_listingsCount);
		ListView listView = (ListView) v.findViewById(R.id.listView_listings);
		buttonLoadMore = (Button) v.findViewById(R.id.button_loadMore);
		adapter = new SearchResultListingDetailsAdapter(getActivity(), listings, false, this, fsboOnly);
		adapter.showPhoneNo = showPhone;
		listView.setAdapter(adapter);
		buttonLoadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareToLoadMore(listingsParamMap);
				findListings();
			}
		});
		reload();
		return v;
	}

	private void reload() {
		hPO.setResultGrouping("byListing");
		hPO.setStartResultIndex("0");
		if (hPO.getMaxResults() == null) {
			hPO.setMaxResults("50");
		}
		listingsParamMap = populateRequestParameterMap(hPO);
		listingsParamMap.put("useS3PhotoUrl", "true");
		listings.clear();
		findListings();
	}

	private void findListings() {
		new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/srx/project/findCrunchResearchStreets/redefinedSearch.srx",
				listingsParamMap, "listingResult", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				JSONObject listingResult = json.getJSONObject("listingResult");
				int added = addListings(listingResult.optJSONObject("srxStpListings"))
						+ addListings(listingResult.optJSONObject("listingPropertyListings"));
				adapter.setCheckBoxState(new boolean[listings.size()]);
				adapter.notifyDataSetChanged();
				buttonLoadMore.setVisibility(added >= Integer.parseInt(listingsParamMap.get("maxResults")) ? View.VISIBLE : View.GONE);
				changeSelectedListing();
			}
		}).execute();
	}

	private int addListings(JSONObject group) throws Exception {
		if (group == null || !group.has("listingPOs")) {
			return 0;
		}
		JSONArray pos = group.getJSONArray("listingPOs");
		for (int i = 0; i < pos.length(); i++) {
			listings.add(SearchResultListingDetailsAdapter.jsonToHomeListingPO(pos.getJSONObject(i)));
		}
		return pos.length();
	}

	/** Called by the row adapter whenever a row's checkbox changes. */
	public void changeSelectedListing() {
		int selected = adapter.getSelectedListings().size();
		textViewCount.setText(getString(R.string.viewByListings_count, listings.size())
				+ (selected > 0 ? " - " + getString(R.string.viewByListings_selected, selected) : ""));
	}

	/** Sort menu anchored on the host's sort icon; a choice reloads from the first page. */
	public void showPopupMenu(View anchor) {
		PopupMenu sortByPopup = new PopupMenu(getActivity(), anchor);
		sortByPopup.getMenuInflater().inflate(R.menu.sort_listing_by_key_menu, sortByPopup.getMenu());
		sortByPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int id = item.getItemId();
				String order = id == R.id.date_old_option ? "datePostedAsc"
						: id == R.id.price_desc_option ? "priceDesc"
						: id == R.id.price_asc_option ? "priceAsc"
						: id == R.id.psf_desc_option ? "psfDesc"
						: id == R.id.psf_asc_option ? "psfAsc"
						: id == R.id.size_desc_option ? "sizeDesc"
						: id == R.id.size_asc_option ? "sizeAsc"
						: "datePostedDesc";
				hPO.setOrderCriteria(order);
				reload();
				return true;
			}
		});
		sortByPopup.show();
	}
}
