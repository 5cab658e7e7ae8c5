/*
 * Lets a user attach room photos to a valuation request across two pages: a declaration page with
 * a consent checkbox, and a photo page with one grid per room category. The photos are uploaded to
 * the server one at a time. setViews builds both pages and a ViewPager whose adapter calls each
 * page's PageDataViewHandler, kept in the page view's tag, whenever the visible page changes. Each
 * PhotoAdapter list ends with an upload-icon placeholder, and server photos and picked photos are
 * inserted just before it. onActivityResult turns camera, library or Dropbox chooser results into
 * ImageItems for the category in currentRoomPhoto and starts the upload chain unless one is
 * running, while the Done action checks required categories when consent is ticked.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dropbox.chooser.android.DbxChooser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.ExpandableHeightGridView;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.SvePhotographPO;
import sg.eldaza.mobile.domain.Valuation_PhotoType;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.image.FileCache;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.tasks.MultipartRequest;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleTask;

/**
 * Implements PhotoPickerDialog.ActionsListener so the picker can hand back, through onClickCamera,
 * the file path a camera photo is written to.
 */
public class ValuationPhotoUploadActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener{

	static final int REQUEST_CODE_CHOOSE_EXISTING = 11;
	static final int REQUEST_CODE_CREATE_NEW = 12;

	private CustomViewPager viewPagerPages;
	/**
	 * Tag key under which each page view stores its PageDataViewHandler; View.setTag(int, Object)
	 * requires a key that is a resource id, so the pager's own id is reused here.
	 */
	private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;

	// Handle Photo
	private String currentImagePath;
	/**
	 * Records which ImageItem each grid ImageView was last bound to. An async thumbnail is applied
	 * only if its view still maps to the same item, so a recycled cell does not show another
	 * photo. Weak keys let discarded views be collected, and the synchronized wrapper guards
	 * access from any thread.
	 */
	private Map<ImageView, ImageItem> imageMaps = Collections
			.synchronizedMap(new WeakHashMap<ImageView, ImageItem>());

	private ImageView imageViewBack;
	private TextView textViewTitle;

	// Action bar
	private ActionsLinearLayout actionBar;

	/**
	 * Page views in pager order: index 0 is the declaration page and index 1 the photo page;
	 * refreshRestViewsExceptViewPager treats the last index as the Done page.
	 */
	private final List<View> pages = new ArrayList<View>();
	/**
	 * Index of the page last handled by finishUpdate; -1 means none yet, so the first update
	 * always loads the page.
	 */
	private int currentPage = -1;

	private TextView textViewColorfulHeader;
	private TextView textViewColorfulHeader2;

	// Gridview
	private ExpandableHeightGridView gridViewExterior;
	private ExpandableHeightGridView gridViewLivingRooms;
	private ExpandableHeightGridView gridViewExternalViewFromLivingRooms;
	private ExpandableHeightGridView gridViewDiningRooms;
	private ExpandableHeightGridView gridViewKitchen;
	private ExpandableHeightGridView gridViewYard;
	private ExpandableHeightGridView gridViewToilet;
	private ExpandableHeightGridView gridViewBathRooms;
	private ExpandableHeightGridView gridViewMasterBedRooms;
	private ExpandableHeightGridView gridViewStoreRooms;

	/**
	 * Thumbnails of camera and library photos keyed by file path, filled by PhotoAdapter's
	 * background task and evicted when a new photo is added for the same path.
	 */
	private final MemoryCache memoryCache = new MemoryCache();

	/**
	 * One adapter per room category; each stays null until the photo page's refreshPage builds it,
	 * and loadPage sets all of them back to null before a server load so they are rebuilt holding
	 * only the placeholder.
	 */
	private PhotoAdapter exteriorAdapter;
	private PhotoAdapter livingroomAdapter;
	private PhotoAdapter externalViewFromLivingRoomsAdapter;
	private PhotoAdapter diningRoomAdapter;
	private PhotoAdapter kitchenAdapter;
	private PhotoAdapter yardAdapter;
	private PhotoAdapter toiletAdapter;
	private PhotoAdapter BathRoomsAdapter;
	private PhotoAdapter masterBedRoomsAdapter;
	private PhotoAdapter storeRoomsAdapter;

	private TextView textViewExterior;
	private TextView textViewLivingRoom;
	private TextView textViewKitchen;
	private TextView textViewBathRoom;
	private TextView textViewMasterBedRooms;

	private ImageLoader imageLoader;

	/**
	 * Category code of the grid whose placeholder was tapped last; onActivityResult uses it to
	 * choose the adapter that receives the picked photos.
	 */
	private char currentRoomPhoto;

	/**
	 * Items the upload chain scans for pending work. onActivityResult and validateRequiredFields
	 * replace this list rather than append to it. findImageToUpload rereads the field on every
	 * step, so a running chain follows whichever list is current.
	 */
	private List<ImageItem> imageItemsToUpload;
	private XValuationRequestPo valuationRequestPo;
	private String valuationRequestId;
	private ProgressDialog progressBar;
	
	private CheckBox chkSubmitPhotos1;
	private CheckBox chkSubmitPhotos2;
	/**
	 * Shared state of the two consent checkboxes; each box's click handler sets this and mirrors
	 * its state onto the other box.
	 */
	private boolean submitPhoto = false;
	/**
	 * Volley queue created lazily when a chain has work, reused by that chain's later steps, and
	 * stopped and cleared when the chain runs out of items.
	 */
	private RequestQueue uploadQueue;
	/**
	 * True while an upload chain has an item in flight; onActivityResult starts a new chain only
	 * when this is false. The chain's error listeners and error branches set it back to false so
	 * the next pick can restart uploads. It also becomes false at the start of the step that finds
	 * nothing pending.
	 */
	private boolean uploadRunning;
	

	@Override
	int getRootLayout() {
		return R.layout.activity_valuation_photo_upload;
	}

	/**
	 * Reads the serialized valuation request passed under the "ValuationRequest" extra; its
	 * srxValuationRequestId is sent with every photo load, upload and delete.
	 */
	@Override
	void getParametersFromIntent() {
		valuationRequestPo = (XValuationRequestPo) getIntent()
				.getSerializableExtra("ValuationRequest");

	}

	/**
	 * Creates the image loader and an empty upload list before the pager is built, since the
	 * pages' adapters and the Done action use both.
	 */
	@Override
	void setViews() {
		imageLoader = new ImageLoader(this, "listing");
		imageItemsToUpload = new ArrayList<ImageItem>();
		imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		imageViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		textViewTitle = (TextView) findViewById(R.id.textView_title);
		viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);

		actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);

		actionBar.setBarColor(getResources().getColor(
				R.color.srxCirclesPostEditListing_actionBar));
		actionBar.setLabelColor(getResources().getColor(R.color.white));
		actionBar.setLabelBold(true);
		// The page handlers write to textViewTitle and actionBar, so those views are looked up and
		// styled before the pager is built.
		initializeViewPager();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Marks the result as cancelled until an upload or the Done action sets RESULT_OK. It then
	 * builds the two pages in order, so the info page is index 0 and the photo page index 1.
	 */
	private void initializeViewPager() {
		setResult(Activity.RESULT_CANCELED);
		pages.clear();
		pages.add(initializeInfoPage());
		pages.add(initializePhotoPage());

		// Set viewPagerPages.
		viewPagerPages.setPagingEnabled(false);
		// Swiping is off, so pages change only through the Next action. finishUpdate runs after
		// every pager update, and the comparison with currentPage makes loadPage and overrideTitle
		// run once per page change rather than on every redraw.
		viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);

				// Check to see if swipe finished
				final int page = viewPagerPages.getCurrentItem();
				if (currentPage == -1 || currentPage != page) {
					// Swipe finished here.

					// Load page
					getPageDataViewHandler(page).loadPage();

					// overrideTitle is empty in both handlers; the title is actually set inside
					// each refreshPage.
					getPageDataViewHandler(page).overrideTitle();

				}
				currentPage = page;
			}
		});
		// These callbacks do nothing; page changes are handled in finishUpdate above.
		viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {

			}

			@Override
			public void onPageScrolled(int page, float fraction, int pixel) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * Inflates the declaration page and attaches its handler. loadPage simply delegates to
	 * refreshPage, and validateData returns null, so Next is never blocked here.
	 */
	private View initializeInfoPage() {
		final View page = View.inflate(this,
				R.layout.srx_valuation_photo_declaration, null);
		chkSubmitPhotos1 = (CheckBox) page.findViewById(R.id.checkBoxSubmitPhotos);
		textViewColorfulHeader = (TextView) page
				.findViewById(R.id.textViewDiscountInfo);

		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void loadPage() {
				refreshPage();
			}

			@Override
			public void refreshPage() {

				textViewTitle.setText("Purchase SRX Valuation Report");
				textViewColorfulHeader.setText(Html.fromHtml(
						"Upload these photos for a "
								+ "<font color='#EE0000'>faster valuation report</font> and it will auto <font color='#EE0000'>sync</font> to your listing in the future."));
				// Each tap copies this box's state into submitPhoto and onto the photo page's box.
				// chkSubmitPhotos2 is found in initializePhotoPage, which runs right after this
				// page is built, so it is set before any tap can reach this listener.
				chkSubmitPhotos1.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						
							if(chkSubmitPhotos1.isChecked()){
								
								submitPhoto = true;
								chkSubmitPhotos2.setChecked(true);
								
							}else{
								
								submitPhoto = false;
								chkSubmitPhotos2.setChecked(false);
							}
								
					}
					
				});
				// Rebuilds the action bar for the page now shown, which gives this first page a
				// Next action.
				refreshRestViewsExceptViewPager();

			}

			@Override
			public String validateData() {
				return null;
			}

			@Override
			public void overrideTitle() {
			}

			@Override
			public void setTopRightAction(TextView textViewAction) {
			}
		});

		return page;
	}

	/**
	 * Inflates the photo page, finds the ten category grids, their labels, the header and the
	 * second consent checkbox. It then attaches a handler that builds the grid adapters and
	 * fetches the request's stored photos.
	 */
	private View initializePhotoPage() {
		final View page = View.inflate(this,
				R.layout.srx_valuation_phot_upload, null);
		gridViewExterior = (ExpandableHeightGridView) page
				.findViewById(R.id.gridView_photos_exterior);
		gridViewLivingRooms = (ExpandableHeightGridView) page
				.findViewById(R.id.gridView_photos_living_rooms);
		gridViewExternalViewFromLivingRooms = (ExpandableHeightGridView) page
				.findViewById(R.id.gridView_photos_external_from_living_rooms);
		gridViewDiningRooms = (ExpandableHeightGridView) page
				.findViewById(R.id.gridView_photos_dining_rooms);
		gridViewKitchen = (ExpandableHeightGridView) page
				.findViewById(R.id.gridView_photos_kitchen_rooms);
		gridViewYard = (ExpandableHeightGridView) page
				.findViewById(R.id.gridView_yard);
		gridViewToilet = (ExpandableHeightGridView) page
				.findViewById(R.id.gridView_toilet_photo);
		gridViewBathRooms = (ExpandableHeightGridView) page
				.findViewById(R.id.gridView_bathroom_photo);
		gridViewMasterBedRooms = (ExpandableHeightGridView) page
				.findViewById(R.id.gridView_master_bedroom_photo);
		gridViewStoreRooms = (ExpandableHeightGridView) page
				.findViewById(R.id.gridView_store_room_photo);

		textViewExterior = (TextView) page.findViewById(R.id.textViewExterior);
		textViewLivingRoom = (TextView) page
				.findViewById(R.id.textViewLivingRoom);
		textViewKitchen = (TextView) page.findViewById(R.id.textViewKitchen);
		textViewBathRoom = (TextView) page.findViewById(R.id.textViewBathRoom);
		textViewMasterBedRooms = (TextView) page
				.findViewById(R.id.textViewMasterBedRoom);

		textViewColorfulHeader2 = (TextView) page
				.findViewById(R.id.textViewDiscountInfo);
		chkSubmitPhotos2 = (CheckBox) page.findViewById(R.id.checkBoxPhotoSubmission);

		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void loadPage() {
				
				// On the first visit, or any visit before a server load has succeeded, the
				// adapters are dropped so refreshPage builds each one with only the placeholder;
				// the stored photos are then fetched and inserted before it. refreshPage must run
				// first because loadSrxValuationRequestPhotos writes straight into the adapters'
				// lists.
				if(!photoLoaded){
					
					exteriorAdapter = null;
					livingroomAdapter = null;
					externalViewFromLivingRoomsAdapter = null;
					diningRoomAdapter = null;
					kitchenAdapter = null;
					yardAdapter = null;
					toiletAdapter = null;
					BathRoomsAdapter = null;
					masterBedRoomsAdapter = null;
					storeRoomsAdapter = null;
					refreshPage();
					loadSrxValuationRequestPhotos();
				}else{
					// Once photos are loaded, revisiting keeps the existing lists, including
					// photos picked on this screen, and only redraws them.
					refreshPage();
				}
			}

			@Override
			public void refreshPage() {

				// The red asterisk marks the five categories that validateRequiredFields requires
				// when the consent box is ticked.
				textViewTitle.setText("Purchase SRX Valuation Report");
				textViewExterior.setText(
						Html.fromHtml("Exterior <font color='#EE0000'>*</font>"),
						TextView.BufferType.SPANNABLE);
				textViewLivingRoom.setText(
						Html.fromHtml("Living Room <font color='#EE0000'>*</font>"),
						TextView.BufferType.SPANNABLE);
				textViewKitchen.setText(
						Html.fromHtml("Kitchen<font color='#EE0000'>*</font> #"),
						TextView.BufferType.SPANNABLE);
				textViewBathRoom.setText(
						Html.fromHtml("Bathroom <font color='#EE0000'>*</font>"),
						TextView.BufferType.SPANNABLE);
				textViewMasterBedRooms
						.setText(Html.fromHtml("Master Bedroom <font color='#EE0000'>*</font>"));
				textViewColorfulHeader2.setText(Html.fromHtml(
						"Upload these photos for a "
								+ "<font color='#EE0000'>faster valuation report</font> and it will auto <font color='#EE0000'>sync</font> to your listing in the future."));
				// Copies the shared consent state so this box matches a choice made on the info
				// page.
				chkSubmitPhotos2.setChecked(submitPhoto);
				chkSubmitPhotos2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						
						if(chkSubmitPhotos2.isChecked()){
							
							submitPhoto = true;
							chkSubmitPhotos1.setChecked(true);
							
						}else{
							
							submitPhoto = false;
							chkSubmitPhotos1.setChecked(false);
						}
			
						}
				});

				// Each category follows the same pattern: a missing adapter is built over a
				// one-item list holding the upload-icon placeholder, whose resource field is the
				// drawable id as text, while an existing adapter is only told to redraw. The
				// placeholder stays last in every list, so other code inserts at size - 1 and
				// reads a size above 1 as having a real photo.
				if (exteriorAdapter == null) {
					List<ImageItem> exteriorimageItems = new ArrayList<ImageItem>();
					exteriorimageItems.add(new ImageItem(
							ImageItemType.FROM_RESOURCE, String
									.valueOf(R.drawable.icon_upload_photo),
							"", null, 0, "", false));
					exteriorAdapter = new PhotoAdapter(exteriorimageItems,
							ValuationPhotoUploadActivity.this,
							Valuation_PhotoType.Exterior);
					gridViewExterior.setExpanded(true);
					gridViewExterior.setAdapter(exteriorAdapter);
					exteriorAdapter.notifyDataSetChanged();
				} else {
					exteriorAdapter.notifyDataSetChanged();
				}

				if (livingroomAdapter == null) {
					List<ImageItem> livingimageItems = new ArrayList<ImageItem>();
					livingimageItems.add(new ImageItem(
							ImageItemType.FROM_RESOURCE, String
									.valueOf(R.drawable.icon_upload_photo),
							"", null, 0, "", false));
					livingroomAdapter = new PhotoAdapter(livingimageItems,
							ValuationPhotoUploadActivity.this,
							Valuation_PhotoType.LivingRoom);
					gridViewLivingRooms.setExpanded(true);
					gridViewLivingRooms.setAdapter(livingroomAdapter);
					livingroomAdapter.notifyDataSetChanged();
				} else {
					livingroomAdapter.notifyDataSetChanged();
				}

				if (externalViewFromLivingRoomsAdapter == null) {
					List<ImageItem> externalImagesItems = new ArrayList<ImageItem>();
					externalImagesItems.add(new ImageItem(
							ImageItemType.FROM_RESOURCE, String
									.valueOf(R.drawable.icon_upload_photo),
							"", null, 0, "", false));
					externalViewFromLivingRoomsAdapter = new PhotoAdapter(
							externalImagesItems,
							ValuationPhotoUploadActivity.this,
							Valuation_PhotoType.ExternalViewFromLivingRoom);
					gridViewExternalViewFromLivingRooms.setExpanded(true);
					gridViewExternalViewFromLivingRooms
							.setAdapter(externalViewFromLivingRoomsAdapter);
					externalViewFromLivingRoomsAdapter.notifyDataSetChanged();
				} else {
					externalViewFromLivingRoomsAdapter.notifyDataSetChanged();
				}

				if (diningRoomAdapter == null) {
					List<ImageItem> diningImagesItems = new ArrayList<ImageItem>();
					diningImagesItems.add(new ImageItem(
							ImageItemType.FROM_RESOURCE, String
									.valueOf(R.drawable.icon_upload_photo),
							"", null, 0, "", false));
					diningRoomAdapter = new PhotoAdapter(diningImagesItems,
							ValuationPhotoUploadActivity.this,
							Valuation_PhotoType.DiningRoom);
					gridViewDiningRooms.setExpanded(true);
					gridViewDiningRooms.setAdapter(diningRoomAdapter);
					diningRoomAdapter.notifyDataSetChanged();
				} else {
					diningRoomAdapter.notifyDataSetChanged();
				}

				if (kitchenAdapter == null) {
					List<ImageItem> kitchenImagesItems = new ArrayList<ImageItem>();
					kitchenImagesItems.add(new ImageItem(
							ImageItemType.FROM_RESOURCE, String
									.valueOf(R.drawable.icon_upload_photo),
							"", null, 0, "", false));
					kitchenAdapter = new PhotoAdapter(kitchenImagesItems,
							ValuationPhotoUploadActivity.this,
							Valuation_PhotoType.Kitchen);
					gridViewKitchen.setExpanded(true);
					gridViewKitchen.setAdapter(kitchenAdapter);
					kitchenAdapter.notifyDataSetChanged();
				} else {
					kitchenAdapter.notifyDataSetChanged();
				}

				if (yardAdapter == null) {
					List<ImageItem> yardImagesItems = new ArrayList<ImageItem>();
					yardImagesItems.add(new ImageItem(
							ImageItemType.FROM_RESOURCE, String
									.valueOf(R.drawable.icon_upload_photo),
							"", null, 0, "", false));
					yardAdapter = new PhotoAdapter(yardImagesItems,
							ValuationPhotoUploadActivity.this,
							Valuation_PhotoType.Yard);
					gridViewYard.setExpanded(true);
					gridViewYard.setAdapter(yardAdapter);
					yardAdapter.notifyDataSetChanged();
				} else {
					yardAdapter.notifyDataSetChanged();
				}

				if (toiletAdapter == null) {
					List<ImageItem> toiletItems = new ArrayList<ImageItem>();
					toiletItems.add(new ImageItem(ImageItemType.FROM_RESOURCE,
							String.valueOf(R.drawable.icon_upload_photo), "",
							null, 0, "", false));
					toiletAdapter = new PhotoAdapter(toiletItems,
							ValuationPhotoUploadActivity.this,
							Valuation_PhotoType.Toilet);
					gridViewToilet.setExpanded(true);
					gridViewToilet.setAdapter(toiletAdapter);
					toiletAdapter.notifyDataSetChanged();
				} else {
					toiletAdapter.notifyDataSetChanged();
				}

				if (BathRoomsAdapter == null) {
					List<ImageItem> commonRoomsItems = new ArrayList<ImageItem>();
					commonRoomsItems.add(new ImageItem(
							ImageItemType.FROM_RESOURCE, String
									.valueOf(R.drawable.icon_upload_photo),
							"", null, 0, "", false));
					BathRoomsAdapter = new PhotoAdapter(commonRoomsItems,
							ValuationPhotoUploadActivity.this,
							Valuation_PhotoType.Bathroom);
					gridViewBathRooms.setExpanded(true);
					gridViewBathRooms.setAdapter(BathRoomsAdapter);
					BathRoomsAdapter.notifyDataSetChanged();
				} else {
					BathRoomsAdapter.notifyDataSetChanged();
				}

				if (masterBedRoomsAdapter == null) {
					List<ImageItem> masterBedRoomsItems = new ArrayList<ImageItem>();
					masterBedRoomsItems.add(new ImageItem(
							ImageItemType.FROM_RESOURCE, String
									.valueOf(R.drawable.icon_upload_photo),
							"", null, 0, "", false));
					masterBedRoomsAdapter = new PhotoAdapter(
							masterBedRoomsItems,
							ValuationPhotoUploadActivity.this,
							Valuation_PhotoType.BedRoom);
					gridViewMasterBedRooms.setExpanded(true);
					gridViewMasterBedRooms.setAdapter(masterBedRoomsAdapter);
					masterBedRoomsAdapter.notifyDataSetChanged();
				} else {
					masterBedRoomsAdapter.notifyDataSetChanged();
				}

				if (storeRoomsAdapter == null) {
					List<ImageItem> storeRoomsItems = new ArrayList<ImageItem>();
					storeRoomsItems.add(new ImageItem(
							ImageItemType.FROM_RESOURCE, String
									.valueOf(R.drawable.icon_upload_photo),
							"", null, 0, "", false));
					storeRoomsAdapter = new PhotoAdapter(storeRoomsItems,
							ValuationPhotoUploadActivity.this,
							Valuation_PhotoType.StoreRoom);
					gridViewStoreRooms.setExpanded(true);
					gridViewStoreRooms.setAdapter(storeRoomsAdapter);
					storeRoomsAdapter.notifyDataSetChanged();
				} else {
					storeRoomsAdapter.notifyDataSetChanged();
				}

				// Rebuilds the action bar; on this last page it shows Done.
				refreshRestViewsExceptViewPager();

			}

			@Override
			public String validateData() {
				return null;
			}

			@Override
			public void overrideTitle() {
			}

			public void updateRequiredTitle() {
			}

			@Override
			public void setTopRightAction(TextView textViewAction) {
			}

		});

		return page;
	}

	/**
	 * Rebuilds the bottom action bar for the current page. The last page gets a Done action that
	 * gathers the photos and finishes, and any earlier page gets a Next action that moves forward.
	 * Both first ask the page's handler to validate and show its message if one comes back.
	 */
	private void refreshRestViewsExceptViewPager() {
		final List<ActionsLinearLayout.ActionItem> actions = new ArrayList<ActionsLinearLayout.ActionItem>();

		final int currentPosition = viewPagerPages.getCurrentItem();

		// With two pages, index 1 or more counts as the last page; for example currentPosition 0
		// gives Next and 1 gives Done.
		if (currentPosition >= pages.size() - 1) {
			actions.add(new ActionsLinearLayout.ActionItem(null, "Done", true,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final int position = viewPagerPages
									.getCurrentItem();

							final String error = getPageDataViewHandler(
									position).validateData();

							if (StringUtil.isNullOrEmpty(error)) {
								// The required-category checks run only when the photo page's
								// consent box is ticked; when it is unticked,
								// validateRequiredFields just gathers the photos and returns true.
								if(validateRequiredFields(chkSubmitPhotos2.isChecked())){
									// Finishes only when at least one category has a photo,
									// because only such categories add their lists. If every grid
									// holds just its placeholder, the gathered list is empty and
									// Done does nothing.
									if(imageItemsToUpload.size() >0){
									setResult(Activity.RESULT_OK);
									finish();
									}
								}else{
									// This alert follows the one validateRequiredFields already
									// showed for the first missing category, so the user sees both
									// messages.
									UIUtil.getAlertDialog(ValuationPhotoUploadActivity.this, "AgentConnect", "Update these Photos for Faster Valuation Report.  \n" +
																						"Title Deed, Site Map, Floor Map,\n" +
																						"Exterior, Living Room, Kitchen,\n" +
																						"Bathroom, Bedroom").show();
								}
								
							} else {
								UIUtil.getAlertDialogWithoutTitle(
										ValuationPhotoUploadActivity.this,
										error).show();
							}
						}
					}));
		} else {
			actions.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.next), true,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final int position = viewPagerPages
									.getCurrentItem();

							final String error = getPageDataViewHandler(
									position).validateData();

							if (StringUtil.isNullOrEmpty(error)) {
								// Moves one page forward with animation; finishUpdate then loads
								// the next page, whose refreshPage rebuilds this bar.
								viewPagerPages.setCurrentItem(position + 1,
										true);
							} else {
								UIUtil.getAlertDialogWithoutTitle(
										ValuationPhotoUploadActivity.this,
										error).show();
							}
						}
					}));
		}

		if (actions.size() <= 0) {
			actionBar.setVisibility(View.GONE);
		} else {
			actionBar.setActionItems(actions);
			// The colour set here replaces the one chosen in setViews each time the actions are
			// rebuilt.
			actionBar.setBarColor(getResources().getColor(
					R.color.theVeryMainBlueColor));

			actionBar.drawActionBar();
			actionBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends the request id with the consent choice as "Yes" or "No", and when the task hands back
	 * a response, returns RESULT_OK and closes the screen.
	 */
	private void loadSrxValuationRequest(final String requestID) {
		final Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadSrxValuationRequest");
		parameters.put("requestId", requestID);
		parameters.put("wantsPhotoDiscount", submitPhoto ? "Yes" : "No");
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this)
				+ "/common/sveMobile.agent", parameters, "request",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						setResult(Activity.RESULT_OK);
						finish();
					}
				}).setCloseWhenError(false).setCheckResponse(true).execute();
	}

	/**
	 * Rebuilds imageItemsToUpload from every category holding more than its placeholder. With
	 * checkValidation true, it checks exterior, living room, kitchen, bathroom and bedroom in that
	 * order. At the first one with no photo it shows an alert and returns false, leaving the list
	 * partly filled. The other five categories are optional. With checkValidation false it shows
	 * no alert and returns true.
	 */
	private boolean validateRequiredFields(Boolean checkValidation) {
		boolean isReady = true;
		System.out.println("validateRequiredFields");
		imageItemsToUpload = new ArrayList<ImageItem>();
		
		// Whole lists are added, so the placeholder and server photos come along too;
		// findImageToUpload skips those later.
		if (exteriorAdapter.imageItems != null && exteriorAdapter.imageItems.size() > 1) {
			imageItemsToUpload.addAll(exteriorAdapter.imageItems);
		}else{
			if(checkValidation){
				UIUtil.getAlertDialog(this, null, "Please Add Photo For Exterior Area").show();
				isReady = false;
				return isReady;
			}
		}
		if(livingroomAdapter.imageItems !=null && livingroomAdapter.imageItems.size() > 1){
			imageItemsToUpload.addAll(livingroomAdapter.imageItems);
		}else{
			if(checkValidation){
				UIUtil.getAlertDialog(this, null, "Please Add Photo For Living Room ").show();
				isReady = false;
				return isReady;
			}
			
		}
		if(kitchenAdapter!=null && kitchenAdapter.imageItems.size() > 1 ){
			imageItemsToUpload.addAll(kitchenAdapter.imageItems);
		}else{
			if(checkValidation){
				UIUtil.getAlertDialog(this, null, "Please Add Photo For Kitchen Room ").show();
				isReady = false;
				return isReady;
			}
		}
		
		if(BathRoomsAdapter !=null && BathRoomsAdapter.imageItems.size() > 1 ){
			imageItemsToUpload.addAll(BathRoomsAdapter.imageItems);
		}else{
			if(checkValidation){
				UIUtil.getAlertDialog(this, null, "Please Add Photo For Bath Room ").show();
				isReady = false;
				return isReady;
			}
		}
		if(masterBedRoomsAdapter != null && masterBedRoomsAdapter.imageItems.size() >1 ){
			imageItemsToUpload.addAll(masterBedRoomsAdapter.imageItems);
		}else{
			if(checkValidation){
				UIUtil.getAlertDialog(this, null, "Please Add Photo For Bed Room ").show();
				isReady = false;
				return isReady;
			}
		}
		
		
		// The remaining categories are optional: each is added when it has a photo and never stops
		// the check.
		if(externalViewFromLivingRoomsAdapter != null && externalViewFromLivingRoomsAdapter.imageItems.size() >1 ){
			imageItemsToUpload.addAll(externalViewFromLivingRoomsAdapter.imageItems);
		}
		if(toiletAdapter != null && toiletAdapter.imageItems.size() >1 ){
			imageItemsToUpload.addAll(toiletAdapter.imageItems);
		}
		if(diningRoomAdapter != null && diningRoomAdapter.imageItems.size() >1 ){
			imageItemsToUpload.addAll(diningRoomAdapter.imageItems);
		}
		if(yardAdapter != null && yardAdapter.imageItems.size() >1 ){
			imageItemsToUpload.addAll(yardAdapter.imageItems);
		}
		if(storeRoomsAdapter != null && storeRoomsAdapter.imageItems.size() >1 ){
			imageItemsToUpload.addAll(storeRoomsAdapter.imageItems);
		}
		return isReady;
	}

	/**
	 * Counts as writable only when storage is fully mounted; a read-only mount returns false.
	 */
	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/* Checks if external storage is available to at least read */
	public boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Uploads pending photos one at a time as a chain. Each call picks the first pending item and
	 * sends it as a multipart request. The success listener marks the item uploaded and calls this
	 * method again, so the next item goes only after the previous one is accepted. Failures end
	 * the chain without retrying, clear uploadRunning and, except for a malformed link, show an
	 * alert. The callback runs only when no pending item is left.
	 */
	private void submitPhotoForSrxValuationRequest(
			final UploadPhotosInterface callback) {
		final ImageItem itemToUpload = findImageToUpload();
		// Set before any request is made, so a caller checking uploadRunning sees the chain as
		// busy at once.
		uploadRunning = itemToUpload != null;
		// The queue is made once per chain and reused by its later steps; the final step stops it.
		if (uploadRunning && uploadQueue == null) {
			uploadQueue = Volley.newRequestQueue(this);
		}
		// Held in a final local so the listeners below can add to it.
		final RequestQueue queue = uploadQueue;
		System.out.println("itemToUpload " + itemToUpload);
		if (itemToUpload != null) {
			final String userName = UserDao.getUserId(this);
			// Dropbox items hold a remote link rather than a local file, so the image is first
			// downloaded and written to a JPEG before it can be sent; camera and library items go
			// straight to the upload in the else branch.
			if (itemToUpload.imageItemType == ImageItemType.FROM_DROPOX) {
				try {
					// A malformed link ends the chain in the catch below without an alert.
					URL url = new URL(itemToUpload.resource);
				
					// Download the Dropbox image, save it locally, then upload it
					new DownloadImageTask(new OnTaskCompleted() {
						
						@Override
						public void onTaskCompleted(Bitmap bitmap) {
							// A failed download stops the chain; the item is still not marked
							// uploaded, so the next chain that starts picks it up again.
							if (bitmap == null) {
								Log.e("IMAGE_ERROR", "Imagelodater get bitmap not working");
								uploadRunning = false;
								UIUtil.getAlertDialog(ValuationPhotoUploadActivity.this, null, "Image loader get bitmap not working ").show();
								
							} else {
			
								File imageFile = null;
								// The local copy needs writable external storage; otherwise the
								// chain stops with an alert.
								if (isExternalStorageWritable()) {
									System.out.println("Writable");
									String root = Environment.getExternalStorageDirectory().toString();
									File myDir = new File(root + "/agentconnect");
									 
								    myDir.mkdirs();
								    
								    // The file name is from_dropbox_ plus the current time as
								    // yyyyMMdd_HHmmss, and the bitmap is written as JPEG at
								    // quality 90.
								    String timeStamp = new SimpleDateFormat(
											"yyyyMMdd_HHmmss", Locale.US).format(new Date());
								    String imageFileName = "from_dropbox_" + timeStamp + ".jpg";
								    File file = new File(myDir, imageFileName);
								    try {
								        FileOutputStream out = new FileOutputStream(file);
								        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
								        out.flush();
								        out.close();
								        imageFile  = file;
										// The upload sends the same four form fields as the
										// local-file branch: the action, the request id, the
										// item's category code as text in type, and the user id
										// from UserDao.
										if (imageFile.exists()) {
											System.out.println("File image " + imageFile);
											Map<String, String> parameters = new HashMap<String, String>();
											parameters.put("action",
													"submitPhotoForSrxValuationRequest");
											parameters.put("requestId",
													valuationRequestPo.srxValuationRequestId);
											parameters.put("type",
													String.valueOf(itemToUpload.photoType));
											parameters.put("userId", userName);
											String url = PackageUtil
													.getBaseUrl(ValuationPhotoUploadActivity.this)
													+ "/common/sveMobile.agent";
											MultipartRequest request = new MultipartRequest(
													ValuationPhotoUploadActivity.this,
													url, new Response.ErrorListener() {
							
														@Override
														public void onErrorResponse(
																VolleyError error) {
															System.out.println("error "
																	+ error.toString());
															uploadRunning = false;
							
															UIUtil.getAlertDialog(
																	ValuationPhotoUploadActivity.this,
																	null,
																	"UploadFailed ").show();
														}
													}, new Response.Listener<JSONObject>() {
							
														@Override
														public void onResponse(
																JSONObject response) {
															System.out
																	.println("response  "
																			+ response
																					.toString());
															// Marking the item before recursing is what lets
															// findImageToUpload move past it on the next step.
															itemToUpload.isUploaded = true;
															submitPhotoForSrxValuationRequest(callback);
														}
													}, imageFile, parameters);
											queue.add(request);
										} else{
											UIUtil.getAlertDialog(
													ValuationPhotoUploadActivity.this,
													null,
													"File Creation failed ").show();
											uploadRunning = false;
										}
								    } catch (Exception e) {
								    	// Any failure while writing the file or building the
								    	// request ends the chain with an alert.
								    	e.printStackTrace();
								    	uploadRunning = false;
								    	UIUtil.getAlertDialog(
								    			ValuationPhotoUploadActivity.this,
								    			null,
								    			"UploadFailed ").show();
								    	
								    }	
								} else{
									UIUtil.getAlertDialog(
											ValuationPhotoUploadActivity.this,
											null,
											"Unable File Creation ").show();
									uploadRunning = false;
								}
							}
					}}).execute(url);
				} catch (MalformedURLException e) {
					uploadRunning = false;
					e.printStackTrace();
				}
			} else {
				// Camera and library items store a URI or path string; getRealPathFromURI turns it
				// into a file path for the multipart body.
				final Uri selectedImageURI = Uri.parse(itemToUpload.resource);
				File imageFile = new File(getRealPathFromURI(selectedImageURI));
				final Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("action", "submitPhotoForSrxValuationRequest");
				parameters.put("requestId",
						valuationRequestPo.srxValuationRequestId);
				parameters.put("type", String.valueOf(itemToUpload.photoType));
				parameters.put("userId", userName);
				String url = PackageUtil
						.getBaseUrl(ValuationPhotoUploadActivity.this)
						+ "/common/sveMobile.agent";
				MultipartRequest request = new MultipartRequest(
						ValuationPhotoUploadActivity.this, url,
						new Response.ErrorListener() {

							// An upload error ends the chain; the item stays not uploaded, so a
							// later chain retries it.
							@Override
							public void onErrorResponse(VolleyError error) {
								System.out.println("error " + error.toString());
								uploadRunning = false;

								UIUtil.getAlertDialog(
										ValuationPhotoUploadActivity.this, null,
										"UploadFailed ").show();
							}
						}, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								System.out
										.println("response  "
												+ response.toString());
								itemToUpload.isUploaded = true;
								submitPhotoForSrxValuationRequest(callback);
							}
						}, imageFile, parameters);
				// Volley delivers its listeners on the main thread, so the recursive call that
				// starts the next upload runs there.
				queue.add(request);
			}
		} else {
			// Reached when nothing is left to send, including right away when every item is
			// already on the server. The chain's queue is released here, not when the screen
			// closes, so photos still uploading after Done are sent.
			if (uploadQueue != null) {
				uploadQueue.stop();
				uploadQueue = null;
			}
			callback.onUploadSuccessfully();
		}
	}

	/**
	 * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
	 * row. When the resolver returns no cursor, the URI's own path is used instead.
	 */
	private String getRealPathFromURI(final Uri contentURI) {
		String result;
		Cursor cursor = getContentResolver().query(contentURI, null, null,
				null, null);
		if (cursor == null) {
			result = contentURI.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			result = cursor.getString(idx);
			cursor.close();
		}
		return result;
	}

	/**
	 * Decodes an item through ImageUtil.decodeFile with limits of 2000 by 2000 and rotates it by
	 * the item's stored angle. Camera and library items are read from their file. Dropbox items
	 * are read from a file only when rotated, and otherwise fetched by the image loader from their
	 * resource link. Any other item type gives null.
	 */
	private Bitmap generateAndHandleImage(final ImageItem item) {
		Bitmap bitmap = null;
		if (item.imageItemType == ImageItemType.FROM_CAMERA
				|| item.imageItemType == ImageItemType.FROM_LIBRARY) {
			bitmap = ImageUtil.RotateBitmap(
					ImageUtil.decodeFile(new File(item.resource), this, 2000, 2000),
					item.angle);
		} else if (item.imageItemType == ImageItemType.FROM_DROPOX) {
			if (item.angle > 0) {
				bitmap = ImageUtil.RotateBitmap(
						ImageUtil.decodeFile(new File(item.resource), this, 2000, 2000),
						item.angle);
			} else {
				bitmap = imageLoader.getBitmap(item.resource);
			}

			if (bitmap == null) {
				Log.e("IMAGE_ERROR", "Imagelodater get bitmap not working");
			}
		}

		return bitmap;
	}

	/**
	 * Returns the first item in imageItemsToUpload that is neither the placeholder nor a server
	 * photo and is not yet uploaded, or null when none is left or the list is null. Each call
	 * scans from the start, and already-sent items are passed over by their isUploaded flag.
	 */
	private ImageItem findImageToUpload() {
		if (imageItemsToUpload != null) {
			for (ImageItem imageItem : imageItemsToUpload) {
				if (imageItem.imageItemType != ImageItemType.FROM_RESOURCE
						&& imageItem.imageItemType != ImageItemType.FROM_SERVER
						&& !imageItem.isUploaded) {
					return imageItem;
				}
			}
		}
		return null;
	}

	/**
	 * Receives from the picker the file path for a camera photo; onActivityResult reads the
	 * captured image from this path and uses it as the new item's resource.
	 */
	@Override
	public void onClickCamera(String filePath) {
		
		currentImagePath = filePath;
		System.out.println("currentImagePath "+currentImagePath);
	}

	/**
	 * Grid adapter for one category. It holds its own copy of the item list, whose last entry is
	 * the placeholder, and sizes every cell as a square fitted four to a row. It draws each item
	 * according to where it came from. Taps on the placeholder open the picker for this category,
	 * and the delete icon removes a photo, asking the server first when the photo has a server
	 * record.
	 */
	private class PhotoAdapter extends SimpleBaseAdapter {

		List<ImageItem> imageItems;
		Context photo_context;
		/**
		 * The category code this grid stands for; it is copied to currentRoomPhoto when this
		 * grid's placeholder is tapped.
		 */
		char currentPhotoType;

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		float cellWidthDp = 0.0f;

		public PhotoAdapter(List<ImageItem> images, Context context,
				char photoType) {
			photo_context = context;
			// Copies the given list so the adapter owns its items; the activity changes them
			// through imageItems directly and then calls notifyDataSetChanged.
			imageItems = new ArrayList<ImageItem>();
			imageItems.addAll(images);
			currentPhotoType = photoType;
			display.getMetrics(outMetrics);

			float density = getResources().getDisplayMetrics().density;
			// Splits the screen width in dp, less 12 dp, into four columns. Example: a
			// 1080-pixel-wide screen at density 3 is 360 dp, so each column is (360 - 12) / 4 = 87
			// dp.
			cellWidthDp = ((outMetrics.widthPixels / density) - 12) / 4;
		}

		@Override
		public int getCount() {
			return imageItems == null ? 0 : imageItems.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// New cells get a square size of the column width less 8 dp, converted with the system
			// display metrics; continuing the example, 87 - 8 = 79 dp becomes 237 pixels at
			// density 3. Recycled cells keep the size they already have.
			if (convertView == null) {
				convertView = View.inflate(ValuationPhotoUploadActivity.this,
						R.layout.srx_valaution_photo_row, null);
				Resources r = Resources.getSystem();
				float px = TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, cellWidthDp - 8.0f,
						r.getDisplayMetrics());
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						(int) px, (int) px);
				convertView.setLayoutParams(lp);

			}

			final ImageItem imageItem = imageItems.get(position);
			final ImageView holder = (ImageView) convertView
					.findViewById(R.id.imageViewValuationPhoto);
			final ImageView btnDelete = (ImageView) convertView
					.findViewById(R.id.imageViewDelete);

			// Rebinding the view to this item makes any earlier thumbnail task for the same view
			// drop its result.
			imageMaps.put(holder, imageItem);

			if (imageItem.imageItemType == ImageItemType.FROM_CAMERA
					|| imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
				// Local photos use a thumbnail from memoryCache. On a miss, a background task
				// decodes a 145 by 100 dp thumbnail and rotates it by the item's angle. It caches
				// the result by path and sets it only if the view is still bound to this item.
				Bitmap bitmap = memoryCache.get(imageItem.resource);
				if (bitmap == null) {
					// Runs without a progress bar, since one task starts for each uncached cell
					// that is drawn.
					new SimpleTask(ValuationPhotoUploadActivity.this) {
						private Bitmap bitmap;

						@Override
						protected void inTask() throws Exception {

							bitmap = ImageUtil.getThumbnailFromFile(
									(int) PackageUtil.dpToPixels(
											ValuationPhotoUploadActivity.this,
											145),
									(int) PackageUtil.dpToPixels(
											ValuationPhotoUploadActivity.this,
											100), imageItem.resource);

							bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
							memoryCache.put(imageItem.resource, bitmap);
						}

						@Override
						protected void afterTask() throws Exception {
							if (holder != null) {
								if (imageMaps.containsKey(holder)
										&& imageItem == imageMaps.get(holder)) {
									holder.setImageBitmap(bitmap);
								}
							}
						}
					}.setShowProgressBar(false).execute();
				} else {
					holder.setImageBitmap(bitmap);
				}
				btnDelete.setVisibility(View.VISIBLE);
			} else if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
				// The placeholder cancels any pending network load for this recycled view, hides
				// the delete icon and shows the drawable whose id is stored as text in resource.
				imageLoader.cancelLoadImage(holder);
				btnDelete.setVisibility(View.INVISIBLE);
				holder.setImageResource(Integer.parseInt(imageItem.resource));
			} else if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
				// Dropbox items show their 200x200 thumbnail link and server items their photo
				// URL. Spaces in the link are replaced with %20 before loading.
				btnDelete.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(imageItem.thumbnail.replaceAll(" ", "%20"),
						holder);
			} else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
				btnDelete.setVisibility(View.VISIBLE);
				imageLoader.cancelLoadImage(holder);
				imageLoader.DisplayImage(imageItem.resource.replaceAll(" ", "%20"), holder);
			} 

			// Only the placeholder reacts to taps. It requires mounted external storage, then
			// saves this grid's category in currentRoomPhoto before showing the picker so that the
			// result lands in this grid.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
						if (!"mounted".equalsIgnoreCase(Environment
								.getExternalStorageState())) {
							UIUtil.getAlertDialog(
									ValuationPhotoUploadActivity.this,
									getString(R.string.error),
									getString(R.string.externalStorageNotMounted))
									.show();
						} else {
							currentRoomPhoto = currentPhotoType;
							PhotoPickerDialog dialog = new PhotoPickerDialog(
									ValuationPhotoUploadActivity.this,
									ValuationPhotoUploadActivity.this);
							dialog.show();
						}
					}
				}
			});

			// A photo with a server record is deleted on the server first and removed from the
			// list once the response arrives; a photo without one is removed at once. The entry
			// removed is the one at the position captured when this cell was bound.
			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (imageItem.srxValautionPhotoPO != null) {
						final Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("action", "deleteSrxValuationRequestPhoto");
						parameters.put("requestId",valuationRequestPo.srxValuationRequestId);
						parameters.put("photoId", imageItem.srxValautionPhotoPO.id);
						new SimpleRequestResponseTask(
								ValuationPhotoUploadActivity.this,PackageUtil.getBaseUrl(ValuationPhotoUploadActivity.this)
								+ "/common/sveMobile.agent", parameters,
								"photos",
								new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
									@Override
									public void handleResponse(JSONObject json)throws Exception {
										System.out.println("return "+json.toString());
										imageItems.remove(position);
										notifyDataSetChanged();
									}
								}).setCloseWhenError(false).setCheckResponse(false).execute();
					}else{
						imageItems.remove(position);
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Returns the handler stored in the tag of the page at position; position must be a valid page
	 * index.
	 */
	private PageDataViewHandler getPageDataViewHandler(final int position) {
		final View viewPage = pages.get(position);
		final PageDataViewHandler pageDataViewHandler = (PageDataViewHandler) viewPage
				.getTag(KEY_PAGE_DATA_VIEW_HANDLER);
		return pageDataViewHandler;
	}

	/**
	 * Per-page callbacks driven by the pager and the action bar. validateData returns an error
	 * message to block moving on, or null or empty to allow it.
	 */
	private static interface PageDataViewHandler {
		void loadPage();

		void overrideTitle();

		void refreshPage();

		void setTopRightAction(TextView textViewAction);

		String validateData();
	}

	/**
	 * Handles the picker's three results and request code 13. A camera, library or Dropbox result
	 * becomes ImageItems of the matching type, with photoType set to the category in
	 * currentRoomPhoto, inserted before that grid's placeholder. imageItemsToUpload is then
	 * replaced with that grid's whole list, and the upload chain starts unless one is already
	 * running. A running chain reads the new list on its next step, so the new items still get
	 * sent.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Started fresh on every result, so only the category just picked is scanned for uploads.
		imageItemsToUpload = new ArrayList<ImageItem>();

		if (requestCode == PhotoPickerDialog.REQUEST_FROM_CAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				// The rotation angle is read from the captured file; null becomes 0. The item
				// keeps it so its thumbnail is rotated by it.
				final Integer angle = ImageUtil.getAngleForImage(currentImagePath);
				ImageItem item = new ImageItem(ImageItemType.FROM_CAMERA,
						currentImagePath, null, null, angle == null ? 0 : angle, "", false);

				// Exterior and living room are matched by literal characters, the other categories
				// by Valuation_PhotoType constants.
				if (currentRoomPhoto == 'E') {
					item.photoType = 'E';
					final int size = exteriorAdapter.imageItems.size();
					// Inserting at size - 1 keeps the placeholder last; for example a list [photo,
					// placeholder] of size 2 takes the new item at index 1, giving [photo, new,
					// placeholder].
					exteriorAdapter.imageItems.add(size - 1, item);
					// Evicts any thumbnail cached under this path, so the grid decodes a fresh one
					// for the new item.
					memoryCache.remove(currentImagePath);
					exteriorAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(exteriorAdapter.imageItems);
				} else if (currentRoomPhoto == 'L') {
					item.photoType = 'L';
					final int size = livingroomAdapter.imageItems.size();
					livingroomAdapter.imageItems.add(size - 1, item);
					memoryCache.remove(currentImagePath);
					livingroomAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(livingroomAdapter.imageItems);
				} else if (currentRoomPhoto == Valuation_PhotoType.ExternalViewFromLivingRoom) {
					item.photoType = Valuation_PhotoType.ExternalViewFromLivingRoom;
					final int size = externalViewFromLivingRoomsAdapter.imageItems
							.size();
					externalViewFromLivingRoomsAdapter.imageItems.add(size - 1,
							item);
					memoryCache.remove(currentImagePath);
					externalViewFromLivingRoomsAdapter.notifyDataSetChanged();
					imageItemsToUpload
							.addAll(externalViewFromLivingRoomsAdapter.imageItems);
				} else if (currentRoomPhoto == Valuation_PhotoType.DiningRoom) {
					item.photoType = Valuation_PhotoType.DiningRoom;
					final int size = diningRoomAdapter.imageItems.size();
					diningRoomAdapter.imageItems.add(size - 1, item);
					memoryCache.remove(currentImagePath);
					diningRoomAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(diningRoomAdapter.imageItems);
				} else if (currentRoomPhoto == Valuation_PhotoType.Kitchen) {
					item.photoType = Valuation_PhotoType.Kitchen;
					final int size = kitchenAdapter.imageItems.size();
					kitchenAdapter.imageItems.add(size - 1, item);
					memoryCache.remove(currentImagePath);
					kitchenAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(kitchenAdapter.imageItems);
				} else if (currentRoomPhoto == Valuation_PhotoType.Yard) {
					item.photoType = Valuation_PhotoType.Yard;
					final int size = yardAdapter.imageItems.size();
					yardAdapter.imageItems.add(size - 1, item);
					memoryCache.remove(currentImagePath);
					yardAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(yardAdapter.imageItems);
				} else if (currentRoomPhoto == Valuation_PhotoType.Toilet) {
					item.photoType = Valuation_PhotoType.Toilet;
					final int size = toiletAdapter.imageItems.size();
					toiletAdapter.imageItems.add(size - 1, item);
					memoryCache.remove(currentImagePath);
					toiletAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(toiletAdapter.imageItems);
				} else if (currentRoomPhoto == Valuation_PhotoType.Bathroom) {
					item.photoType = Valuation_PhotoType.Bathroom;
					final int size = BathRoomsAdapter.imageItems.size();
					BathRoomsAdapter.imageItems.add(size - 1, item);
					memoryCache.remove(currentImagePath);
					BathRoomsAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(BathRoomsAdapter.imageItems);
				} else if (currentRoomPhoto == Valuation_PhotoType.BedRoom) {
					item.photoType = Valuation_PhotoType.BedRoom;
					final int size = masterBedRoomsAdapter.imageItems.size();
					masterBedRoomsAdapter.imageItems.add(size - 1, item);
					memoryCache.remove(currentImagePath);
					masterBedRoomsAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(masterBedRoomsAdapter.imageItems);
				} else if (currentRoomPhoto == Valuation_PhotoType.StoreRoom) {
					item.photoType = Valuation_PhotoType.StoreRoom;
					final int size = storeRoomsAdapter.imageItems.size();
					storeRoomsAdapter.imageItems.add(size - 1, item);
					memoryCache.remove(currentImagePath);
					storeRoomsAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(storeRoomsAdapter.imageItems);
				}
				
				// The callback only sets RESULT_OK, so the caller learns that photos were uploaded
				// while the screen stays open.
				if (!uploadRunning) submitPhotoForSrxValuationRequest(new UploadPhotosInterface(){
					
					@Override
					public void onUploadSuccessfully() {
						setResult(Activity.RESULT_OK);
					}
				
				});
			}
		} else if (requestCode == PhotoPickerDialog.REQUEST_FROM_PHOTO_LIBRARY) {
			if (resultCode == Activity.RESULT_OK) {
				// The chosen paths are read from shared preferences under "tempData" as a JSON
				// array of strings, and each path becomes one item. Each is inserted at the
				// current size - 1, so pick order is kept: [a, b] into [P] gives [a, P], then [a,
				// b, P].
				final String paths = PackageUtil
						.getValueByKeyFromSharedPreference(this, null,
								"tempData", null);
				
				final List<String> filePaths = new Gson().fromJson(paths,
						new TypeToken<List<String>>() {
						}.getType());

				if (currentRoomPhoto == 'E') {
					for (String path : filePaths) {
						final Integer angle = ImageUtil.getAngleForImage(path);
						ImageItem item = new ImageItem(
								ImageItemType.FROM_LIBRARY, path, null, null,
								angle == null ? 0 : angle, "", false);
						item.photoType = 'E';
						final int size = exteriorAdapter.imageItems.size();
						exteriorAdapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					// Redrawn once after the loop rather than once per item.
					exteriorAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(exteriorAdapter.imageItems);
				} else if (currentRoomPhoto == 'L') {
					for (String path : filePaths) {
						final Integer angle = ImageUtil.getAngleForImage(path);
						ImageItem item = new ImageItem(
								ImageItemType.FROM_LIBRARY, path, null, null,
								angle == null ? 0 : angle, "", false);
						item.photoType = 'L';
						final int size = livingroomAdapter.imageItems.size();
						livingroomAdapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					livingroomAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(livingroomAdapter.imageItems);
				} else if (currentRoomPhoto == Valuation_PhotoType.ExternalViewFromLivingRoom) {
					for (String path : filePaths) {
						final Integer angle = ImageUtil.getAngleForImage(path);
						ImageItem item = new ImageItem(
								ImageItemType.FROM_LIBRARY, path, null, null,
								angle == null ? 0 : angle, "", false);
						item.photoType = Valuation_PhotoType.ExternalViewFromLivingRoom;
						final int size = externalViewFromLivingRoomsAdapter.imageItems
								.size();
						externalViewFromLivingRoomsAdapter.imageItems.add(
								size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					externalViewFromLivingRoomsAdapter.notifyDataSetChanged();
					imageItemsToUpload
							.addAll(externalViewFromLivingRoomsAdapter.imageItems);
				} else if (currentRoomPhoto == Valuation_PhotoType.DiningRoom) {
					for (String path : filePaths) {
						final Integer angle = ImageUtil.getAngleForImage(path);
						ImageItem item = new ImageItem(
								ImageItemType.FROM_LIBRARY, path, null, null,
								angle == null ? 0 : angle, "", false);
						item.photoType = Valuation_PhotoType.DiningRoom;
						final int size = diningRoomAdapter.imageItems.size();
						diningRoomAdapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					diningRoomAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(diningRoomAdapter.imageItems);
				} else if (currentRoomPhoto == Valuation_PhotoType.Kitchen) {
					for (String path : filePaths) {
						final Integer angle = ImageUtil.getAngleForImage(path);
						ImageItem item = new ImageItem(
								ImageItemType.FROM_LIBRARY, path, null, null,
								angle == null ? 0 : angle, "", false);
						item.photoType = Valuation_PhotoType.Kitchen;
						final int size = kitchenAdapter.imageItems.size();
						kitchenAdapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					kitchenAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(kitchenAdapter.imageItems);
				} else if (currentRoomPhoto == Valuation_PhotoType.Yard) {
					for (String path : filePaths) {
						final Integer angle = ImageUtil.getAngleForImage(path);
						ImageItem item = new ImageItem(
								ImageItemType.FROM_LIBRARY, path, null, null,
								angle == null ? 0 : angle, "", false);
						item.photoType = Valuation_PhotoType.Yard;
						final int size = yardAdapter.imageItems.size();
						yardAdapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					yardAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(yardAdapter.imageItems);
				} else if (currentRoomPhoto == Valuation_PhotoType.Toilet) {
					for (String path : filePaths) {
						final Integer angle = ImageUtil.getAngleForImage(path);
						ImageItem item = new ImageItem(
								ImageItemType.FROM_LIBRARY, path, null, null,
								angle == null ? 0 : angle, "", false);
						item.photoType = Valuation_PhotoType.Toilet;
						final int size = toiletAdapter.imageItems.size();
						toiletAdapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					toiletAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(toiletAdapter.imageItems);
				} else if (currentRoomPhoto == Valuation_PhotoType.Bathroom) {
					for (String path : filePaths) {
						final Integer angle = ImageUtil.getAngleForImage(path);
						ImageItem item = new ImageItem(
								ImageItemType.FROM_LIBRARY, path, null, null,
								angle == null ? 0 : angle, "", false);
						item.photoType = Valuation_PhotoType.Bathroom;
						final int size = BathRoomsAdapter.imageItems.size();
						BathRoomsAdapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					BathRoomsAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(BathRoomsAdapter.imageItems);
				} else if (currentRoomPhoto == Valuation_PhotoType.BedRoom) {
					for (String path : filePaths) {
						final Integer angle = ImageUtil.getAngleForImage(path);
						ImageItem item = new ImageItem(
								ImageItemType.FROM_LIBRARY, path, null, null,
								angle == null ? 0 : angle, "", false);
						item.photoType = Valuation_PhotoType.BedRoom;
						final int size = masterBedRoomsAdapter.imageItems
								.size();
						masterBedRoomsAdapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					masterBedRoomsAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(masterBedRoomsAdapter.imageItems);
				} else if (currentRoomPhoto == Valuation_PhotoType.StoreRoom) {
					for (String path : filePaths) {
						final Integer angle = ImageUtil.getAngleForImage(path);
						ImageItem item = new ImageItem(
								ImageItemType.FROM_LIBRARY, path, null, null,
								angle == null ? 0 : angle, "", false);
						item.photoType = Valuation_PhotoType.StoreRoom;
						final int size = storeRoomsAdapter.imageItems.size();
						storeRoomsAdapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					storeRoomsAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(storeRoomsAdapter.imageItems);
				}

				
				if (!uploadRunning) submitPhotoForSrxValuationRequest(new UploadPhotosInterface(){
			
					@Override
					public void onUploadSuccessfully() {
						setResult(Activity.RESULT_OK);
					}
				
				});
				
			}
		} else if (requestCode == PhotoPickerDialog.DBX_CHOOSER_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				// The chooser result's link becomes the item's resource, downloaded only when the
				// chain uploads it. The 200x200 entry of its thumbnails is what the grid shows.
				final DbxChooser.Result result = new DbxChooser.Result(data);
				if (result != null && result.getLink() != null) {
					final Map<String, Uri> thumbs = result.getThumbnails();
					ImageItem item = new ImageItem(ImageItemType.FROM_DROPOX,
							result.getLink().toString(), null, null, 0, thumbs
									.get("200x200")
									.toString(), false);

					if (currentRoomPhoto == 'E') {
						item.photoType = 'E';
						final int size = exteriorAdapter.imageItems.size();
						exteriorAdapter.imageItems.add(size - 1, item);
						imageItemsToUpload.addAll(exteriorAdapter.imageItems);
					} else if (currentRoomPhoto == 'L') {
						item.photoType = 'L';
						final int size = livingroomAdapter.imageItems.size();
						livingroomAdapter.imageItems.add(size - 1, item);
						imageItemsToUpload.addAll(livingroomAdapter.imageItems);
					} else if (currentRoomPhoto == Valuation_PhotoType.ExternalViewFromLivingRoom) {
						item.photoType = Valuation_PhotoType.ExternalViewFromLivingRoom;
						final int size = externalViewFromLivingRoomsAdapter.imageItems
								.size();
						externalViewFromLivingRoomsAdapter.imageItems.add(
								size - 1, item);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload
								.addAll(externalViewFromLivingRoomsAdapter.imageItems);

					} else if (currentRoomPhoto == Valuation_PhotoType.DiningRoom) {
						item.photoType = Valuation_PhotoType.DiningRoom;
						final int size = diningRoomAdapter.imageItems.size();
						diningRoomAdapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(diningRoomAdapter.imageItems);
					} else if (currentRoomPhoto == Valuation_PhotoType.Kitchen) {
						item.photoType = Valuation_PhotoType.Kitchen;
						final int size = kitchenAdapter.imageItems.size();
						kitchenAdapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(kitchenAdapter.imageItems);
					} else if (currentRoomPhoto == Valuation_PhotoType.Yard) {
						item.photoType = Valuation_PhotoType.Yard;
						final int size = yardAdapter.imageItems.size();
						yardAdapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(yardAdapter.imageItems);
					} else if (currentRoomPhoto == Valuation_PhotoType.Toilet) {
						item.photoType = Valuation_PhotoType.Toilet;
						final int size = toiletAdapter.imageItems.size();
						toiletAdapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(toiletAdapter.imageItems);
					} else if (currentRoomPhoto == Valuation_PhotoType.Bathroom) {
						item.photoType = Valuation_PhotoType.Bathroom;
						final int size = BathRoomsAdapter.imageItems.size();
						BathRoomsAdapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(BathRoomsAdapter.imageItems);
					} else if (currentRoomPhoto == Valuation_PhotoType.BedRoom) {
						item.photoType = Valuation_PhotoType.BedRoom;
						final int size = masterBedRoomsAdapter.imageItems
								.size();
						masterBedRoomsAdapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload
								.addAll(masterBedRoomsAdapter.imageItems);
					} else if (currentRoomPhoto == Valuation_PhotoType.StoreRoom) {
						item.photoType = Valuation_PhotoType.StoreRoom;
						final int size = storeRoomsAdapter.imageItems.size();
						storeRoomsAdapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(storeRoomsAdapter.imageItems);
					}

					// Unlike the camera and library branches, which notify one adapter, this
					// redraws the whole current page.
					getPageDataViewHandler(viewPagerPages.getCurrentItem())
					.refreshPage();
				}
				
				// Runs even when the chooser returned no link. With an empty list, the chain finds
				// nothing and calls back at once, which still sets RESULT_OK.
				if (!uploadRunning) submitPhotoForSrxValuationRequest(new UploadPhotosInterface(){
					
					@Override
					public void onUploadSuccessfully() {
						setResult(Activity.RESULT_OK);
					}
				
				});
			}
		} else if (requestCode == 13) {
			// For request code 13, the returned result becomes this screen's result and the screen
			// closes.
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches an image over the network on a background thread and decodes it. It then hands the
	 * bitmap to the listener on the main thread, or null after an I/O failure or undecodable data.
	 */
	public class DownloadImageTask extends AsyncTask<URL, Void, Bitmap> {

		OnTaskCompleted listener;
		FileCache fileCache;

		public DownloadImageTask(OnTaskCompleted listener) {
			this.listener = listener;
		}

		@Override
		protected Bitmap doInBackground(URL... imgURL) {
			Bitmap bitmap = null;
			fileCache = new FileCache(getApplicationContext());
			
			try {
				// Only the first URL is used, and the stream is closed even when decoding throws.
				InputStream in = imgURL[0].openConnection().getInputStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			listener.onTaskCompleted(bitmap);
			super.onPostExecute(bitmap);
		}
	}

	/**
	 * Receives the downloaded bitmap, which may be null.
	 */
	public interface OnTaskCompleted {
		void onTaskCompleted(Bitmap bitmap);
	}

	/**
	 * Called once an upload chain finds nothing left to send.
	 */
	private interface UploadPhotosInterface {
		void onUploadSuccessfully();
	}
	
	/**
	 * Set only after the server photos are merged; until then every visit to the photo page
	 * rebuilds the adapters and fetches again.
	 */
	private boolean photoLoaded = false;
	private int photoID = 94 ;

	/**
	 * Fetches the request's stored photos and merges them into the grids. Each category arrives as
	 * a JSON string inside the "photos" object, and Gson parses it into SvePhotographPO objects. A
	 * response containing "Error" leaves the grids and photoLoaded unchanged. The adapters must
	 * already exist, which loadPage ensures by calling refreshPage before this.
	 */
	private void loadSrxValuationRequestPhotos() {
		final Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadSrxValuationRequestPhotos");
		parameters.put("requestId", valuationRequestPo.srxValuationRequestId);
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this)
				+ "/common/sveMobile.agent", parameters, "photos",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {

						if (!json.has("Error")) {
							final Type collectionType = new TypeToken<List<SvePhotographPO>>() {
							}.getType();
							final List<SvePhotographPO> exterirorphotos = new Gson()
									.fromJson(json.getJSONObject("photos")
											.getString("exteriorPhotos"),
											collectionType);
							final List<SvePhotographPO> livingroomsPhotos = new Gson()
									.fromJson(json.getJSONObject("photos")
											.getString("livingRoomPhotos"),
											collectionType);
							
							final List<SvePhotographPO> externalViewsFromLivingRooms = new Gson()
									.fromJson(json.getJSONObject("photos").getString("externalViewFromLivingRoomPhotos"),
											collectionType);
	
							final List<SvePhotographPO> diningroomsPhotos = new Gson()
									.fromJson(json.getJSONObject("photos")
											.getString("diningroomPhotos"),
											collectionType);
							final List<SvePhotographPO> kitchenPhotos = new Gson()
									.fromJson(json.getJSONObject("photos")
											.getString("kitchenPhotos"),
											collectionType);
							final List<SvePhotographPO> yardPhotos = new Gson()
									.fromJson(json.getJSONObject("photos")
											.getString("yardPhotos"),
											collectionType);
	
							final List<SvePhotographPO> toiletPhotos = new Gson()
									.fromJson(json.getJSONObject("photos")
											.getString("toiletPhotos"),
											collectionType);
	
							final List<SvePhotographPO> bathroomsPhotos = new Gson()
									.fromJson(json.getJSONObject("photos")
											.getString("bathroomPhotos"),
											collectionType);
	
							final List<SvePhotographPO> bedroomsPhotos = new Gson()
									.fromJson(json.getJSONObject("photos").getString("bedroomPhotos"), collectionType);
							
							final List<SvePhotographPO> storeroomsPhotos = new Gson()
									.fromJson(json.getJSONObject("photos").getString("storeroomPhotos"),
											collectionType);

							if (exterirorphotos != null) {
								List<ImageItem> exteriorImages = exteriorAdapter.imageItems;
								for(SvePhotographPO photo : exterirorphotos){
									// Server photos are typed FROM_SERVER, which findImageToUpload
									// skips, so they are never sent back; each uses the photo's
									// url as its resource, and the grid loads it from there.
									ImageItem item=new ImageItem(ImageItemType.FROM_SERVER, photo.url, photo, 0, "", true);
									exteriorImages.add(exteriorImages.size()-1,item);
								}
							}

							if (livingroomsPhotos != null) {
								List<ImageItem> livingRoomsImages = livingroomAdapter.imageItems;
								for(SvePhotographPO photo : livingroomsPhotos){
									ImageItem item=new ImageItem(ImageItemType.FROM_SERVER, photo.url, photo, 0, "", true);
									livingRoomsImages.add(livingRoomsImages.size()-1,item);
								}
							}
							
							if (externalViewsFromLivingRooms != null) {
								List<ImageItem> externalViewsFromlivingRoomsImages = externalViewFromLivingRoomsAdapter.imageItems;
								for(SvePhotographPO photo : externalViewsFromLivingRooms){
									ImageItem item=new ImageItem(ImageItemType.FROM_SERVER, photo.url, photo, 0, "", true);
									externalViewsFromlivingRoomsImages.add(externalViewsFromlivingRoomsImages.size()-1,item);
								}
							}

							if (diningroomsPhotos != null) {
								List<ImageItem> diningRoomsImages = diningRoomAdapter.imageItems;
								for(SvePhotographPO photo : diningroomsPhotos){
									ImageItem item=new ImageItem(ImageItemType.FROM_SERVER, photo.url, photo, 0, "", true);
									diningRoomsImages.add(diningRoomsImages.size()-1,item);
								}
							}

							if (kitchenPhotos != null) {
								List<ImageItem> kitchenRoomsImages = kitchenAdapter.imageItems;
								for(SvePhotographPO photo : kitchenPhotos){
									ImageItem item=new ImageItem(ImageItemType.FROM_SERVER, photo.url, photo, 0, "", true);
									kitchenRoomsImages.add(kitchenRoomsImages.size()-1,item);
								}
							}

							if (yardPhotos != null) {
								List<ImageItem> yardRoomsImages = yardAdapter.imageItems;
								for(SvePhotographPO photo : yardPhotos){
									ImageItem item=new ImageItem(ImageItemType.FROM_SERVER, photo.url, photo, 0, "", true);
									yardRoomsImages.add(yardRoomsImages.size()-1,item);
								}
							}

							if (toiletPhotos != null) {
								List<ImageItem> toiletImages = toiletAdapter.imageItems;
								for(SvePhotographPO photo : toiletPhotos){
									ImageItem item=new ImageItem(ImageItemType.FROM_SERVER, photo.url, photo, 0, "", true);
									toiletImages.add(toiletImages.size()-1,item);
								}
							}

							if (bathroomsPhotos != null) {
								List<ImageItem> bathroomsImages = BathRoomsAdapter.imageItems;
								for(SvePhotographPO photo : bathroomsPhotos){
									ImageItem item=new ImageItem(ImageItemType.FROM_SERVER, photo.url, photo, 0, "", true);
									bathroomsImages.add(bathroomsImages.size()-1,item);
								}
							}

							if (bedroomsPhotos != null) {
								List<ImageItem> bedroomsImages = masterBedRoomsAdapter.imageItems;
								for(SvePhotographPO photo : bedroomsPhotos){
									ImageItem item=new ImageItem(ImageItemType.FROM_SERVER, photo.url, photo, 0, "", true);
									bedroomsImages.add(bedroomsImages.size()-1,item);
								}
							}
							
							if (storeroomsPhotos != null) {
								List<ImageItem> storeroomsImages = storeRoomsAdapter.imageItems;
								for(SvePhotographPO photo : storeroomsPhotos){
									ImageItem item=new ImageItem(ImageItemType.FROM_SERVER, photo.url, photo, 0, "", true);
									storeroomsImages.add(storeroomsImages.size()-1,item);
								}
							}

							// Set before the redraw so later visits to the photo page keep these
							// lists instead of rebuilding them.
							photoLoaded = true;
							getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
						}

					}
				}).setCloseWhenError(false).setCheckResponse(false).execute();
	}
	
	/**
	 * Asks the server to delete one photo of this request and redraws the current page when the
	 * response arrives; the grid lists themselves are not changed here.
	 */
	private void deleteSrxValuationRequestPhoto(String photoID){
		final Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "deleteSrxValuationRequestPhoto");
		parameters.put("requestId", valuationRequestPo.srxValuationRequestId);
		parameters.put("photoId", photoID);
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this)
				+ "/common/sveMobile.agent", parameters, "photos",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
					}
				}).setCloseWhenError(false).setCheckResponse(false).execute();
	}

}
