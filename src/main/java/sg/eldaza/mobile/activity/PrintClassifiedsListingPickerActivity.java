/*
 * Lets the user choose where a print classified starts from: one of their own active listings, a
 * new listing from the editor, or one of two SoldPrintClassifideListingPickerActivity entries that
 * differ only by fromType. The screen has two states. setViews starts in CHOOSE_SOURCE, and
 * picking the listing source switches to SOURCE_OF_LISTING; after that, refreshTitleBar,
 * refreshSources and refreshListings redraw the title, the source panel and the listing panel from
 * the shared fields. loadListings fetches 25-row pages of active listings for the current sale or
 * rent type and appends them to listingsSale or listingsRent, which the two adapters show and sort
 * in place. Row taps and buttons start other screens, and onActivityResult chains to further
 * screens or finishes depending on their result codes.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.comparator.ComparatorCustom;
import sg.eldaza.mobile.comparator.ListingPoComparators;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ListingResultPO2;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Implements SortPickerDialog.Actions so the sort dialog can hand the chosen option back through
 * onSortOptionSelected.
 */
public class PrintClassifiedsListingPickerActivity extends BaseActivity implements SortPickerDialog.Actions {

	/**
	 * Request codes for startActivityForResult. onActivityResult tells the launched screens apart
	 * only by these, so each must stay distinct from CREATE_PRINT_CLASSIFIED and from the literal
	 * 4 used for MyListingsActivity.
	 */
	public static final int REQUEST_CREATE = 0, REQUEST_CREATE_FROM_LISTING = 8, REQUEST_CREATE_SOLD_CLASSIFIED = 3;
	private static final int CREATE_PRINT_CLASSIFIED = 2;
	
	private ViewGroup viewGroupSourceContainer, viewGroupFromListingContainer, viewGroupCreateListingContainer, viewGroupSoldAdvCreateListingContainer, viewRebookPastPrintClassified, viewGroupListingContainer, viewGroupSortContainer;
	private ImageView imageViewBack, imageViewSale, imageViewRent;
	private TextView textViewTitle, textViewSale, textViewRent;
	private ListView listViewListingsSale, listViewListingsRent;
	
	private ImageLoader imageLoader;

	/**
	 * Decides which of the two panels is shown; the three refresh methods and onBackPressed all
	 * branch on it.
	 */
	private State stateSelected;
	/**
	 * Sale or rent: decides which list is visible, which page index and isSale flag loadListings
	 * sends, and which list a response is appended to.
	 */
	private Type type;
	
	private String sortOption;
	private SortPickerDialog sortPickerDialog;

	/**
	 * Set after the first response. The sale and rent toggles use it to decide whether to fetch
	 * before redrawing.
	 */
	private boolean isListingLoaded;
	/**
	 * Accumulated pages for each type. These are the same list objects the adapters hold, so
	 * appending to or sorting them changes what the list views show.
	 */
	private List<ListingPO> listingsSale = new ArrayList<ListingPO>(), listingsRent = new ArrayList<ListingPO>();
	/**
	 * Server-reported total of active listings per type, taken from po.getTotal(). onLoadMore
	 * keeps fetching while fewer rows than this are loaded.
	 */
	private int activeSaleListing= 0;
	private int activeRentListing= 0;
	/**
	 * Created on the first refreshListings in SOURCE_OF_LISTING and reused on every later redraw.
	 */
	private BaseAdapter adapterSale, adapterRent;
	
	private boolean loadingXValue =true;
	@Override
	int getRootLayout() {
		return R.layout.print_classifieds_listing_picker;
	}
	
	@Override
	void getParametersFromIntent() {
	}
	
	@Override
	void setViews() {
		// Built before any adapter exists, because getView uses it for every row photo.
		imageLoader = new ImageLoader(this,"Classified");
		// A warning dialog is shown every time the screen is built, before the state is
		// initialised.
		UIUtil.getAlertDialog(this,
				getString(R.string.agentConnect),
				getString(R.string.classifiedWarning)).show();
		// Must run before the refresh calls, which read stateSelected, type and sortOption.
		initializeModels();
		getAllViews();
		refreshTitleBar();
		refreshSources();
		refreshListings();
	}

	/**
	 * CHOOSE_SOURCE shows the four source options; SOURCE_OF_LISTING shows the sale and rent
	 * lists.
	 */
	private enum State {
		
		CHOOSE_SOURCE, SOURCE_OF_LISTING
		
	}

	private enum Type {
		
		SALE, RENT
		
	}

	private void initializeModels() {
		// Starting state: the source-choice panel, the sale tab, newest-first order and nothing
		// loaded yet.
		stateSelected = State.CHOOSE_SOURCE;
		type = Type.SALE;
		sortOption = "dateNewToOld";
		isListingLoaded = false;
	}

	private void getAllViews() {
		imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		textViewTitle = (TextView) findViewById(R.id.textView_title);
		viewGroupSourceContainer = (ViewGroup) findViewById(R.id.viewGroup_sourceContainer);
		viewGroupFromListingContainer = (ViewGroup) findViewById(R.id.viewGroup_fromListingContainer);
		viewGroupCreateListingContainer = (ViewGroup) findViewById(R.id.viewGroup_createListingContainer);
		viewGroupSoldAdvCreateListingContainer = (ViewGroup) findViewById(R.id.viewGroup_createSoldRentPrintClassifiedContainer);
		viewRebookPastPrintClassified = (ViewGroup) findViewById(R.id.viewGroup_rebook_past_print_classified);
		viewGroupListingContainer = (ViewGroup) findViewById(R.id.viewGroup_listingContainer);
		imageViewSale = (ImageView) findViewById(R.id.imageView_sale);
		textViewSale = (TextView) findViewById(R.id.textView_sale);
		imageViewRent = (ImageView) findViewById(R.id.imageView_rent);
		textViewRent = (TextView) findViewById(R.id.textView_rent);
		viewGroupSortContainer = (ViewGroup) findViewById(R.id.viewGroup_sortContainer);
		listViewListingsSale = (ListView) findViewById(R.id.listView_listingsSale);
		listViewListingsRent = (ListView) findViewById(R.id.listView_listingsRent);
	}
	
	private void refreshTitleBar() {
		// Re-registered on every refresh. The back arrow goes through onBackPressed, so while a
		// listing is being picked it returns to the source choice instead of closing the screen.
		imageViewBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if (stateSelected == State.CHOOSE_SOURCE) {
			textViewTitle.setText(R.string.printClassifiedsListingPicker_createPrintClassifieds);
		} else if (stateSelected == State.SOURCE_OF_LISTING) {
			textViewTitle.setText(R.string.printClassifiedsListingPicker_pickAListing);
		}
	}

	private void refreshSources() {
		// In CHOOSE_SOURCE the four source options are shown and wired; in the other state the
		// whole source panel is hidden.
		if (stateSelected == State.CHOOSE_SOURCE) {
			viewGroupSourceContainer.setVisibility(View.VISIBLE);
			viewGroupFromListingContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The state switches before the request returns. Both lists are cleared so
					// paging restarts at index 1 for each type.
					stateSelected = State.SOURCE_OF_LISTING;
					listingsSale.clear();
					listingsRent.clear();
					// The panels are redrawn only when the first page arrives, through this
					// callback.
					loadListings(new AfterDataLoadedListener() {
						
						@Override
						public void afterDataLoaded() {
							refreshTitleBar();
							refreshSources();
							refreshListings();
						}
					});
				}

			});
			viewGroupCreateListingContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PrintClassifiedsListingPickerActivity.this, SrxCirclesPostEditListingActivity.class);
					intent.putExtra("postCircleListingFromType", "createPrintClassifieds");
					// Its result is handled under CREATE_PRINT_CLASSIFIED in onActivityResult.
					PrintClassifiedsListingPickerActivity.this.startActivityForResult(intent, CREATE_PRINT_CLASSIFIED);
				}

			});
			viewGroupSoldAdvCreateListingContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both sold options open the same picker and share
					// REQUEST_CREATE_SOLD_CLASSIFIED; only the fromType extra differs.
					Intent intent = new Intent(PrintClassifiedsListingPickerActivity.this, SoldPrintClassifideListingPickerActivity.class);
					intent.putExtra("fromType", "VERIFIEDTRANSACTION");
					PrintClassifiedsListingPickerActivity.this.startActivityForResult(intent, REQUEST_CREATE_SOLD_CLASSIFIED);

				}

			});
			viewRebookPastPrintClassified.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PrintClassifiedsListingPickerActivity.this, SoldPrintClassifideListingPickerActivity.class);
					intent.putExtra("fromType", "OTHER");
					PrintClassifiedsListingPickerActivity.this.startActivityForResult(intent, REQUEST_CREATE_SOLD_CLASSIFIED);

				}

			});
		} else {
			viewGroupSourceContainer.setVisibility(View.GONE);
		}
	}

	private void refreshListings() {
		// Builds the listing panel: the sale/rent toggle with counts, the sort button and two list
		// views, of which only the one for the current type is visible.
		if (stateSelected == State.SOURCE_OF_LISTING) {
			viewGroupListingContainer.setVisibility(View.VISIBLE);
			View.OnClickListener onClickListenerSale = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clicking the tab that is already selected does nothing. When switching, type
					// is set first because loadListings reads it to pick the page index and isSale
					// flag.
					if (type != Type.SALE) {
						type = Type.SALE;
						// If nothing has loaded yet, fetch and then redraw. If data has loaded but
						// this type has no rows, fetch its first page. Otherwise the cached list
						// is simply shown.
						if (!isListingLoaded) {
							loadListings(new AfterDataLoadedListener() {
								
								@Override
								public void afterDataLoaded() {
									refreshListings();
								}
							});
						} else if (listingsSale.size() <= 0) {
							loadListings(new AfterDataLoadedListener() {
								
								@Override
								public void afterDataLoaded() {
									refreshTitleBar();
									refreshSources();
									refreshListings();
								}
							});
						} else {
							refreshListings();
						}
					}
				}

			};
			imageViewSale.setOnClickListener(onClickListenerSale);
			imageViewSale.setImageResource(type == Type.SALE ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
			textViewSale.setOnClickListener(onClickListenerSale);
			// listingsSale is never reassigned, so this always shows activeSaleListing after the
			// sale label, e.g. the label followed by " (12)".
			Integer resultSale = listingsSale == null ? null : activeSaleListing;
			textViewSale.setText(getString(R.string.sale) + (resultSale == null ? "" : (" (" + resultSale + ")")));

			View.OnClickListener onClickListenerRent = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (type != Type.RENT) {
						type = Type.RENT;
						if (!isListingLoaded) {
							loadListings(new AfterDataLoadedListener() {
								
								@Override
								public void afterDataLoaded() {
									refreshListings();
								}
							});
						} else if (listingsRent.size() <= 0) {
							loadListings(new AfterDataLoadedListener() {
								
								@Override
								public void afterDataLoaded() {
									refreshTitleBar();
									refreshSources();
									refreshListings();
								}
							});
						} else {
							refreshListings();
						}
					}
				}

			};
			
			imageViewRent.setOnClickListener(onClickListenerRent);
			imageViewRent.setImageResource(type == Type.RENT ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
			textViewRent.setOnClickListener(onClickListenerRent);
			// For rent, the count is the number of loaded rows when there are any, and otherwise
			// the server total, which loadListings also updates while the sale tab is active.
			Integer resultRent;
			if(listingsRent!=null && listingsRent.size()>0)
			{
				resultRent=listingsRent.size();
			}
			else
			{
				resultRent=activeRentListing;
			}
			textViewRent.setText(getString(R.string.rent) + (resultRent == null ? "" : (" (" + resultRent + ")")));
			
			View.OnClickListener onClickListenerSort = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog offers six sort keys and receives the current sortOption as the
					// present choice; the selection comes back through onSortOptionSelected.
					sortPickerDialog = new SortPickerDialog(
							PrintClassifiedsListingPickerActivity.this,
							new String[] {
									"priceLowToHigh", "priceHighToLow", 
									"nameAToZ", "nameZToA", 
									"dateOldToNew", "dateNewToOld" },
							sortOption,
							PrintClassifiedsListingPickerActivity.this);
					sortPickerDialog.show();
				}

			};
			
			viewGroupSortContainer.setOnClickListener(onClickListenerSort);
			// Any open sort dialog is dismissed on each redraw; this is how it closes after
			// onSortOptionSelected calls back into refreshListings.
			if (sortPickerDialog != null) {
				sortPickerDialog.dismiss();
			}
			// The adapter and its load-more listener are installed only once; later calls only
			// switch visibility and notify.
			if (adapterSale == null) {
				adapterSale = new ActiveSrxRowAdapter(this, listingsSale);
				listViewListingsSale.setAdapter(adapterSale);
				((LoadMoreListView)listViewListingsSale).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					
					@Override
					public void onLoadMore() {
						// Fetches the next page only while fewer rows than the server total are
						// loaded, and otherwise clears the loading footer at once. For example, 50
						// of 60 loaded requests page 3.
						if (listingsSale.size() < activeSaleListing) {
							loadListings(new AfterDataLoadedListener() {
								
								@Override
								public void afterDataLoaded() {
									refreshTitleBar();
									refreshSources();
									refreshListings();
								}
							});
						} else {
							((LoadMoreListView) listViewListingsSale).onLoadMoreComplete();
						}
					}

				});
			}
			if (type == Type.SALE) {
				listViewListingsSale.setVisibility(View.VISIBLE);
				// Notifying also re-sorts the list by sortOption; see the adapter's
				// notifyDataSetChanged.
				adapterSale.notifyDataSetChanged();
			} else {
				listViewListingsSale.setVisibility(View.GONE);
			}
			if (adapterRent == null) {
				adapterRent = new ActiveSrxRowAdapter(this, listingsRent);
				listViewListingsRent.setAdapter(adapterRent);
				((LoadMoreListView)listViewListingsRent).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					
					@Override
					public void onLoadMore() {
						if (listingsRent.size() < activeRentListing) {
							loadListings(new AfterDataLoadedListener() {
								
								@Override
								public void afterDataLoaded() {
									refreshTitleBar();
									refreshSources();
									refreshListings();
								}
							});
						} else {
							((LoadMoreListView) listViewListingsRent).onLoadMoreComplete();
						}
					}

				});
			}
			if (type == Type.RENT) {
				listViewListingsRent.setVisibility(View.VISIBLE);
				adapterRent.notifyDataSetChanged();
			} else {
				listViewListingsRent.setVisibility(View.GONE);
			}
		} else {
			viewGroupListingContainer.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back from the listing panel returns to the source choice. The loaded lists and adapters
		// are kept, and choosing the listing source again clears and reloads them.
		if (stateSelected == State.SOURCE_OF_LISTING) {
			stateSelected = State.CHOOSE_SOURCE;
			refreshTitleBar();
			refreshListings();
			refreshSources();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onSortOptionSelected(int position, String option) {
		// Only the local order changes here; no request is sent. refreshListings re-sorts the
		// visible list through its adapter and dismisses the dialog.
		sortOption = option;
		refreshListings();
	}

	/**
	 * Sorts the given list in place. An option outside the six handled keys leaves the order
	 * unchanged.
	 */
	private void sortListings(String sortOption, List<ListingPO> listings) {
		if (sortOption.equals("priceLowToHigh")) {
			Collections.sort(listings, new ListingPoComparators.PriceComparator(true));
		} else if (sortOption.equals("priceHighToLow")) {
			Collections.sort(listings, new ListingPoComparators.PriceComparator(false));
		} else if (sortOption.equals("nameAToZ")) {
			// Uses the generic comparator on the name property, keeping null names at the bottom.
			Collections.sort(listings, new ComparatorCustom.ComparatorNullBottom(
					"name", true));
		} else if (sortOption.equals("nameZToA")) {
			Collections.sort(listings, new ComparatorCustom.ComparatorNullBottom(
					"name", false));
		} else if (sortOption.equals("dateOldToNew")) {
			Collections.sort(listings, new ListingPoComparators.DateComparator(true, true));
		} else if (sortOption.equals("dateNewToOld")) {
			Collections.sort(listings, new ListingPoComparators.DateComparator(false, true));
		}
	}

	private String getSortOption() {
		return sortOption;
	}

	/**
	 * Requests one page for the current type, appends it, then runs callback. The page number is
	 * derived from how many rows are already loaded.
	 */
	private void loadListings(final AfterDataLoadedListener callback) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "findAllListingsByUserId");
		parameters.put(
				"group",
				new Gson().toJson(new String[] {
						"Active"
						}));
		parameters.put("loadXValueCache","Y");
		// Pages start at 1 and hold 25 rows, matching maxResults: 0 rows loaded gives index 1, and
		// 50 rows loaded gives index 3.
		parameters.put("index",type == Type.SALE ? String.valueOf((listingsSale.size() / 25) + 1) : String.valueOf((listingsRent.size() / 25) + 1));
		parameters.put("category", "V");
		parameters.put("isSale", String.valueOf(type == Type.SALE ? "true" : "false"));
		parameters.put("maxResults", "25");
		// Maps the local sort key to the server's orderCriteria so pages arrive in the order the
		// adapter sorts to. Unknown keys fall back to newest posted first.
		String sortOption = getSortOption();
		if (sortOption.equals("priceLowToHigh")) {
			parameters.put("orderCriteria", "priceAsc");
		} else if (sortOption.equals("priceHighToLow")) {
			parameters.put("orderCriteria", "priceDesc");
		} else if (sortOption.equals("nameAToZ")) {
			parameters.put("orderCriteria", "projectAsc");
		} else if (sortOption.equals("nameZToA")) {
			parameters.put("orderCriteria", "projectDesc");
		} else if (sortOption.equals("dateOldToNew")) {
			parameters.put("orderCriteria", "datePostedAsc");
		} else if (sortOption.equals("dateNewToOld")) {
			parameters.put("orderCriteria", "datePostedDesc");
		} else if (sortOption.equals("expireDateAsc")) {
			parameters.put("orderCriteria", "expireDateAsc");
		} else if (sortOption.equals("expireDateDesc")) {
			parameters.put("orderCriteria", "expireDateDesc");
		} else if (sortOption.equals("listingQualityAsc")) {
			parameters.put("orderCriteria", "listingQualityAsc");
		} else if (sortOption.equals("listingQualityDesc")) {
			parameters.put("orderCriteria", "listingQualityDesc");
		} else if (sortOption.equals("psfAsc")) {
			parameters.put("orderCriteria", "psfAsc");
		} else if (sortOption.equals("psfDesc")) {
			parameters.put("orderCriteria", "psfDesc");
		} else {
			parameters.put("orderCriteria", "datePostedDesc");
		}
		// The task is told not to close the screen on error. The callback runs only from
		// handleResponse, so redraws happen only after a parsed response.
		new SimpleRequestResponseTask(
				this,
				PackageUtil.getBaseUrl(this)
						+ "/mobile/cobroke/postCobrokeListing3.cobroke",
				parameters, "Active", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				// The "Active" entry holds a JSON array of result groups; each group carries a
				// category, a sale or rent type, a total and its listings.
				List<ListingResultPO2> list= new Gson().fromJson(json.getString("Active"), new TypeToken<List<ListingResultPO2>>(){}.getType());
				//add Listing results to relevant category
				if(list!=null && list.size()>0)
				{
				// Only category V groups are used. The group for the current type is appended and
				// its total stored, while a rent group seen on the sale tab only updates the rent
				// total shown on its tab label.
				for (ListingResultPO2 po: list) {
					if ("V".equals(po.getCategory()))
					{
						if(po!=null && "sale".equalsIgnoreCase(po.getType()) && type == Type.SALE)
						{
							listingsSale.addAll(po.getListingPOs());
							activeSaleListing=po.getTotal();
						}
						else if(po!=null && "rent".equalsIgnoreCase(po.getType()) && type == Type.RENT)
						{
							listingsRent.addAll(po.getListingPOs());
							activeRentListing=po.getTotal();
							
						}else if(po!=null && "rent".equalsIgnoreCase(po.getType()))
						{
							activeRentListing=po.getTotal();
						}
					}					
				}
			}//end of if
				// Set even when the response has no groups, so the toggles then treat that type as
				// loaded but empty and fetch again when it is chosen.
				isListingLoaded = true;
				// Ends the load-more footer on the list for the current type, since that is the
				// list that asked for more.
				if (type.equals(Type.SALE)) {
					((LoadMoreListView) listViewListingsSale).onLoadMoreComplete();
				} else {
					((LoadMoreListView) listViewListingsRent).onLoadMoreComplete();
				}
				if (callback != null) {
					callback.afterDataLoaded();
				}
			}
		}).setCloseWhenError(false).execute();
	}

	/**
	 * Returns the same day at 00:00:00.000 in the default time zone (14:35 becomes 00:00), so it
	 * compares equal to a yyyy-MM-dd date parsed for that day.
	 */
	public Date removeTime(Date date) {    
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(date);
	    cal.set(Calendar.HOUR_OF_DAY, 0);
	    cal.set(Calendar.MINUTE, 0);
	    cal.set(Calendar.SECOND, 0);
	    cal.set(Calendar.MILLISECOND, 0);
	    return cal.getTime();
	}

	/**
	 * Callback invoked after listings have been loaded.
	 **/
	private interface AfterDataLoadedListener {

		void afterDataLoaded();

	}

	/**
	 * Handles the results of the activities started from this picker.
	 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		System.out.println("REQUEST_code "+requestCode);
		System.out.println("resultCode "+resultCode);
		// For REQUEST_CREATE, any result other than RESULT_FIRST_USER from
		// CreatePrintClassifiedsActivity cancels and closes this picker as well.
		if (requestCode == REQUEST_CREATE) 
		{
			if (resultCode != RESULT_FIRST_USER)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		}
		// From the new-listing editor: RESULT_FIRST_USER passes the new listing's encryptedId and
		// xValue on to CreatePrintClassifiedsActivity; result 5 opens MyListingsActivity under
		// request 4; result 3 closes this picker.
		if (requestCode == CREATE_PRINT_CLASSIFIED)
		{
			if (resultCode == RESULT_FIRST_USER)
			{
				// data is read without a null check, so the editor must return an Intent together
				// with this result code.
				String encryptedID = data.getStringExtra("encryptedId");
				String xValue = data.getStringExtra("xValue");
				
		    	Intent intent = new Intent(PrintClassifiedsListingPickerActivity.this, CreatePrintClassifiedsActivity.class);
		    	intent.putExtra("fromType", "FromPostListing");
		    	intent.putExtra("encryptedListingRefId",encryptedID);
		    	intent.putExtra("xValue", xValue);
		    	startActivityForResult(intent, REQUEST_CREATE);
			}
			else if (resultCode == 5) 
			{
				GlobalVariables.currentMenu = "myListings";
				Intent intent = new Intent(this, MyListingsActivity.class);
				startActivityForResult(intent, 4);
			}
			else if (resultCode == 3)
			{
				this.finish();
			}
		}
		// When MyListingsActivity returns 5, the stack is cleared back to MainActivity and this
		// picker finishes.
		if (requestCode == 4)
		{
			if (resultCode == 5)
			{
				System.out.println("I am here in listing cancel");
				Intent main = new Intent(this, MainActivity.class);
				main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(main);
				finish();
			}
		}
		// A row-started CreatePrintClassifiedsActivity that returns 6 or 22 cancels and closes
		// this picker. Other codes, and every REQUEST_CREATE_SOLD_CLASSIFIED result, leave it
		// open.
		if(requestCode == REQUEST_CREATE_FROM_LISTING) {
			if(resultCode==6) {
				setResult(RESULT_CANCELED);
				finish();
			}else if (resultCode == 22){
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}
	public class extraTag{
		private String id;
		private String type;
		private String url;
		private String userSubmitted;
		String getId() {
			return id;
		}
		void setId(String id) {
			this.id = id;
		}
		String getType() {
			return type;
		}
		void setType(String type) {
			this.type = type;
		}
		String getUrl() {
			return url;
		}
		void setUrl(String url) {
			this.url = url;
		}
		String getUserSubmitted() {
			return userSubmitted;
		}
		void setUserSubmitted(String userSubmitted) {
			this.userSubmitted = userSubmitted;
		}
	}
	/**
	 * Adapters
	 */
	private class ActiveSrxRowAdapter extends SimpleBaseAdapter {

		/**
		 * The caller's list itself, not a copy, so sorting here reorders listingsSale or
		 * listingsRent.
		 */
		private List<ListingPO> listings;
		/**
		 * Always this activity when built in refreshListings, which is what lets the row click
		 * cast it to Activity.
		 */
		private Context context;

		public ActiveSrxRowAdapter(Context context, List<ListingPO> listings) {
			this.context = context;
			this.listings = listings;
		}
		
		@Override
		public int getCount() {
			return listings == null ? 0 : listings.size();
		}

		/**
		 * Returns null when there is no photo, the photo unchanged if it is already an http or
		 * https URL, and otherwise the photo prefixed with the base URL; spaces become %20 in both
		 * URL cases.
		 */
		private String getListingImageUrl(ListingPO listing) {
			String photo = listing.getListingPhoto();
			if (StringUtil.isNullOrEmpty(photo)) {
				return null;
			}
			if (URLUtil.isHttpsUrl(photo) || URLUtil.isHttpUrl(photo)) {
				return photo.replaceAll(" ", "%20");
			}
			return PackageUtil.getBaseUrl(context) + photo.replaceAll(" ", "%20");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view below is set on each call, including hiding views
			// that a previous listing had shown.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.print_classifieds_listing_picker_listing_row, null);
			}
			final ListingPO listing = listings.get(position);
			TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);
			textViewName.setText(StringUtil.isNullOrEmpty(listing.getName()) ? listing.getAddress() : listing.getName());
			String listingHeader = listing.getListingHeader();
			TextView textViewListingHeader = (TextView) convertView.findViewById(R.id.textView_listingHeader);
			textViewListingHeader.setText(listingHeader);
			textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);			
			ImageView imageViewPhoto = (ImageView) convertView.findViewById(R.id.imageView_photo);
			// The placeholder is set first. For an empty photo, the image loader's work on this
			// view is cancelled and the placeholder stays.
			imageViewPhoto.setImageResource(R.drawable.loading2);
			if (StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
				imageLoader.cancelLoadImage(imageViewPhoto);
			} else if (URLUtil.isHttpsUrl(listing.getListingPhoto()) || URLUtil.isHttpUrl(listing.getListingPhoto())) {
				imageLoader.DisplayImage(listing.getListingPhoto().replaceAll(" ", "%20"), imageViewPhoto);
			}else{
				imageLoader.DisplayImage(PackageUtil.getBaseUrl(context)+ listing.getListingPhoto().replaceAll(" ", "%20"), imageViewPhoto);
			}
			TextView textViewTag = (TextView) convertView.findViewById(R.id.textView_tag);
			String exclusive = listing.getExclusive();
			textViewTag.setVisibility(!StringUtil.isNullOrEmpty(exclusive) && exclusive.equalsIgnoreCase("Yes") ? View.VISIBLE : View.GONE);
			int backroundDrawable;
			int backgroundColor = "Yes".equals(listing.getExclusive())? R.drawable.rounded_corner_listing_type_exclusive:R.drawable.rounded_corner_listing_gray;
			String listingType = null;
			String listingTypeResult = listing.getSource();
			System.out.println("listingTypeResult"+listing.getSource());
			// The tag follows a fixed precedence: Standard, then Unique, then source P or X as
			// Classified, and Public otherwise. Every branch sets a label, so the tag ends up
			// visible.
			if (listing.getAlmsListing().equals("Yes")) {
			    listingType="Standard";
			    backroundDrawable=R.drawable.rounded_corner_listing_blue;
			}else if(listing.getAlmsUniqueListing().equals("Yes")){
			    listingType="Unique";
			    backroundDrawable=R.drawable.rounded_corner_listing_unique;
			}else if(listingTypeResult.equals("P") || listingTypeResult.equals("X")){
			    listingType="Classified";
			    backroundDrawable=R.drawable.rounded_corner_listing_classified;
			}else{
			    listingType="Public";
			    backgroundColor = backroundDrawable=R.drawable.rounded_corner_listing_gray;
			}
			
			if (StringUtil.isNullOrEmpty(listingType)) {
				textViewTag.setVisibility(View.GONE);
			} else {
				textViewTag.setVisibility(View.VISIBLE);
				textViewTag.setBackgroundDrawable(context.getResources().getDrawable(backroundDrawable));
				textViewTag.setText(listingType);
			}
			// Either the print classified code and its date, or the options to buy one
			LinearLayout linearLayoutCode = (LinearLayout) convertView.findViewById(R.id.linearLayoutCode);
			LinearLayout linearLayoutNew = (LinearLayout) convertView.findViewById(R.id.linearLayoutNew);
			// A non-empty publishing date shows the classified code and a date line in place of
			// the buy options.
			if (!StringUtil.isNullOrEmpty(listing.getPcCodePublishing())) {
				linearLayoutCode.setVisibility(View.VISIBLE);
				linearLayoutNew.setVisibility(View.GONE);
				TextView viewCode = (TextView) convertView.findViewById(R.id.textViewCode);
				viewCode.setText("Code:"+listing.getPcCode());
				
	            Date convertedDate;
	            String dateString = listing.getPcCodePublishing();
	            // If parsing fails, convertedDate keeps the current instant, which is after
	            // today's midnight, so the PUB line then shows today.
	            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	            convertedDate = new Date();  
	            
				try {
					convertedDate = dateFormat.parse(dateString);
				} catch (ParseException e) {
					e.printStackTrace();
				}  
				 System.out.println(convertedDate);
				 Date currentdate = new Date();
				    currentdate = removeTime(currentdate);
				 System.out.println("currentDate "+ currentdate);
				TextView textDate = (TextView) convertView.findViewById(R.id.textViewDate);
				// A publishing date of today or earlier shows the expiry text. A later date shows
				// "PUB:" followed by the date in dd MMM (EEE) form.
				if(convertedDate.equals(currentdate))
				{
					textDate.setText(listing.getPcCodeExpiry());
				}else if(convertedDate.after(currentdate)){
					String date = DateUtil.convert(convertedDate, "dd MMM (EEE)");
					textDate.setText("PUB:"+date);
				}else if(convertedDate.before(currentdate)){
					textDate.setText(listing.getPcCodeExpiry());
				}
				
			}else{
				linearLayoutNew.setVisibility(View.VISIBLE);
				linearLayoutCode.setVisibility(View.GONE);
				String code = null;
				TextView textViewCode = (TextView) convertView.findViewById(R.id.textView_Code);
				code = listing.getPcCode();
				// Without a code, the code link is hidden and the buy text is shown; with a code,
				// the reverse. All three targets open CreatePrintClassifiedsActivity with the
				// listing, and the two buy targets do so only after a yes in the confirmation
				// dialog.
				textViewCode.setVisibility(StringUtil.isNullOrEmpty(code) ? View.GONE : View.VISIBLE);
				textViewCode.setText(Html.fromHtml("Code :<b>"+code+"</b>"));
				ImageView imgViewClassified = (ImageView) convertView.findViewById(R.id.imageView_classified);
				textViewCode.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PrintClassifiedsListingPickerActivity.this, CreatePrintClassifiedsActivity.class);
						intent.putExtra("fromType", "FromPostListing");
						intent.putExtra("listingData",listing);
						intent.putExtra("listingImageUrl", getListingImageUrl(listing));
						startActivity(intent);
					}
				});
				imgViewClassified.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Yes sits on the negative button and no on the positive one; only yes
						// starts the editor.
						UIUtil.getAlertDialogBuilder(PrintClassifiedsListingPickerActivity.this)
						.setMessage(getString(R.string.postListing_BuyClassified))
						.setPositiveButton(R.string.no, null)
						.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(PrintClassifiedsListingPickerActivity.this, CreatePrintClassifiedsActivity.class);
								intent.putExtra("fromType", "FromPostListing");
								intent.putExtra("listingData",listing);
								intent.putExtra("listingImageUrl", getListingImageUrl(listing));
								startActivity(intent);
							}
						})
						.create().show();
					}
				});
				TextView textViewBuyClassified = (TextView) convertView.findViewById(R.id.textView_Buy);
				if(StringUtil.isNullOrEmpty(code)) {
					textViewBuyClassified.setVisibility(View.VISIBLE);
				}else{
					textViewBuyClassified.setVisibility(View.GONE);
				}
				textViewBuyClassified.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UIUtil.getAlertDialogBuilder(PrintClassifiedsListingPickerActivity.this)
						.setMessage(getString(R.string.postListing_BuyClassified))
						.setPositiveButton(R.string.no, null)
						.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(PrintClassifiedsListingPickerActivity.this, CreatePrintClassifiedsActivity.class);
								intent.putExtra("fromType", "FromPostListing");
								intent.putExtra("listingData",listing);
								intent.putExtra("listingImageUrl", getListingImageUrl(listing));
								startActivity(intent);
							}
						})
						.create().show();
					}
				});
				
			}
			
			TextView textViewBlock = (TextView) convertView.findViewById(R.id.textView_block);
			String block = "";
				if (!StringUtil.isNullOrEmpty(listing.getBlock())) {
					// The prefix is the house label for a landed subtype and the block label
					// otherwise. The unit is appended only when both floor and number exist, e.g.
					// block 123, floor 05, unit 12 gives the label followed by "123 #05-12". trim
					// drops the leading space when only the unit is present.
					block += getString(!StringUtil.isNullOrEmpty(listing.getSubtype())&& CommonUtil.isLanded(Integer.parseInt(listing.getSubtype()))
							? R.string.hse: R.string.blk)
							+ " "
							+ listing.getBlock();
				}
				if (!StringUtil.isNullOrEmpty(listing.getUnitFloor())
						&& !StringUtil.isNullOrEmpty(listing.getUnitNumber())) {
					block += " #" + listing.getUnitFloor() + "-" + listing.getUnitNumber();
				}
				if (StringUtil.isNullOrEmpty(block)) {
					textViewBlock.setText(null);
					textViewBlock.setVisibility(View.GONE);
				} else {
					textViewBlock.setText(block.trim());
					textViewBlock.setVisibility(View.VISIBLE);
				}
			
			
			TextView textViewLabel = (TextView) convertView.findViewById(R.id.textView_priceLabel);
			// The label follows the activity's current type, which always matches the visible
			// list.
			textViewLabel.setText(type == Type.SALE ? getString(R.string.myListings_forSale) : getString(R.string.myListings_forRent));
			TextView textViewPrice = (TextView) convertView.findViewById(R.id.textView_priceValue);
			String price = listing.getAskingPrice();
			// Without a usable price, the view-to-offer text is shown. Otherwise the price is
			// grouped with no decimals, e.g. 1250000 becomes $1,250,000.
			if(!StringUtil.whetherHasPrice(price)){
				textViewPrice.setText(R.string.viewToOffer);
			}else{	
			textViewPrice.setText(StringUtil.isNullOrEmpty(price) ? null : new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(price)));
			}
			TextView textViewXValue = (TextView) convertView.findViewById(R.id.textView_xValueValue);
			TextView textViewXValueLabel = (TextView) convertView.findViewById(R.id.textView_xValueLabel);
			
			// Starts as loading text. It is then hidden, together with its label, for an empty or
			// "0" cached value; otherwise it is formatted like the price, e.g. 980000 gives
			// $980,000.
			textViewXValue.setText(context.getString(R.string.loading));
			textViewXValue.setVisibility(View.VISIBLE);
			textViewXValueLabel.setVisibility(View.VISIBLE);
			
			String value=listing.getxValueCache();
		
			if (StringUtil.isNullOrEmpty(value) || value.equals("0")) {
				textViewXValue.setText(null);
				textViewXValue.setVisibility(View.GONE);
				textViewXValueLabel.setVisibility(View.GONE);
				
			}else {
				textViewXValue.setText(new DecimalFormat("$###,###,###").format(Double.parseDouble(value)));
			}
			
			TextView textViewSize = (TextView) convertView.findViewById(R.id.textView_size);
			String subType = listing.getSubtype();
			String builtSize = listing.getBuilt();
			String landSize = listing.getLand();
			String size = "";
			// An empty subtype counts as not landed.
			if (!StringUtil.isNullOrEmpty(subType) && CommonUtil.isLanded(Integer.parseInt(subType))) {
				// Landed units prefer land size, shown with the sqft and land labels. Without a
				// land size, built size is used with the built label. With neither, the text stays
				// empty.
				if (StringUtil.isNullOrEmpty(landSize)) {
					if (!StringUtil.isNullOrEmpty(builtSize)) {
						size = new DecimalFormat("###,###")
								.format(Double.parseDouble(builtSize))
								+ " "
								+ context.getString(R.string.sqft)
								+ " ("
								+ context.getString(R.string.b) + ")";
					}
				} else {
					size = new DecimalFormat("###,###").format(Double
							.parseDouble(landSize))
							+ " "
							+ context.getString(R.string.sqft)
							+ " (" + context.getString(R.string.l) + ")";
				}
			} else {
				// Other units show built size in sqft followed by its square-metre conversion;
				// without a built size the text stays empty.
				if (!StringUtil.isNullOrEmpty(builtSize)) {
					size = new DecimalFormat("###,###")
							.format(Double.parseDouble(builtSize))
							+ " "
							+ context.getString(R.string.sqft)
							+ " / "
							+ new DecimalFormat("###,###")
									.format(StringUtil.sqftToSqm(Double
											.parseDouble(builtSize)))
							+ " "
							+ context.getString(R.string.sqm);
				}
			}
			textViewSize.setText(size);
			TextView textViewBedroom = (TextView) convertView.findViewById(R.id.textView_bedroom);
			// No room count, or "0", hides the bedroom field.
			if (StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())) {
				textViewBedroom.setVisibility(View.GONE);
			} else {
				textViewBedroom.setVisibility(View.VISIBLE);
			}
			textViewBedroom.setText(listing.getRooms());


			TextView textViewDate = (TextView) convertView.findViewById(R.id.textView_date);
			// Expiry arrives as dd-MMM-yyyy and is shown as MMM dd after the expiry label.
			textViewDate.setText(context.getString(R.string.myListings_expiryOn) + " " + DateUtil.convert(DateUtil.convert(listing.getDateExp(), "dd-MMM-yyyy"), "MMM dd"));
			TextView textViewRepostDate = (TextView) convertView.findViewById(R.id.textView_repostDate);
			if (StringUtil.isNullOrEmpty(listing.getActualDatePosted())) {
				textViewRepostDate.setText(null);
				textViewRepostDate.setVisibility(View.GONE);
			} else {
				String dateTime = context.getString(R.string.myListings_postedOn) + " " + DateUtil.convert(DateUtil.convert(listing.getActualDatePosted(), "dd-MMM-yyyy"), "MMM dd");
				if (!StringUtil.isNullOrEmpty(listing.getTimePosted())) {
					// Keeps the first five characters of the time, e.g. 14:35:00 becomes 14:35, so
					// the time must be at least that long.
					dateTime += ", " + listing.getTimePosted().substring(0, 5);
				}
				textViewRepostDate.setText(dateTime);
				textViewRepostDate.setVisibility(View.VISIBLE);
			}
			// A row tap starts the editor for a result under REQUEST_CREATE_FROM_LISTING. The code
			// and buy targets start it without asking for a result.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CreatePrintClassifiedsActivity.class);
					intent.putExtra("fromType", "FromPostListing");
					intent.putExtra("listingData",listing);
					intent.putExtra("listingImageUrl", getListingImageUrl(listing));
					((Activity)context).startActivityForResult(intent, REQUEST_CREATE_FROM_LISTING);
				}
			});
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			// Sorts the shared list by the current option before every redraw, so rows appended
			// from a new page are put into order too.
			sortListings(getSortOption(), listings);
			super.notifyDataSetChanged();
		}

	}

}
