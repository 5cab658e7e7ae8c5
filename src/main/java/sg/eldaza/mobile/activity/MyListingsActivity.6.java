package sg.eldaza.mobile.activity;

import android.content.Intent;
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
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.GeneralException;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ListingResultPO2;
import sg.eldaza.mobile.domain.UnsubmittedCeaFormPO;

/**
 * Screen listing the user's listings under the active, draft, past and transaction tabs, each
 * split into sale and rent.
 */
public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {
	private ListView listView;
	private String tab;
	private String sub_tab;
	private String past_tab;

	private JSONObject jsonActive;
	private JSONObject jsonDraft;
	private JSONObject jsonPast;
	private JSONObject jsonTransaction;
	private JSONObject jsonCEADraft;

	private enum Type {
		SALE, RENT
	}

	private SortableAdapter adapter;
	private Map<String, Type> types;
	private Map<String, String> sortOptions;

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
	private boolean refresh = true;

	/**
	 * Request code used for the post or edit listing screen; its result is checked first in
	 * onActivityResult.
	 */
	private int GO_TO_POSTEDIT_LISTING = 100;

	/**
	 * Builds or updates the adapter section for the current tab and sale or rent type. With
	 * refresh the lists are rebuilt from the stored JSON; without it the existing lists are
	 * reused, or added to for drafts.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void addedToAdapter(boolean refresh) {
		try {

			SimpleSectionTitleAdapter sectionTitileAdapter = null;
			Gson gson = new Gson();
			if (tab.equals("active")) {
				// getString throws JSONException when the "Active" key is absent; that exception
				// ends up in the catch below.
				List<ListingResultPO2> list = gson.fromJson(jsonActive.getString("Active"), new TypeToken<List<ListingResultPO2>>() {
				}.getType());

				// Both the sale and rent lists are rebuilt on refresh, but only the one for the
				// current type is shown below. Without refresh the JSON is still parsed but the
				// lists are reused.
				if (refresh) {
					saleActive.clear();
					rentActive.clear();

					if (list != null) {

						for (ListingResultPO2 po : list) {
							if (po == null) {
								continue;
							}
							// Only category "V" groups feed the active lists; sale and rent are
							// matched ignoring case.
							if ("V".equals(po.getCategory())) {
								if ("sale".equalsIgnoreCase(po.getType())) {
									if (po.getListingPOs() != null && po.getListingPOs().size() > 0) {
										saleActive.addAll(po.getListingPOs());
									}
								} else if ("rent".equalsIgnoreCase(po.getType())) {
									if (po.getListingPOs() != null && po.getListingPOs().size() > 0) {
										rentActive.addAll(po.getListingPOs());
									}
								}
							}
						}
					}
				}

				adapter.updateOrAddSection(tab + "srx", new ActiveSrxTitleAdapter(this, "Select All"), true, new ActiveSrxRowAdapter(this, types.get(tab) == Type.SALE ? saleActive : rentActive));
			} else if (tab.equals("draft")) {

				JSONArray jsonArrayDrafts;
				JSONObject jsonObjectResult;

				String typeValue;

				// Without refresh the lists keep their items and the parsed drafts are appended to
				// them, so repeated loads accumulate.
				if (refresh) {
					salesrxListing.clear();
					rentsrxListing.clear();
				}

				if (sub_tab.equals("V")) {
					jsonArrayDrafts = jsonDraft.getJSONArray("Drafts");
					// An empty Drafts array returns without updating the adapter or calling
					// onLoadMoreComplete.
					if (jsonArrayDrafts == null || jsonArrayDrafts.length() == 0) {
						return;
					} else {
						exclusiveListings.clear();
						if (types.get(tab) == Type.SALE) {
							typeValue = "sale";
						} else {
							typeValue = "rent";
						}
						for (int n = 0; n < jsonArrayDrafts.length(); n++) {
							jsonObjectResult = jsonArrayDrafts.getJSONObject(n);
							if (jsonObjectResult == null) {
								continue;
							}
							if (jsonObjectResult.getString("type").equals(typeValue)) {
								if (sub_tab.equals("V")) {
									if (jsonObjectResult.has("listingPOs")) {
										List<ListingPO> srxListings = gson.fromJson(jsonObjectResult.getString("listingPOs"), new TypeToken<List<ListingPO>>() {
										}.getType());
										if (jsonObjectResult.getString("type").equals("sale")) {
											salesrxListing.addAll(srxListings);
										} else {
											rentsrxListing.addAll(srxListings);
										}
									}
								} else {
									if (jsonObjectResult.has("formData")) {
										// formData replaces exclusiveListings rather than adding
										// to it, so the last matching draft wins; the clear above
										// matters only when nothing matches.
										exclusiveListings = gson.fromJson(jsonObjectResult.getString("formData"), new TypeToken<List<UnsubmittedCeaFormPO>>() {
										}.getType());
									}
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
					}
				} else {
					if (refresh) {
						jsonArrayDrafts = jsonCEADraft.getJSONArray("Drafts");
						if (jsonArrayDrafts == null || jsonArrayDrafts.length() == 0) {
							return;
						} else {
							exclusiveListings.clear();
							if (types.get(tab) == Type.SALE) {
								typeValue = "sale";
							} else {
								typeValue = "rent";
							}
							for (int n = 0; n < jsonArrayDrafts.length(); n++) {
								jsonObjectResult = jsonArrayDrafts.getJSONObject(n);
								if (jsonObjectResult == null) {
									continue;
								}
								if (jsonObjectResult.getString("type").equals(typeValue)) {
									if (sub_tab.equals("V")) {
										if (jsonObjectResult.has("listingPOs")) {
										} else {
											continue;
										}
									} else {
										if (jsonObjectResult.has("formData")) {
											exclusiveListings = gson.fromJson(jsonObjectResult.getString("formData"), new TypeToken<List<UnsubmittedCeaFormPO>>() {
											}.getType());
										}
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
						}

					} else {
						// Unlike the refresh branch, this path also re-adds the srx section from
						// lists that it leaves unchanged.
						jsonArrayDrafts = jsonCEADraft.getJSONArray("Drafts");
						if (jsonArrayDrafts == null || jsonArrayDrafts.length() == 0) {
							return;
						} else {
							exclusiveListings.clear();
							if (types.get(tab) == Type.SALE) {
								typeValue = "sale";
							} else {
								typeValue = "rent";
							}

							for (int n = 0; n < jsonArrayDrafts.length(); n++) {
								jsonObjectResult = jsonArrayDrafts.getJSONObject(n);
								if (jsonObjectResult == null) {
									continue;
								}
								if (jsonObjectResult.getString("type").equals(typeValue)) {
									if (sub_tab.equals("X")) {
										if (jsonObjectResult.has("formData")) {
											exclusiveListings = gson.fromJson(jsonObjectResult.getString("formData"), new TypeToken<List<UnsubmittedCeaFormPO>>() {
											}.getType());
										}
									}
								}
							}

							if (sub_tab.equals("X")) {
								adapter.updateOrAddSection(tab + "exclusive", sectionTitileAdapter, false, new DraftExclusiveRowAdapter(this, exclusiveListings));
							}

							if (types.get(tab) == Type.SALE) {
								adapter.updateOrAddSection(tab + "srx", sectionTitileAdapter, false, new DraftSrxRowAdapter(this, salesrxListing));
							} else {
								adapter.updateOrAddSection(tab + "srx", sectionTitileAdapter, false, new DraftSrxRowAdapter(this, rentsrxListing));

							}

							((LoadMoreListView) listView).onLoadMoreComplete();
						}
					}
				}

			} else if (tab.equals("past")) {
				List<ListingPO> srxListings = null;
				String typeValue;
				if (past_tab.equals("TakenOff")) {

					if (refresh) {
						saleTakenOffListing.clear();
						rentTakenOffListing.clear();
						List<ListingResultPO2> listTakenOff = gson.fromJson(jsonPast.getString("TakenOff"), new TypeToken<List<ListingResultPO2>>() {
						}.getType());

						if (listTakenOff != null) {

							if (types.get(tab) == Type.SALE) {
								typeValue = "sale";
							} else {
								typeValue = "rent";
							}

							for (ListingResultPO2 po : listTakenOff) {
								if (po == null) {
									continue;
								}
								// Each matching group replaces srxListings, so only the last group
								// with this type and category "V" is kept. The type match here is
								// case-sensitive, unlike the active tab.
								if (typeValue.equals(po.getType()) && "V".equals(po.getCategory())) {
									srxListings = po.getListingPOs();
								}
							}

							if (types.get(tab) == Type.SALE) {
								saleTakenOffListing.addAll(srxListings);
								adapter.updateOrAddSection(tab + "srxTakenOff", sectionTitileAdapter, true, new PastTakenOffSrxRowAdapter(this, saleTakenOffListing));
							} else {
								rentTakenOffListing.addAll(srxListings);
								adapter.updateOrAddSection(tab + "srxTakenOff", sectionTitileAdapter, true, new PastTakenOffSrxRowAdapter(this, rentTakenOffListing));
							}
						}
					} else {
						if (types.get(tab) == Type.SALE) {
							adapter.updateOrAddSection(tab + "srxTakenOff", sectionTitileAdapter, true, new PastTakenOffSrxRowAdapter(this, saleTakenOffListing));
						} else {
							adapter.updateOrAddSection(tab + "srxTakenOff", sectionTitileAdapter, true, new PastTakenOffSrxRowAdapter(this, rentTakenOffListing));
						}
					}
				} else {

					if (refresh) {
						saleExpiredListing.clear();
						rentExpiredListing.clear();
						List<ListingResultPO2> listExpired = gson.fromJson(jsonPast.getString("Expired"), new TypeToken<List<ListingResultPO2>>() {
						}.getType());

						if (listExpired != null) {

							if (types.get(tab) == Type.SALE) {
								typeValue = "sale";
							} else {
								typeValue = "rent";
							}

							for (ListingResultPO2 po : listExpired) {
								if (po == null) {
									continue;
								}
								if (typeValue.equals(po.getType()) && "V".equals(po.getCategory())) {
									srxListings = po.getListingPOs();
								}
							}

							if (types.get(tab) == Type.SALE) {
								saleExpiredListing.addAll(srxListings);
								if (srxListings.size() > 0) {
								}
								adapter.updateOrAddSection(tab + "srxExpired", sectionTitileAdapter, true, new PastExpiredSrxRowAdapter(this, saleExpiredListing));
							} else {
								rentExpiredListing.addAll(srxListings);
								if (srxListings.size() > 0) {
								}

								adapter.updateOrAddSection(tab + "srxExpired", sectionTitileAdapter, true, new PastExpiredSrxRowAdapter(this, rentExpiredListing));
							}

						}
					} else {
						if (types.get(tab) == Type.SALE) {
							adapter.updateOrAddSection(tab + "srxExpired", sectionTitileAdapter, true, new PastExpiredSrxRowAdapter(this, saleExpiredListing));
						} else {
							adapter.updateOrAddSection(tab + "srxExpired", sectionTitileAdapter, true, new PastExpiredSrxRowAdapter(this, rentExpiredListing));
						}
					}
				}
			} else if (tab.equals("transaction")) {
				// The transaction lists are not filled here; the section shows whatever they
				// already hold.
				adapter.updateOrAddSection(tab + "srxTransaction", null, false, new TransactionSrxRowAdapter(this, types.get(tab) == Type.SALE ? saleTransactions : rentTransactions));
			}
		} catch (JSONException e) {
			// JSON errors are wrapped with code 1, and all other exceptions go to the handler
			// directly. Either way the method stops part way, so sections may be only partly
			// updated.
			new ExceptionHandler(this, new GeneralException(this, 1, e)).run();
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}
	}

	// To get the counting of all listings or drafts.
	@SuppressWarnings("unchecked")
	private Integer generateTabTotalNumber(String tab, String subTAB) {
		// Returns null only when both the sale and rent counts are null. For example, 3 and 2 give
		// 5, and null and 2 give 2.
		Integer result = null;
		Integer resultSale = generateTabSaleOrRentTotalNumber(tab, true, subTAB);
		if (resultSale != null) {
			result = resultSale;
		}
		Integer resultRent = generateTabSaleOrRentTotalNumber(tab, false, subTAB);
		if (resultRent != null) {
			if (result == null) {
				result = resultRent;
			} else {
				result += resultRent;
			}
		}

		return result;
	}

	// To get the counting of sales or rent listings or drafts.
	@SuppressWarnings("unchecked")
	private Integer generateTabSaleOrRentTotalNumber(String tab, boolean isSale, String subTab) {
		Integer result = null;
		String type;
		if (isSale) {
			type = "sale";
		} else {
			type = "rent";
		}

		JSONArray jsonArrayDrafts;
		JSONObject jsonToUse = null;
		JSONObject jsonObjectResult;

		// The JSON source is picked from the current tab and sub_tab fields, while the branches
		// below follow the tab and subTab arguments.
		if (this.tab.equals("active")) {
			jsonToUse = jsonActive;
		} else if (this.tab.equals("draft")) {
			if (sub_tab.equals("X")) {
				jsonToUse = jsonCEADraft;
			} else {
				jsonToUse = jsonDraft;
			}
		} else if (this.tab.equals("past")) {
			jsonToUse = jsonPast;
		} else if (this.tab.equals("transaction")) {
			jsonToUse = jsonTransaction;
		}

		// Null means the current tab has no loaded JSON, whereas 0 means it is loaded but has no
		// matching entries.
		if (jsonToUse == null) {
			return result;
		}

		// On any failure the handler runs and the partial sum counted so far is still returned at
		// the end.
		try {
			if (tab.equals("active")) {
				result = 0;
				Gson gson = new Gson();
				List<ListingResultPO2> list = gson.fromJson(jsonToUse.getString("Active"), new TypeToken<List<ListingResultPO2>>() {
				}.getType());
				if (list != null) {
					for (ListingResultPO2 po : list) {
						if (po != null && type.equalsIgnoreCase(po.getType())) {
							// Active counts only category "V" groups, while past and transaction
							// counts below add every category.
							if (po.getCategory().equals("V"))
								result += po.getTotal();
						}
					}
				}
			} else if (tab.equals("draft")) {
				String total;
				result = 0;

				// A null or empty subTab sums drafts of every category; otherwise only drafts
				// whose "category" equals subTab count. For example, V totals of 3 and X totals of
				// 2 give 5 with no subTab, and 3 with "V".
				if (StringUtil.isNullOrEmpty(subTab)) {
					jsonArrayDrafts = jsonToUse.getJSONArray("Drafts");
					if (jsonArrayDrafts == null || jsonArrayDrafts.length() == 0) {
						return result;
					} else {
						for (int n = 0; n < jsonArrayDrafts.length(); n++) {
							jsonObjectResult = jsonArrayDrafts.getJSONObject(n);
							if (jsonObjectResult == null) {
								continue;
							}
							if (type.equalsIgnoreCase(jsonObjectResult.getString("type"))) {
								total = jsonObjectResult.getString("total");
								// The total arrives as a string; a non-numeric value throws
								// NumberFormatException, which goes to the generic handler.
								result += Integer.parseInt(total);
							}
						}
					}
				} else {
					jsonArrayDrafts = jsonToUse.getJSONArray("Drafts");
					if (jsonArrayDrafts == null || jsonArrayDrafts.length() == 0) {
						return result;
					} else {
						for (int n = 0; n < jsonArrayDrafts.length(); n++) {
							jsonObjectResult = jsonArrayDrafts.getJSONObject(n);
							if (jsonObjectResult == null) {
								continue;
							}
							if (type.equalsIgnoreCase(jsonObjectResult.getString("type"))) {
								// get() returns the raw value, so the category matches only if it
								// is a String equal to subTab.
								if (subTab.equals(jsonObjectResult.get("category"))) {
									total = jsonObjectResult.getString("total");
									result += Integer.parseInt(total);
								}
							}
						}
					}
				}
			} else if (tab.equals("past")) {
				result = 0;
				Gson gson = new Gson();

				// With no subTab, TakenOff and Expired are summed; otherwise subTab is used
				// directly as the JSON key.
				if (subTab == null) {
					List<ListingResultPO2> listTakenOff = gson.fromJson(jsonToUse.getString("TakenOff"), new TypeToken<List<ListingResultPO2>>() {
					}.getType());
					if (listTakenOff != null) {
						for (ListingResultPO2 po : listTakenOff) {
							if (po != null && type.equalsIgnoreCase(po.getType())) {
								result += po.getTotal();
							}
						}
					}
					List<ListingResultPO2> listExpired = gson.fromJson(jsonToUse.getString("Expired"), new TypeToken<List<ListingResultPO2>>() {
					}.getType());
					if (listExpired != null) {
						for (ListingResultPO2 po : listExpired) {
							if (po != null && type.equalsIgnoreCase(po.getType())) {
								result += po.getTotal();
							}
						}
					}
				} else {
					List<ListingResultPO2> listTakenOff = gson.fromJson(jsonToUse.getString(subTab), new TypeToken<List<ListingResultPO2>>() {
					}.getType());
					if (listTakenOff != null) {
						for (ListingResultPO2 po : listTakenOff) {
							if (po != null && type.equalsIgnoreCase(po.getType())) {
								result += po.getTotal();
							}
						}
					}
				}

			} else if (tab.equals("transaction")) {
				result = 0;
				Gson gson = new Gson();

				List<ListingResultPO2> listTransaction = gson.fromJson(jsonToUse.getString("Transaction"), new TypeToken<List<ListingResultPO2>>() {
				}.getType());
				if (listTransaction != null) {
					for (ListingResultPO2 po : listTransaction) {
						if (po != null && type.equalsIgnoreCase(po.getType())) {
							result += po.getTotal();
						}
					}
				}
			}
		} catch (JSONException e) {
			new ExceptionHandler(this, new GeneralException(this, 1, e)).run();
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}

		return result;
	}

	@Override
	public void onSortOptionSelected(int position, String option) {
		// The sort choice is kept per tab, so switching tabs restores each tab's own option.
		sortOptions.put(tab, option);
		refreshViews(true, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode " + requestCode + "resultCode" + resultCode);
		// The data null check guards the extras read. This branch is separate from the chain
		// below, which has no case for 100.
		if (requestCode == GO_TO_POSTEDIT_LISTING && data != null) {
			System.out.println("isUpdated " + data);
			if (data.hasExtra("isUpdated")) {
				Boolean isUpdated = data.getBooleanExtra("isUpdated", false);
				System.out.println("isUpdated " + isUpdated);
				if (isUpdated) {
					refreshViews();
				}
			}
		}

		// A 22 result from request 1 or request 0 is passed up as 11 and closes this screen. The
		// classifieds screen is started with request 0, so its 22 closes this screen as well.
		if (requestCode == 1) {
			if (resultCode == 22) {
				setResult(11);
				finish();
			}
		} else if (requestCode == 3) {

			if (resultCode == 3) {
				String encryptedID = data.getStringExtra("encryptedId");
				new Intent().putExtra("encryptedId", encryptedID);
				Intent intent1 = new Intent(MyListingsActivity.this, CreatePrintClassifiedsActivity.class);
				intent1.putExtra("fromType", "FromPostListing");
				intent1.putExtra("encryptedListingRefId", encryptedID);
				startActivityForResult(intent1, 0);
			} else {
				refreshViews();
			}
		} else if (requestCode == 0) {
			if (resultCode == 22) {
				setResult(11);
				finish();
			}
		} else if (requestCode == 10) {
			System.out.println("resultCode " + resultCode);
			if (resultCode == 1) {
				String encryptedID = data.getStringExtra("encryptedId");
				String xValue = data.getStringExtra("xValue");
				Intent intent = new Intent(MyListingsActivity.this, CreatePrintClassifiedsActivity.class);
				intent.putExtra("fromType", "FromPostListing");
				intent.putExtra("encryptedListingRefId", encryptedID);
                intent.putExtra("xValue",xValue);
				startActivityForResult(intent, 0);
			} else if (resultCode == RESULT_OK) {
				refreshViews();
			} else if (resultCode == 5) {
				refreshViews();
			}
		} else if (requestCode == 88 && resultCode == RESULT_CANCELED) {
			// A cancelled request 88 clears the refresh flag.
			refresh = false;
		} else if (requestCode == 99 && resultCode == RESULT_OK) {
			refreshViews();
		} else if (requestCode == 101) {
			// Unlike request 100, request 101 refreshes on isUpdated whatever the result code.
			if (data != null && data.hasExtra("isUpdated")) {
				Boolean isUpdated = data.getBooleanExtra("isUpdated", false);
				if (isUpdated) {
					refreshViews();
				}
			}
		} else if (requestCode == 1988 && resultCode == RESULT_OK) {
			refreshViews();
		} else if (requestCode == 27 && resultCode == RESULT_OK) {
			refreshViews();
		}
	}

}
