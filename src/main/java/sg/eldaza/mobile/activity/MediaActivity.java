/*
 * Shows a one-page, non-swipeable media menu for a listing's photos, videos and virtual tour. When
 * the pager first reports the page as current, the page's handler asks the server for the
 * listing's virtual tour details and redraws itself. The response callback stores the tour, the
 * credit string and any pending tour request in fields. The click handlers read those same fields
 * to choose a pager position. Each page view carries its PageDataViewHandler as a view tag, and
 * every lifecycle step reaches the page through getPageDataViewHandler.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.TitleBar;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.domain.VirtualTourRequestPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MediaActivity extends BaseActivity {

	
	private RelativeLayout photoMediaLayout;
	private TextView  textVtourViewCredit1,textVtourViewCredit2;
	private ImageView v360_playIcon, v360_defaultImage, v360_pressbutton;
	private String credit = "";
	private ImageView imageViewBack;
	
	private VirtualTourPO vtourPO;
	VirtualTourRequestPO vTourRequest = new VirtualTourRequestPO();
	
	protected String paymentUrl;
	private TextView textViewTitle;
	private TextView textViewPhoto;
	private RelativeLayout creditLayout;
	private RelativeLayout virtualTourMediaLayout;
	private RelativeLayout videoMediaLayout;

	@Override
	int getRootLayout() {
		return R.layout.activity_media;
	}
	
	@Override
	void getParametersFromIntent() {
	}

	@Override
	void setViews() {
		// The pager must be assigned before initialViewPager runs, because the adapter callbacks
		// and page handlers read this field.
		viewPager = (CustomViewPager)findViewById(R.id.viewPager_pages);
		actionBar = (ActionsLinearLayout)findViewById(R.id.viewGroup_actionBar);
		actionBar.setBarColor(getResources().getColor(R.color.srxCirclesPostEditListing_actionBar));
		actionBar.setLabelColor(getResources().getColor(R.color.white));
		actionBar.setLabelBold(true);
		initialViewPager();

		
	}
	
	/**
	 * View.setTag(int, Object) needs an application resource id as its key, so the pager's own id
	 * is reused as the key for the page handler.
	 */
	private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;
	private final MemoryCache memoryCache = new MemoryCache();
	/**
	 * -1 means no page has been reported yet, so the first finishUpdate always fires
	 * afterPageLoaded.
	 */
	private int currentPage = -1;
	private final List<View> pages = new ArrayList<View>();
	private CustomViewPager viewPager;
	private ActionsLinearLayout actionBar;
    private ImageLoader imageLoader;
    private String fromType = ""; 
    private boolean shouldrecallapi = true;  //should call api to get data 
	private String listingID = ""; 
	
	private void initialViewPager()
	{
		// Clearing first keeps page indexes starting at 0 if the pager is set up again, so
		// getPageDataViewHandler(n) matches adapter position n.
		pages.clear();
		pages.add(initialPage6MediaChooser());
		viewPager.setPagingEnabled(false);
		viewPager.setAdapter(new SimplePagerAdapter(pages){
			@Override
			public void finishUpdate(ViewGroup container) {
				// finishUpdate runs after every adapter update, not only on page changes.
				// Comparing with currentPage limits afterPageLoaded to the first display and to
				// real page switches.
				super.finishUpdate(container);
				int page = viewPager.getCurrentItem();
				//notify the page when it is shown for the first time or the page just changed 
				if(currentPage == -1 || currentPage != page){
						getPageDataViewHandler(page).afterPageLoaded();
				}
				currentPage = page;
			}
		});
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				UIUtil.hideKeyboard(MediaActivity.this);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private View initialPage6MediaChooser() {

		ViewGroup page = (ViewGroup)View.inflate(this, R.layout.media_menu, null);
		 photoMediaLayout = (RelativeLayout) page.findViewById(R.id.viewGroup_photo);
		 virtualTourMediaLayout = (RelativeLayout) page.findViewById(R.id.viewGroup_virtualTours);
		 videoMediaLayout = (RelativeLayout) page.findViewById(R.id.viewGroup_videos);
	     textViewPhoto = (TextView) page.findViewById(R.id.textViewPhoto);
		 v360_playIcon = (ImageView) page.findViewById(R.id.imageViewPlayV360);
		 v360_defaultImage = (ImageView) page.findViewById(R.id.imageVideoImage);
		 v360_pressbutton = (ImageView) page.findViewById(R.id.imageViewPress);
		 textVtourViewCredit1 = (TextView) page.findViewById(R.id.textViewSal);
		 textVtourViewCredit2 = (TextView) page.findViewById(R.id.textViewKhu);
		
		 creditLayout = (RelativeLayout) page.findViewById(R.id.creditLayout);
		// The handler is stored on the page view itself, so code that only knows a pager position
		// can reach the page's validation and refresh logic through getPageDataViewHandler.
		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler(){
			@Override
			public String validateData() {
				return null;
			}

			@Override
			public void refreshPage() {	
				
				// textViewTitle is not assigned in this class, so the null check keeps refreshPage
				// from failing when it has no title view.
				if (textViewTitle != null) {
					textViewTitle.setText("Update Listing");
				}
				
				
                v360_playIcon.setOnClickListener(new View.OnClickListener() {					
				@Override
					public void onClick(View view) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(getString(R.string.v360DefaultUrl)));
					startActivity(i);
           }
          });
			
                v360_defaultImage.setOnClickListener(new View.OnClickListener() {					
				@Override
					public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(getString(R.string.v360DefaultUrl)));
						startActivity(i);
           }
          });
				
                v360_pressbutton.setOnClickListener(new View.OnClickListener() {					
				@Override
					public void onClick(View view) {
				 Intent i = new Intent(Intent.ACTION_VIEW);
				 i.setData(Uri.parse(getString(R.string.v360DefaultUrl)));
				startActivity(i);
           }
          });
            // The photo label counts one item fewer than the list holds: with 4 items it reads
            // "Photos (3)". With 0 or 1 items the label is left as laid out.
            if(imageItems != null && imageItems.size()>1){
            	textViewPhoto.setText("Photos (" + (imageItems.size()-1)+ ")");
            }
			// The credit string is shown as two digits: its first and last characters when it is
			// longer than one character, otherwise "0" and the value. For example, "12" shows as 1
			// and 2, and "5" shows as 0 and 5.
			if (!StringUtil.isNullOrEmpty(credit)) {
				if (credit.length() > 1) {
					textVtourViewCredit1.setText(credit.substring(0, 1));
					textVtourViewCredit2.setText(credit.substring(credit.length() - 1));
				} else {
					textVtourViewCredit1.setText("0");
					textVtourViewCredit2.setText(credit);
					if(credit.equals("0")){
						creditLayout.setVisibility(View.GONE);
					}
				}
				creditLayout.setVisibility(View.VISIBLE);
			} else {
				textVtourViewCredit1.setText("0");
				textVtourViewCredit2.setText("0");
				creditLayout.setVisibility(View.GONE);
			}
			
			// This final check decides visibility on its own: the credit layout ends up hidden
			// only when credit is exactly "0", and visible otherwise, including when it is empty.
			if(credit.equals("0")){
				creditLayout.setVisibility(View.GONE);
			}
			else{
				creditLayout.setVisibility(View.VISIBLE);
			}

				photoMediaLayout.setOnClickListener(new View.OnClickListener() {					
					public void onClick(View view) {
						// Validation runs against the page currently shown; a non-empty error
						// message is shown in a dialog instead of navigating.
						final int position = viewPager.getCurrentItem();
						String error = getPageDataViewHandler(position).validateData();
						if(StringUtil.isNullOrEmpty(error)){
							if(position < pages.size() - 1){
							  viewPager.setCurrentItem(8,false);
							}
						}else{
							UIUtil.getAlertDialogWithoutTitle(MediaActivity.this, error).show();
						}
					}
				});
				
				
				virtualTourMediaLayout.setOnClickListener(new View.OnClickListener() {					
					public void onClick(View view) {
						goToVTourDetail();
					}
				});
				videoMediaLayout.setOnClickListener(new View.OnClickListener() {					
					public void onClick(View view) {
						final int position = viewPager.getCurrentItem();
						String error = getPageDataViewHandler(position).validateData();
						if(StringUtil.isNullOrEmpty(error)){
							if(position < pages.size() - 1){
							 viewPager.setCurrentItem(9,false);
							}
						}else{
							UIUtil.getAlertDialogWithoutTitle(MediaActivity.this, error).show();
						}
					}
				});

				// refreshPage also rebuilds the action bar, because the bar's actions depend on
				// the pager position.
				refreshRestViewsExceptViewPager();

			}

			@Override
			public boolean showNextPageArrow() {
				return false;
			}
			
			@Override
			public void afterPageLoaded() {
			// afterPageLoaded refreshes right away with the current field values, then the server
			// response triggers a second refreshPage once vtourPO, credit and vTourRequest are
			// filled in.
			if(shouldrecallapi){
					getListingVirtualTourDetails();}

				refreshPage();
			}
			
			// Picks a pager position from the fetched state, in priority order. Position 15 is
			// chosen when a tour URL exists and its defunct indicator is not "false". Position 14
			// is chosen when a request with a listing id exists. Position 10 is chosen when credit
			// is zero. Position 13 is chosen otherwise. Navigation only happens when validation
			// passes and the current page is not the last one.
			public void goToVTourDetail() {
				final int position = viewPager.getCurrentItem();
				String error = getPageDataViewHandler(position).validateData();
				if(StringUtil.isNullOrEmpty(error)){
					if(position < pages.size() - 1){
						// creditInt stays 0 when credit is empty or not numeric, so an unparsable
						// credit string leads to the zero-credit branch.
						int creditInt = 0;
						try {
							creditInt  = Integer.parseInt(credit);
						} catch (NumberFormatException nfe) {
							System.out.println("Could not parse " + nfe);
						}
						System.out.println("vtourPO defundInd " + (vtourPO != null ? vtourPO.getDefunctInd() : null) );
						// getDefunctInd() is only called once the URL is known to be non-empty,
						// and it must not be null at that point.
						if(vtourPO != null && !StringUtil.isNullOrEmpty(vtourPO.getUrl()) && !vtourPO.getDefunctInd().equals("false")){
							//already have virtual tour
							viewPager.setCurrentItem(15, false);
						}else if(
								(vTourRequest != null &&
								!StringUtil.isNullOrEmpty(vTourRequest.getListingId()))){
							if( !StringUtil.isNullOrEmpty(vTourRequest.getListingId())){
								//request have been send, can send again
							viewPager.setCurrentItem(14, false);
							}else{
								viewPager.setCurrentItem(15, false);
							}
						}
							else if(creditInt ==0){
							//no credit, shoulr redrect to payment page
						viewPager.setCurrentItem(10, false);
						}
						else{
							//send virtual tour request 
							viewPager.setCurrentItem(13, false);
						}
						
					}
				}else{
					UIUtil.getAlertDialogWithoutTitle(MediaActivity.this, error).show();
				}
			
				
			}

	
		});
		return page;
	}
	private void refreshRestViewsExceptViewPager(){
		if (imageViewBack != null) {
			imageViewBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				   onBackPressed();
				}
			});
		}

		// actionsLeft is built here, but this method does not pass it to any view.
		List<TitleBar.ActionItem> actionsLeft = new ArrayList<TitleBar.ActionItem>();
		actionsLeft.add(new TitleBar.ActionItem(null, getString(R.string.titleBar_back),
				new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		}));

		List<ActionsLinearLayout.ActionItem> actions = new ArrayList<ActionsLinearLayout.ActionItem>();
		// The action list depends on the pager position. Positions 1 and 2 get a Save action and
		// position 7 gets Submit; any other position leaves the list empty.
		int currentPosition = viewPager.getCurrentItem();
		System.out.println("refresh current position" + currentPosition);
		if (currentPosition == 1) {
 
				actions.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.save), true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							final int currentPosition = viewPager.getCurrentItem();
							}
					}));

		} else if (currentPosition == 2) {
			viewPager.getCurrentItem();

	
			actions.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.save), true, new View.OnClickListener() {
				public void onClick(View v) {
					final int position = viewPager.getCurrentItem(); 							
			}
			}));


		} else if (currentPosition == 7) { 
			actions.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.submit), true, new View.OnClickListener() {
				public void onClick(View view) {
				    validateAllPreviousePages(14);

				}
			}));

		}
		System.out.println("action size " + actions.size());
		// An empty action list hides the bar entirely rather than drawing an empty bar.
		if(actions.size() <= 0) {
			actionBar.setVisibility(View.GONE);
		} else {
			actionBar.setActionItems(actions);
			actionBar.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor));
			actionBar.drawActionBar();
			actionBar.setVisibility(View.VISIBLE);
		}
	}
	
    private boolean validateAllPreviousePages() {
    	return validateAllPreviousePages(viewPager.getCurrentItem());
	}

    /**
     * Validates pages from index 0 up to, but not including, currentPosition, capped at the number
     * of pages, and stops at the first non-empty error. For example, with currentPosition 14 and
     * one page, only page 0 is checked. It shows the error in a dialog and returns false;
     * otherwise it returns true.
     */
    private boolean validateAllPreviousePages(int currentPosition) {
		String error = null;
		for(int n=0; n < currentPosition && n < pages.size(); n++) {
			error = getPageDataViewHandler(n).validateData();
			if(!StringUtil.isNullOrEmpty(error)) {
				break;
			}
		}
		if(!StringUtil.isNullOrEmpty(error)) {
			UIUtil.getAlertDialogWithoutTitle(this, error).show();
			return false;
		}
		return true;
	}
    
	/**
	 * pages.get throws for a position outside the list. The result is null if the page was added
	 * without a handler tag.
	 */
	private PageDataViewHandler getPageDataViewHandler(int position){
		View viewPage = pages.get(position);
		PageDataViewHandler pageDataViewHandler = (PageDataViewHandler)viewPage.getTag(KEY_PAGE_DATA_VIEW_HANDLER);
		return pageDataViewHandler;
	}
	
	
	/**
	 * A contract each pager page fulfils through its view tag. validateData returns null or an
	 * empty string when the page is valid, and an error message otherwise.
	 */
	private interface PageDataViewHandler{
		String validateData();
		void refreshPage();
		boolean showNextPageArrow();
		void afterPageLoaded();
	}
	
	private enum ImageItemType{
		FROM_CAMERA,
		FROM_LIBRARY,
		FROM_RESOURCE,
		FROM_SERVER,
		FROM_DROPOX;
	}
	private class ImageItem{
		private ImageItemType imageItemType;
		private String resource;
		private String caption;
		private PhotoPO photoPo;
		/**
		 * New items always start as not uploaded, whatever their source.
		 */
		private boolean isUploaded;
		private int angle;
		private String thumbnail;
		
		public ImageItem(ImageItemType imageItemType, String resource, String caption, PhotoPO photoPo, int angle, String thumbnail){
			this.imageItemType = imageItemType;
			this.resource = resource;
			this.caption = caption;
			this.photoPo = photoPo;
			this.isUploaded = false;
			this.angle = angle;
			this.thumbnail = thumbnail;
		}
	}
	
	/**
	 * Only the photo count label reads this list.
	 */
	private final List<ImageItem> imageItems = new ArrayList<MediaActivity.ImageItem>();
	
	/**
	 * Posts the "getListingVirtualTourDetails" action with listingID to the cobroke endpoint. The
	 * callback replaces vtourPO, resets credit to "" when "credits" is absent, and replaces
	 * vTourRequest only when the response has a "request" entry. It then refreshes whichever page
	 * is current, not necessarily the one that asked.
	 */
	public void getListingVirtualTourDetails() {
		final Map<String, String> parameters = new HashMap<String, String>();
		final String urlFragment = "/mobile/cobroke/postCobrokeListing3.cobroke";
		parameters.put("action", "getListingVirtualTourDetails");
		parameters.put("listingId", listingID);
		new SimpleRequestResponseTask(MediaActivity.this, PackageUtil.getBaseUrl(MediaActivity.this) + urlFragment, parameters, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				System.out.println("get json result for getListingVirtualTourDetails" + json.toString());
				// json.getString throws JSONException when "virtualTour" is missing, which ends
				// the callback before credit and the request are updated.
				vtourPO = new Gson().fromJson(json.getString("virtualTour"), VirtualTourPO.class);
			
				credit = json.has("credits") ? json.getString("credits") : "";
				if(json.has("request")){
					vTourRequest = new Gson().fromJson(json.getString("request"), VirtualTourRequestPO.class);
				}
				if(vTourRequest != null){
					System.out.println(vTourRequest.getAddress()+ vTourRequest.getContactMobileNumber());
				}
			    getPageDataViewHandler(viewPager.getCurrentItem()).refreshPage();
			}
		}).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();
	}
}
