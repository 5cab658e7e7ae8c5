/*
 * Links a valuation request, received through the intent, to a listing: either one the user picks
 * from candidates the server suggests, or one the user creates in the listing editor. A two-page
 * pager that cannot be swiped shows a chooser first and a candidate list second, and each page
 * carries a PageDataViewHandler in its view tag that the pager's adapter calls when the visible
 * page changes. Picking a candidate, or getting back a new listing's encrypted id from the editor,
 * ends in a tie request to the server. On success the activity sets RESULT_OK with the linked
 * ListingPO.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class LinkXListingPriceActivity extends BaseActivity 
{
	/**
	 * Tag key for the handler stored on each page view. View.setTag(int, Object) needs a resource
	 * id as the key, so the pager's own id is reused here.
	 */
	private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;
	private ActionsLinearLayout actionBar;
	private ImageView imageViewBack;
	private TextView textViewTitle;
	private CustomViewPager viewPagerPages;
	ListView linkableListView;
	LinkableXListingAdapter linkableAdapter;
	ArrayList<ListingPO> linkableListingPO;
	TextView textViewNoData;
	
	/**
	 * The Volley queue is created in setViews and stopped in onDestroy. mImageLoader shares it to
	 * fetch row thumbnails for NetworkImageView.
	 */
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	/**
	 * Null when the intent has no such extra. The candidate-list page checks for this before
	 * querying the server.
	 */
	XValuationRequestPo xValuationPO;
	
	ViewGroup viewGroupExistingListing;
	ViewGroup viewGroupCreateNewOne;
	
	private Map<ImageView, ImageItem> imageMaps = Collections.synchronizedMap(new WeakHashMap<ImageView, ImageItem>());
	private final List<View> pages = new ArrayList<View>();
	/**
	 * Index of the page whose handler was last loaded. -1 means no page has loaded yet, so the
	 * first finishUpdate always loads.
	 */
	private int currentPage = -1;
	
	@Override
	int getRootLayout() {
		return R.layout.activity_valuation_photo_upload;
	}

	@Override
	@SuppressWarnings("unchecked")
	void getParametersFromIntent() 
	{
		if (this.getIntent().hasExtra("xValuationRequestPo")) {
			System.out.println("has ");
		}
		// The cast accepts a missing extra, since getSerializableExtra then returns null and later
		// code handles a null xValuationPO.
		xValuationPO = (XValuationRequestPo) this.getIntent().getSerializableExtra("xValuationRequestPo");	
	}

	@Override
	void setViews() 
	{
		this.imageViewBack = (ImageView) this.findViewById(R.id.imageView_back);
		this.imageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		this.textViewTitle = (TextView) this.findViewById(R.id.textView_title);
		viewPagerPages = (CustomViewPager) this.findViewById(R.id.viewPager_pages);
		this.actionBar = (ActionsLinearLayout) this.findViewById(R.id.viewGroup_actionBar);
		this.actionBar.setBarColor(getResources().getColor(R.color.srxCirclesPostEditListing_actionBar));
		this.actionBar.setLabelColor(getResources().getColor(R.color.white));
		this.actionBar.setLabelBold(true);	
		
		// The application context is used so the queue does not hold on to this activity.
		mRequestQueue = Volley.newRequestQueue(this.getApplicationContext());
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			// LruCache counts entries by default, so a maxSize of 10 keeps at most ten bitmaps,
			// evicting the least recently used.
			private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);		
			public void putBitmap(String url, Bitmap bitmap) {
				mCache.put(url, bitmap);
			}			
			public Bitmap getBitmap(String url) {
				return mCache.get(url);
			}
		});
		
		// Runs last because the pages it inflates set textViewTitle and depend on the loader
		// created above.
		this.initializeViewPager();
	}	
	
	private void initializeViewPager() 
	{		
		// The order of adds fixes the page indices. Index 0 is the chooser and index 1 is the
		// candidate list, and the chooser's "next" click relies on that order.
		this.pages.clear();
		
		this.pages.add(this.initializeChooser());
		this.pages.add(this.initializePotentialListing());
		
		
		// With swiping off, the only way to reach the list is the chooser's click handler calling
		// setCurrentItem.
		this.viewPagerPages.setPagingEnabled(false);
		this.viewPagerPages.setAdapter(new SimplePagerAdapter(this.pages) {
			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);
				// finishUpdate runs after every pager update, not only on page changes. The
				// comparison with currentPage stops a page from reloading on each layout pass. For
				// example, starting at -1 with item 0 loads the chooser; after the click moves to
				// item 1, the list loads once.
				int page = LinkXListingPriceActivity.this.viewPagerPages.getCurrentItem();
				if (LinkXListingPriceActivity.this.currentPage == -1 || LinkXListingPriceActivity.this.currentPage != page) {
					LinkXListingPriceActivity.this.getPageDataViewHandler(page).loadPage();
					LinkXListingPriceActivity.this.getPageDataViewHandler(page).overrideTitle();					
				}					
				LinkXListingPriceActivity.this.currentPage = page;				
			}
		});
		this.viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	private View initializePotentialListing() 
	{
		// The view and handler fields are assigned here, once per inflate, and both the handler
		// below and the response callback read them later.
		View page = View.inflate(this, R.layout.potential_listing, null);
		linkableListView = (ListView) page.findViewById(R.id.listViewLinkableListingListView);
		textViewNoData = (TextView) page.findViewById(R.id.nodata);
		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
			@Override
			public void loadPage() {				
				// A new list and adapter are built each time this page becomes current, so
				// returning to it starts empty. The list object is the one the adapter reads, and
				// getPotentialListing later appends to it. Creating it before the request is what
				// lets the response show up in the ListView.
				linkableListingPO = new ArrayList<ListingPO>();
				linkableAdapter = new LinkableXListingAdapter(LinkXListingPriceActivity.this, linkableListingPO);
				linkableListView.setAdapter(linkableAdapter);				
				// The request only goes out when the intent supplied a request with a non-empty
				// id. Otherwise the page just shows "No Data".
				if (xValuationPO != null &&  !StringUtil.isNullOrEmpty(xValuationPO.srxValuationRequestId)) {
					getPotentialListing(xValuationPO.srxValuationRequestId);	
				}
				else {
					textViewNoData.setText("No Data");
				}
				// If the response has not arrived yet, the list is still empty here, so "No Data"
				// appears until the response handler clears it.
				refreshPage();
			}

			@Override
			public void refreshPage() {
				textViewTitle.setText("Select A Listing");		
				if (linkableAdapter != null) {
					linkableAdapter.notifyDataSetChanged();
				}
				// A null list is skipped, so refreshPage is harmless before loadPage has ever run.
				if (linkableListingPO != null && linkableListingPO.size() < 1) {
					textViewNoData.setText("No Data");
				}
			}

			@Override
			public void setTopRightAction(TextView textViewAction) {}
			@Override
			public void overrideTitle() {}
			@Override
			public String validateData() { return null; }
		});
		return page;
}
	private View initializeChooser() 
	{
		View page = View.inflate(this, R.layout.activity_link_xlisting_price, null);
		viewGroupExistingListing = (ViewGroup) page.findViewById(R.id.viewGroup_selectFromExisting);
		viewGroupCreateNewOne = (ViewGroup) page.findViewById(R.id.viewGroup_createNewListing);

		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
			@Override
			public void loadPage() {
				// The chooser loads nothing remotely, so loading only sets the title and attaches
				// the click listeners.
				refreshPage();
			}

			@Override
			public void refreshPage() 
			{
				textViewTitle.setText("Link X-Listing Price");
				
				if (viewGroupExistingListing != null) {
					viewGroupExistingListing.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							// With two pages, a click on page 0 moves to page 1, and finishUpdate
							// then loads the candidate list.
							Integer currentPage = viewPagerPages.getCurrentItem();
							if(currentPage < pages.size()){
								viewPagerPages.setCurrentItem(viewPagerPages.getCurrentItem() + 1, true);
							}
						}
					});
				}
				
				if (viewGroupCreateNewOne != null) {
					viewGroupCreateNewOne.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							Intent intent;
							// Request code 10 is what onActivityResult checks to tell the editor's
							// reply from other results.
							intent = new Intent(LinkXListingPriceActivity.this, SrxCirclesPostEditListingActivity.class);
							intent.putExtra("postCircleListingFromType", "CREATE");
							startActivityForResult(intent, 10);
						}
					});
				}
			}
			@Override
			public void setTopRightAction(TextView textViewAction) {}
			@Override
			public void overrideTitle() {}
			@Override
			public String validateData() {return null;}
		});
		return page;
	}
	
	/**
	 * Reads back the handler a page's initializer stored. The position must be a valid index into
	 * pages, or get throws.
	 */
	private PageDataViewHandler getPageDataViewHandler(int position) 
	{
		View viewPage = this.pages.get(position);
		PageDataViewHandler pageDataViewHandler  = (PageDataViewHandler) viewPage.getTag(KEY_PAGE_DATA_VIEW_HANDLER);
		return pageDataViewHandler;
	}

	/**
	 * Posts the request id to the agent endpoint. Any "possibleXListings" array is decoded with
	 * Gson into ListingPO objects and appended to the shared list that the adapter displays.
	 */
	private void getPotentialListing(String srxValuationRequestID)
	{		
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "findPotentialXListings");
		parameters.put("srxValuationRequestId", srxValuationRequestID);
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent", parameters, "possibleXListings", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception
			{
				if (json.has("possibleXListings")) 
				{
					if (textViewNoData != null) {
						// The placeholder is cleared as soon as the key is present, even before
						// the array is checked for entries.
						textViewNoData.setText("");
					}
			    	Gson gsonTrackList = new Gson();
			    	String listingJsonArray = json.getString("possibleXListings");
			    	Type collectionType = new TypeToken<List<ListingPO>>() {}.getType();
			    	// TypeToken keeps the generic element type, so Gson builds ListingPO objects
			    	// rather than untyped maps.
			    	List<ListingPO> listings = gsonTrackList.fromJson(listingJsonArray, collectionType);
			    	List<ListingPO> tempListings = listings;
			    	if (tempListings != null && tempListings.size() > 0) 
		    		{
		    			linkableListingPO.addAll(tempListings);
		    			// Refreshes whichever page is current. By the time a response arrives that
		    			// is normally the list page, whose refreshPage calls notifyDataSetChanged.
		    			getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
		    		}
		    		else {
		    			textViewNoData.setText("No Data");
		    		}
				}
			}
		}).setCloseWhenError(false).setCheckResponse(true).execute();
	}

	/**
	 * Sends the tie request for one listing. Only a response with a "Success" key returns the
	 * listing to the caller and tells the user.
	 */
	private void tieListingToSrxValuation(String srxValuationRequestID, String listingID, final ListingPO listingPO) 
	{
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "tieListingToSrxValuation");
		parameters.put("srxValuationRequestId", srxValuationRequestID);
		// Every "A" in the id is removed before sending, so "A12345" becomes "12345", while an id
		// without "A" is sent unchanged.
		parameters.put("listingId", (listingID.contains("A")) ? listingID.replace("A", "") : listingID);
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent", parameters, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				if (json.has("Success")) {
					Intent i = new Intent();
					i.putExtra("ListingPO", listingPO);
					// The result is set before the dialog is shown, so it is already in place
					// whenever the activity finishes.
					LinkXListingPriceActivity.this.setResult(RESULT_OK, i);
					UIUtil.getAlertDialogAndClose(LinkXListingPriceActivity.this, "Agent Connect", "Your listing is now an X-Listing!").show();				
				}
			}
		}).setCloseWhenError(false).setCheckResponse(true).execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the editor started with code 10 is handled. A null data intent, such as when the
		// editor returns without one, does nothing.
		if(requestCode == 10 && data != null)
        {
			String listingId = null;
			if (data.hasExtra("listingID")) {
				listingId = data.getStringExtra("listingID");
			}
			// The encrypted id is what starts the detail lookup, which in turn leads to the tie
			// request.
			if (data.hasExtra("encryptedId")) {
				String encryptedListingID = data.getStringExtra("encryptedId");
				getListingDetail(encryptedListingID);
			}
        }
	}
	
	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
	
	/**
	 * Fetches the full details of the listing just created, using refType "A". It digs listing →
	 * listingDetailPO → listingPO out of the response and ties that listing to the valuation
	 * request. Unlike the other two requests, it is run without setCloseWhenError or
	 * setCheckResponse calls.
	 */
	private void getListingDetail(String encryptedListingID) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadFullListingDetails");
		parameters.put("encryptedListingRefId", encryptedListingID);
		parameters.put("refType", "A");
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "listing", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@SuppressWarnings("static-access")
			@Override
			public void handleResponse(JSONObject json) throws Exception 
			{
                JSONObject jsonListingSource = json.getJSONObject("listing");
                JSONObject jsonAgent = jsonListingSource.getJSONObject("agentPO");
                JSONObject jsonListingDetail = jsonListingSource.getJSONObject("listingDetailPO");
                Gson gsonTrackList = new Gson();
                // The listingPO field arrives as a JSON string, so it is decoded separately into a
                // ListingPO.
                ListingPO listing = gsonTrackList.fromJson(jsonListingDetail.getString("listingPO"), ListingPO.class);
                
                // xValuationPO must be non-null here. Only a non-null request would have offered
                // the create path with a usable id.
                tieListingToSrxValuation(xValuationPO.srxValuationRequestId, listing.getId(), listing);
			}
		}).execute();
	}
	 
	
	/**
	 * Each page's view tag holds one of these. loadPage runs when the page becomes current, and
	 * refreshPage re-binds views from the data already loaded.
	 */
	private interface PageDataViewHandler 
	{
		public void loadPage();
		public void refreshPage();
		public void setTopRightAction(TextView textViewAction);
		public void overrideTitle();
		public String validateData();
	}
	
	/**
	 * Renders the candidate listings into rows. It reads the same list object the activity appends
	 * to, so notifyDataSetChanged is enough to show new data.
	 */
	private class LinkableXListingAdapter extends BaseAdapter
	{
	    ArrayList<ListingPO> listings;
	    Context appContext;
	    
	    public LinkableXListingAdapter(Context context, ArrayList<ListingPO> listingsPO) {
	    	this.listings = listingsPO;
	    	this.appContext = context;    
	    }

	    public int getCount() {
	    	// A null list counts as zero rows, not an error.
	    	return this.listings == null? 0: this.listings.size();
	    }

	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return 0;
	    }
	    
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        // Rows are recycled. Every branch below sets each view's text, visibility and image so
	        // that nothing from a previous row stays behind.
	        if (convertView == null) {
	        	convertView = View.inflate(this.appContext, R.layout.potential_listing_row, null);
	        }

	        final ListingPO listing = listings.get(position);
        
	        String listingHeader = listing.getName();
		    
		    TextView textViewListingHeader = (TextView) convertView.findViewById(R.id.textView_listingHeader);
		    textViewListingHeader.setText(listingHeader);
		    textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);
		    
		    NetworkImageView imageViewPhoto = (NetworkImageView) convertView.findViewById(R.id.imageView_photo);
		    
		    TextView textViewQuality = (TextView) convertView.findViewById(R.id.textView_quality);
		    textViewQuality.setText(StringUtil.isNullOrEmpty(listing.getQuality()) ? "" : listing.getQuality()+ "%");
		    ProgressBar progressBarQuality = (ProgressBar) convertView.findViewById(R.id.progressBar_address);
		    // Quality must parse as an integer when non-empty. For example, "75" sets progress to
		    // 75 and a tint of orange; 100 or more is green and below 50 is red.
		    if (!StringUtil.isNullOrEmpty(listing.getQuality())) 
			{
		    	progressBarQuality.setProgress(Integer.parseInt(listing.getQuality()));
		    	Integer listing_quality = Integer.parseInt(listing.getQuality());
		    	if (listing_quality >= 100) {
					progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green),android.graphics.PorterDuff.Mode.DARKEN);
				}
				// from 50 to 99
				else if (listing_quality <= 99 && listing_quality >= 50) {
					progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange),android.graphics.PorterDuff.Mode.DARKEN);
				} else {
					progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red),android.graphics.PorterDuff.Mode.DARKEN);
				}
			}
		    else {
		    	// The tint is cleared so a recycled row does not keep the previous listing's
		    	// colour.
		    	progressBarQuality.setProgress(0);
		    	progressBarQuality.getProgressDrawable().clearColorFilter();
		    }
		  	
	        VirtualTourPO virtualTour = listing.getVirtualTour();
		    ImageView imgVirtualIcon = (ImageView) convertView.findViewById(R.id.img360Photo);
		    // A virtual tour with a URL shows its thumbnail and the 360 icon. A tour without a URL
		    // falls back to the same photo rules as a listing with no tour.
		    if (virtualTour != null) {
		    	if (!StringUtil.isNullOrEmpty(virtualTour.getUrl())) {
		    		imageViewPhoto.setImageUrl(virtualTour.getThumbnailUrl(), mImageLoader);
			    	imgVirtualIcon.setVisibility(View.VISIBLE);
		    	}
		    	else {
		    		if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) 
		    		{
			    		if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) 
			    		{
			    			// Absolute http or https photo paths are used as given. Anything else
			    			// is treated as relative to the base URL, so "/photo/a b.jpg" becomes
			    			// the base URL plus "/photo/a%20b.jpg".
			    			if(URLUtil.isHttpUrl(listing.getListingPhoto()) || URLUtil.isHttpsUrl(listing.getListingPhoto()))
			    			{
				    			imageViewPhoto.setImageUrl(listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
			    			}
			    			else
			    			{
				    			imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(LinkXListingPriceActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
			    			}
		    			}
		    			else {
		    				imageViewPhoto.setImageUrl(null, mImageLoader);
		    			}
		    		}
		    		else {
		    			// The default resource, a null URL and the direct image resource together
		    			// show the placeholder and also clear any image request the recycled view
		    			// still had.
		    			imageViewPhoto.setDefaultImageResId(R.drawable.upload_photo);
		    			imageViewPhoto.setImageUrl(null, mImageLoader);
		    			imageViewPhoto.setImageResource(R.drawable.upload_photo);
		    		}
		    		imgVirtualIcon.setVisibility(View.GONE);
		    	}
		    }
		    else {
		    	imgVirtualIcon.setVisibility(View.GONE);
		    	if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) 
	    		{
		    		if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) 
		    		{
		    			if(URLUtil.isHttpUrl(listing.getListingPhoto()) || URLUtil.isHttpsUrl(listing.getListingPhoto()))
		    			{
			    			imageViewPhoto.setImageUrl(listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
		    			}
		    			else
		    			{
			    			imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(LinkXListingPriceActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
		    			}
	    			}
	    			else {
	    				imageViewPhoto.setImageUrl(null, mImageLoader);
	    			}
	    		}
	    		else {
	    			imageViewPhoto.setDefaultImageResId(R.drawable.upload_photo);
	    			imageViewPhoto.setImageUrl(null, mImageLoader);
	    			imageViewPhoto.setImageResource(R.drawable.upload_photo);
	    		}
		    }
		    
		    TextView textViewPropertyType = (TextView) convertView.findViewById(R.id.textView_propertyType);
		    textViewPropertyType.setText(listing.getPropertyType());
		    
		    String listingType;
		    int backroundDrawable;
		    
		    // The checks run in order of priority: Exclusive, then Unique, Standard, Classified
		    // (source P or X), and Public for the rest. Only the exclusive flag ignores case. Each
		    // getter checked before a match must return a non-null value.
		    TextView textViewTag = (TextView) convertView.findViewById(R.id.textView_tag);
			if (listing.getExclusive().equalsIgnoreCase("Yes")) {
				listingType = "Exclusive";
				backroundDrawable = R.drawable.rounded_corner_listing_type_exclusive;
			}
			else if (listing.getAlmsUniqueListing().equals("Yes")) {
				listingType = "Unique";
				backroundDrawable = R.drawable.rounded_corner_listing_unique;
			}
			else if (listing.getAlmsListing().equals("Yes")) {
				listingType = "Standard";
				backroundDrawable = R.drawable.rounded_corner_listing_blue; 
			}
			else if (listing.getSource().equals("P") || listing.getSource().equals("X")) {
                listingType = "Classified";
                backroundDrawable = R.drawable.rounded_corner_listing_classified;
			}
			else {
				listingType = "Public";
				backroundDrawable = R.drawable.rounded_corner_listing_gray; 
			}
			
			if (StringUtil.isNullOrEmpty(listingType)) {
				textViewTag.setVisibility(View.GONE);
			} else {
				textViewTag.setVisibility(View.VISIBLE);
				textViewTag.setBackgroundDrawable(getResources().getDrawable(backroundDrawable));
				textViewTag.setText(listingType);
			}
		
		    TextView textViewCode = (TextView) convertView.findViewById(R.id.textView_Code);
		    String code = listing.getPcCode();
		    textViewCode.setVisibility(StringUtil.isNullOrEmpty(code) ? View.GONE : View.VISIBLE);
		    // The code is bolded through HTML, and the label and the classified icon both hide
		    // when the code is empty.
		    textViewCode.setText(Html.fromHtml("Code :<b>" + code + "</b>"));
		    
		    ImageView imgViewClassified = (ImageView) convertView.findViewById(R.id.imageView_classified);
		    if(StringUtil.isNullOrEmpty(code))
		    	imgViewClassified.setVisibility(View.GONE);
		    else
		    	imgViewClassified.setVisibility(View.VISIBLE);
		    
		    TextView textViewPrice = (TextView) convertView.findViewById(R.id.textView_priceValue);
		    String price = listing.getAskingPrice();
			// When whetherHasPrice is false the price reads as the view-to-offer text. Otherwise
			// it is formatted with grouping, so 1250000 shows as "$1,250,000".
			if(!StringUtil.whetherHasPrice(price))
			{
				textViewPrice.setText(R.string.viewToOffer);
			}
			else{
				textViewPrice.setText(StringUtil.isNullOrEmpty(price) ? null : new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(price)));
			}
			
			TextView textViewXValue = (TextView) convertView.findViewById(R.id.textView_xValueValue);
			TextView textViewXValueLabel = (TextView) convertView.findViewById(R.id.textView_xValueLabel);
			// The x-value is shown only when the display flag is "1" and the cached value is
			// non-empty and not "0". For example, "980000.4" shows as "$980,000" because the
			// pattern has no decimals.
			if (listing.getxValueDisplayInd().equals("1")) 
			{
				textViewXValue.setText(getString(R.string.loading));
				textViewXValue.setVisibility(View.VISIBLE);
				textViewXValueLabel.setVisibility(View.VISIBLE);
			    String value = (listing.getxValueCache());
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
		    
			TextView textViewSize = (TextView) convertView.findViewById(R.id.textView_size);
		    String subType = listing.getSubtype();
		    String builtSize = listing.getBuilt();
		    String landSize = listing.getLand();
		    String size = "";
		    // An empty subtype counts as not landed. Landed homes prefer land size
		    // (l suffix) and fall back to built size (b suffix). Other types show built size in
		    // both sqft and sqm.
		    if (!StringUtil.isNullOrEmpty(subType) && CommonUtil.isLanded(Integer.parseInt(subType))) 
		    {
				if (StringUtil.isNullOrEmpty(landSize)) {
					if (!StringUtil.isNullOrEmpty(builtSize)) {
						size = new DecimalFormat("###,###").format(Double.parseDouble(builtSize)) + " " + getString(R.string.sqft) + " (" + getString(R.string.b) + ")";
					}
				} else {
					size = new DecimalFormat("###,###").format(Double.parseDouble(landSize)) + " " + getString(R.string.sqft) + " (" + getString(R.string.l) + ")";
				}
			} 
		    else {
				if (!StringUtil.isNullOrEmpty(builtSize)) {
					size = new DecimalFormat("###,###").format(Double.parseDouble(builtSize)) + " " + getString(R.string.sqft) + " / " + new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(builtSize))) + " " + getString(R.string.sqm);
				}
			}
		    // A room count other than "0" is appended after a bar, so "3" adds " | 3" even when no
		    // size text came before it.
		    if (!StringUtil.isNullOrEmpty(listing.getRooms()) && !"0".equals(listing.getRooms())) {
				size += " | " + listing.getRooms();
			}
		    textViewSize.setText(size);
		    
		    TextView textViewDate = (TextView) convertView.findViewById(R.id.textView_Expried_date);
		    // The expiry string is parsed with the dd-MMM-yyyy pattern and written back as dd MMM
		    // yyyy, the same two-step conversion used for the repost date.
		    textViewDate.setText(getString(R.string.myListings_expiryOn) + " " + DateUtil.convert(DateUtil.convert(listing.getDateExp(), "dd-MMM-yyyy"), "dd MMM yyyy"));
		    
		    TextView textViewRepostDate = (TextView) convertView.findViewById(R.id.textView_repostDate);
		    if (StringUtil.isNullOrEmpty(listing.getActualDatePosted())) {
		    	textViewRepostDate.setText(null);
		    	textViewRepostDate.setVisibility(View.GONE);
		    } else {
		    	String dateTime = getString(R.string.myListings_repostedOn) + " " + DateUtil.convert(DateUtil.convert(listing.getActualDatePosted(), "dd-MMM-yyyy"), "dd MMM yyyy");
		    	if (!StringUtil.isNullOrEmpty(listing.getTimePosted())) {
		    		// Only the first five characters of the time are kept, such as the hours and
		    		// minutes of a value shaped like 14:30:00. A non-empty time must therefore be
		    		// at least five characters long.
		    		dateTime += ", " + listing.getTimePosted().substring(0, 5);
		    	}
		        textViewRepostDate.setText(dateTime);
		        textViewRepostDate.setVisibility(View.VISIBLE);
		    }
		    
		    // The listing is captured per row, so the confirmation acts on the row that was
		    // tapped. Only the button labelled YES sends the tie request.
		    convertView.setOnClickListener(new View.OnClickListener() 
		    {
				@Override
				public void onClick(View v) 
				{
					UIUtil.getAlertDialogBuilder(appContext)
					.setMessage("Are you sure to link with this listing?")
					.setPositiveButton("NO", null)
					.setNegativeButton("YES", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							tieListingToSrxValuation(xValuationPO.srxValuationRequestId, listing.getId(), listing);	
						}
					})
					.create()
					.show();		
				}
			});	
		    return convertView;
	    }
	
	}
	
}
