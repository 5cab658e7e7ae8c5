/*
 * Android screen that lists the user's property listings under four tabs and pages them 25 at a
 * time. A tab switch, sale/rent switch, sort change or returning edit goes through refreshViews.
 * It empties the per-tab lists, posts page 1 with SimpleRequestResponseTask and stores that tab's
 * raw JSON, which generateAdapter or addedToAdapter parse into the lists and bind as row adapters
 * inside one sectioned SortableAdapter. When the list asks for more, refreshViews2 appends the
 * next page to the same lists the row adapters hold, so the fields tab, sub_tab, past_tab, types,
 * sortOptions, viewStatus and listingsSelected must be set before the reload that reads them. The
 * action bar adds listing creation, a checkbox selection for PDF export, and a repost-all flow
 * that fetches ids, cost and credits before reposting.
 */
package sg.eldaza.mobile.activity;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.util.LruCache;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import sg.eldaza.mobile.R;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.GeneralException;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PdfUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dao.UserConfigDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.RepostListingDialog;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ListingResultPO2;
import sg.eldaza.mobile.domain.UnsubmittedCeaFormPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.fragment.ViewByListingsFragment;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Shows the user's listings under four tabs (active, draft, past, transaction). Each tab is split
 * into sale and rent lists, and the draft tab is further split by sub_tab.
 * This activity is responsible for displaying the User's listings
 *
 * Shows the user's listings under the tabs "active", "draft", "past" and "transaction". Each tab
 * shows either its sale or its rent list, chosen by types.
 * Screen listing the user's listings under the active, draft, past and transaction tabs, each
 * split into sale and rent.
 */
public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {

    /**
     * Sale or rent filter stored per tab in types.
     * Which kind of listing a tab holds. It picks the sale or rent price label.
     * The type of radio button that is selected
     */
    private enum Type {
        SALE, RENT
    }
    public static final int FROMTYPE_KEY_CLASSIFIED = 4;
    /**
     * Tab keys are compared with the tab field and the "tab" intent extra, and they key both the
     * types map and the sortOptions map. generateKey and generateTabKey turn them into the
     * response array names, so renaming one means changing those mappings as well.
     */
    public static final String TAB_ACTIVE = "active";
    public static final String TAB_DRAFT = "draft";
    public static final String TAB_PAST = "past";
    public static final String TAB_TRANSACTION = "transaction";
    /**
     * Values of past_tab. Each one is also the name of the JSON array read from the past response
     * (json.getString(TAKEN_OFF or EXPIRED)) and is sent as the 'group' value, so it must match
     * the server's key exactly, case included.
     */
    public static final String TAKEN_OFF="TakenOff";
    /**
     * Values of sub_tab, and also the 'category' request parameter. Response groups are matched
     * against SRX_DRAFT through getCategory(), so the same value filters the groups kept on the
     * active and past tabs, not only the drafts.
     */
    public static final String SRX_DRAFT="V";
    public static final String CEA_DRAFT="X";
    public static final String EXPIRED ="Expired";

    /**
     * Raw response held for each tab. generateTabSaleOrRentTotalNumber picks the one matching the
     * current tab to compute counts, and generateAdapter and addedToAdapter parse them again on
     * every rebuild. A null field means that tab has not answered yet, so its counts come back
     * null and the titles show no number.
     */
    private JSONObject jsonActive;
    private JSONObject jsonDraft;
    private JSONObject jsonPast;
    private JSONObject jsonTransaction;
    /**
     * Kept apart from jsonDraft because the two draft sub-tabs are requested separately, with
     * category CEA_DRAFT or SRX_DRAFT. sub_tab decides which field a draft response is written to
     * and which one is read back.
     */
    private JSONObject jsonCEADraft;
    // Listing ids to repost in one go
    private JSONArray listIDJsons;
    /**
     * Both fields are replaced rather than reused: clearDataSource stops this queue and creates a
     * new queue and a new ImageLoader. The row adapters read mImageLoader and mRequestQueue at
     * bind time, so they pick up the new pair without being rebuilt.
     */
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    LinearLayout searchBoxLayout;
    /**
     * Current tab key, read by almost every method and by the listeners at click time. After
     * changing it, refreshViews must run so that the JSON, the lists and the sections match it.
     * setViews and onNewIntent fall back to TAB_ACTIVE when the intent carries no tab.
     */
    private String tab;

    /**
     * Draft sub-tab, either SRX_DRAFT or CEA_DRAFT. setViews sets it to SRX_DRAFT when it is
     * empty, the draft tab listener sets it to CEA_DRAFT when it holds any other value, and the
     * left and right header labels switch it while the draft tab is open.
     */
    private String sub_tab;
    /**
     * Past sub-tab, either TAKEN_OFF or EXPIRED. It is chosen with the same two header labels as
     * the draft sub-tabs, and it names both the 'group' that is requested and the array that is
     * parsed from jsonPast.
     */
    private String past_tab;

    /**
     * Read once in setViews. The action bar handlers compare it, ignoring case, against fixed
     * codes to choose between showing the subscription alert and opening the next screen.
     */
    private String subscriptionType;

    /**
     * Every tab or type switch resets this to DEFAULT.
     * PDF_CLICKED switches rows into selection mode for building a PDF.
     * The selection controls are shown only in PDF_CLICKED.
     */
    private enum ViewStatus {
        DEFAULT, PDF_CLICKED
    }

    // Transaction
    private final List<ListingPO> saleTransactions = new ArrayList<ListingPO>();
    private final List<ListingPO> rentTransactions = new ArrayList<ListingPO>();
    /**
     * Page accumulators for each tab and type. Their sizes drive paging: generateParameters asks
     * for page size/25 + 1 and loadedListingCount compares the size with the server total. They
     * are cleared before page 1 is rebuilt and appended to for later pages, and the row adapters
     * hold these same list objects.
     */
    private final List<ListingPO> saleActive = new ArrayList<ListingPO>();
    private final List<ListingPO> rentActive = new ArrayList<ListingPO>();
    /**
     * SRX_DRAFT drafts only. Forms on the CEA_DRAFT sub-tab go to exclusiveListings and never pass
     * through these lists.
     */
    private final List<ListingPO> salesrxListing = new ArrayList<ListingPO>();
    private final List<ListingPO> rentsrxListing = new ArrayList<ListingPO>();
    /**
     * Past-tab lists, one pair for each past sub-tab. generateParameters and loadedListingCount
     * choose the pair that matches past_tab.
     */
    private final List<ListingPO> saleTakenOffListing = new ArrayList<ListingPO>();
    private final List<ListingPO> rentTakenOffListing = new ArrayList<ListingPO>();
    private final List<ListingPO> saleExpiredListing = new ArrayList<ListingPO>();
    private final List<ListingPO> rentExpiredListing = new ArrayList<ListingPO>();
    /**
     * Not final, unlike the lists above it: generateAdapter and addedToAdapter replace it with the
     * list Gson parses from 'formData'. A DraftExclusiveRowAdapter built earlier therefore keeps
     * the list object it was given.
     */
    List<UnsubmittedCeaFormPO> exclusiveListings = new ArrayList<UnsubmittedCeaFormPO>();


    /**
     * Sale or rent choice kept separately for each tab, keyed by the tab string.
     * Maps a tab name to SALE or RENT. Every check is "== Type.SALE", so a tab with no entry is
     * treated as RENT.
     */
    private Map<String, Type> types;
    /**
     * Sort key for each tab. All four start as "dateNewToOld", and onSortOptionSelected overwrites
     * the entry for the current tab only. generateParameters calls equals on the entry, so every
     * tab must keep one.
     */
    private Map<String, String> sortOptions;
    private ViewGroup viewGroupSortContainer;
    /**
     * Last sort dialog created. It is kept so that each redraw can dismiss it once a choice has
     * started a reload.
     */
    private SortPickerDialog sortPickerDialog;
    /**
     * Cast to LoadMoreListView wherever paging is involved, so the layout must supply that type.
     * onLoadMoreComplete ends the footer's loading state and is called after each page attempt,
     * whether or not anything was fetched.
     */
    private ListView listView;
    /**
     * A null adapter makes the next redraw build a new one with generateAdapter and set it on the
     * list. A non-null one has its sections replaced in place by addedToAdapter. Callers set it to
     * null to force a full rebuild.
     */
    private SortableAdapter adapter;
    // Action Bar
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
    /**
     * These two labels serve both the draft and the past tab. On draft they choose sub_tab (left
     * CEA_DRAFT, right SRX_DRAFT); on past they choose past_tab (left TAKEN_OFF, right EXPIRED).
     * Their text and underline are rewritten whenever the tab or the counts change.
     */
    private TextView textViewCEAExclusive;
    private TextView textViewSRXListing;
    private LinearLayout layoutDraftSubHeader;
    /**
     * When not blank, the trimmed keyword is sent as both 'address' and 'project' by
     * generateParameters. The CEA_DRAFT request never includes it, and clearSearchView hides the
     * box for that sub-tab.
     */
    private EditText textViewKeyWord;
    ProgressBar pbProgressBar;
    /**
     * Besides the row checkboxes, it decides which action bar items are enabled. After a change,
     * both the rows (notifyDataSetChanged) and the bar (generateActionBarItems plus drawActionBar)
     * must be redrawn to follow it.
     */
    private ViewStatus viewStatus;

    /**
     * Cleared on every tab, sub-type and sale/rent switch so a selection never spans two lists.
     * The selection outlives individual rows. Checkboxes read it back on every bind, so it
     * survives view recycling.
     * The PDF selection survives row recycling; each row's checkbox is restored from this list.
     * Membership uses ListingPO equality.
     * This list is shared by all adapters and holds the listings picked in PDF_CLICKED mode.
     */
    private final List<ListingPO> listingsSelected = new ArrayList<ListingPO>();

    /**
     * refreshListingAdapter passes this to generateAdapter or addedToAdapter, deciding whether the
     * lists are rebuilt from JSON. It is set false by a transaction row click and by a
     * RESULT_CANCELED return from request 88, and onRestart sets it back to true.
     */
    private boolean refresh = true;

    /**
     * Request code used for the post or edit listing screen; its result is checked first in
     * onActivityResult.
     * Request code used for every launch of the post/edit listing screen from the draft rows.
     */
    private int GO_TO_POSTEDIT_LISTING = 100;
    private ImageView imgViewInfo;
    /**
     * onLoadMore ends at once while this is 1. The PDF-select action sets it to 1 and the cancel
     * action sets it back to 0, together with viewStatus.
     */
    private int inEditMode = 0; // 0 by default, 1 while selecting listings for PDF


    /**
     * Sectioned adapter type used by the activity. Sections are added or replaced by key (tab plus
     * a suffix such as "srx", "exclusive", "srxExpired" or "srxTransaction") through
     * updateOrAddSection, and they are found again with findSection.
     */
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

    /**
     * A missing extra leaves tab null; setViews then replaces a null or empty tab with TAB_ACTIVE.
     */
    @Override
    void getParametersFromIntent() {
        tab = getIntent().getStringExtra("tab");
    }

    /**
     * Builds the screen in a fixed order: default tab and sub-tabs, then the types and sortOptions
     * maps, then view lookups and listeners, then the request queue and the first load.
     * refreshViewsBeforeDataSourceLoaded reads types and tab, and clearDataSource uses
     * mRequestQueue, so those steps must stay ahead of the calls that read them.
     */
    @Override
    void setViews() {
        subscriptionType = UserDao.getSubscriptionType(this);
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Result code 5 is set before going back, so the caller receives 5 whenever this
            	// arrow is used.
            	setResult(5);
            	onBackPressed();
            }
        });
        if (StringUtil.isNullOrEmpty(tab)) {
            tab = TAB_ACTIVE;
        }

        // These defaults only fill empty values; neither sub_tab nor past_tab is read from the
        // intent.
        if(StringUtil.isNullOrEmpty(sub_tab)) {
            sub_tab=SRX_DRAFT;
        }
        
        if(StringUtil.isNullOrEmpty(past_tab)) {
        	past_tab=EXPIRED;
        }

        // Every tab starts on SALE. The sale and rent listeners overwrite the entry for the
        // current tab and nothing removes entries, so each tab keeps its own choice across tab
        // switches.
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
        // The list shows the android.R.id.empty view while the adapter is null or has no rows,
        // which includes the time before the first response arrives.
        listView.setEmptyView(findViewById(android.R.id.empty));
        imgViewInfo = (ImageView) findViewById(R.id.imageViewInfo);
        
        // The info icon opens the full-screen ranking dialog and leaves the list state unchanged.
        imgViewInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSuccessfullDialog();
				
			}
		});

        // Drawn before any data exists, so the items reflect viewStatus DEFAULT and the starting
        // tab. refreshListingAdapter and refreshViewsAfterDataSourceLoaded build them again after
        // each load.
        actionBar.setActionItems(generateActionBarItems());
        actionBar.drawActionBar();
        actionBar.setVisibility(View.VISIBLE);

        // Wires every header listener and sets the labels. No JSON is loaded yet, so the tab
        // totals come back null and the titles show no number until the first response is counted.
        refreshViewsBeforeDataSourceLoaded(true);

        // Search empties every list and drops the adapter, then searchByKeywords(true) fetches
        // page 1 with the keyword. Unlike refreshViews it keeps the request queue and does not
        // recount the titles.
        searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
				// With adapter null, refreshListingAdapter builds a new adapter from the search
				// response instead of merging into the old sections.
				adapter =null;
				searchByKeywords(true);
				UIUtil.hideKeyboard(MyListingsActivity.this);
			}
		});
        // At start-up only the draft tab shows the sub-tab header. The past tab shows it once its
        // tab label is tapped.
        if(tab.equals("draft"))
        {
            layoutDraftSubHeader.setVisibility(View.VISIBLE);
            textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
            textViewSRXListing.setBackgroundResource(0);
        }
        else
            layoutDraftSubHeader.setVisibility(View.GONE);

        // This queue and loader are created again by clearDataSource on every refreshViews, so
        // they live only until the next full reload.
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {

            // The LruCache size 10 counts entries, because sizeOf is not overridden, so at most
            // ten bitmaps are held in memory whatever their byte size.
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }

            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });
        // First load: clears the lists, replaces the request queue and requests page 1 of the
        // starting tab with all counts redrawn.
        refreshViews();
    }

    /**
     * Shows ranking_listing_layout in a full-screen dialog without a title. Its back arrow only
     * dismisses the dialog.
     */
    private void showSuccessfullDialog() {
        final Dialog dialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ranking_listing_layout);
        // The window's current attributes are copied first, so only width and height change when
        // setAttributes applies them.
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
     * Full reload used after tab, type and sub-tab switches and after returning edits.
     * clearDataSource must run first so that the page indexes restart from empty lists; then page
     * 1 is requested and every count label is redrawn.
     */
    private void refreshViews() {
        clearDataSource();
        refreshViews(true,true);
    }

    /**
     * Empties every list and notifies the current adapter so the rows vanish at once, then
     * discards the image pipeline: the cache is cleared, the queue stopped, and a new queue and
     * loader are created. Image requests still waiting on the stopped queue are not carried over
     * to the new one.
     */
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
        // Clearing the cache before stopping the queue means images are fetched again rather than
        // read from that cache on the next bind.
        mRequestQueue.getCache().clear();
        mRequestQueue.stop();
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
     * Clears the keyword, and hides the search box only on the CEA_DRAFT draft sub-tab, in line
     * with generateParameters, which sends no keyword for that request. tab and sub_tab must
     * already hold their new values when this is called.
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
     * With clearAdapter true, drops the adapter and posts page 1 of the current tab through
     * generateParameters(true). The handler stores the reply in that tab's JSON field and calls
     * refreshViewsAfterDataSourceLoaded(true, ...), which refills the lists from it. With false it
     * only redraws from the data already held. The handler reads tab, sub_tab and types when the
     * reply arrives, not when the request was sent.
     */
    private void refreshViews(boolean clearAdapter, final boolean refreshListingQuantity) {
        if (clearAdapter) {
        	adapter = null;
        	if(mRequestQueue!=null)
            	mRequestQueue.getCache().clear();

            // The screen's own spinner is shown here and hidden at the end of
            // refreshViewsAfterDataSourceLoaded; the task is told not to show its own progress
            // bar.
            if(pbProgressBar!=null)
                pbProgressBar.setVisibility(View.VISIBLE);
            // generateKey names the response array for the task. The task is configured not to
            // close the activity on error and not to show its own progress bar.
            new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke",
            		generateParameters(true), generateKey(), new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject json) throws Exception {
                        	// Only the transaction reply is parsed here. The other tabs are parsed
                        	// later by generateAdapter, which needs the JSON stored first.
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
                                // Transactions are split into lists as soon as the reply arrives.
                                // Only groups whose type matches the selected sale/rent choice are
                                // copied, ignoring case; for example, with RENT selected a "Sale"
                                // group is skipped and saleTransactions stays empty.
                                jsonTransaction = json;
                                saleTransactions.clear();
                                rentTransactions.clear();
                                List<ListingResultPO2> list = new Gson().fromJson(json.getString("Transaction"), new TypeToken<List<ListingResultPO2>>() {
                                }.getType());
                                if (list != null) {
                                    for (ListingResultPO2 po : list) {
                                        // types.get(tab) is read at reply time, so switching type
                                        // while a request is in flight changes which groups are
                                        // kept.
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
                            // Here refresh is true, so the adapter code clears the active, SRX
                            // draft and past lists and refills them from the JSON just stored.
                            refreshViewsAfterDataSourceLoaded(true,refreshListingQuantity);
                        }
                    }).setCloseWhenError(false).setShowProgressBar(false).execute();
        } else {
            refreshViewsAfterDataSourceLoaded(false,refreshListingQuantity);
        }
    }

    /**
     * Load-more path. It requests the next page with generateParameters(false), whose index comes
     * from the current list size, and the handler appends that page straight into the list for the
     * current tab and type. It then calls refreshViewsAfterDataSourceLoaded(false, false), which
     * keeps the lists and leaves the counts as they are. clearAdapter true empties the adapter
     * first and needs adapter to be non-null.
     */
    private void refreshViews2(boolean clearAdapter) {
        if(clearAdapter) {
            // Clears the adapter's sections, not the lists, so the lists and their sizes, and
            // therefore the next page index, are kept.
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke",
                generateParameters(false), generateKey(), new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // Active pages are appended without clearing, because page 1 was put in by
                // generateAdapter and this reply holds only page 2 or later.
                if (tab.equals(TAB_ACTIVE)) {
                    jsonActive = json;
                    List<ListingResultPO2> list = new Gson().fromJson(jsonActive.getString("Active"), new TypeToken<List<ListingResultPO2>>() {}.getType());
                    if (list != null) {
                        for (ListingResultPO2 po : list) {
                            // Groups of category SRX_DRAFT with at least one listing are appended,
                            // each to the list of its own type ("sale" or "rent", ignoring case),
                            // whichever type is selected.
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
                    // The draft page is used only on the SRX_DRAFT sub-tab and only for entries
                    // whose "type" equals the selected type string exactly. CEA_DRAFT drafts are
                    // never paged, since onLoadMore returns before reaching this request for them.
                    JSONArray jsonArrayDrafts = jsonDraft.getJSONArray("Drafts");
                    if (jsonArrayDrafts != null && jsonArrayDrafts.length() != 0)
                    {
                        String typeValue="";
                        if(types.get(tab) == Type.SALE)
                            typeValue="sale";
                        else
                            typeValue="rent";
                        for (int n = 0; n < jsonArrayDrafts.length(); n++)
                        {
                            JSONObject jsonObjectResult = jsonArrayDrafts.getJSONObject(n);
                            // getString("type") needs the key present on every entry; the compare
                            // is case-sensitive, unlike the active and transaction branches.
                            if(jsonObjectResult != null && jsonObjectResult.getString("type").equals(typeValue) && sub_tab.equals(SRX_DRAFT))
                            {

                                if(jsonObjectResult.has("listingPOs")) {
                                    List<ListingPO> listing = new Gson().fromJson(jsonObjectResult.getString("listingPOs"), new TypeToken<List<ListingPO>>() {
                                    }.getType());
                                    // The list is chosen by the entry's own "type", which here
                                    // equals typeValue, so it goes to the list of the selected
                                    // type.
                                    if (jsonObjectResult.getString("type").equals("sale"))
                                        salesrxListing.addAll(listing);
                                    else
                                        rentsrxListing.addAll(listing);
                                }
                            }
                        }
                    }
                } else if (tab.equals(TAB_PAST)) {
                    // The past tab appends the page to the TakenOff or Expired list of the current type.
                    jsonPast = json;
                    boolean takenOff = past_tab.equals(TAKEN_OFF);
                    // The array read is the one named by past_tab, matching the single group
                    // requested through generateTabKey. Groups are appended only when their type
                    // equals the selected type string exactly, their category is SRX_DRAFT and
                    // they have listings.
                    List<ListingResultPO2> list = new Gson().fromJson(json.getString(takenOff ? TAKEN_OFF : EXPIRED), new TypeToken<List<ListingResultPO2>>() {}.getType());
                    if (list != null) {
                        String typeValue = types.get(tab) == Type.SALE ? "sale" : "rent";
                        for (ListingResultPO2 po : list) {
                            if (po != null && typeValue.equals(po.getType()) && SRX_DRAFT.equals(po.getCategory()) && po.getListingPOs() != null) {
                                if (takenOff) {
                                    (types.get(tab) == Type.SALE ? saleTakenOffListing : rentTakenOffListing).addAll(po.getListingPOs());
                                } else {
                                    (types.get(tab) == Type.SALE ? saleExpiredListing : rentExpiredListing).addAll(po.getListingPOs());
                                }
                            }
                        }
                    }
                } else if (tab.equals(TAB_TRANSACTION)) {
                    // Unlike the page-1 handler, the transaction lists are not cleared here, so
                    // this page is added after the rows already loaded.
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
                // refresh false: addedToAdapter only binds the sections again to the now longer
                // lists, and the count labels are left unchanged.
                refreshViewsAfterDataSourceLoaded(false,false);
            }
        }).setCloseWhenError(false).setShowProgressBar(false).execute();
    }

	/**
	 * Builds the findAllListingsByUserId form. With refresh true the index is "1"; otherwise it is
	 * list size / 25 + 1 in integer division, so 0 loaded asks for page 1, 25 for page 2 and 50
	 * for page 3. maxResults is "25", and the sort key becomes an orderCriteria value, with
	 * datePostedDesc as the fallback.
	 */
	private Map<String, String> generateParameters(boolean refresh) {
		final Map<String, String> parameters = new HashMap<>();
		parameters.put("action", "findAllListingsByUserId");
		parameters.put("loadXValueCache", "Y");
		// 'group' is the JSON form of generateTabKey, for example ["Expired"] on the past tab with
		// its expired sub-tab open.
		parameters.put("group", new Gson().toJson(generateTabKey()));
		// Active sends category "V", the value of SRX_DRAFT, and the selected type as isSale
		// "true" or "false".
		if (tab.equals("active")) {
			parameters.put("category", "V");
			parameters.put("isSale", String.valueOf(types.get(tab) == Type.SALE ? "true" : "false"));
			if(refresh){
				parameters.put("index", "1");
			}else {
				// The divisor 25 must match maxResults below, or the computed page would skip rows
				// or repeat them.
				parameters.put("index", String.valueOf(types.get(tab) == Type.SALE ? (saleActive.size() / 25) + 1 : (rentActive.size() / 25) + 1));
			}
			// The same trimmed keyword is sent under two names, so a match on either the address
			// or the project name is possible.
			if (!StringUtil.isNullOrEmpty(textViewKeyWord.getText().toString().trim())){
				String key = textViewKeyWord.getText().toString().trim();
				parameters.put("address", key);
				parameters.put("project", key);
			}
		} else if (tab.equals("draft")) {
			parameters.put("isSale", String.valueOf(types.get(tab) == Type.SALE ? "true" : "false"));
			// Only the SRX_DRAFT sub-tab sends an index and a keyword. Any other sub_tab sends
			// category "X", the CEA_DRAFT value, with isSale and neither of the two.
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
				// No index is sent here, which fits onLoadMore returning early on this sub-tab.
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
				// On the past tab the index follows the list of whichever sub-tab is open and of
				// the selected type.
				if (past_tab.equals("TakenOff"))
					parameters.put("index", String.valueOf(types.get(tab) == Type.SALE ? (saleTakenOffListing.size() / 25) + 1 : (rentTakenOffListing.size() / 25) + 1));
				else
					parameters.put("index", String.valueOf(types.get(tab) == Type.SALE ? (saleExpiredListing.size() / 25) + 1 : (rentExpiredListing.size() / 25) + 1));
			}
		} else if (tab.equals("transaction")) {
			// The transaction tab sends no category, only the type, the keyword and the index.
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
		// Page size shared with the /25 index arithmetic above.
		parameters.put("maxResults", "25");
		// The stored key comes from SortPickerDialog and is mapped to the server's name; for
		// example "nameAToZ" becomes "projectAsc" and "dateOldToNew" becomes "datePostedAsc". A
		// key not listed falls to datePostedDesc.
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
	 * Response array name handed to the task for the current tab. The past tab names "Expired"
	 * here on both of its sub-tabs, and an unknown tab yields the empty string.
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
	 * Same tab mapping as generateKey but as a one-element array for the 'group' parameter; for
	 * the past tab it follows past_tab. It returns null for an unknown tab, or for a past_tab that
	 * is neither "TakenOff" nor "Expired".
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

	/**
	 * Styles the tabs and sets their labels, then attaches the tab, sale/rent, sort, sub-tab and
	 * load-more listeners. The listeners read the fields when clicked, so one wiring in setViews
	 * stays valid across tab changes.
	 */
	private void refreshViewsBeforeDataSourceLoaded(Boolean refresh) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
		// The refresh icon starts the repost-all chain: findListingIdsOfRepostableListings, then
		// loadCreditsAndCost4RepostAll, then the credit dialog and repostMultipleListings. The
		// draft, past and transaction listeners make it INVISIBLE and the active listener shows it
		// again.
		imageViewRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findListingIdsOfRepostableListings();
			}
		});
		// The selected tab gets the blue background and white text; the others get white with the
		// main blue text. Both redraw methods repeat this after each load.
		textViewActive.setBackgroundDrawable(new ColorDrawable(tab.equals("active") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white)));
		textViewActive.setTextColor(tab.equals("active") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));
		// Null while the current tab's JSON is missing, in which case the title shows no number at
		// all rather than "(0)".
		Integer numberActive = generateTabTotalNumber("active", null);
		textViewActive.setText(getString(R.string.active2) + (numberActive == null ? "" : " (" + numberActive + ")"));
		// Each tab listener resets selection mode and the keyword, sets the refresh icon and the
		// sub-tab header for its tab, and ends in refreshViews, which reloads from page 1.
		textViewActive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab = "active";
				viewStatus = ViewStatus.DEFAULT;
                textViewKeyWord.setText("");
				listingsSelected.clear();
                clearSearchView();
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
		// The draft tab keeps the last sub_tab. The sub-tab label texts, which the past tab may
		// have renamed, are written again after the load, when refreshViewsAfterDataSourceLoaded
		// recounts with refreshListingQuantity true.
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
				// The underline follows sub_tab, and a value that is neither "X" nor "V" is reset
				// to "X", the CEA_DRAFT value, by the branch below.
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
		// The past tab reuses the draft sub-tab header: the left label stands for TAKEN_OFF and
		// the right for EXPIRED. A past_tab that is neither of the two is reset to "Expired".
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
				// The labels are renamed to the past names right away, before the counts arrive
				// and replace these texts with counted ones.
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
		// The transaction tab has no sub-tabs, so the header is hidden, and the sort container is
		// hidden by the redraw methods.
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
		// Acts only on a real change, so tapping the type already selected does nothing. The
		// choice is stored for the current tab alone.
		final View.OnClickListener onClickListenerSale = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		// Offers a set of sort keys that depends on the tab and sub-tab, with the tab's current
		// key as the selection; the choice comes back through onSortOptionSelected. Transaction
		// has no branch and its sort container is hidden.
		final View.OnClickListener onClickListenerSort = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The active tab offers all twelve keys, including the expiry, quality and psf
				// orders that generateParameters maps one to one.
				if (tab.equals("active")) {
					// tab active
					String[] sortOption = new String[]{"nameAToZ", "nameZToA",
							"priceHighToLow", "priceLowToHigh",
							"dateNewToOld", "dateOldToNew",
							"expireDateDesc", "expireDateAsc",
							"listingQualityAsc", "listingQualityDesc",
							"psfAsc", "psfDesc"};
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
		// The same listener serves the whole sort container, and it shows the container only when
		// tab is not "transaction".
		viewGroupSortContainer.setOnClickListener(onClickListenerSort);
		viewGroupSortContainer.setVisibility(tab.equals("transaction") ? View.GONE : View.VISIBLE);

		// Left sub-tab label: it selects "X" on the draft tab or "TakenOff" on the past tab, then
		// reloads. Unlike the tab listeners it keeps viewStatus and listingsSelected as they are.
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
		// Right sub-tab label: it selects "V" on the draft tab or "Expired" on the past tab, then
		// reloads page 1 for it.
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

        // Closes a sort dialog still open from an earlier pass; both redraw methods do the same
        // after a load.
        if (sortPickerDialog != null) {
            sortPickerDialog.dismiss();
        }

		// Both draft sub-tab counts are read from the draft JSON that the current sub_tab points
		// to, each one filtered by the groups' "category".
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
			// For the past tab the sub-tab string is used as the JSON key, so each count reads its
			// own array from jsonPast.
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
		// The third argument is sub_tab on the draft tab and past_tab on any other; only the draft
		// and past branches of the counter read it.
		textViewSale.setOnClickListener(onClickListenerSale);
		Integer resultSale = generateTabSaleOrRentTotalNumber(tab, true, tab.equals("draft") ? sub_tab : past_tab);
		textViewSale.setText(getString(R.string.sale) + (resultSale == null ? "" : " (" + resultSale + ")"));
		textViewRent.setOnClickListener(onClickListenerRent);
		Integer resultRent = generateTabSaleOrRentTotalNumber(tab, false, tab.equals("draft") ? sub_tab : past_tab);
		textViewRent.setText(getString(R.string.rent) + (resultRent == null ? "" : " (" + resultRent + ")"));
		((LoadMoreListView) listView).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			// Paging stops at once in PDF selection mode and on the CEA_DRAFT sub-tab, which
			// arrives as one reply. Otherwise it compares loadedListingCount with the server total
			// for the selected type and either fetches the next page or ends the loading state.
			// Each path ends in onLoadMoreComplete, directly or through refreshViews2.
			@Override
			public void onLoadMore() {
				if (inEditMode == 1) { // in edit mode: no loading
					((LoadMoreListView) listView).onLoadMoreComplete();
					return;
				}
				// "X" is the CEA_DRAFT value, which is requested without an index.
				if (tab.equals("draft") && sub_tab.equals("X")) {
					((LoadMoreListView) listView).onLoadMoreComplete();
					return;
				}
				if (types.get(tab) == Type.SALE) {
					Integer resultSale = generateTabSaleOrRentTotalNumber(tab, true, tab.equals("draft") ? sub_tab : past_tab);
					// Fetches another page only while fewer listings are loaded than the total for
					// the type, e.g. 20 of 45 loads more, while 45 of 45 ends loading.
					if (loadedListingCount() < resultSale) {
						refreshViews2(false);
					} else {
						((LoadMoreListView) listView).onLoadMoreComplete();
					}
				}else {
					Integer resultRent = generateTabSaleOrRentTotalNumber(tab, false, tab.equals("draft") ? sub_tab : past_tab);
					if (loadedListingCount() < resultRent) {
						refreshViews2(false);
					} else {
						((LoadMoreListView) listView).onLoadMoreComplete();
					}
				}
			}
		});

	}

    /**
     * Size of the list that the current tab, sub-tab and type are paging into. Any tab other than
     * active, draft and past falls through to the transaction lists.
     */
    private int loadedListingCount() {
        boolean sale = types.get(tab) == Type.SALE;
        if (tab.equals(TAB_ACTIVE)) return sale ? saleActive.size() : rentActive.size();
        // The draft branch counts the SRX lists whatever sub_tab holds, since onLoadMore returns
        // before this on CEA_DRAFT.
        if (tab.equals(TAB_DRAFT)) return sale ? salesrxListing.size() : rentsrxListing.size();
        if (tab.equals(TAB_PAST)) {
            if (past_tab.equals(TAKEN_OFF)) return sale ? saleTakenOffListing.size() : rentTakenOffListing.size();
            return sale ? saleExpiredListing.size() : rentExpiredListing.size();
        }
        return sale ? saleTransactions.size() : rentTransactions.size();
    }

    /**
     * Keyword search. With clearAdapter true it posts page 1 with the keyword and stores the reply
     * as refreshViews does, then finishes through refreshListingAdapter, which leaves the tab and
     * sub-tab counts unchanged. With false it only redraws.
     */
    private void searchByKeywords(boolean clearAdapter){
		if(clearAdapter){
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
						if(sub_tab.equals("X")){//sub_tab stand for CEA(Exclusive)/SRX Listing
							jsonCEADraft = json;
						}else{
	                        jsonDraft = json;
						}
                    }else if(tab.equals("past")){
						jsonPast = json;
					}else if(tab.equals("transaction")){//sale/rent split of transactions is done here, not in the request
						jsonTransaction = json;
						saleTransactions.clear();
						rentTransactions.clear();
						Gson gson = new Gson();
						List<ListingResultPO2> list = gson.fromJson(json.getString("Transaction"),
								new TypeToken<List<ListingResultPO2>>(){}.getType());
						if(list != null){
							for(ListingResultPO2 po:list){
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
					// Here the adapter is null, so refreshListingAdapter builds a new one from the
					// reply, using the refresh field.
					refreshListingAdapter();
				}
			}).setCloseWhenError(false).setShowProgressBar(false).execute();
		}else{
			refreshListingAdapter();
		}
    }

    /**
     * Same redraw as refreshViewsAfterDataSourceLoaded without the count update. It passes the
     * refresh field rather than true, so the lists are refilled from JSON only while that field is
     * true.
     */
    private void refreshListingAdapter(){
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

		// A second notifyDataSetChanged runs 50 ms later. adapter is checked again because
		// refreshViews or a search can set it to null in the meantime.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		}, 50);
		// Rebuilt after each load because the import and PDF-select items depend on tab as well as
		// viewStatus.
		actionBar.setActionItems(generateActionBarItems());
		actionBar.drawActionBar();
        pbProgressBar.setVisibility(View.GONE);
    }

    /**
     * Runs after page-1 loads (refresh true) and load-more pages (refresh false); the parameter
     * hides the field of the same name. It builds an adapter if none exists or updates the
     * sections, restyles the header and, when refreshListingQuantity is true, recomputes every
     * count label. Last, it redraws the action bar and hides the spinner.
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

		// onSortOptionSelected and refreshViews2 pass false here, so a re-sort or a new page
		// reloads rows but leaves the labels as they were.
		if (refreshListingQuantity) {
	        // Each title total is the sale count plus the rent count and is null only when both
	        // are null. The counter reads these figures from the current tab's JSON.
	        Integer numberActive = generateTabTotalNumber("active", null);
			textViewActive.setText(getString(R.string.active2) + (numberActive == null ? "" : (" ("+numberActive+")")));
	        Integer numberDraft = generateTabTotalNumber("draft", null);
	        textViewDraft.setText(getString(R.string.draft) + (numberDraft == null ? "" : (" ("+numberDraft+")")));
            Integer numberPast = generateTabTotalNumber("past", null);
	        textViewPast.setText(getString(R.string.past) + (numberPast == null ? "" : (" ("+numberPast+")")));
			Integer numberTransaction = generateTabTotalNumber("transaction", null);
	        textViewTransaction.setText(getString(R.string.transaction) + (numberTransaction == null ? "" : (" ("+numberTransaction+")")));

			// The draft sub-tab labels show a number even when it is null, because they are built
			// without the null check used for the titles.
			if(tab.equals("draft")){
				Integer cearesult = generateTabTotalNumber(tab, "X");
				Integer srxresult = generateTabTotalNumber(tab, "V");
				textViewCEAExclusive.setText(getString(R.string.cea_listing)+" ("+cearesult+") ");
				textViewSRXListing.setText(getString(R.string.srx_listing)+" ("+srxresult+") ");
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
		// Same delayed second notify as in refreshListingAdapter, again guarding against an
		// adapter that was set to null.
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
                // An id without an "A" gets one in front, so "1234" is sent as "A1234" and "A1234"
                // is sent as it is. contains() means an "A" anywhere in the id counts.
                obj.put("id", po.getId().contains("A") ? po.getId() : ("A"+po.getId()));
                obj.put("exclusive", po.getExclusive());
                arrayObj.put(obj);
            }
            listingIds = arrayObj.toString();
        }catch (Exception ex){}
        return listingIds;
    }

	/**
	 * Builds a new SortableAdapter with one section for the current tab: active gets a "Select
	 * All" title over its rows, draft an SRX or exclusive section, past a TakenOff or Expired
	 * section, and transaction an untitled section. With refresh true the active, SRX draft and
	 * past lists are cleared and refilled from the stored JSON. JSON errors go to ExceptionHandler
	 * and the adapter built so far is returned.
	 */
	private SortableAdapter generateAdapter(boolean refresh) {
		SortableAdapter adapter = new SortableAdapter(this);
		try {
			SimpleSectionTitleAdapter sectionTitileAdapter = null;
			if (tab.equals("active")) {
				// The "Active" array is parsed before the refresh check but used only inside it;
				// with refresh false the lists are shown as they were accumulated.
				List<ListingResultPO2> list = new Gson().fromJson(jsonActive.getString("Active"),
						new TypeToken<List<ListingResultPO2>>() {
						}.getType());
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
				// The key "activesrx" is the one ActiveSrxTitleAdapter looks up to find the rows
				// for its select-all box, so both places must use the same key.
				adapter.updateOrAddSection(tab + "srx", new ActiveSrxTitleAdapter(this, "Select All"), true, new ActiveSrxRowAdapter(this, types.get(tab) == Type.SALE ? saleActive : rentActive));
			} else if (tab.equals("draft")) {
				// The SRX lists are cleared before the sub-tab check, so they are emptied on the
				// CEA_DRAFT sub-tab as well.
				if (refresh) {
					salesrxListing.clear();
					rentsrxListing.clear();

				}
				// On SRX_DRAFT, every "Drafts" entry whose "type" equals the selected type string
				// adds its "listingPOs" to the SRX list of that type. An empty array returns an
				// adapter with no section.
				if (sub_tab.equals("V")) {
					JSONArray jsonArrayDrafts = jsonDraft.getJSONArray("Drafts");
					if (jsonArrayDrafts == null || jsonArrayDrafts.length() == 0)
						return adapter;
					exclusiveListings.clear();
					String typeValue = "";
					if (types.get(tab) == Type.SALE) {
						typeValue = "sale";
					} else {
						typeValue = "rent";
					}
					for (int n = 0; n < jsonArrayDrafts.length(); n++) {
						JSONObject jsonObjectResult = jsonArrayDrafts.getJSONObject(n);
						if (jsonObjectResult != null
								&& jsonObjectResult.getString("type").equals(typeValue))
							if (sub_tab.equals("V")) {
								if ((jsonObjectResult.has("listingPOs"))) {
									List<ListingPO> srxListings = new Gson().fromJson(jsonObjectResult.getString("listingPOs"),
											new TypeToken<List<ListingPO>>() {
										}.getType());
									if (jsonObjectResult.getString("type").equals("sale")) {
										salesrxListing.addAll(srxListings);
									} else {
										rentsrxListing.addAll(srxListings);
									}
								}
							} else {
								if (jsonObjectResult.has("formData")) {
									exclusiveListings = new Gson().fromJson(jsonObjectResult.getString("formData"),
											new TypeToken<List<UnsubmittedCeaFormPO>>() {
										}.getType());
								}
							}
					}
					// One section is added under a key that depends on the sub-tab and, for SRX,
					// on the selected type's list.
					if (sub_tab.equals("X")) {
						adapter.updateOrAddSection(tab + "exclusive", sectionTitileAdapter, false, new DraftExclusiveRowAdapter(this, exclusiveListings));
					} else if (types.get(tab) == Type.SALE) {
						adapter.updateOrAddSection(tab + "srx", sectionTitileAdapter, false, new DraftSrxRowAdapter(this, salesrxListing));
					} else {
						adapter.updateOrAddSection(tab + "srx", sectionTitileAdapter, false, new DraftSrxRowAdapter(this, rentsrxListing));
					}
					((LoadMoreListView) listView).onLoadMoreComplete();
				} else {
					// On CEA_DRAFT the jsonCEADraft entries matching the selected type replace
					// exclusiveListings with their parsed "formData". The loop keeps overwriting
					// it, so when several entries match, the last one wins.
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
										// Assigning a new list here is why exclusiveListings
										// cannot be final.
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
						// Without refresh the exclusive forms are parsed the same way, and an SRX
						// section for the selected type is also added under its own key next to
						// the exclusive one.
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
						// This SRX section is added whatever the sub-tab, so the adapter can hold
						// both the "draftexclusive" and the "draftsrx" section.
						if (types.get(tab) == Type.SALE) {
							adapter.updateOrAddSection(tab + "srx", sectionTitileAdapter, false, new DraftSrxRowAdapter(this, salesrxListing));
						} else {
							adapter.updateOrAddSection(tab + "srx", sectionTitileAdapter, false, new DraftSrxRowAdapter(this, rentsrxListing));
						}
							((LoadMoreListView) listView).onLoadMoreComplete();
					}
				}

			} else if (tab.equals("past")) {
				// With refresh, srxListings is overwritten on each matching group, so only the
				// last group whose type and category match is copied into the list.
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
							// The type compare is exact and case-sensitive here, unlike the active
							// parsing, which ignores case.
							for (ListingResultPO2 po : listTakenOff) {
								if (po != null && typeValue.equals(po.getType()) && "V".equals(po.getCategory())) {
									srxListings = po.getListingPOs();
								}
							}
							if (types.get(tab) == Type.SALE) {
								if (srxListings != null)
									saleTakenOffListing.addAll(srxListings);
								adapter.updateOrAddSection(tab + "srxTakenOff", sectionTitileAdapter, true, new PastTakenOffSrxRowAdapter(this, saleTakenOffListing));
							} else {
								if (srxListings != null)
									rentTakenOffListing.addAll(srxListings);
								adapter.updateOrAddSection(tab + "srxTakenOff", sectionTitileAdapter, true, new PastTakenOffSrxRowAdapter(this, rentTakenOffListing));
							}
						}
					} else {
						// Without refresh, the accumulated list of the selected type is shown as
						// it stands.
						if (types.get(tab) == Type.SALE) {
							adapter.updateOrAddSection(tab + "srxTakenOff", sectionTitileAdapter, true, new PastTakenOffSrxRowAdapter(this, saleTakenOffListing));
						} else {
							adapter.updateOrAddSection(tab + "srxTakenOff", sectionTitileAdapter, true, new PastTakenOffSrxRowAdapter(this, rentTakenOffListing));
						}
					}
					((LoadMoreListView) listView).onLoadMoreComplete();
				} else {
					// Expired mirrors TakenOff: with refresh it clears both lists and copies the
					// last matching group from the "Expired" array.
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
				// The transaction lists were filled by the reply handler, so nothing is parsed
				// here and the section has no title adapter.
				adapter.updateOrAddSection(tab + "srxTransaction", null, false, new TransactionSrxRowAdapter(this, (types.get(tab) == Type.SALE) ? saleTransactions : rentTransactions));
				((LoadMoreListView) listView).onLoadMoreComplete();
			}

		 	} catch (JSONException e) {
			// JSON errors are wrapped in a GeneralException with code 1 before reaching
			// ExceptionHandler; any other exception goes to it unwrapped.
			new ExceptionHandler(this,  new GeneralException(this, 1, e)).run();
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}
		return adapter;
	}

	/**
	 * Returns a bare ActiveSrxRowAdapter over the active list of the selected type. On the active
	 * tab with refresh true it first refills both active lists from jsonActive; on other tabs it
	 * returns the active list as it stands.
	 */
	private ActiveSrxRowAdapter generateEmptyAdapter(boolean refresh) {
		if (tab.equals("active")) {
			List<ListingResultPO2> list = null;
			try {
				list = new Gson().fromJson(jsonActive.getString("Active"),
					new TypeToken<List<ListingResultPO2>>() {}.getType());
			} catch (JSONException e) {
			// A JSON error is only printed. The list stays null, so with refresh true the active
			// lists are left empty.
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

	/**
	 * Updates the existing adapter in place: updateOrAddSection replaces the section under the
	 * same key with a row adapter over the current list. With refresh true the lists are first
	 * cleared and refilled from JSON; with false they already hold the appended pages and are only
	 * bound again. It follows generateAdapter closely, so section keys and list choices must be
	 * changed in both places.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void addedToAdapter(boolean refresh) {
		try {

			SimpleSectionTitleAdapter sectionTitileAdapter = null;
			Gson gson = new Gson();
			if (tab.equals("active")) {
				List<ListingResultPO2> list = gson.fromJson(jsonActive.getString("Active"), new TypeToken<List<ListingResultPO2>>() {
				}.getType());

				if (refresh) {
					saleActive.clear();
					rentActive.clear();

					if (list != null) {

						for (ListingResultPO2 po : list) {
							if (po == null) {
								continue;
							}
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

				// A new title adapter is created on each pass, which brings the select-all box
				// back to the current selection on its next bind.
				adapter.updateOrAddSection(tab + "srx", new ActiveSrxTitleAdapter(this, "Select All"), true, new ActiveSrxRowAdapter(this, types.get(tab) == Type.SALE ? saleActive : rentActive));
			} else if (tab.equals("draft")) {

				JSONArray jsonArrayDrafts;
				JSONObject jsonObjectResult;

				String typeValue;

				// Without refresh the lists keep their items; the SRX drafts of a further page were
				// already appended when its response arrived.
				if (refresh) {
					salesrxListing.clear();
					rentsrxListing.clear();
				}

				// The draft JSON at this point may be the latest load-more page, because
				// refreshViews2 stores each reply in jsonDraft.
				if (sub_tab.equals("V")) {
					jsonArrayDrafts = jsonDraft.getJSONArray("Drafts");
					// An empty "Drafts" array returns before any section is replaced, and without
					// calling onLoadMoreComplete.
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
									// listingPOs are added only with refresh true, so a load-more
									// pass does not add a second copy of the page its handler
									// already appended.
									if (refresh && jsonObjectResult.has("listingPOs")) {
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
					// With refresh on CEA_DRAFT, the forms of the last entry matching the selected
					// type become exclusiveListings and one section is bound for the sub-tab.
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
						// Without refresh, the forms are parsed again and both the exclusive
						// section and an SRX section for the selected type are bound.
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

							// As in generateAdapter, the SRX section here is added whatever the
							// sub-tab.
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
				// On refresh the selected sub-tab's lists are cleared and refilled from the last
				// group of jsonPast whose type and category match; without refresh the accumulated
				// list is bound again.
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
								// Exact match on the type string and on "V", the SRX_DRAFT value.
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
						// Load-more path: the handler in refreshViews2 has already appended the
						// page, so only the binding is renewed here.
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
				// Transaction lists are filled by the reply handlers, so this only binds the list
				// of the selected type.
				adapter.updateOrAddSection(tab + "srxTransaction", null, false, new TransactionSrxRowAdapter(this, types.get(tab) == Type.SALE ? saleTransactions : rentTransactions));
			}
		} catch (JSONException e) {
			new ExceptionHandler(this, new GeneralException(this, 1, e)).run();
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}
	}

	// To get the counting of all listings or drafts.
	@SuppressWarnings("unchecked")
	private Integer generateTabTotalNumber(String tab, String subTAB) {
		// Sums the sale and rent totals and stays null only when both are null. For example sale
		// 12 with rent null gives 12, and sale 12 with rent 3 gives 15.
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
		// The JSON used is chosen by the field tab and the current sub_tab, while the parsing
		// below follows the tab argument. Active sums getTotal of SRX_DRAFT groups, draft sums the
		// "total" strings, past sums one array or both, and transaction sums all groups, each only
		// for groups whose type matches, ignoring case.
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

		// this.tab, not the argument, picks the JSON, so every count is computed from the response
		// of the tab that is open.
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

		// Null tells the callers that nothing is loaded yet, which they show as no number rather
		// than zero.
		if (jsonToUse == null) {
			return result;
		}

		try {
			// From here on, result starts at 0 for any known tab, so once JSON exists a tab with
			// no matching groups counts 0.
			if (tab.equals("active")) {
				result = 0;
				Gson gson = new Gson();
				List<ListingResultPO2> list = gson.fromJson(jsonToUse.getString("Active"), new TypeToken<List<ListingResultPO2>>() {
				}.getType());
				if (list != null) {
					for (ListingResultPO2 po : list) {
						if (po != null && type.equalsIgnoreCase(po.getType())) {
							if (po.getCategory().equals("V"))
								result += po.getTotal();
						}
					}
				}
			} else if (tab.equals("draft")) {
				String total;
				result = 0;

				// With no subTab every entry of the type counts; with one, only entries whose
				// "category" equals it.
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
								// The totals arrive as strings and are parsed as int, so "3" and
								// "4" on two sale entries give 7. A non-numeric total throws, and
								// the sum so far is returned after the handler below.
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
								// subTab.equals(get("category")) matches only when the category is
								// a String equal to it, such as "V" or "X".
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

				// With no subTab both past arrays are summed, which gives the past tab's overall
				// total.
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
					// The sub-tab string is the array name here, for example "TakenOff" reads
					// jsonPast's TakenOff array.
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

				// Transaction counts come from the same "Transaction" array that the reply handler
				// splits into lists.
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
			// Any failure is reported through ExceptionHandler, and the partial sum reached so far
			// is returned.
			new ExceptionHandler(this, new GeneralException(this, 1, e)).run();
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}

		return result;
	}

	/**
	 * Stores the chosen key for the current tab only and reloads page 1 without
	 * clearClearDataSource, keeping the count labels; the adapter rebuild with refresh true clears
	 * and refills the lists.
	 */
	@Override
	public void onSortOptionSelected(int position, String option) {
		sortOptions.put(tab, option);
		refreshViews(true, false);
	}

	/**
	 * Dispatches on the request codes this screen starts activities with. GO_TO_POSTEDIT_LISTING
	 * and 101 reload when the result carries isUpdated true. 10 chains to the classified screen on
	 * result 1 and reloads on RESULT_OK or 5. 1 and 0 finish with result 11 when the child returns
	 * 22. 27, 99 and 1988 reload on RESULT_OK, and 88 cancelled only clears the refresh flag.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode " + requestCode + "resultCode" + resultCode);
		// This check runs before the chain below, which has no branch for GO_TO_POSTEDIT_LISTING
		// (100), so both apply in order.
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

		// A child result of 22 closes this screen too, and passes 11 back to whoever opened it.
		if (requestCode == 1) {
			if (resultCode == 22) {
				setResult(11);
				finish();
			}
		} else if (requestCode == 3) {

			// Result 3 forwards the returned encryptedId to CreatePrintClassifiedsActivity under
			// request 0; any other result reloads.
			if (resultCode == 3) {
				String encryptedID = data.getStringExtra("encryptedId");
				new Intent().putExtra("encryptedId", encryptedID);
				Intent intent = new Intent(MyListingsActivity.this, CreatePrintClassifiedsActivity.class);
				intent.putExtra("fromType", "FromPostListing");
				intent.putExtra("encryptedListingRefId", encryptedID);
				startActivityForResult(intent, 0);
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
			// The new listing's encryptedId and xValue go to CreatePrintClassifiedsActivity under
			// request 0, whose result 22 then finishes this screen with 11.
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
			// Only clears the flag; the next refreshListingAdapter then keeps the lists instead of
			// refilling them from JSON.
			refresh = false;
		} else if (requestCode == 99 && resultCode == RESULT_OK) {
			refreshViews();
		} else if (requestCode == 101) {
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

    /**
     * refresh ends up true whichever branch runs, so a false set by a transaction row click or by
     * request 88 lasts until the activity restarts.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (refresh) {
            refresh = true;
        } else {
            refresh = true;
        }
    }

    /**
     * Forgets the active, draft, past and transaction JSON and the transaction lists, resets
     * selection mode, then reloads through refreshViews after 100 ms. jsonCEADraft is kept.
     */
    private void refreshViewAfterUpdate() {
        jsonActive = null;
        jsonDraft = null;
        jsonPast = null;
        jsonTransaction = null;
        saleTransactions.clear();
        rentTransactions.clear();

        viewStatus = ViewStatus.DEFAULT;

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshViews();
            }
        }, 100);
    }

    /**
     * Builds the six action items from viewStatus and tab on each call. Create and sign are
     * enabled in DEFAULT, download and cancel in PDF_CLICKED, and import and PDF-select only on
     * the active tab in DEFAULT. The bar follows a change only after setActionItems and
     * drawActionBar run again.
     */
    private List<ActionsLinearLayout.ActionItem> generateActionBarItems() {
        List<ActionsLinearLayout.ActionItem> items = new ArrayList<ActionsLinearLayout.ActionItem>();

        items.add(new ActionsLinearLayout.ActionItem(R.drawable.action_create_listing, getString(R.string.myListings_createListing), viewStatus == ViewStatus.DEFAULT, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty subscription type or one of two codes gets the alert; any other opens
                // the editor in create mode under request 10.
                if (StringUtil.isNullOrEmpty(subscriptionType) || subscriptionType.equalsIgnoreCase("NPI") || subscriptionType.equalsIgnoreCase("HRH")) {
                    UIUtil.getAlertDialog(MyListingsActivity.this, "Agent Connect", getString(R.string.subscription_alert)).show();
                } else {
                    Intent intent = new Intent(MyListingsActivity.this, SrxCirclesPostEditListingActivity.class);
                    intent.putExtra("postCircleListingFromType", "CREATE");

                    startActivityForResult(intent, 10);

                }
            }
        }));
        items.add(new ActionsLinearLayout.ActionItem(R.drawable.action_sign_listing, getString(R.string.myListings_signExclusive), viewStatus == ViewStatus.DEFAULT, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike create, an empty or null subscription type passes this check and opens
                // the exclusives menu under request 27.
                if ("NPI".equalsIgnoreCase(subscriptionType) || "HRH".equalsIgnoreCase(subscriptionType)) {
                    UIUtil.getAlertDialog(MyListingsActivity.this, "Agent Connect", getString(R.string.subscription_alert)).show();
                } else {
                    startActivityForResult(new Intent(MyListingsActivity.this, MyExclusivesMenuActivity.class), 27);

                }
            }
        }));
        // Needs between 1 and 50 selected listings: 0 shows a prompt and 51 or more show the limit
        // error, while exactly 50 goes on to the format dialog.
        items.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.myListings_downloadPdf), viewStatus == ViewStatus.PDF_CLICKED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listingsSelected.size() != 0) {
                    if (listingsSelected.size() > 50) {
                        UIUtil.getAlertDialog(MyListingsActivity.this, getString(R.string.error), getString(R.string.searchResultListings_exportPDFLimits)).show();
                    } else {
                        showPdfListing();
                    }
                } else {
                    UIUtil.getAlertDialogWithoutTitle(MyListingsActivity.this, getString(R.string.atLeast1Choice)).show();
                }
            }
        }));
        // Leaves selection mode: it clears the selection, allows paging again through inEditMode
        // 0, and redraws both the rows and the bar.
        items.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.cancel), viewStatus == ViewStatus.PDF_CLICKED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewStatus = ViewStatus.DEFAULT;
                listingsSelected.clear();
                inEditMode = 0;
                adapter.notifyDataSetChanged();

                actionBar.setActionItems(generateActionBarItems());
                actionBar.drawActionBar();
            }
        }));
        //Import GURU
        items.add(new ActionsLinearLayout.ActionItem(R.drawable.import_pg_new, "Import GURU", (tab.equals("active") && viewStatus == ViewStatus.DEFAULT) ? true : false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Import is blocked for an empty type and for four codes, and otherwise opens the
                // import screen under request 99, whose RESULT_OK reloads.
                if (StringUtil.isNullOrEmpty(subscriptionType) || subscriptionType.equalsIgnoreCase("TRI") || subscriptionType.equalsIgnoreCase("LTH") || subscriptionType.equalsIgnoreCase("NPI") || subscriptionType.equalsIgnoreCase("HRH")) {
                    UIUtil.getAlertDialogWithoutTitle(MyListingsActivity.this, getString(R.string.subscription_alert)).show();

                } else {
                    Intent i = new Intent(MyListingsActivity.this, PGImportActivity.class);
                    startActivityForResult(i, 99);
                }
            }

        }));

        // Enters selection mode with an empty selection and stops paging. The rows show their
        // checkboxes when notifyDataSetChanged binds them again.
        items.add(new ActionsLinearLayout.ActionItem(R.drawable.action_pdf, getString(R.string.myListings_pdfListing), (tab.equals("active") && viewStatus == ViewStatus.DEFAULT) ? true : false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewStatus = ViewStatus.PDF_CLICKED;
                listingsSelected.clear();
                inEditMode = 1;
                adapter.notifyDataSetChanged();

                actionBar.setActionItems(generateActionBarItems());
                actionBar.drawActionBar();
            }
        }));
        return items;
    }

    /**
     * Lists four export formats. The chosen index maps to a ViewByListingsFragment mode constant,
     * and a confirm dialog then calls exportPdf with (contact, summary) flags; for example index 1
     * leads to exportPdf(false, true).
     */
    private void showPdfListing() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("")
                .setItems(new String[]{"PDF Listing Summary with Contact", " PDF Listing Summary without Contact", " PDF Listing with Photo with Contact", "PDF Listing with Photo without Contact"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int selectedMode = 0;
                        if (which == 0) {
                            selectedMode = ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT;
                        } else if (which == 1) {
                            selectedMode = ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT;
                        } else if (which == 2) {
                            selectedMode = ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO;
                        } else if (which == 3) {
                            selectedMode = ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO;
                        } else if (which == 4) {
                            selectedMode = ViewByListingsFragment.GENERATE_CSV_FILE;
                        }
                        // Copied to a final local so that the confirm listener, created inside
                        // this callback, can read it.
                        final int selectedPdfMode = selectedMode;
                        AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(MyListingsActivity.this);
                        confirmationDialogBuilder.setMessage(getString(R.string.searchResultListings_exportPDFPrompt2));
                        confirmationDialogBuilder.setCancelable(false);
                        confirmationDialogBuilder.setNegativeButton(R.string.cancel, null);
                        confirmationDialogBuilder.setPositiveButton(R.string.export, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Modes map to flags: summary with contact (true, true), summary
                                // without (false, true), photo with contact (true, false), and
                                // photo without (false, false).
                                if (selectedPdfMode == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT) {
                                    exportPdf(true, true);
                                } else if (selectedPdfMode == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT) {
                                    exportPdf(false, true);
                                } else if (selectedPdfMode == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO) {
                                    exportPdf(true, false);
                                } else if (selectedPdfMode == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO) {
                                    exportPdf(false, false);
                                }
                            }
                        });
                        confirmationDialogBuilder.create().show();
                    }

                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final Dialog dialog = builder.create();
        // The no-title feature is requested before show, since Android requires window features to
        // be set before the dialog's content is installed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Posts the selection from generatePdfListingIds with the two flags as "true"/"false" strings
     * to the export action. When the reply has a "url", PdfUtil downloads and shows it; a reply
     * without one shows nothing.
     */
    private void exportPdf(final boolean displayContact, final boolean displaySummary) {
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "exportListingAsPDF");
        parametersMap.put("listingPropertyId", generatePdfListingIds());
        parametersMap.put("isSummaryReport", String.valueOf(displaySummary));
        parametersMap.put("displayContacts", String.valueOf(displayContact));
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parametersMap, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // The task is given no response key, so the whole reply object is checked for
                // "url".
                if (json.has("url")) {
                    String s = json.getString("url");
                    PdfUtil.DownloadFileFromUrlAndShow(s, MyListingsActivity.this);
                }
            }
        }).setCloseWhenError(false).execute();
    }

    /**
     * Opens RepostListingDialog for one listing. It passes rooms, the exclusive flag ("YES"
     * ignoring case), the full photo URL (base URL plus relative path, or null), name, price, size
     * and the cached value rounded to an int, for example "1234.6" becomes 1235.
     */
    private void clickRepost(final ListingPO listing) {
        new RepostListingDialog(this, listing.getId(), new RepostListingDialog.OnActionListener() {

            @Override
            public void onRepostSuccessfully(String encryptedId) {
                UIUtil.showToast(MyListingsActivity.this, getString(R.string.repostListingDialog_repostedSuccessfully));
                UIUtil.getAlertDialog(MyListingsActivity.this, "AgentConnect", "Repost Successfully!").show();
                // After success, reloading depends on the user setting being the exact string
                // "true". It forgets the JSON of the current tab, and of active as well when
                // coming from past, before refreshViews.
                String autoRefresh = UserConfigDao.getAutoRefreshMyListingsAfterRepost(MyListingsActivity.this);

                if ("true".equals(autoRefresh)) {

                    if (tab.equals("active")) {
                        jsonActive = null;
                    } else if (tab.equals("draft")) {
                        jsonDraft = null;
                    } else if (tab.equals("past")) {
                        jsonPast = null;
                        jsonActive = null;
                    }
                    viewStatus = ViewStatus.DEFAULT;
                    refreshViews();
                }
            }
        }).setBedroom(listing.getRooms()).setIsExclusive(("YES".equalsIgnoreCase(listing.getExclusive()))).setListingPhotoUrlFull(StringUtil.isNullOrEmpty(listing.getListingPhoto()) ? null : PackageUtil.getBaseUrl(this) + listing.getListingPhoto()).setName(listing.getName()).setPrice(listing.getType(), listing.getAskingPrice()).setSize(listing.getBuilt(), listing.getLand(), listing.getSubtype()).setxValue((listing.getxValueCache() != null) && !StringUtil.isNullOrEmpty(listing.getxValueCache()) ? (int) Math.round(Double.parseDouble(listing.getxValueCache())) : null).setShowAutoRefresh(true).show();
    }

    /**
     * A re-delivered intent falls back to TAB_ACTIVE when it carries no tab. Only a different tab
     * resets selection mode, drops the adapter and reloads; closeQuickMenu runs in both cases.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String tabTemp = intent.getStringExtra("tab");
        if (StringUtil.isNullOrEmpty(tabTemp)) {
            tabTemp = TAB_ACTIVE;
        }
        // Opening the tab already shown keeps its lists, scroll position and selection.
        if (!tab.equals(tabTemp)) {
            tab = tabTemp;
            viewStatus = ViewStatus.DEFAULT;
            listingsSelected.clear();
            adapter = null;
            closeQuickMenu();
            refreshViews();
        } else {
            closeQuickMenu();
        }
    }

    // Repost all listings
    private void findListingIdsOfRepostableListings() {
        // Asks for the ids of repostable live listings. The array is kept in listIDJsons for the
        // confirm button, and its length goes to loadCreditsAndCost4RepostAll, so three ids ask
        // the cost of reposting 3 listings. An empty array only shows a toast.
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "findListingIdsOfRepostableListings");
        parametersMap.put("liveInd", "true");

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke", parametersMap, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {
                JSONArray listIDs = json.getJSONArray("ids");
                listIDJsons = listIDs;
                if (listIDJsons.length() > 0) {
                    loadCreditsAndCost4RepostAll(String.valueOf(listIDs.length()));

                } else {
                    Toast.makeText(MyListingsActivity.this, "You have nothing to post", Toast.LENGTH_LONG).show();
                }
            }
        }).setCloseWhenError(false).execute();
    }

    /**
     * Asks the cost and the current credits for a multiple repost of numOfListings; the count is
     * kept in a final local so the reply handler can show it.
     */
    private void loadCreditsAndCost4RepostAll(String numOfListings) {
        final String listingCount = numOfListings;
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "loadCreditsAndCost");
        parametersMap.put("numOfListings", numOfListings);
        parametersMap.put("creditOperation", "multipleRepost");

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke", parametersMap, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {
                String postCost = json.getString("postingCost");
                String credits = json.getString("credits");

                // The dialog appears only when both "postingCost" and "credits" are non-empty;
                // otherwise nothing is shown and no repost happens.
                if (!StringUtil.isNullOrEmpty(postCost) && !StringUtil.isNullOrEmpty(credits)) {
                    showDialogForCredit(listingCount, credits, postCost);

                }

            }
        }).setCloseWhenError(false).execute();
    }

    /**
     * Sends all ids as one JSON array string, and an empty array sends nothing. On success it
     * shows a toast and reloads the current tab from page 1.
     */
    private void repostMultipleListings(JSONArray listingIds) {
        if (listingIds.length() > 0) {
            Map<String, String> parametersMap = new HashMap<String, String>();
            parametersMap.put("action", "repostMultipleListings");
            parametersMap.put("listingIds", listingIds.toString());

            new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke", parametersMap, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                @Override
                public void handleResponse(JSONObject json) throws Exception {
                    Toast.makeText(MyListingsActivity.this, "Reposting Successfully", Toast.LENGTH_LONG).show();

                    refreshViews();
                }
            }).setCloseWhenError(false).execute();

        }
    }

    /**
     * Shows the count, balance and cost; for example count 3, credits 40 and cost 6 give "You have
     * selected (3) listings.", "Credit Balance:40 credits" and "Cost:6 credits". Confirm reposts
     * the ids held in listIDJsons, so that field must still hold the array from the last lookup.
     */
    private void showDialogForCredit(String listingCount, String credits, String costCredits) {
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.repot_all_listing_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView textViewListingCount = (TextView) dialog.findViewById(R.id.textViewListingCount);
        textViewListingCount.setText("You have selected (" + listingCount + ") listings.");

        TextView textViewCredit = (TextView) dialog.findViewById(R.id.textViewCreditBalance);
        textViewCredit.setText("Credit Balance:" + credits + " credits");

        TextView textViewCost = (TextView) dialog.findViewById(R.id.textViewCost);
        textViewCost.setText("Cost:" + costCredits + " credits");

        Button btnConfirm = (Button) dialog.findViewById(R.id.btnConfirm);
        // The confirm button reads listIDJsons when clicked, not when the dialog was built.
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                repostMultipleListings(listIDJsons);
                dialog.cancel();

            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });
        dialog.show();

    }

    /**
     * Abstract one-row footer that shows "load more" or "all loaded" against the transaction
     * lists, with subclasses supplying loadMore. It compares the server total of the selected type
     * with the loaded transaction count: total 30 with 25 loaded enables it, and 25 of 25 disables
     * it. A null total hides the text.
     */
    private abstract class LoadMoreAdapter extends SimpleBaseAdapter {

        private Context context;

        public LoadMoreAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.my_listings_transaction_srx_load_more_row, null);
            }

            TextView textViewLoadMore = (TextView) convertView.findViewById(R.id.textView_loadMore);
            // A new listener is set on every bind, replacing the one left on a recycled view.
            textViewLoadMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });

            // Counts come from the current tab's JSON, so this footer's figures only fit the
            // transaction tab.
            Integer numberOfTransactions = generateTabSaleOrRentTotalNumber(tab, types.get(tab) == Type.SALE, null);
            if (numberOfTransactions == null) {
                textViewLoadMore.setVisibility(View.GONE);
            } else {
                textViewLoadMore.setVisibility(View.VISIBLE);

                if (numberOfTransactions > (types.get(tab) == Type.SALE ? saleTransactions.size() : rentTransactions.size())) {
                    textViewLoadMore.setEnabled(true);
                    textViewLoadMore.setText(R.string.loadMore);
                } else {
                    textViewLoadMore.setEnabled(false);
                    textViewLoadMore.setText(R.string.allLoaded);
                }
            }

            return convertView;
        }

        abstract void loadMore();
    }

    /**
     * Binds SRX_DRAFT rows from a list it shares with the activity, so appending to salesrxListing
     * or rentsrxListing and notifying shows the new rows. Tapping the photo opens the media editor
     * and tapping the row opens the draft editor, both under GO_TO_POSTEDIT_LISTING, whose
     * isUpdated result reloads the tab.
     */
    private class DraftSrxRowAdapter extends SimpleBaseAdapter {

        private Context context;
        private List<ListingPO> listings;

        public DraftSrxRowAdapter(final Context context, final List<ListingPO> listings) {
            this.context = context;
            this.listings = listings;
        }

        @Override
        public int getCount() {
            return listings == null ? 0 : listings.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.my_listings_draft_srx_row, null);
            }
            // position indexes the shared list directly, so the list must not shrink between
            // getCount and this bind.
            final ListingPO listing = listings.get(position);
            TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);
            textViewName.setText(listing.getProjectName());
            String headers = listing.getListingHeader();
            TextView textViewListingHeader = (TextView) convertView.findViewById(R.id.textView_listingHeader);
            textViewListingHeader.setText(headers);
            textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(headers) ? View.GONE : View.VISIBLE);
            TextView textViewQuality = (TextView) convertView.findViewById(R.id.textView_quality);
            textViewQuality.setText(listing.getQuality() + "%");
            ProgressBar progressBarQuality = (ProgressBar) convertView.findViewById(R.id.progressBar_address);

            if (!StringUtil.isNullOrEmpty(listing.getQuality())) {
                progressBarQuality.setProgress(Integer.parseInt(listing.getQuality()));
                Integer listing_quality = Integer.parseInt(listing.getQuality());
                // The quality must parse as an int. Colour bands are 100 or more green, 50 to 99
                // orange and below 50 red, so 75 shows orange and 49 red.
                if (listing_quality >= 100) {
                    progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
                } else if (listing_quality <= 99 && listing_quality >= 50) {
                    progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
                } else {
                    progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
                }
            }
            // -- show the photo/360 photo first
            NetworkImageView imageViewPhoto = (NetworkImageView) convertView.findViewById(R.id.imageView_photo);
            // get VirtualTourPO object
            VirtualTourPO virtualTour = listing.getVirtualTour();
            ImageView imgVirtualIcon = (ImageView) convertView.findViewById(R.id.img360Photo);

            // Image priority: a virtual tour with a URL shows its thumbnail and the 360 icon;
            // otherwise a user-uploaded photo is loaded, and without one the upload placeholder is
            // shown.
            if (null != virtualTour) {
                // display the 360photo when its source url is not null.
                if (!StringUtil.isNullOrEmpty(virtualTour.getUrl())) {
                    imageViewPhoto.setImageUrl(virtualTour.getThumbnailUrl(), mImageLoader);
                    imgVirtualIcon.setVisibility(View.VISIBLE);
                } else {
                    if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                        if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                            if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                                // A photo path that already matches WEB_URL is used as it is, and
                                // any other path gets the base URL in front; spaces become %20 in
                                // both. The queue's cache entry for that URL is removed first, so
                                // that cache does not answer the request.
                                if (Patterns.WEB_URL.matcher(listing.getListingPhoto()).matches()) {
                                    mRequestQueue.getCache().remove(listing.getListingPhoto().replaceAll(" ", "%20"));
                                    imageViewPhoto.setImageUrl(listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                                } else {
                                    mRequestQueue.getCache().remove(PackageUtil.getBaseUrl(MyListingsActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"));
                                    imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(MyListingsActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                                }
                            }
                        }
                    } else {
                        imageViewPhoto.setImageResource(R.drawable.upload_photo);
                    }
                    imgVirtualIcon.setVisibility(View.GONE);
                }
            } else {
                imgVirtualIcon.setVisibility(View.GONE);
                if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                    if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                        if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                            if (Patterns.WEB_URL.matcher(listing.getListingPhoto()).matches()) {
                                mRequestQueue.getCache().remove(listing.getListingPhoto().replaceAll(" ", "%20"));
                                imageViewPhoto.setImageUrl(listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                            } else {
                                mRequestQueue.getCache().remove(PackageUtil.getBaseUrl(MyListingsActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"));
                                imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(MyListingsActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                            }
                        }
                    }
                } else {
                    imageViewPhoto.setImageResource(R.drawable.upload_photo);
                }
            }

            // The listener captures this bind's listing, so a recycled view opens the listing it
            // currently shows.
            imageViewPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
                    intent.putExtra("postCircleListingFromType", "MEDIA_EDIT");
                    intent.putExtra("id", listing.getId());
                    intent.putExtra("listingPO", listing);
                    intent.putExtra("taggedListingPropertyId", listing.getAgentConnectListingPropertyId());
                    intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
                    ((Activity) context).startActivityForResult(intent, GO_TO_POSTEDIT_LISTING);
                }
            });

            // if address isn't right,show warning
            TextView textViewAddressWarning = (TextView) convertView.findViewById(R.id.textViewWarning);
            // The warning appears when accurateInd is false. Type "S" (compared upper-case) and
            // every property type except "HDB 4 Rooms" get the standard warning string; "HDB 4
            // Rooms" gets the property-type message.
            if (!listing.accurateInd) {
                textViewAddressWarning.setVisibility(View.VISIBLE);
                // set warning info
                if (listing.getType().toUpperCase().equals("S")) {
                    textViewAddressWarning.setText(getString(R.string.wrong_address_warning));
                } else {
                    if (listing.getPropertyType().equals("HDB 4 Rooms")) {
                        textViewAddressWarning.setText("Possible Wrong Property Type detected.");
                    } else {
                        textViewAddressWarning.setText(getString(R.string.wrong_address_warning));
                    }
                }
            } else {
                textViewAddressWarning.setVisibility(View.GONE);
            }

            TextView textViewBlock = (TextView) convertView.findViewById(R.id.textView_block);
            String block = "";
            // Landed subtypes take the house label, and the block label covers the rest or an
            // empty subtype. For example block "12A", floor "05" and unit "123" on a non-landed
            // subtype give the blk string followed by " 12A #05-123". trim drops the leading space
            // when there is no block.
            if (!StringUtil.isNullOrEmpty(listing.getBlock())) {
                block += StringUtil.isNullOrEmpty(listing.getSubtype()) || !CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())) ? getString(R.string.blk) : getString(R.string.hse);
                block += " " + listing.getBlock();
            }
            if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber())) {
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
            // The label follows the type chosen for the tab, not the listing's own type.
            textViewLabel.setText(types.get(tab) == Type.SALE ? getString(R.string.myListings_forSale) : getString(R.string.myListings_forRent));
            TextView textViewPrice = (TextView) convertView.findViewById(R.id.textView_priceValue);
            final String price = listing.getAskingPrice();
            // whetherHasPrice false shows the view-to-offer text. Otherwise the parsed amount is
            // formatted with "$###,###,###", so 1250000 appears as $1,250,000.
            if (!StringUtil.whetherHasPrice(price)) {
                textViewPrice.setText(R.string.viewToOffer);
            } else {
                textViewPrice.setText(StringUtil.isNullOrEmpty(price) ? null : new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(price)));
            }
            TextView textViewPropertyType = (TextView) convertView.findViewById(R.id.textView_propertyType);
            textViewPropertyType.setText(listing.getPropertyType());
            TextView textViewSize = (TextView) convertView.findViewById(R.id.textView_size);
            final String subType = listing.getSubtype();
            final String builtSize = listing.getBuilt();
            final String landSize = listing.getLand();
            String size = "";
            // Landed units show the land size with the L label when present, else the built size
            // with the B label. Other units show the built size in sqft and its sqm conversion.
            // DecimalFormat rounds, so a built size of "1200.4" prints as 1,200.
            if (!StringUtil.isNullOrEmpty(subType) && CommonUtil.isLanded(Integer.parseInt(subType))) {
                if (StringUtil.isNullOrEmpty(landSize)) {
                    if (!StringUtil.isNullOrEmpty(builtSize)) {
                        size = new DecimalFormat("###,###").format(Double.parseDouble(builtSize)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.b) + ")";
                    }
                } else {
                    size = new DecimalFormat("###,###").format(Double.parseDouble(landSize)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.l) + ")";
                }
            } else if (!StringUtil.isNullOrEmpty(builtSize)) {
                size = new DecimalFormat("###,###").format(Double.parseDouble(builtSize)) + " " + context.getString(R.string.sqft)
                        + " / " + new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(builtSize))) + " " + context.getString(R.string.sqm);
            }
            textViewSize.setText(size);
            TextView textViewBedroom = (TextView) convertView.findViewById(R.id.textView_bedroom);
            // A missing room count or "0" hides the bedroom view, though its text is still set.
            if (StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())) {
                textViewBedroom.setVisibility(View.GONE);
            } else {
                textViewBedroom.setVisibility(View.VISIBLE);
            }
            textViewBedroom.setText(listing.getRooms());
            // Row tap opens the same editor as the photo but in "draft" mode; its result also
            // arrives under GO_TO_POSTEDIT_LISTING.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
                    intent.putExtra("postCircleListingFromType", "draft");
                    intent.putExtra("id", listing.getId());
                    intent.putExtra("listingPO", listing);
                    intent.putExtra("taggedListingPropertyId", listing.getAgentConnectListingPropertyId());
                    intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
                    ((Activity) context).startActivityForResult(intent, GO_TO_POSTEDIT_LISTING);
                }
            });
            TextView textViewTag = (TextView) convertView.findViewById(R.id.textView_tag);
            String listingTypeResult = listing.getSource();
            String listingType = null;
            // The first match wins: exclusive "Yes", then standard, then unique, then source "P"
            // or "X" as classified, else public. The compares are case-sensitive and need non-null
            // fields. Unique keeps the default background set on this line.
            int backroundDrawable = R.drawable.rounded_corner_listing_unique;
            if (listing.getExclusive().equals("Yes")) {
                listingType = "Exclusive";
                backroundDrawable = R.drawable.rounded_corner_listing_type_exclusive;
            } else if (listing.getAlmsListing().equals("Yes")) {
                listingType = "Standard";
                backroundDrawable = R.drawable.rounded_corner_listing_blue;
            } else if (listing.getAlmsUniqueListing().equals("Yes")) {
                listingType = "Unique";
            } else if (listingTypeResult.equals("P") || listingTypeResult.equals("X")) {
                listingType = "Classified";
                backroundDrawable = R.drawable.rounded_corner_listing_classified;
            } else {
                listingType = "Public";
                backroundDrawable = R.drawable.rounded_corner_listing_gray;
            }
            if (StringUtil.isNullOrEmpty(listingType)) {
                textViewTag.setVisibility(View.GONE);
            } else {
                textViewTag.setVisibility(View.VISIBLE);
                textViewTag.setBackgroundDrawable(context.getResources().getDrawable(backroundDrawable));
                textViewTag.setText(listingType);
            }

            return convertView;
        }

        public List<ListingPO> getListings() {
            return listings;
        }

    }

    /**
     * Binds CEA_DRAFT form rows: the title from form type plus classification, then photo,
     * address, expected and asking prices, validity range and creation date. Tapping the photo
     * opens photo upload under request 88, and tapping the row opens the agreement form under
     * request 1988.
     */
    private class DraftExclusiveRowAdapter extends SimpleBaseAdapter {

        private Context context;
        private List<UnsubmittedCeaFormPO> listings;

        public DraftExclusiveRowAdapter(final Context context, final List<UnsubmittedCeaFormPO> listings) {
            this.context = context;
            this.listings = listings;
        }

        @Override
        public int getCount() {
            return listings == null ? 0 : listings.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.my_listings_draft_exclusive_row, null);
            }
            final UnsubmittedCeaFormPO listing = listings.get(position);
            TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);
            String formString = "";
            Integer formType = listing.getFormType();
            // Form types other than 5 to 8 give an empty title prefix. formType must be non-null
            // because it is unboxed in the compare.
            if (formType == 5) {
                formString = getString(R.string.myListings_form5);
            } else if (formType == 6) {
                formString = getString(R.string.myListings_form6);
            } else if (formType == 7) {
                formString = getString(R.string.myListings_form7);
            } else if (formType == 8) {
                formString = getString(R.string.myListings_form8);
            }
            String name = formString + (StringUtil.isNullOrEmpty(listing.getPropertyClassification()) ? "" : (" - " + listing.getPropertyClassification()));
            textViewName.setText(name);
            NetworkImageView imageViewPhoto = (NetworkImageView) convertView.findViewById(R.id.imageView_photo);
            // The placeholder is shown for an empty URL; otherwise the URL is loaded with spaces
            // encoded as %20 and no base URL added.
            if (StringUtil.isNullOrEmpty(listing.getListingPhotoUrl())) {
                imageViewPhoto.setImageResource(R.drawable.upload_photo);
            } else if (!StringUtil.isNullOrEmpty(listing.getListingPhotoUrl())) {
                imageViewPhoto.setImageUrl(listing.getListingPhotoUrl().replaceAll(" ", "%20"), mImageLoader);
            }
            imageViewPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UploadExclusivePhotosActivity.class);
                    intent.putExtra("formId", listing.getFormId());
                    ((Activity) context).startActivityForResult(intent, 88);
                }
            });
            TextView textViewAddress = (TextView) convertView.findViewById(R.id.textView_address);
            if (StringUtil.isNullOrEmpty(listing.getPropertyString())) {
                textViewAddress.setText(null);
                textViewAddress.setVisibility(View.GONE);
            } else {
                textViewAddress.setText(listing.getPropertyString());
                textViewAddress.setVisibility(View.VISIBLE);
            }
            TextView textViewExpectedValue = (TextView) convertView.findViewById(R.id.textView_expectedValue);
            Integer expectedPrice = listing.getPrice();
            // A null or 0 price hides both the value and its label; 880000 shows $880,000.
            if (expectedPrice == null || expectedPrice == 0) {
                textViewExpectedValue.setText(null);
                textViewExpectedValue.setVisibility(View.GONE);
            } else {
                textViewExpectedValue.setText(new DecimalFormat("$###,###").format(expectedPrice));
                textViewExpectedValue.setVisibility(View.VISIBLE);
            }
            TextView textViewExpectedLabel = (TextView) convertView.findViewById(R.id.textView_expectedLabel);
            if (expectedPrice == null || expectedPrice == 0) {
                textViewExpectedLabel.setVisibility(View.GONE);
            } else {
                textViewExpectedLabel.setVisibility(View.VISIBLE);
            }

            TextView textViewAskingValue = (TextView) convertView.findViewById(R.id.textView_askingValue);
            Integer askingPrice = listing.getListPrice();
            if (askingPrice == null || askingPrice == 0) {
                textViewAskingValue.setText(null);
                textViewAskingValue.setVisibility(View.GONE);
            } else {
                textViewAskingValue.setText(new DecimalFormat("$###,###").format(askingPrice));
                textViewAskingValue.setVisibility(View.VISIBLE);
            }
            TextView textViewAskingLabel = (TextView) convertView.findViewById(R.id.textView_askingLabel);
            if (askingPrice == null || askingPrice == 0) {
                textViewAskingLabel.setVisibility(View.GONE);
            } else {
                textViewAskingLabel.setVisibility(View.VISIBLE);
            }

            String commencementDate = listing.getCommencementDate();
            String expiryDate = listing.getExpiryDate();
            TextView textViewValidityValue = (TextView) convertView.findViewById(R.id.textView_validityValue);
            // Both dates are parsed with "dd MMM, yyyy" and shown as "MMM dd", joined by the
            // lower-case "to" string. If either date is missing, both the value and its label are
            // hidden.
            if (StringUtil.isNullOrEmpty(commencementDate) || StringUtil.isNullOrEmpty(expiryDate)) {
                textViewValidityValue.setText(null);
                textViewValidityValue.setVisibility(View.GONE);
            } else {
                textViewValidityValue.setText(DateUtil.convert(DateUtil.convert(commencementDate, "dd MMM, yyyy"), "MMM dd") + " "
                        + getString(R.string.toLowerCase) + " " + DateUtil.convert(DateUtil.convert(expiryDate, "dd MMM, yyyy"), "MMM dd"));
                textViewValidityValue.setVisibility(View.VISIBLE);
            }
            TextView textViewValidityLabel = (TextView) convertView.findViewById(R.id.textView_validityLabel);
            if (StringUtil.isNullOrEmpty(commencementDate) || StringUtil.isNullOrEmpty(expiryDate)) {
                textViewValidityLabel.setVisibility(View.GONE);
            } else {
                textViewValidityLabel.setVisibility(View.VISIBLE);
            }
            TextView textViewDate = (TextView) convertView.findViewById(R.id.textView_date);
            // The creation date is re-formatted from "dd MMM, yyyy" to "dd MMM yyyy" after the
            // created-on label.
            if (StringUtil.isNullOrEmpty(listing.getFirstSubmitted())) {
                textViewDate.setText(null);
                textViewDate.setVisibility(View.GONE);
            } else {
                textViewDate.setText(context.getString(R.string.myListings_createdOn) + " " +
                        DateUtil.convert(DateUtil.convert(listing.getFirstSubmitted(), "dd MMM, yyyy"), "dd MMM yyyy"));
                textViewDate.setVisibility(View.VISIBLE);
            }
            // The form type goes out as a string, for example 5 becomes "5", together with
            // fromType "draft".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MyExclusivesAgreementActivity.class);
                    intent.putExtra("formId", listing.getFormId());
                    intent.putExtra("formType", listing.getFormType().toString());
                    intent.putExtra("fromType", "draft");
                    ((Activity) context).startActivityForResult(intent, 1988);
                }
            });
            return convertView;
        }

        public List<UnsubmittedCeaFormPO> getListings() {
            return listings;
        }

    }

    public class XValuePo {
        private String lisingId;
        private String xValue;

        @SuppressWarnings("unused")
        public String getLisingId() {
            return lisingId;
        }

        public String getxValue() {
            return xValue;
        }

        public void setxValue(String xValue) {
            this.xValue = xValue;
        }

    }

	/**
	 * Binds expired SRX rows with the active row layout, hiding its code and classified views. In
	 * PDF mode the rows show checkboxes, and they show the expiry and repost dates with repost
	 * offered for non-exclusive listings and copy for all. Row tap opens the detail view with
	 * fromType "expiredSrx" under request 101.
	 */
	private class PastExpiredSrxRowAdapter extends SimpleBaseAdapter {

        private Context context;
        private List<ListingPO> listings;

        public PastExpiredSrxRowAdapter(Context context, List<ListingPO> listings) {
            this.context = context;
            this.listings = listings;
        }

        @Override
        public int getCount() {
            return listings == null ? 0 : listings.size();
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.my_listings_active_srx_row, null);

			}

			NetworkImageView imageViewPhoto = (NetworkImageView) convertView
					.findViewById(R.id.imageView_photo);

            final ListingPO listing = listings.get(position);
            TextView textViewName = (TextView) convertView
					.findViewById(R.id.textView_name);
			textViewName.setText(listing.getProjectName());

            String listingHeader = listing.getListingHeader();

            TextView textViewListingHeader = (TextView) convertView.findViewById(R.id.textView_listingHeader);
            textViewListingHeader.setText(listingHeader);
            textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);

            TextView textViewQuality = (TextView) convertView
                    .findViewById(R.id.textView_quality);
            textViewQuality.setText(listing.getQuality() + "%");
            ProgressBar progressBarQuality = (ProgressBar) convertView
                    .findViewById(R.id.progressBar_address);

            if(!StringUtil.isNullOrEmpty(listing.getQuality())){
                progressBarQuality.setProgress(Integer.parseInt(listing.getQuality()));
                final Integer listing_quality = Integer.parseInt(listing.getQuality());
                if(listing_quality >= 100){
                    progressBarQuality.getProgressDrawable().setColorFilter(
                            getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
                }else if (listing_quality <= 99 && listing_quality >= 50){
                    progressBarQuality.getProgressDrawable().setColorFilter(
                            getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
                }else if(listing_quality < 50){
                    progressBarQuality.getProgressDrawable().setColorFilter(
                            getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
                }
            }

            VirtualTourPO virtualTour = listing.getVirtualTour();
            ImageView imgVirtualIcon = (ImageView) convertView.findViewById(R.id.img360Photo);
            if(virtualTour != null) {
                // Here the photo path is given the base URL in every case and no cache entry is
                // removed, unlike the draft rows.
                if( StringUtil.isNullOrEmpty(virtualTour.getUrl())){
                   
                    if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()){
                        if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                            imageViewPhoto
                                    .setImageUrl(
                                            PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"),
                                            mImageLoader);
                        }
                    } else {
						imageViewPhoto.setImageResource(R.drawable.upload_photo);
					}
                    imgVirtualIcon.setVisibility(View.GONE);
                }else{
                    imageViewPhoto.setImageUrl(virtualTour.getThumbnailUrl(), mImageLoader);
                    imgVirtualIcon.setVisibility(View.VISIBLE);
                }
            }else{
                imgVirtualIcon.setVisibility(View.GONE);

                if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()){
                    if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                        imageViewPhoto
                                .setImageUrl(
                                        PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"),
                                        mImageLoader);
                    }
                } else {
                    imageViewPhoto.setImageResource(R.drawable.upload_photo);
                }

            }

			TextView textViewPropertyType = (TextView) convertView
					.findViewById(R.id.textView_propertyType);
			textViewPropertyType.setText(listing.getPropertyType());

            TextView textView_Code = (TextView) convertView
                    .findViewById(R.id.textView_Code);
			textView_Code.setVisibility(View.GONE);

            // view class.. hide
            ImageView imgClassified = (ImageView) convertView.findViewById(R.id.imageView_classified);
            imgClassified.setVisibility(View.GONE);

			imageViewPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
                    intent.putExtra("postCircleListingFromType", "MEDIA_EDIT");
                    intent.putExtra("id", listing.getId());
                    intent.putExtra("listingPO", listing);
                    intent.putExtra("taggedListingPropertyId", listing.getAgentConnectListingPropertyId());
                    intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
                    ((Activity)context).startActivityForResult(intent, GO_TO_POSTEDIT_LISTING);
                }
            });
			
			
			TextView textViewTag = (TextView) convertView
					.findViewById(R.id.textView_tag);
            String listingType;

            int backroundDrawable;

            String listingTypeResult =  listing.getSource();
            // Same first-match order as the draft rows, with every branch choosing its own
            // background.
            if(listing.getExclusive().equals("Yes")){
                listingType = "Exclusive";
                backroundDrawable = R.drawable.rounded_corner_listing_type_exclusive;

            }else if(listing.getAlmsListing().equals("Yes")){
                listingType = "Standard";
                backroundDrawable = R.drawable.rounded_corner_listing_blue;
            }else if(listing.getAlmsUniqueListing().equals("Yes")){
                listingType = "Unique";
                backroundDrawable = R.drawable.rounded_corner_listing_unique;
            }else if( listingTypeResult.equals("P") || listingTypeResult.equals("X")){
                listingType = "Classified";
                backroundDrawable = R.drawable.rounded_corner_listing_classified;
            }else{
                listingType = "Public";
                backroundDrawable = R.drawable.rounded_corner_listing_gray;
            }

            if(StringUtil.isNullOrEmpty(listingType)) {
                textViewTag.setVisibility(View.GONE);
            } else {
                textViewTag.setVisibility(View.VISIBLE);
                textViewTag.setBackgroundDrawable(context.getResources().getDrawable(backroundDrawable));
                // view class.. show class tag
                textViewTag.setText(listingType);
            }
			
			TextView textViewBlock = (TextView) convertView
					.findViewById(R.id.textView_block);
			String block = "";
			// Same block rule as the draft rows: an empty or non-landed subtype takes the block
			// label.
			if (!StringUtil.isNullOrEmpty(listing.getBlock())) {
                block += (StringUtil.isNullOrEmpty((listing.getSubtype())) || !CommonUtil.isLanded(Integer.parseInt(listing.getSubtype()))) ? getString(R.string.blk) : getString(R.string.hse);
                block += " " + listing.getBlock() ;
			}

			if (!StringUtil.isNullOrEmpty(listing.getUnitFloor())
					&& !StringUtil.isNullOrEmpty(listing.getUnitNumber())) {
				block += " #" + listing.getUnitFloor() + "-"
						+ listing.getUnitNumber();
			}

			if (StringUtil.isNullOrEmpty(block)) {
				textViewBlock.setText(null);
				textViewBlock.setVisibility(View.GONE);
			} else {
				textViewBlock.setText(block.trim());
				textViewBlock.setVisibility(View.VISIBLE);
			}

			TextView textViewLabel = (TextView) convertView
					.findViewById(R.id.textView_priceLabel);
			textViewLabel.setText((types.get(tab) == Type.SALE) ? getString(R.string.myListings_forSale) : getString(R.string.myListings_forRent));

			
			TextView textViewPrice = (TextView) convertView
					.findViewById(R.id.textView_priceValue);
			String price = listing.getAskingPrice();
			
			if(!StringUtil.whetherHasPrice(price)){
				textViewPrice.setText(R.string.viewToOffer);
			}else{
				textViewPrice.setText((StringUtil.isNullOrEmpty(price))? null : new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(price)));
			}

			TextView textViewXValue = (TextView) convertView
					.findViewById(R.id.textView_xValueValue);
			TextView textViewXValueLabel = (TextView) convertView
					.findViewById(R.id.textView_xValueLabel);
			// The text starts as "loading" and is replaced right away from xValueCache: empty or
			// "0" hides the value and its label but keeps their space (INVISIBLE). Otherwise it is
			// formatted, so "850000.0" shows $850,000.
			textViewXValue.setText(context.getString(R.string.loading));
			textViewXValue.setVisibility(View.VISIBLE);
			textViewXValueLabel.setVisibility(View.VISIBLE);

			 String value = listing.getxValueCache();

		     if (StringUtil.isNullOrEmpty(value) || value.equals("0")) {
		    	 textViewXValue.setText(null);
		    	 textViewXValue.setVisibility(View.INVISIBLE);
		    	 textViewXValueLabel.setVisibility(View.INVISIBLE);
		     } else {
		    	 textViewXValue.setText(new DecimalFormat("$###,###,###")
				.format(Double.parseDouble(value)));
		     }

			TextView textViewSize = (TextView) convertView
					.findViewById(R.id.textView_size);
			String subType = listing.getSubtype();
			String builtSize = listing.getBuilt();
			String landSize = listing.getLand();
			String size = "";
			
			// An empty subType counts as not landed. Landed units prefer
			// land size and fall back to built size. Other units show built size in both sqft and
			// sqm.
			if(!StringUtil.isNullOrEmpty(subType) && CommonUtil.isLanded(Integer.parseInt(subType))){
				if(StringUtil.isNullOrEmpty(landSize)){
					if(!StringUtil.isNullOrEmpty(builtSize)){
						size = new DecimalFormat("###,###")
							.format(Double.parseDouble(builtSize)) + " "
							+ context.getString(R.string.sqft) + " (" + context.getString(R.string.b) + ")";
					}
				}else{
					size = new DecimalFormat("###,###")
						.format(Double.parseDouble(landSize)) + " "
						+ context.getString(R.string.sqft) + " (" + context.getString(R.string.l) + ")";
				}
			}else{
				if(!StringUtil.isNullOrEmpty(builtSize)){
					size = new DecimalFormat("###,###")
						.format(Double.parseDouble(builtSize)) + " "
						+ context.getString(R.string.sqft) + " / "
						+ new DecimalFormat("###,###")
						.format(StringUtil.sqftToSqm(Double.parseDouble(builtSize))) + " "
						+ context.getString(R.string.sqm);
				}
			}
			
			textViewSize.setText(size);

			TextView textViewBedroom = (TextView) convertView
					.findViewById(R.id.textView_bedroom);
			// INVISIBLE keeps the row height steady, unlike the GONE used in the draft rows.
			if (StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())) {
				textViewBedroom.setVisibility(View.INVISIBLE);
			} else {
				textViewBedroom.setVisibility(View.VISIBLE);
			}
			textViewBedroom.setText(listing.getRooms());


			CheckBox checkBoxSelect = (CheckBox) convertView
					.findViewById(R.id.checkBox_select);
			// Checkboxes show only in PDF_CLICKED mode; the past tab has no action that enters it.
			checkBoxSelect
                    .setVisibility((viewStatus == ViewStatus.PDF_CLICKED) ? View.VISIBLE
                            : View.GONE);
			// A toggle adds or removes the listing in listingsSelected without duplicates, then
			// calls refreshViews, which clears every list and reloads the tab from page 1.
			checkBoxSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    if (checkBox.isChecked()) {
                        if (!listingsSelected.contains(listing)) {
                            listingsSelected.add(listing);
                        }
                    } else {
                        if (listingsSelected.contains(listing)) {
                            listingsSelected.remove(listing);
                        }
                    }
                    refreshViews();
                }
            });
			// setChecked does not fire OnClickListener, so restoring the state on bind leaves the
			// selection as it is.
			checkBoxSelect.setChecked(listingsSelected.contains(listing));

			TextView textViewDate = (TextView) convertView
					.findViewById(R.id.textView_date);

			// The expiry date is re-formatted from "dd-MMM-yyyy" to "dd MMM yyyy" after the expiry
			// label.
			textViewDate.setText(context.getString(R.string.myListings_expiryOn)
					+ " "
					+ DateUtil.convert(
							DateUtil.convert(listing.getDateExp(),
									"dd-MMM-yyyy"),
							"dd MMM yyyy"));


			Button buttonRepost = (Button) convertView
					.findViewById(R.id.button_repost);
			Button buttonCopy = (Button) convertView
					.findViewById(R.id.button_copy);
			// Exclusive listings offer copy only; the others offer both repost and copy.
			if (listing.getExclusive().equals("Yes")) {
				buttonRepost.setVisibility(View.GONE);
				buttonCopy.setVisibility(View.VISIBLE);
				buttonCopy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, SrxCirclesPostEditListingActivity.class);
						i.putExtra("encryptedId", listing.getEncryptedId());
						i.putExtra("copyListingID", listing.getId());
						i.putExtra("listingPO", listing);
						i.putExtra("postCircleListingFromType", "COPY");
						// The editor in COPY mode returns under request 27, whose RESULT_OK
						// reloads the tab.
						startActivityForResult(i, 27);
					}
				});
			}else {
				buttonRepost.setVisibility(View.VISIBLE);
				buttonRepost.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickRepost(listing);
					}
				});
				buttonCopy.setVisibility(View.VISIBLE);
				buttonCopy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, SrxCirclesPostEditListingActivity.class);
						i.putExtra("encryptedId", listing.getEncryptedId());
						i.putExtra("copyListingID", listing.getId());
						i.putExtra("listingPO", listing);
						i.putExtra("postCircleListingFromType", "COPY");
						startActivityForResult(i, 27);
					}
				});
			}
			
			TextView textViewRepostDate = (TextView) convertView
					.findViewById(R.id.textView_repostDate);

			// The time is appended only when the repost date exists, producing for example
			// "<reposted on> 05 Mar 2020, 14:30".
			if (StringUtil.isNullOrEmpty(listing.getActualDatePosted())) {
				textViewRepostDate.setText(null);
				textViewRepostDate.setVisibility(View.GONE);
			} else {
				String dateTime = context.getString(R.string.myListings_repostedOn)
						+ " "
						+ DateUtil.convert(DateUtil.convert(listing.getActualDatePosted(), "dd-MMM-yyyy"), "dd MMM yyyy");
				if (!StringUtil.isNullOrEmpty(listing.getTimePosted())) {
					// substring(0, 5) keeps the hours and minutes of a time such as "14:30:00", so
					// the time needs at least five characters.
					dateTime += ", " + listing.getTimePosted().substring(0, 5);
				}

				textViewRepostDate.setText(dateTime);
				textViewRepostDate.setVisibility(View.VISIBLE);
			}

            // Only a non-empty value other than "0" is passed as xValue, so the detail screen
            // receives no extra in that case.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            ListingDetailViewActivity.class);
                    intent.putExtra("listingType",
                            listing.getListingType() == null ? "" : listing.getListingType());
                    intent.putExtra("encryptedId", listing.getEncryptedId());
                    String xValue = listing.getxValueCache();
                    if(xValue != null && !StringUtil.isNullOrEmpty(xValue) && !"0".equals(xValue)){
                        intent.putExtra("xValue", xValue);
                    }
                    intent.putExtra("fromType", "expiredSrx");
                    ((Activity) context).startActivityForResult(intent,
                            101);
                }
            });
            return convertView;
		}

        public List<ListingPO> getListings(){
            return listings;
        }
	}

  /**
   * Same layout and bindings as the expired rows, with fromType "takenOffSrx". Unique gets its own
   * tag colour, an empty block keeps its space (INVISIBLE), and the price check is written the
   * other way round with the same result.
   */
  private class PastTakenOffSrxRowAdapter extends SimpleBaseAdapter {
    private Context context;
    private List<ListingPO> listings;

    public PastTakenOffSrxRowAdapter(Context context, List<ListingPO> listings) {
      this.context = context;
      this.listings = listings;
    }

    @Override public int getCount() {
      return listings == null ? 0 : listings.size();
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = View.inflate(context, R.layout.my_listings_active_srx_row, null);
      }

      final ListingPO listing = listings.get(position);

      TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);
      textViewName.setText(listing.getProjectName());

      String listingHeader = listing.getListingHeader();

      TextView textViewListingHeader =
              (TextView) convertView.findViewById(R.id.textView_listingHeader);
      textViewListingHeader.setText(listingHeader);
      textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);

      TextView textViewQuality = (TextView) convertView.findViewById(R.id.textView_quality);
      textViewQuality.setText(listing.getQuality()+"%");

      ProgressBar progressBarQuality = (ProgressBar) convertView.findViewById(R.id.progressBar_address);

      if (!StringUtil.isNullOrEmpty(listing.getQuality())) {
        progressBarQuality.setProgress(Integer.parseInt(listing.getQuality()));

        Integer listing_quality = Integer.parseInt(listing.getQuality());

        if(listing_quality >= 100){
          progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
        } else if(listing_quality <= 99 && listing_quality >=50){
          progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
        } else{
          progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
        }
      }

      NetworkImageView imageViewPhoto =
              (NetworkImageView) convertView.findViewById(R.id.imageView_photo);
      final VirtualTourPO virtualTour = listing.getVirtualTour();
      ImageView imgVirtualIcon = (ImageView) convertView.findViewById(R.id.img360Photo);

      System.out.println("PastTakenOff "+(virtualTour == null ? null : virtualTour.getUrl())+ " isUserUploadedListingPhoto "+listing.getIsUserUploadedListingPhoto());

      if(virtualTour!=null){
        if(!StringUtil.isNullOrEmpty(virtualTour.getUrl())){
          imageViewPhoto.setImageUrl(virtualTour.getThumbnailUrl(), mImageLoader);
          imgVirtualIcon.setVisibility(View.VISIBLE);
        } else{
          if(listing.getIsUserUploadedListingPhoto()!=null && listing.getIsUserUploadedListingPhoto())
          {
            if (!StringUtil.isNullOrEmpty(listing.getListingPhoto()))
              imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
          }else{
            imageViewPhoto.setImageResource(R.drawable.upload_photo);
          }
          imgVirtualIcon.setVisibility(View.GONE);
        }
      } else{
        imgVirtualIcon.setVisibility(View.GONE);

        if(listing.getIsUserUploadedListingPhoto()!=null && listing.getIsUserUploadedListingPhoto())
        {
          if (!StringUtil.isNullOrEmpty(listing.getListingPhoto()))
            imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
        } else{
          imageViewPhoto.setImageResource(R.drawable.upload_photo);
        }
      }

      imageViewPhoto.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v){
          Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
          intent.putExtra("postCircleListingFromType", "MEDIA_EDIT");
          intent.putExtra("id", listing.getId());
          intent.putExtra("listingPO",listing);
          intent.putExtra("taggedListingPropertyId",listing.getAgentConnectListingPropertyId());
          intent.putExtra("noFeaturesFixturesAreasInd",listing.noFeaturesFixturesAreasInd);
          ((Activity) context).startActivityForResult(intent, GO_TO_POSTEDIT_LISTING);
        }
      });

      TextView textViewTag = (TextView) convertView.findViewById(R.id.textView_tag);

      String listingTypeResult = listing.getSource();
      Drawable drawableBackground = null;
      String listingType = null;

      // Each branch loads its own drawable, so the tag always gets a background matching its text.
      if(listing.getExclusive().equals("Yes")){
        listingType = "Exclusive";
        drawableBackground = (Drawable) context.getResources().getDrawable(R.drawable.rounded_corner_listing_type_exclusive);
      }else if(listing.getAlmsListing().equals("Yes")){
        listingType = "Standard";
        drawableBackground = (Drawable) context.getResources().getDrawable(R.drawable.rounded_corner_listing_blue);
      }else if(listing.getAlmsUniqueListing().equals("Yes")){
        listingType = "Unique";
        drawableBackground = (Drawable) context.getResources().getDrawable(R.drawable.rounded_corner_listing_unique);
      }else if(listingTypeResult.equals("P") || listingTypeResult.equals("X")){
        listingType = "Classified";
        drawableBackground = (Drawable) context.getResources().getDrawable(R.drawable.rounded_corner_listing_classified);
      }else{
        listingType = "Public";
        drawableBackground = (Drawable) context.getResources().getDrawable(R.drawable.rounded_corner_listing_gray);
      }

      if (StringUtil.isNullOrEmpty(listingType)) {
        textViewTag.setVisibility(View.GONE);
      } else {
        textViewTag.setVisibility(View.VISIBLE);
        textViewTag.setBackgroundDrawable(drawableBackground);
        textViewTag.setText(listingType);
      }

      TextView textView_Code = (TextView) convertView.findViewById(R.id.textView_Code);
      textView_Code.setVisibility(View.GONE);

      ImageView imgClassified = (ImageView) convertView.findViewById(R.id.imageView_classified);
      imgClassified.setVisibility(View.GONE);

      TextView textViewBlock = (TextView) convertView.findViewById(R.id.textView_block);
      // block
      String block = "";
      if (!StringUtil.isNullOrEmpty(listing.getBlock())) {
        block += getString(
                !StringUtil.isNullOrEmpty(listing.getSubtype()) && CommonUtil.isLanded(
                        Integer.parseInt(listing.getSubtype())) ? R.string.hse : R.string.blk);

        block += " " + listing.getBlock();
      }
      if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(
              listing.getUnitNumber())) {
        block += " #" + listing.getUnitFloor() + "-" + listing.getUnitNumber();
      }
      // INVISIBLE here keeps the line's space, whereas the other adapters collapse it with GONE.
      if (StringUtil.isNullOrEmpty(block)) {
        textViewBlock.setText(null);
        textViewBlock.setVisibility(View.INVISIBLE);
      } else {
        textViewBlock.setText(block.trim());
        textViewBlock.setVisibility(View.VISIBLE);
      }

      TextView textViewLabel = (TextView) convertView.findViewById(R.id.textView_priceLabel);
      textViewLabel.setText(types.get(tab) == Type.SALE ?
              getString(R.string.myListings_forSale) : getString(R.string.myListings_forRent));
      // price
      TextView textViewPrice = (TextView) convertView.findViewById(R.id.textView_priceValue);
      String price = listing.getAskingPrice();
      // Reversed form of the other adapters' check: a price present is formatted, and no price
      // shows the view-to-offer text.
      if(StringUtil.whetherHasPrice(price)){
        textViewPrice.setText(StringUtil.isNullOrEmpty(price) ? null :
                new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(price)));
      }else{
        textViewPrice.setText(R.string.viewToOffer);
      }

      TextView textViewXValue = (TextView) convertView.findViewById(R.id.textView_xValueValue);
      TextView textViewXValueLabel = (TextView) convertView.findViewById(R.id.textView_xValueLabel);

      textViewXValue.setText(context.getString(R.string.loading));
      textViewXValue.setVisibility(View.VISIBLE);
      textViewXValueLabel.setVisibility(View.VISIBLE);

      String value = listing.getxValueCache();
      if (StringUtil.isNullOrEmpty(value) || value.equals("0")) {
        textViewXValue.setText(null);
        textViewXValue.setVisibility(View.INVISIBLE);
        textViewXValueLabel.setVisibility(View.INVISIBLE);
      } else {
        textViewXValue.setText(
                new DecimalFormat("$###,###,###").format(Double.parseDouble(value)));
      }

      TextView textViewSize = (TextView) convertView.findViewById(R.id.textView_size);
      String subType = listing.getSubtype();
      String builtSize = listing.getBuilt();
      String landSize = listing.getLand();
      String size = "";
      // An empty subType counts as not landed.
      if (!StringUtil.isNullOrEmpty(subType) && CommonUtil.isLanded(Integer.parseInt(subType))) {
        if (StringUtil.isNullOrEmpty(landSize)) {
          if (!StringUtil.isNullOrEmpty(builtSize)) {
            size += new DecimalFormat("###,###").format(Double.parseDouble(builtSize))
                    + " " + context.getString(R.string.sqft)
                    + " (" + context.getString(R.string.b) + ")";
          }
        } else {
          size += new DecimalFormat("###,###").format(Double.parseDouble(landSize))
                  + " " + context.getString(R.string.sqft)
                  + " (" + context.getString(R.string.l) + ")";
        }
      } else {
        if (!StringUtil.isNullOrEmpty(builtSize)) {
          size += new DecimalFormat("###,###").format(Double.parseDouble(builtSize))
                  + " " + context.getString(R.string.sqft) + " / "
                  + new DecimalFormat("###,###").format(
                          StringUtil.sqftToSqm(Double.parseDouble(builtSize))) + " "
                  + context.getString(R.string.sqm);
        }
      }
      textViewSize.setText(size);

      TextView textViewBedroom = (TextView) convertView.findViewById(R.id.textView_bedroom);
      if (StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())) {
        textViewBedroom.setVisibility(View.INVISIBLE);
      } else {
        textViewBedroom.setVisibility(View.VISIBLE);
      }
      textViewBedroom.setText(listing.getRooms());

      // Same selection handling as the expired rows: a toggle updates listingsSelected and then
      // reloads the tab through refreshViews.
      CheckBox checkBoxSelect = (CheckBox) convertView.findViewById(R.id.checkBox_select);
      checkBoxSelect.setVisibility(
              viewStatus == ViewStatus.PDF_CLICKED ? View.VISIBLE : View.GONE);
      checkBoxSelect.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          CheckBox checkBox = (CheckBox) v;
          if (checkBox.isChecked()) {
            if (!listingsSelected.contains(listing)) {
              listingsSelected.add(listing);
            }
          } else {
            if (listingsSelected.contains(listing)) {
              listingsSelected.remove(listing);
            }
          }
          refreshViews();
        }
      });
      checkBoxSelect.setChecked(listingsSelected.contains(listing));

      // expiry date
      TextView textViewDate = (TextView) convertView.findViewById(R.id.textView_date);
      textViewDate.setText(context.getString(R.string.myListings_expiryOn) + " " +
              DateUtil.convert(
                      DateUtil.convert(listing.getDateExp(), "dd-MMM-yyyy"), "dd MMM yyyy"));

      Button buttonRepost = (Button) convertView.findViewById(R.id.button_repost);

      Button buttonCopy = (Button) convertView.findViewById(R.id.button_copy);
      if(listing.getExclusive().equals("Yes")){
        buttonRepost.setVisibility(View.GONE);

        buttonCopy.setVisibility(View.VISIBLE);
        buttonCopy.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            Intent i = new Intent(context, SrxCirclesPostEditListingActivity.class);
            i.putExtra("encryptedId", listing.getEncryptedId());
            i.putExtra("copyListingID", listing.getId());
            i.putExtra("listingPO", listing);
            i.putExtra("postCircleListingFromType", "COPY");
            startActivityForResult(i, 27);
          }
        });
      }else{
        buttonRepost.setVisibility(View.VISIBLE);
        buttonRepost.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            clickRepost(listing);
          }
        });

        buttonCopy.setVisibility(View.VISIBLE);
        buttonCopy.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            Intent i = new Intent(context, SrxCirclesPostEditListingActivity.class);
            i.putExtra("encryptedId", listing.getEncryptedId());
            i.putExtra("copyListingID", listing.getId());
            i.putExtra("listingPO", listing);
            i.putExtra("postCircleListingFromType", "COPY");
            startActivityForResult(i, 27);
          }
        });
      }

      TextView textViewRepostDate = (TextView) convertView.findViewById(R.id.textView_repostDate);
      if (StringUtil.isNullOrEmpty(listing.getActualDatePosted())) {
        textViewRepostDate.setText(null);
        textViewRepostDate.setVisibility(View.GONE);
      } else {
        String dateTime = context.getString(R.string.myListings_repostedOn) + " " +
                DateUtil.convert(
                        DateUtil.convert(listing.getActualDatePosted(), "dd-MMM-yyyy"),
                        "dd MMM yyyy");
        if (!StringUtil.isNullOrEmpty(listing.getTimePosted())) {
          dateTime += ", " + listing.getTimePosted().substring(0, 5);
        }
        textViewRepostDate.setText(dateTime);
        textViewRepostDate.setVisibility(View.VISIBLE);
      }

      // Opens the detail view under request 101, which reloads when it returns isUpdated true.
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Intent intent = new Intent(context, ListingDetailViewActivity.class);
          intent.putExtra("listingType",
                          listing.getListingType() == null ? "" : listing.getListingType());
          intent.putExtra("encryptedId", listing.getEncryptedId());
          String xValue = listing.getxValueCache();
          if (xValue != null && !StringUtil.isNullOrEmpty(xValue) && !"0".equals(xValue)) {
            intent.putExtra("xValue", xValue);
          }
          intent.putExtra("fromType", "takenOffSrx");
          ((Activity) context).startActivityForResult(intent, 101);
        }
      });

      return convertView;
    }

    public List<ListingPO> getListings() {
      return listings;
    }

  }

    /**
     * Binds active SRX rows. The name falls back to the address when the project name is empty,
     * and each row adds a classified code or buy link, the x-value only when its display flag is
     * "1", and PDF checkboxes that replace the quality bar in selection mode. getListings lets the
     * select-all title read the same list.
     */
    private class ActiveSrxRowAdapter extends SimpleBaseAdapter {

        private Context context;
        private List<ListingPO> listings;

        public List<ListingPO> getListings() {
            return listings;
        }

        public ActiveSrxRowAdapter(Context context, List<ListingPO> listings) {
            this.context = context;
            this.listings = listings;
        }

        @Override
        public int getCount() {
            return listings == null ? 0 : listings.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.my_listings_active_srx_row, null);
            }

            final ListingPO listing = listings.get(position);

            // For Project Name or Address
            TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);
            // An empty project name shows the address instead, so the name line is not left blank.
            textViewName.setText(StringUtil.isNullOrEmpty(listing.getProjectName())
                    ? listing.getAddress() : listing.getProjectName());

            // For Listing Header
            String listingHeader = listing.getListingHeader();
            TextView textViewListingHeader = (TextView) convertView
                    .findViewById(R.id.textView_listingHeader);
            textViewListingHeader.setText(listingHeader);
            textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE
                    : View.VISIBLE);

            // For Address warning ( when Inaccurate address )
            TextView textViewAddressWarning = (TextView) convertView.findViewById(R.id.textViewWarning);
            // Same rule as the draft rows, but the "HDB 4 Rooms" case shows a model-type message
            // instead of a property-type one.
            if (listing.accurateInd) {
                textViewAddressWarning.setVisibility(View.GONE);
            } else {
                textViewAddressWarning.setVisibility(View.VISIBLE);
                if (listing.getType().toUpperCase().equals("S")) {
                    textViewAddressWarning.setText(getString(R.string.wrong_address_warning));
                } else {
                    if (listing.getPropertyType().equals("HDB 4 Rooms")) {
                        textViewAddressWarning.setText("Possible Wrong Model Type detected.");
                    } else {
                        textViewAddressWarning.setText(getString(R.string.wrong_address_warning));
                    }
                }
            }

            // For Listing Photo
            NetworkImageView imageViewPhoto = (NetworkImageView) convertView.findViewById(R.id.imageView_photo);
            imageViewPhoto.setOnClickListener(new View.OnClickListener() {

                // Opens the media editor of the listing
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
                    intent.putExtra("postCircleListingFromType", "MEDIA_EDIT");
                    intent.putExtra("id", listing.getId());
                    intent.putExtra("listingPO", listing);
                    intent.putExtra("taggedListingPropertyId", listing.getAgentConnectListingPropertyId());
                    intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
                    ((Activity) context).startActivityForResult(intent, GO_TO_POSTEDIT_LISTING);
                }
            });

            TextView textViewQuality = (TextView) convertView.findViewById(R.id.textView_quality);
            textViewQuality.setText(listing.getQuality() + "%");

            ProgressBar progressBarQuality = (ProgressBar) convertView.findViewById(R.id.progressBar_address);
            if (!StringUtil.isNullOrEmpty(listing.getQuality())) {
                progressBarQuality.setProgress(Integer.parseInt(listing.getQuality()));
                Integer listing_quality = Integer.parseInt(listing.getQuality());
                if (listing_quality >= 100) {
                    progressBarQuality.getProgressDrawable().setColorFilter(getResources()
                            .getColor(R.color.green), android.graphics.PorterDuff.Mode.DARKEN);
                } else if (listing_quality <= 99 && listing_quality >= 50) {
                    progressBarQuality.getProgressDrawable().setColorFilter(getResources()
                            .getColor(R.color.orange), android.graphics.PorterDuff.Mode.DARKEN);
                } else {
                    progressBarQuality.getProgressDrawable().setColorFilter(getResources()
                            .getColor(R.color.red), android.graphics.PorterDuff.Mode.DARKEN);
                }
            }

            VirtualTourPO virtualTour = listing.getVirtualTour();
            ImageView imgVirtualIcon = (ImageView) convertView.findViewById(R.id.img360Photo);

            // For listings with Virtual Tour Photo
            if (virtualTour != null) {
                // For Listings with 360Photo
                if (!StringUtil.isNullOrEmpty(virtualTour.getUrl())) {
                    imageViewPhoto.setImageUrl(virtualTour.getThumbnailUrl(), mImageLoader);
                    imgVirtualIcon.setVisibility(View.VISIBLE);
                    // For Listing With Photo but No 360Photo
                } else {
                    if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                        if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                            imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(context)
                                    + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                        }
                        // For Listings with No Photo and 360Photo
                    } else {
                        imageViewPhoto.setImageResource(R.drawable.upload_photo);
                    }
                    imgVirtualIcon.setVisibility(View.GONE);
                }
                // For Listings with No 360Photo
            } else {
                // Hiding 360 Icon
                imgVirtualIcon.setVisibility(View.GONE);
                // For Listings with Photo but No 360Photo
                if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                    if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                        imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(context)
                                + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                    }
                    // For Listings with No Photo and No 360Photo
                } else {
                    imageViewPhoto.setImageResource(R.drawable.upload_photo);
                }
            }

            // For Property Type
            TextView textViewPropertyType = (TextView) convertView.findViewById(R.id.textView_propertyType);
            textViewPropertyType.setText(listing.getPropertyType());

            // For Tag
            String listingType = "";
            int backroundDrawable = 0;
            // Unlike the other rows, exclusive is matched ignoring case and unique is checked
            // before standard, so a listing flagged as both shows "Unique".
            if (listing.getExclusive().equalsIgnoreCase("Yes")) {
                listingType = "Exclusive";
                backroundDrawable = R.drawable.rounded_corner_listing_type_exclusive;
            } else if (listing.getAlmsUniqueListing().equals("Yes")) {
                listingType = "Unique";
                backroundDrawable = R.drawable.rounded_corner_listing_unique;
            } else if (listing.getAlmsListing().equals("Yes")) {
                listingType = "Standard";
                backroundDrawable = R.drawable.rounded_corner_listing_blue;
            } else if (listing.getSource().equals("P") || listing.getSource().equals("X")) {
                listingType = "Classified";
                backroundDrawable = R.drawable.rounded_corner_listing_classified;
            } else {
                listingType = "Public";
                backroundDrawable = R.drawable.rounded_corner_listing_gray;
            }
            TextView textViewTag = (TextView) convertView.findViewById(R.id.textView_tag);
            if (StringUtil.isNullOrEmpty(listingType)) {
                textViewTag.setVisibility(View.GONE);
            } else {
                textViewTag.setVisibility(View.VISIBLE);
                textViewTag.setBackgroundDrawable(context.getResources().getDrawable(backroundDrawable));
                textViewTag.setText(listingType);
            }

            // For Classified Code
            TextView textViewCode = (TextView) convertView.findViewById(R.id.textView_Code);
            String code = listing.getPcCode();
            // The code is shown in bold through Html.fromHtml after a plain "Code :" prefix.
            textViewCode.setVisibility(StringUtil.isNullOrEmpty(code) ? View.GONE : View.VISIBLE);
            textViewCode.setText(Html.fromHtml("Code :" + "<b>" + code + "</b>"));

            // Tapping the code opens the classified screen for this listing under request 1, whose
            // result 22 finishes this screen with result 11.
            textViewCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyListingsActivity.this, CreatePrintClassifiedsActivity.class);
                    intent.putExtra("fromType", "FromPostListing");
                    intent.putExtra("encryptedListingRefId", listing.getEncryptedId());
                    intent.putExtra("listingData", listing);

                    intent.putExtra("listingImageUrl", StringUtil.isNullOrEmpty(listing.getListingPhoto()) ? null : PackageUtil.getBaseUrl(context)
                            + listing.getListingPhoto().replaceAll(" ", "%20"));
                    startActivityForResult(intent, 1);
                }
            });

            // Classified icon click action
            ImageView imgViewClassified = (ImageView) convertView.findViewById(R.id.imageView_classified);
            imgViewClassified.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog's positive button is labelled no and does nothing; the negative
                    // button, labelled yes, opens the classified screen.
                    UIUtil.getAlertDialogBuilder(MyListingsActivity.this)
                            .setMessage(getString(R.string.postListing_BuyClassified))
                            .setPositiveButton(R.string.no, null)
                            .setNegativeButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MyListingsActivity.this, CreatePrintClassifiedsActivity.class);
                                    intent.putExtra("fromType", "FromPostListing");
                                    intent.putExtra("encryptedListingRefId", listing.getEncryptedId());
                                    intent.putExtra("listingData", listing);

                                    intent.putExtra("listingImageUrl", StringUtil.isNullOrEmpty(listing.getListingPhoto()) ? null : PackageUtil.getBaseUrl(context)
                                            + listing.getListingPhoto().replaceAll(" ", "%20"));
                                    startActivityForResult(intent, 1);
                                }
                            }).create().show();
                }
            });

            TextView textViewBuyClassified = (TextView) convertView.findViewById(R.id.textView_Buy); // Buy a Classified
            // A row shows either the code or the buy link, depending on whether getPcCode is
            // empty.
            if (StringUtil.isNullOrEmpty(code)) {
                textViewBuyClassified.setVisibility(View.VISIBLE);
            } else {
                textViewBuyClassified.setVisibility(View.GONE);
            }
            textViewBuyClassified.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIUtil.getAlertDialogBuilder(MyListingsActivity.this)
                            .setMessage(getString(R.string.postListing_BuyClassified))
                            .setPositiveButton(R.string.no, null)
                            .setNegativeButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MyListingsActivity.this, CreatePrintClassifiedsActivity.class);
                                    intent.putExtra("fromType", "FromPostListing");
                                    intent.putExtra("encryptedListingRefId", listing.getEncryptedId());
                                    intent.putExtra("listingData", listing);

                                    intent.putExtra("listingImageUrl", StringUtil.isNullOrEmpty(listing.getListingPhoto()) ? null : PackageUtil.getBaseUrl(context)
                                            + listing.getListingPhoto().replaceAll(" ", "%20"));
                                    startActivityForResult(intent, 1);
                                }
                            }).create().show();
                }
            });

            // For Block
            TextView textViewBlock = (TextView) convertView.findViewById(R.id.textView_block);
            String block = "";
            if (!StringUtil.isNullOrEmpty(listing.getBlock())) {
                block += (StringUtil.isNullOrEmpty(listing.getSubtype())
                        || !CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())))
                        ? getString(R.string.blk) : getString(R.string.hse);
                block += " " + listing.getBlock();
            }
            if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber())) {
                block += " #" + listing.getUnitFloor() + "-" + listing.getUnitNumber();
            }

            if (StringUtil.isNullOrEmpty(block)) {
                textViewBlock.setText(null);
                textViewBlock.setVisibility(View.GONE);
            } else {
                textViewBlock.setText(block.trim());
                textViewBlock.setVisibility(View.VISIBLE);
            }

            //Asking Price
            // For Price Label
            TextView textViewLabel = (TextView) convertView.findViewById(R.id.textView_priceLabel);
            textViewLabel.setText(types.get(tab) == Type.SALE
                    ? getString(R.string.myListings_forSale) : getString(R.string.myListings_forRent));

            //For Price Value
            TextView textViewPrice = (TextView) convertView.findViewById(R.id.textView_priceValue);
            String price = listing.getAskingPrice();

            if (!StringUtil.whetherHasPrice(price)) {
                textViewPrice.setText(R.string.viewToOffer);
            } else {
                textViewPrice.setText(StringUtil.isNullOrEmpty(price)
                        ? null
                        : new DecimalFormat("$###,###,###").format(
                        StringUtil.parseSimpleMoneyString(price)));
            }

            //For X Value Text and Label
            TextView textViewXValue = (TextView) convertView
                    .findViewById(R.id.textView_xValueValue);
            TextView textViewXValueLabel = (TextView) convertView
                    .findViewById(R.id.textView_xValueLabel);

            // xValueDisplayInd must be non-null. "1" shows the cached value when it is non-empty
            // and not "0", and anything else hides both the value and its label (GONE).
            if (listing.getxValueDisplayInd().equals("1")) {
                textViewXValue.setText(context.getString(R.string.loading));
                textViewXValue.setVisibility(View.VISIBLE);
                textViewXValueLabel.setVisibility(View.VISIBLE);
                String value = listing.getxValueCache();
                if (!StringUtil.isNullOrEmpty(value) && !value.equals("0")) {
                    textViewXValue.setText(new DecimalFormat("$###,###,###").format(Double.parseDouble(value)));
                } else {
                    textViewXValue.setText(null);
                    textViewXValue.setVisibility(View.GONE);
                    textViewXValueLabel.setVisibility(View.GONE);
                }
            } else {
                textViewXValue.setVisibility(View.GONE);
                textViewXValueLabel.setVisibility(View.GONE);
            }

            // For size
            TextView textViewSize = (TextView) convertView.findViewById(R.id.textView_size);
            String subType = listing.getSubtype();
            String builtSize = listing.getBuilt();
            String landSize = listing.getLand();

            String size = "";
            // For size with landed
            if (!StringUtil.isNullOrEmpty(subType) && CommonUtil.isLanded(Integer.parseInt(subType))) {
                if (StringUtil.isNullOrEmpty(landSize)) {
                    if (!StringUtil.isNullOrEmpty(builtSize)) {
                        size = new DecimalFormat("###,###").format(Double.parseDouble(builtSize))
                                + " " + context.getString(R.string.sqft)
                                + " (" + context.getString(R.string.b) + ")";
                    }
                } else {
                    size = new DecimalFormat("###,###").format(Double.parseDouble(landSize))
                            + " " + context.getString(R.string.sqft)
                            + " (" + context.getString(R.string.l) + ")";
                }
                // For size without landed
            } else {
                if (!StringUtil.isNullOrEmpty(builtSize)) {
                    size = new DecimalFormat("###,###").format(Double.parseDouble(builtSize))
                            + " " + context.getString(R.string.sqft)
                            + " / " + new DecimalFormat("###,###").format(
                            StringUtil.sqftToSqm(Double.parseDouble(builtSize)))
                            + " " + context.getString(R.string.sqm);
                }
            }
            textViewSize.setText(size);

            // For Bedroom
            TextView textViewBedroom = (TextView) convertView.findViewById(R.id.textView_bedroom);
            if (StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())) {
                textViewBedroom.setVisibility(View.GONE);
            } else {
                textViewBedroom.setVisibility(View.VISIBLE);
            }
            textViewBedroom.setText(listing.getRooms());

            // For checkbox used to choose listing for PDF
            CheckBox checkBoxSelect = (CheckBox) convertView.findViewById(R.id.checkBox_select);

            // In PDF mode the checkbox takes the place of the quality text and bar, and both come
            // back when the mode ends.
            if (viewStatus == ViewStatus.PDF_CLICKED) {
                checkBoxSelect.setVisibility(View.VISIBLE);
                textViewQuality.setVisibility(View.GONE);
                progressBarQuality.setVisibility(View.GONE);
            } else {
                checkBoxSelect.setVisibility(View.GONE);
                textViewQuality.setVisibility(View.VISIBLE);
                progressBarQuality.setVisibility(View.VISIBLE);
            }

            // Unlike the past rows, a toggle here only edits listingsSelected and does not reload.
            // The title's select-all box compares sizes on its next bind.
            checkBoxSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CheckBox cb = (CheckBox) v;
                    if (cb.isChecked()) {
                        if (!listingsSelected.contains(listing)) {
                            listingsSelected.add(listing);
                        }
                    } else {
                        if (listingsSelected.contains(listing)) {
                            listingsSelected.remove(listing);
                        }
                    }
                }
            });

            // Restored from the shared selection on each bind, so a recycled view shows its
            // current listing's state.
            checkBoxSelect.setChecked(listingsSelected.contains(listing));

            // For listing expiry date
            TextView textViewDate = (TextView) convertView.findViewById(R.id.textView_date);
            textViewDate.setText(context.getString(R.string.myListings_expiryOn) + " "
                    + DateUtil.convert(DateUtil.convert(listing.getDateExp(), "dd-MMM-yyyy"), "dd MMM yyyy"));

            // For repost button
            Button buttonRepost = (Button) convertView.findViewById(R.id.button_repost);
            // The repost button stays visible on every active row, whatever the exclusive flag.
            buttonRepost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickRepost(listing);
                }
            });

            // For repost date
            TextView textViewRepostDate = (TextView) convertView.findViewById(R.id.textView_repostDate);
            if (StringUtil.isNullOrEmpty(listing.getActualDatePosted())) {
                textViewRepostDate.setText(null);
                textViewRepostDate.setVisibility(View.GONE);
            } else {
                String dateTime = context.getString(R.string.myListings_repostedOn) + " "
                        + DateUtil.convert(DateUtil.convert(listing.getActualDatePosted(), "dd-MMM-yyyy"), "dd MMM yyyy");
                if (!StringUtil.isNullOrEmpty(listing.getTimePosted())) {
                    dateTime = dateTime + ", " + listing.getTimePosted().substring(0, 5);
                }
                textViewRepostDate.setText(dateTime);
                textViewRepostDate.setVisibility(View.VISIBLE);
            }

            // For row
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen gets the display flag and, when present and not "0", the
                    // cached value, plus a Caller extra naming this activity.
                    Intent intent = new Intent(context, ListingDetailViewActivity.class);
                    intent.putExtra("listingType", listing.getListingType() == null ? "" : listing.getListingType());
                    intent.putExtra("encryptedId", listing.getEncryptedId());
                    intent.putExtra("showXValue", listing.getxValueDisplayInd());
                    String xValue;
                    xValue = listing.getxValueCache();
                    if (xValue != null) {
                        if (!StringUtil.isNullOrEmpty(xValue) && !"0".equals(xValue))
                            intent.putExtra("xValue", xValue);
                    }

                    intent.putExtra("fromType", "activeSrx");
                    intent.putExtra("Caller", "MyListingsActivity");
                    ((Activity) context).startActivityForResult(intent, 101);

                }
            });

            return convertView;
        }


    }

	/**
	 * Binds sold and rented rows. The tag image is "rented" for type "r" in any case and "sold"
	 * otherwise, and the exclusive label shows only for "Yes". The copy button always shows while
	 * the repost button is hidden. Row tap sets refresh false before opening the detail view under
	 * request 101.
	 */
	private class TransactionSrxRowAdapter extends SimpleBaseAdapter {

		private Context context;
		private List<ListingPO> listings;

		public TransactionSrxRowAdapter(Context context, List<ListingPO> listings) {
			this.context = context;
			this.listings = listings;
		}

		@Override
		public int getCount() {
			return listings == null ? 0 : listings.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.my_listings_transaction_srx_row, null);
			}
			
			final ListingPO listing = listings.get(position);

			TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);
			textViewName.setText(listing.getProjectName());

			String listingHeader = listing.getListingHeader();
			TextView textViewListingHeader = (TextView) convertView.findViewById(R.id.textView_listingHeader);
			textViewListingHeader.setText(listingHeader);
			textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);
			
			NetworkImageView imageViewPhoto = (NetworkImageView) convertView.findViewById(R.id.imageView_photo);
			VirtualTourPO virtualTour = listing.getVirtualTour();
			ImageView imgVirtualIcon = (ImageView) convertView.findViewById(R.id.img360Photo);
			if(virtualTour!=null){
				if(!StringUtil.isNullOrEmpty(virtualTour.getUrl())){
					//360 vt photo
					imageViewPhoto.setImageUrl(virtualTour.getThumbnailUrl(), mImageLoader);
					imgVirtualIcon.setVisibility(View.VISIBLE);
				}else{
					if (listing.getIsUserUploadedListingPhoto()!=null && listing.getIsUserUploadedListingPhoto()) {
						if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
							imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
						}
					} else {
						imageViewPhoto.setImageResource(R.drawable.upload_photo);
					}
					imgVirtualIcon.setVisibility(View.GONE);
				}
			}else{
				imgVirtualIcon.setVisibility(View.GONE);
				if(listing.getIsUserUploadedListingPhoto()!=null && listing.getIsUserUploadedListingPhoto()){
					if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
						imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
					}
				}else{
					imageViewPhoto.setImageResource(R.drawable.upload_photo);
				}
			}
				

			ImageView imageViewTag = (ImageView) convertView.findViewById(R.id.imageView_tag);
			// Any type other than "r" or "R", including null, shows the sold tag.
			if ("r".equalsIgnoreCase(listing.getType())) {
				imageViewTag.setImageResource(R.drawable.tag_transaction_rented);
			} else {
				imageViewTag.setImageResource(R.drawable.tag_transaction_sold);
			}

			TextView textViewPropertyType = (TextView) convertView.findViewById(R.id.textView_propertyType);
			textViewPropertyType.setText(listing.getPropertyType());

			TextView textViewTag = (TextView) convertView.findViewById(R.id.textView_tag);
			String exclusive = listing.getExclusive();
			// The exclusive label is hidden for a null or empty flag and for any value other than
			// "yes" in any case.
			textViewTag.setVisibility(StringUtil.isNullOrEmpty(exclusive) || !exclusive.equalsIgnoreCase("Yes") ? View.GONE : View.VISIBLE);

			TextView textViewBlock = (TextView) convertView.findViewById(R.id.textView_block);

			String block = "";
			
			if (!StringUtil.isNullOrEmpty(listing.getBlock())) {
				block += getString(StringUtil.isNullOrEmpty(listing.getSubtype()) || !CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())) ? R.string.blk : R.string.hse) + " " + listing.getBlock();
			}

			if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber())) {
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
			textViewLabel.setText(types.get(tab) == Type.SALE ? getString(R.string.myListings_forSale) : getString(R.string.myListings_forRent));

			TextView textViewPrice = (TextView) convertView.findViewById(R.id.textView_priceValue);
			String price = listing.getAskingPrice();
			if (!StringUtil.whetherHasPrice(price)) {
				textViewPrice.setText(R.string.viewToOffer);
			} else {
				textViewPrice.setText(StringUtil.isNullOrEmpty(price) ? null : new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(price)));
			}

			TextView textViewXValue = (TextView) convertView.findViewById(R.id.textView_xValueValue);
			TextView textViewXValueLabel = (TextView) convertView.findViewById(R.id.textView_xValueLabel);
			
			textViewXValue.setText(context.getString(R.string.loading));
			textViewXValue.setVisibility(View.VISIBLE);
			textViewXValueLabel.setVisibility(View.VISIBLE);
			
			String value = listing.getxValueCache();
			if (!StringUtil.isNullOrEmpty(value) && !value.equals("0")) {
				textViewXValue.setText(new DecimalFormat("$###,###,###").format(Double.parseDouble(value)));
			} else {
				textViewXValue.setText(null);
				textViewXValue.setVisibility(View.INVISIBLE);
				textViewXValueLabel.setVisibility(View.INVISIBLE);
			}

			TextView textViewSize = (TextView) convertView.findViewById(R.id.textView_size);
			String subType = listing.getSubtype();
			String builtSize = listing.getBuilt();
			String landSize = listing.getLand();
			String size = "";

			if (!StringUtil.isNullOrEmpty(subType) && CommonUtil.isLanded(Integer.parseInt(subType))) {
				if (StringUtil.isNullOrEmpty(landSize)) {
					if (!StringUtil.isNullOrEmpty(builtSize)) {
						size = new DecimalFormat("###,###").format(Double.parseDouble(builtSize)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.b) + ")";
					}
				} else {
					size = new DecimalFormat("###,###").format(Double.parseDouble(landSize)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.l) + ")";
				}
			} else {
				if (!StringUtil.isNullOrEmpty(builtSize)) {
					size = new DecimalFormat("###,###").format(Double.parseDouble(builtSize)) + " " + context.getString(R.string.sqft) + " / " +
							new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(builtSize))) + " " + context.getString(R.string.sqm);
				}
			}

			textViewSize.setText(size);

			TextView textViewBedroom = (TextView) convertView.findViewById(R.id.textView_bedroom);
			
			if (StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())) {
				textViewBedroom.setVisibility(View.GONE);
			} else {
				textViewBedroom.setVisibility(View.VISIBLE);
			}
			
			textViewBedroom.setText(listing.getRooms());

			// Copy opens the editor in COPY mode under request 27, the same as on the past rows.
			Button btnCopy = (Button) convertView.findViewById(R.id.btnCopy);
			btnCopy.setVisibility(View.VISIBLE);
			btnCopy.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(context, SrxCirclesPostEditListingActivity.class);
					i.putExtra("encryptedId", listing.getEncryptedId());
					i.putExtra("copyListingID", listing.getId());
					i.putExtra("listingPO", listing);
					i.putExtra("postCircleListingFromType", "COPY");
					startActivityForResult(i, 27);
				}
			});
			
			Button buttonRepost = (Button) convertView.findViewById(R.id.button_repost);
			buttonRepost.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickRepost(listing);
				}
			});
			// The listener is still attached, but the button is hidden, so it cannot be tapped.
			buttonRepost.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ListingDetailViewActivity.class);

					intent.putExtra("listingType", listing.getListingType() == null ? "" : listing.getListingType());
					intent.putExtra("encryptedId", listing.getEncryptedId());

					// An empty display flag is sent as "0".
					String showXValue = listing.getxValueDisplayInd();
					if (StringUtil.isNullOrEmpty(showXValue)) {
						showXValue = "0";
					}
					intent.putExtra("showXValue", showXValue);

					// Unlike the other rows, the cached value is passed as it is, null or "0"
					// included.
					intent.putExtra("xValue", listing.getxValueCache());

					intent.putExtra("fromType", "transactionSrx");

					// Cleared before leaving, so refreshListingAdapter passes false until
					// onRestart sets the field back to true.
					refresh = false;

					((Activity) context).startActivityForResult(intent, 101);
				}
			});

			return convertView;
		}

		public List<ListingPO> getListings() {
			return listings;
		}

	}

	/**
	 * One-row header over the active rows. In PDF mode it shows the title and a select-all
	 * checkbox that replaces the whole selection with the listings of section tab + "srx". The box
	 * shows checked when the selection size equals the list size, for example 12 of 12, and
	 * outside PDF mode or with no rows both are hidden.
	 */
	private class ActiveSrxTitleAdapter extends SimpleBaseAdapter {

		private Context context;

		private String title;

		public ActiveSrxTitleAdapter(Context context, String title) {
			this.context = context;
			this.title = title;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.my_listings_active_srx_title, null);
			}

			TextView textViewTitle = (TextView) convertView.findViewById(R.id.textView_title);
			textViewTitle.setText(title);
			// The "Select All" title shows only in PDF_CLICKED mode.
			textViewTitle.setVisibility(viewStatus == ViewStatus.PDF_CLICKED ? View.VISIBLE : View.GONE);

			final CheckBox checkBoxAll = (CheckBox) convertView.findViewById(R.id.checkBox_select_title);
			// The rows are found through the activity's adapter field, using the key
			// generateAdapter and addedToAdapter use. The cast expects that section to hold an
			// ActiveSrxRowAdapter.
			if (adapter != null && adapter.findSection(tab + "srx") != null) {
				final List<ListingPO> listingsAll = ((ActiveSrxRowAdapter) adapter.findSection(tab + "srx").getContentAdapter()).getListings();
				checkBoxAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox) v;
						// Checking replaces rather than merges, so the selection ends up holding
						// exactly the listings in the active list.
						if (checkBox.isChecked()) {
							listingsSelected.clear();
							listingsSelected.addAll(listingsAll);
						} else {
							listingsSelected.clear();
						}
						adapter.notifyDataSetChanged();
					}
				});
				// Only sizes are compared, so any selection of the same length as the list shows
				// as all selected.
				checkBoxAll.setChecked(listingsAll != null && listingsAll.size() == listingsSelected.size());
				checkBoxAll.setVisibility(listingsAll == null || listingsAll.size() == 0 || viewStatus != ViewStatus.PDF_CLICKED ? View.GONE : View.VISIBLE);
			} else {
				checkBoxAll.setVisibility(View.GONE);
			}

			return convertView;
		}
	}
}
