package sg.eldaza.mobile.activity;

import android.content.Context;
import android.widget.ListView;
import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.GeneralException;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ListingResultPO2;
import sg.eldaza.mobile.domain.UnsubmittedCeaFormPO;

/**
 * Shows the user's listings under the tabs "active", "draft", "past" and "transaction". Each tab
 * shows either its sale or its rent list, chosen by types.
 */
public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {
	
	/**
	 * Must be a LoadMoreListView, since generateAdapter casts it. Any other ListView throws
	 * ClassCastException, which the generic catch there handles.
	 */
	private ListView listView;
	private JSONObject jsonActive;
	private JSONObject jsonPast;
	private JSONObject jsonDraft;
	private JSONObject jsonCEADraft;
	
	/**
	 * These lists are final and reused. A refresh clears and refills them, and a call without
	 * refresh rebuilds adapters over whatever they last held.
	 */
	private final List<ListingPO> saleTransactions = new ArrayList<ListingPO>();
	private final List<ListingPO> rentTransactions = new ArrayList<ListingPO>();

	private final List<ListingPO> saleActive = new ArrayList<ListingPO>();
	private final List<ListingPO> rentActive = new ArrayList<ListingPO>();

	private final List<ListingPO> salesrxListing = new ArrayList<ListingPO>();
	private final List<ListingPO> rentsrxListing = new ArrayList<ListingPO>();

	private final List<ListingPO> saleTakenOffListing = new ArrayList<ListingPO>();
	private final List<ListingPO> rentTakenOffListing = new ArrayList<ListingPO>();
	private final List<ListingPO> saleExpiredListing = new ArrayList<ListingPO>();
	private final List<ListingPO> rentExpiredListing = new ArrayList<ListingPO>();
	
	List<UnsubmittedCeaFormPO> exclusiveListings = new ArrayList<UnsubmittedCeaFormPO>();
	/**
	 * Maps a tab name to SALE or RENT. Every check is "== Type.SALE", so a tab with no entry is
	 * treated as RENT.
	 */
	private Map<String, Type> types;

	private String tab;
	private String sub_tab;
	private String past_tab;
	
	private class SortableAdapter extends MultiSectionsAdapter2 {
		public SortableAdapter(Context context) {
			super(context);
		}
	}


	private static enum Type { SALE, RENT };
	/**
	 * Builds a new adapter on every call. With refresh true it reparses the stored JSON first. Any
	 * exception goes to ExceptionHandler, and the adapter is still returned, possibly with no
	 * section.
	 */
	private SortableAdapter generateAdapter(boolean refresh) {
		SortableAdapter adapter = new SortableAdapter(this);
		try {
			SimpleSectionTitleAdapter sectionTitileAdapter = null;
			if (tab.equals("active")) {
				List<ListingResultPO2> list = new Gson().fromJson(jsonActive.getString("Active"),
						new TypeToken<List<ListingResultPO2>>() {
						}.getType());
				if (refresh) {
					saleActive.clear();
					rentActive.clear();
					if (list != null) {
						for (ListingResultPO2 po : list) {
							// Only category "V" entries count here. Type is matched ignoring case,
							// but the past tab uses exact equals.
							if (po != null && "V".equals(po.getCategory())) {
								if ("sale".equalsIgnoreCase(po.getType())) {
									if (po.getListingPOs() != null && po.getListingPOs().size() > 0)
										saleActive.addAll(po.getListingPOs());
								} else if ("rent".equalsIgnoreCase(po.getType())) {
									if (po.getListingPOs() != null && po.getListingPOs().size() > 0) {
										rentActive.addAll(po.getListingPOs());
									}
								}
							}
						}
					}
				}
				// The section key is the tab name plus a suffix, e.g. "active" gives "activesrx".
				adapter.updateOrAddSection(tab + "srx", new ActiveSrxTitleAdapter(this, "Select All"), true, new ActiveSrxRowAdapter(this, types.get(tab) == Type.SALE ? saleActive : rentActive));
			} else if (tab.equals("draft")) {
				if (refresh) {
					salesrxListing.clear();
					rentsrxListing.clear();

				}
				if (sub_tab.equals("V")) {
					JSONArray jsonArrayDrafts = jsonDraft.getJSONArray("Drafts");
					// With an empty array this returns before onLoadMoreComplete is called.
					// org.json's getJSONArray throws on a missing key instead of returning null.
					if (jsonArrayDrafts == null || jsonArrayDrafts.length() == 0)
						return adapter;
					// Cleared on every call, whether or not refresh is set.
					exclusiveListings.clear();
					String typeValue = "";
					if (types.get(tab) == Type.SALE) {
						typeValue = "sale";
					} else {
						typeValue = "rent";
					}
					// getString throws if an entry lacks "type", which aborts the whole loop
					// through the catch below.
					for (int n = 0; n < jsonArrayDrafts.length(); n++) {
						JSONObject jsonObjectResult = jsonArrayDrafts.getJSONObject(n);
						if (jsonObjectResult != null
								&& jsonObjectResult.getString("type").equals(typeValue))
							if (sub_tab.equals("V")) {
								if ((jsonObjectResult.has("listingPOs"))) {
									List<ListingPO> srxListings = new Gson().fromJson(jsonObjectResult.getString("listingPOs"),
											new TypeToken<List<ListingPO>>() {
										}.getType());
									// Entries have already been filtered by typeValue, so this
									// picks the same list that types.get(tab) selects.
									if (jsonObjectResult.getString("type").equals("sale")) {
										salesrxListing.addAll(srxListings);
									} else {
										rentsrxListing.addAll(srxListings);
									}
								}
							} else {
								if (jsonObjectResult.has("formData")) {
									// Each matching formData replaces the list outright, so the
									// last matching entry wins.
									exclusiveListings = new Gson().fromJson(jsonObjectResult.getString("formData"),
											new TypeToken<List<UnsubmittedCeaFormPO>>() {
										}.getType());
								}
							}
					}
					if (sub_tab.equals("X")) {
						adapter.updateOrAddSection(tab + "exclusive", sectionTitileAdapter, false, new DraftExclusiveRowAdapter(this, exclusiveListings));
					} else if (types.get(tab) == Type.SALE) {
						adapter.updateOrAddSection(tab + "srx", sectionTitileAdapter, false, new DraftSrxRowAdapter(this, salesrxListing));
					} else {
						adapter.updateOrAddSection(tab + "srx", sectionTitileAdapter, false, new DraftSrxRowAdapter(this, rentsrxListing));
					}
					((LoadMoreListView) listView).onLoadMoreComplete();
				} else {
					// CEA drafts are read whenever sub_tab is not "V".
					if (refresh) {
						JSONArray jsonCEAArrayDrafts = jsonCEADraft.getJSONArray("Drafts");
						if (jsonCEAArrayDrafts == null || jsonCEAArrayDrafts.length() == 0)
							return adapter;
						exclusiveListings.clear();
						String typeValue = "";
						if (types.get(tab) == Type.SALE) {
							typeValue = "sale";
						} else {
							typeValue = "rent";
						}
						for (int n = 0; n < jsonCEAArrayDrafts.length(); n++) {
							JSONObject jsonObjectResult = jsonCEAArrayDrafts.getJSONObject(n);
							if (jsonObjectResult != null
									&& jsonObjectResult.getString("type").equals(typeValue))
								if (sub_tab.equals("V")) {
									if ((jsonObjectResult.has("listingPOs")));
								} else {
									if (jsonObjectResult.has("formData")) {
										// Same rule: the last matching entry's formData wins.
										exclusiveListings = new Gson().fromJson(jsonObjectResult.getString("formData"),
												new TypeToken<List<UnsubmittedCeaFormPO>>() {
											}.getType());
									}
								}
						}
						if (sub_tab.equals("X")) {
							adapter.updateOrAddSection(tab + "exclusive", sectionTitileAdapter, false, new DraftExclusiveRowAdapter(this, exclusiveListings));
						}  else if (types.get(tab) == Type.SALE) {
							adapter.updateOrAddSection(tab + "srx", sectionTitileAdapter, false, new DraftSrxRowAdapter(this, salesrxListing));
						} else {
							adapter.updateOrAddSection(tab + "srx", sectionTitileAdapter, false, new DraftSrxRowAdapter(this, rentsrxListing));
						}
						((LoadMoreListView) listView).onLoadMoreComplete();
					} else {
						JSONArray jsonCEAArrayDrafts = jsonCEADraft.getJSONArray("Drafts");
						if (jsonCEAArrayDrafts == null || jsonCEAArrayDrafts.length() == 0)
							return adapter;
						// This path leaves the srx lists untouched, so they keep what the last
						// refresh loaded.
						exclusiveListings.clear();
						String typeValue = "";
						if (types.get(tab) == Type.SALE) {
							typeValue = "sale";
						} else {
							typeValue = "rent";
						}
						for (int n = 0; n < jsonCEAArrayDrafts.length(); n++) {
							JSONObject jsonObjectResult = jsonCEAArrayDrafts.getJSONObject(n);
							if (jsonObjectResult != null
									&& jsonObjectResult.getString("type").equals(typeValue)&& sub_tab.equals("X"))
									if (jsonObjectResult.has("formData")) {
										exclusiveListings = new Gson().fromJson(jsonObjectResult.getString("formData"),
												new TypeToken<List<UnsubmittedCeaFormPO>>() {
											}.getType());
									}
								}
						if (sub_tab.equals("X")) {
							adapter.updateOrAddSection(tab + "exclusive", sectionTitileAdapter, false, new DraftExclusiveRowAdapter(this, exclusiveListings));
						}
						// Unlike the refresh path, the srx section is added here even when sub_tab
						// is "X", after the exclusive one.
						if (types.get(tab) == Type.SALE) {
							adapter.updateOrAddSection(tab + "srx", sectionTitileAdapter, false, new DraftSrxRowAdapter(this, salesrxListing));
						} else {
							adapter.updateOrAddSection(tab + "srx", sectionTitileAdapter, false, new DraftSrxRowAdapter(this, rentsrxListing));
						}
							((LoadMoreListView) listView).onLoadMoreComplete();
					}
				}

			} else if (tab.equals("past")) {
				if (past_tab.equals("TakenOff")) {
					if (refresh) {
						saleTakenOffListing.clear();
						rentTakenOffListing.clear();
						List<ListingResultPO2> listTakenOff = new Gson().fromJson(jsonPast.getString("TakenOff"),
								new TypeToken<List<ListingResultPO2>>() {
								}.getType());
						if (listTakenOff != null) {
							List<ListingPO> srxListings = null;
							String typeValue = "";
							if (types.get(tab) == Type.SALE) {
								typeValue = "sale";
							} else {
								typeValue = "rent";
							}
							// Only the last matching entry's listings are kept, while the active
							// tab accumulates all matches.
							for (ListingResultPO2 po : listTakenOff) {
								if (po != null && typeValue.equals(po.getType()) && "V".equals(po.getCategory())) {
									srxListings = po.getListingPOs();
								}
							}
							if (types.get(tab) == Type.SALE) {
								if (srxListings != null)
									saleTakenOffListing.addAll(srxListings);
								// No section is added when the parsed list is null, but
								// onLoadMoreComplete still runs.
								adapter.updateOrAddSection(tab + "srxTakenOff", sectionTitileAdapter, true, new PastTakenOffSrxRowAdapter(this, saleTakenOffListing));
							} else {
								if (srxListings != null)
									rentTakenOffListing.addAll(srxListings);
								adapter.updateOrAddSection(tab + "srxTakenOff", sectionTitileAdapter, true, new PastTakenOffSrxRowAdapter(this, rentTakenOffListing));
							}
						}
					} else {
						// Without refresh, the lists from the last refresh are shown unchanged.
						if (types.get(tab) == Type.SALE) {
							adapter.updateOrAddSection(tab + "srxTakenOff", sectionTitileAdapter, true, new PastTakenOffSrxRowAdapter(this, saleTakenOffListing));
						} else {
							adapter.updateOrAddSection(tab + "srxTakenOff", sectionTitileAdapter, true, new PastTakenOffSrxRowAdapter(this, rentTakenOffListing));
						}
					}
					((LoadMoreListView) listView).onLoadMoreComplete();
				} else {
					if (refresh) {
						saleExpiredListing.clear();
						rentExpiredListing.clear();
						List<ListingResultPO2> listExpired = new Gson().fromJson(jsonPast.getString("Expired"),
								new TypeToken<List<ListingResultPO2>>() {
								}.getType());
					if (listExpired != null) {
						List<ListingPO> srxListings = null;
						String typeValue = "";
						if (types.get(tab) == Type.SALE) {
							typeValue = "sale";
						} else {
							typeValue = "rent";
						}
						for (ListingResultPO2 po : listExpired) {
							if (po != null && typeValue.equals(po.getType()) && "V".equals(po.getCategory())) {
							srxListings = po.getListingPOs();
						}
						}
							if (types.get(tab) == Type.SALE) {
								if (srxListings != null)
									saleExpiredListing.addAll(srxListings);
								adapter.updateOrAddSection(tab + "srxExpired", sectionTitileAdapter, true, new PastExpiredSrxRowAdapter(this, saleExpiredListing));
							} else {
								if (srxListings != null)
									rentExpiredListing.addAll(srxListings);
								adapter.updateOrAddSection(tab + "srxExpired", sectionTitileAdapter, true, new PastExpiredSrxRowAdapter(this, rentExpiredListing));
							}
						}
						((LoadMoreListView) listView).onLoadMoreComplete();
					} else {
						if (types.get(tab) == Type.SALE) {
						adapter.updateOrAddSection(tab + "srxExpired", sectionTitileAdapter, true, new PastExpiredSrxRowAdapter(this, saleExpiredListing));
					}else {
							adapter.updateOrAddSection(tab + "srxExpired", sectionTitileAdapter, true, new PastExpiredSrxRowAdapter(this, rentExpiredListing));
					}
						((LoadMoreListView) listView).onLoadMoreComplete();
					}
				}
			} else if (tab.equals("transaction")) {
				adapter.updateOrAddSection(tab + "srxTransaction", null, false, new TransactionSrxRowAdapter(this, (types.get(tab) == Type.SALE) ? saleTransactions : rentTransactions));
				((LoadMoreListView) listView).onLoadMoreComplete();
			}

		 	} catch (JSONException e) {
			// JSON errors are wrapped as GeneralException with code 1. Everything else is passed
			// on as is.
			new ExceptionHandler(this,  new GeneralException(this, 1, e)).run();
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}
		return adapter;
	}

	/**
	 * Parses the active tab like generateAdapter but returns only the row adapter. A JSONException
	 * is printed and leaves list null, so a refresh then empties both active lists. For other tabs
	 * the lists are not touched.
	 */
	private ActiveSrxRowAdapter generateEmptyAdapter(boolean refresh) {
		if (tab.equals("active")) {
			List<ListingResultPO2> list = null;
			try {
				list = new Gson().fromJson(jsonActive.getString("Active"),
					new TypeToken<List<ListingResultPO2>>() {}.getType());
			} catch (JSONException e) {
			e.printStackTrace();
			}
			if (refresh) {
				saleActive.clear();
				rentActive.clear();
				if (list != null) {
				for (ListingResultPO2 po : list) {
					if (po != null && "V".equals(po.getCategory())) {
					if ("sale".equalsIgnoreCase(po.getType())) {
							if (po.getListingPOs() != null && po.getListingPOs().size() > 0)
								saleActive.addAll(po.getListingPOs());
					} else if ("rent".equalsIgnoreCase(po.getType())) {
							if (po.getListingPOs() != null && po.getListingPOs().size() > 0) {
								rentActive.addAll(po.getListingPOs());
							}
						}
					}
				}
				}
			}
		}
		return  new ActiveSrxRowAdapter(this, types.get(tab)== Type.SALE ? saleActive : rentActive);
	}
}
