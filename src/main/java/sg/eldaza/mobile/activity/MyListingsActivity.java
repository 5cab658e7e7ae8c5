package sg.eldaza.mobile.activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ListingResultPO2;
import sg.eldaza.mobile.domain.UnsubmittedCeaFormPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Shows the user's listings under four tabs (active, draft, past, transaction). Each tab is split
 * into sale and rent lists, and the draft tab is further split by sub_tab.
 */
public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {

    private enum Type {
        SALE, RENT
    }
    public static final int FROMTYPE_KEY_CLASSIFIED = 4;
    public static final String TAB_ACTIVE = "active";
    public static final String TAB_DRAFT = "draft";
    public static final String TAB_PAST = "past";
    public static final String TAB_TRANSACTION = "transaction";
    /**
     * TAKEN_OFF and EXPIRED are the values past_tab can take. SRX_DRAFT and CEA_DRAFT are the
     * values sub_tab can take. SRX_DRAFT is also compared against a group's category when the
     * active tab is parsed.
     */
    public static final String TAKEN_OFF="TakenOff";
    public static final String SRX_DRAFT="V";
    public static final String CEA_DRAFT="X";
    public static final String EXPIRED ="Expired";

    private JSONObject jsonActive;
    private JSONObject jsonDraft;
    private JSONObject jsonPast;
    private JSONObject jsonTransaction;
    private JSONObject jsonCEADraft;
    private JSONArray listIDJsons;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    LinearLayout searchBoxLayout;
    private String tab;

    private String sub_tab;
    private String past_tab;

    private String subscriptionType;

    private enum ViewStatus {
        DEFAULT, PDF_CLICKED
    }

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


    private Map<String, Type> types;
    private Map<String, String> sortOptions;
    private ViewGroup viewGroupSortContainer;
    private SortPickerDialog sortPickerDialog;
    private ListView listView;
    private SortableAdapter adapter;
    private ActionsLinearLayout actionBar;
    private TextView textViewActive;
    private TextView textViewDraft;
    private TextView textViewPast;
    private TextView textViewTransaction;
    private TextView textViewSale;
    private ImageView imageViewSale;
    private TextView textViewRent;
    private ImageView imageViewRent;
    private ImageView imageViewRefresh;
    private ImageView searchButton;
    private TextView textViewCEAExclusive;
    private TextView textViewSRXListing;
    private LinearLayout layoutDraftSubHeader;
    private EditText textViewKeyWord;
    ProgressBar pbProgressBar;
    private ViewStatus viewStatus;

    private final List<ListingPO> listingsSelected = new ArrayList<ListingPO>();

    private boolean refresh = true;

    private int GO_TO_POSTEDIT_LISTING = 100;
    private ImageView imgViewInfo;
    private int inEditMode = 0;


    private class SortableAdapter extends
            MultiSectionsAdapter2

    {
        public SortableAdapter(Context context) {
            super(context);
        }
    }

    @Override
    int getRootLayout() {
        return R.layout.my_listings;
    }

    @Override
    void getParametersFromIntent() {
        tab = getIntent().getStringExtra("tab");
    }

    @Override
    void setViews() {
        subscriptionType = UserDao.getSubscriptionType(this);
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The result must be set before onBackPressed finishes the activity, or the caller
            	// gets the default result instead of 5.
            	setResult(5);
            	onBackPressed();
            }
        });
        // Defaults are used whenever the values are unset. Without them, the tab.equals and
        // sub_tab.equals calls below would throw on null.
        if (StringUtil.isNullOrEmpty(tab)) {
            tab = TAB_ACTIVE;
        }

        if(StringUtil.isNullOrEmpty(sub_tab)) {
            sub_tab=SRX_DRAFT;
        }
        
        if(StringUtil.isNullOrEmpty(past_tab)) {
        	past_tab=EXPIRED;
        }

        // Every tab starts on SALE. The parsers below read this map to decide which of the sale or
        // rent lists a response fills.
        types = new HashMap<String, Type>();
        types.put(TAB_ACTIVE, Type.SALE);
        types.put(TAB_DRAFT, Type.SALE);
        types.put(TAB_PAST, Type.SALE);
        types.put(TAB_TRANSACTION, Type.SALE);

        sortOptions = new HashMap<String, String>();
        sortOptions.put(TAB_ACTIVE, "dateNewToOld");
        sortOptions.put(TAB_DRAFT, "dateNewToOld");
        sortOptions.put(TAB_PAST, "dateNewToOld");
        sortOptions.put(TAB_TRANSACTION, "dateNewToOld");

        viewStatus = ViewStatus.DEFAULT;

        pbProgressBar   = (ProgressBar) findViewById(R.id.pbProgress);
        imageViewRefresh = (ImageView) findViewById(R.id.imageView_refresh);
        textViewActive = (TextView) findViewById(R.id.textView_active);
        textViewDraft = (TextView) findViewById(R.id.textView_draft);
        textViewPast = (TextView) findViewById(R.id.textView_past);
        textViewTransaction = (TextView) findViewById(R.id.textView_transaction);
        imageViewSale = (ImageView) findViewById(R.id.imageView_sale);
        textViewSale = (TextView) findViewById(R.id.textView_sale);
        imageViewRent = (ImageView) findViewById(R.id.imageView_rent);
        textViewRent = (TextView) findViewById(R.id.textView_rent);
        viewGroupSortContainer = (ViewGroup) findViewById(R.id.viewGroup_sortContainer);
        listView = (ListView) findViewById(R.id.listView_listings);
        actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
        layoutDraftSubHeader = (LinearLayout) findViewById(R.id.draft_sub_menu_layout);
        textViewCEAExclusive = (TextView) findViewById(R.id.textViewCEAExclusive);
        textViewSRXListing =(TextView) findViewById(R.id.textViewSrxListing);
        textViewKeyWord = (EditText)findViewById(R.id.textview_keyword);
        searchButton = (ImageView)findViewById(R.id.searchImageView2);
        
        searchBoxLayout =(LinearLayout)findViewById(R.id.searchBoxLayout);
        listView.setEmptyView(findViewById(android.R.id.empty));
        imgViewInfo = (ImageView) findViewById(R.id.imageViewInfo);
        
        imgViewInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSuccessfullDialog();
				
			}
		});

        actionBar.setActionItems(generateActionBarItems());
        actionBar.drawActionBar();
        actionBar.setVisibility(View.VISIBLE);

        refreshViewsBeforeDataSourceLoaded(true);

        searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Searching starts from empty lists. The old adapter is notified before it is
				// dropped, so the list view stops showing rows that were just cleared.
				saleTransactions.clear();
				rentTransactions.clear();
				saleActive.clear();
				rentActive.clear();
				salesrxListing.clear();
				rentsrxListing.clear();
				saleTakenOffListing.clear();
				rentTakenOffListing.clear();
				saleExpiredListing.clear();
				rentExpiredListing.clear();
				exclusiveListings.clear();
				if(adapter!=null)
				{
					adapter.notifyDataSetChanged();
				}
				adapter =null;
				searchByKeywords(true);
				UIUtil.hideKeyboard(MyListingsActivity.this);
			}
		});
        // "draft" is the same literal as TAB_DRAFT. tab is non-null here because of the default
        // set above.
        if(tab.equals("draft"))
        {
            layoutDraftSubHeader.setVisibility(View.VISIBLE);
            textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
            textViewSRXListing.setBackgroundResource(0);
        }
        else
            layoutDraftSubHeader.setVisibility(View.GONE);

        // This must run before refreshViews() at the end of the method, because clearDataSource
        // dereferences mRequestQueue.
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {

            // With LruCache's default sizeOf every entry counts as 1, so at most 10 bitmaps stay
            // in memory, whatever their size.
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }

            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });
        refreshViews();
    }

    private void showSuccessfullDialog() {
        final Dialog dialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ranking_listing_layout);
        // The window's current attributes are copied first so only width and height change. Both
        // are set to MATCH_PARENT so the dialog fills the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        ImageView buttonClose = (ImageView) dialog.findViewById(R.id.imageView_back);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A full reload: lists are emptied, then data is fetched again and the listing counts are
     * refreshed.
     */
    private void refreshViews() {
        clearDataSource();
        refreshViews(true,true);
    }

    private void clearDataSource() {
        saleTransactions.clear();
        rentTransactions.clear();
        saleActive.clear();
        rentActive.clear();
        salesrxListing.clear();
        rentsrxListing.clear();
        saleTakenOffListing.clear();
        rentTakenOffListing.clear();
        saleExpiredListing.clear();
        rentExpiredListing.clear();
        exclusiveListings.clear();
        if(adapter!=null)
        {
            adapter.notifyDataSetChanged();
        }
        // The old queue's cache is cleared and a fresh queue and ImageLoader replace it. The new
        // loader starts with an empty 10-entry cache, so no bitmap is served from before the
        // reload.
        mRequestQueue.getCache().clear();
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {

            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }

            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });

    }

    /**
     * The keyword box is emptied. It is hidden only on the draft tab with the CEA sub-tab ("X"
     * equals CEA_DRAFT); every other tab shows it.
     */
    private void clearSearchView()
    {
    	textViewKeyWord.setText("");
        if(tab.equals("draft") && sub_tab.equals("X"))
        	searchBoxLayout.setVisibility(View.GONE);
        else

        	searchBoxLayout.setVisibility(View.VISIBLE);
    }



    /**
     * When clearAdapter is true, the adapter is dropped and the first request is sent with
     * generateParameters(true). When it is false, nothing is fetched and the view is redrawn from
     * data already loaded.
     */
    private void refreshViews(boolean clearAdapter, final boolean refreshListingQuantity) {
        if (clearAdapter) {
        	adapter = null;
        	if(mRequestQueue!=null)
            	mRequestQueue.getCache().clear();

            if(pbProgressBar!=null)
                pbProgressBar.setVisibility(View.VISIBLE);
            new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke",
            		generateParameters(true), generateKey(), new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject json) throws Exception {
                        	// The raw response is kept per tab, and for drafts per sub-tab. Only
                        	// the transaction tab is parsed into lists here.
                        	if (tab.equals(TAB_ACTIVE)) {
                                jsonActive = json;
                            } else if (tab.equals(TAB_DRAFT)) {
                                if(sub_tab.equals(CEA_DRAFT))
                                    jsonCEADraft=json;
                                else
                                    jsonDraft = json;
                            } else if (tab.equals(TAB_PAST)) {
                                jsonPast = json;
                            } else if (tab.equals(TAB_TRANSACTION)) {
                                jsonTransaction = json;
                                // Cleared before filling, so a repeated response does not
                                // duplicate transactions.
                                saleTransactions.clear();
                                rentTransactions.clear();
                                // getString throws if the response has no "Transaction" key. The
                                // exception leaves handleResponse before
                                // refreshViewsAfterDataSourceLoaded runs.
                                List<ListingResultPO2> list = new Gson().fromJson(json.getString("Transaction"), new TypeToken<List<ListingResultPO2>>() {
                                }.getType());
                                if (list != null) {
                                    for (ListingResultPO2 po : list) {
                                        // A group is kept only when its type matches the tab's
                                        // entry in types. With the default SALE, rent groups are
                                        // skipped.
                                        if ("sale".equalsIgnoreCase(po.getType()) && types.get(tab) == Type.SALE) {
                                            if (po.getListingPOs() != null) {
                                                saleTransactions.addAll(po.getListingPOs());
                                            }
                                        } else if ("rent".equalsIgnoreCase(po.getType()) && types.get(tab) == Type.RENT) {
                                            if (po.getListingPOs() != null) {
                                                rentTransactions.addAll(po.getListingPOs());
                                            }
                                        }
                                    }
                                }
                            }
                            refreshViewsAfterDataSourceLoaded(true,refreshListingQuantity);
                        }
                    }).setCloseWhenError(false).setShowProgressBar(false).execute();
        } else {
            refreshViewsAfterDataSourceLoaded(false,refreshListingQuantity);
        }
    }

    /**
     * Loads further results through generateParameters(false) and appends them to the existing
     * lists without clearing them. When clearAdapter is true, the adapter must already exist
     * because it is dereferenced directly. listView must be a LoadMoreListView, since it is cast
     * to one when the response arrives.
     */
    private void refreshViews2(boolean clearAdapter) {
        if(clearAdapter) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke",
                generateParameters(false), generateKey(), new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                if (tab.equals(TAB_ACTIVE)) {
                    jsonActive = json;
                    // For the active tab, only groups whose category equals SRX_DRAFT and which
                    // have at least one listing are appended. Both sale and rent are collected
                    // regardless of types.
                    List<ListingResultPO2> list = new Gson().fromJson(jsonActive.getString("Active"), new TypeToken<List<ListingResultPO2>>() {}.getType());
                    if (list != null) {
                        for (ListingResultPO2 po : list) {
                            if (po != null && SRX_DRAFT.equals(po.getCategory()))
                            {
                                if ("sale".equalsIgnoreCase(po.getType()))
                                {
                                    if (po.getListingPOs() != null && po.getListingPOs().size() > 0) {
                                        saleActive.addAll(po.getListingPOs());
                                    }
                                }
                                else if ("rent".equalsIgnoreCase(po.getType()))
                                {
                                    if (po.getListingPOs() != null && po.getListingPOs().size() > 0)
                                    {
                                        rentActive.addAll(po.getListingPOs());
                                    }
                                }
                            }
                        }
                    }
                } else if (tab.equals(TAB_DRAFT)) {
                    jsonDraft = json;
                    JSONArray jsonArrayDrafts = jsonDraft.getJSONArray("Drafts");
                    if (jsonArrayDrafts != null && jsonArrayDrafts.length() != 0)
                    {
                        // The expected draft type comes from the tab's Type: SALE gives "sale",
                        // anything else gives "rent".
                        String typeValue="";
                        if(types.get(tab) == Type.SALE)
                            typeValue="sale";
                        else
                            typeValue="rent";
                        for (int n = 0; n < jsonArrayDrafts.length(); n++)
                        {
                            JSONObject jsonObjectResult = jsonArrayDrafts.getJSONObject(n);
                            // Drafts are taken only on the SRX sub-tab, and only when "type"
                            // matches typeValue exactly; this comparison is case-sensitive, unlike
                            // the others. Because of that filter, only one of salesrxListing or
                            // rentsrxListing grows per call.
                            if(jsonObjectResult != null && jsonObjectResult.getString("type").equals(typeValue) && sub_tab.equals(SRX_DRAFT))
                            {

                                if(jsonObjectResult.has("listingPOs")) {
                                    List<ListingPO> listing = new Gson().fromJson(jsonObjectResult.getString("listingPOs"), new TypeToken<List<ListingPO>>() {
                                    }.getType());
                                    if (jsonObjectResult.getString("type").equals("sale"))
                                        salesrxListing.addAll(listing);
                                    else
                                        rentsrxListing.addAll(listing);
                                }
                            }
                        }
                    }
                } else if (tab.equals(TAB_PAST)) {
                    // The past tab only stores the raw response; no list is filled here.
                    jsonPast = json;
                } else if (tab.equals(TAB_TRANSACTION)) {
                    jsonTransaction = json;
                    List<ListingResultPO2> list = new Gson().fromJson(json.getString("Transaction"), new TypeToken<List<ListingResultPO2>>() {
                    }.getType());
                    if (list != null) {
                        for (ListingResultPO2 po : list) {
                            if ("sale".equalsIgnoreCase(po.getType()) && types.get(tab) == Type.SALE) {
                                if (po.getListingPOs() != null) {
                                    saleTransactions.addAll(po.getListingPOs());
                                }
                            } else if ("rent".equalsIgnoreCase(po.getType()) && types.get(tab) == Type.RENT) {
                                if (po.getListingPOs() != null) {
                                    rentTransactions.addAll(po.getListingPOs());
                                }
                            }
                        }
                    }
                }
                ((LoadMoreListView) listView).onLoadMoreComplete();
                // Appended rows are shown with the current adapter kept, and listing counts are
                // not refreshed.
                refreshViewsAfterDataSourceLoaded(false,false);
            }
        }).setCloseWhenError(false).setShowProgressBar(false).execute();
    }
}
