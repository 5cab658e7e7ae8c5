/*
 * A screen for choosing how a watermark is drawn over a set of listing photos, and for saving that
 * choice to the server. The choice has four parts: the watermark text (the agent's mobile, name,
 * both, a fixed text, or none), a colour, a font and a text style. Each selector button calls
 * setType, setSelectedColor, setFont or setTextStyle. That setter highlights the button, copies
 * the value into every ImageItem, refreshes the gallery adapter and then recomputes the
 * default-watermark checkbox. The choice travels as one string, "type_color_font_style", such as
 * "A_R_San_B". setWaterMarkDefault parses that string back into the four fields, and Done or the
 * checkbox posts it to the server. Views must be looked up before any setter runs, because every
 * setter writes to them and to the checkbox.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;
import sg.eldaza.mobile.tasks.SimpleTask;

/**
 * Parses the incoming watermark string and lets the user change its four parts while previewing
 * them on a swipeable gallery of the photos being edited. Done posts the result and returns it
 * under the "watermark" extra.
 */
public class WatermarkActivity extends BaseActivity {

	/**
	 * Font codes that form the third segment of the option string, such as "Ser" in "N_W_Ser_P".
	 * setFont and getView compare against them with equals.
	 */
	public static String FONT_SERIF = "Ser";
	public static String FONT_SAN_SERIF = "San";
	public static String FONT_MONOSPACE = "Mon";
	TextView textViewMobileType ;
	TextView textViewNameType ;
	TextView textViewNameAndMobileType ;
	TextView textViewSRXWaterMark ;
	TextView textViewNoWaterMark ;
	TextView textViewRedColor ;
	TextView textViewGreenColor ;
	TextView textViewBlueColor ;
	TextView textViewWhiteColor ;
	TextView textViewGrayColor ;

	TextView textViewSerifFont ;
	TextView textViewSansSerifFont ;
	TextView textViewMonospace ;


	TextView textViewPlainStyle ;
	TextView textViewItalicStyle ;
	TextView textViewBoldStyle ;
	TextView textViewBoldandItalicStyle ;

	CheckBox chkDefaultWaterMark  ;
	Gallery galleryBigView ;

	private BaseAdapter adapterBigView ;
	private ImageLoader imageLoader  ;

	private String selectedFont ;
	/**
	 * One-letter codes for the first, second and fourth segments. A letter means different things
	 * by position: 'A' is name-and-mobile as a type but bold-italic as a style, and 'B' is blue as
	 * a colour but bold as a style.
	 */
	private char selectedType , selectedColor , selectedStyle;
	private String agentPhoneNo ="88888888";
	private String agentName ="Jordan Lee";
	private String listingPropertyId = "";
	private String waterMarkOption = "";
	private String defaultWaterMarkOption = "" ;
	/**
	 * Gallery position shown first, read from the intent. It stays 0 when the extra is absent.
	 */
	private int selectedIndex ;

	private ImageItem waterMarkImageItem ;

	/**
	 * Bitmap cache local to this screen, keyed by a photo's resource path or URL. It lets rows
	 * that have already been decoded show at once when the gallery rebinds them.
	 */
	private final MemoryCache memoryCache = new MemoryCache();

	ArrayList<ImageItem> imageItemsToEdit = new ArrayList<ImageItem>() ;

	/**
	 * Records which ImageItem each recycled ImageView currently shows. A background load checks
	 * this before setting its bitmap, so a view reused for another position never gets a stale
	 * image. Weak keys let dropped views be collected, and the synchronized wrapper covers access
	 * from task threads.
	 */
	private Map<ImageView, ImageItem> imageMaps = Collections.synchronizedMap(
			new WeakHashMap<ImageView, ImageItem>());



	/**
	 * Supplies the layout that the base activity inflates for this screen.
	 */
	@Override
	int getRootLayout() {
		return R.layout.activity_watermark;
	}


	/**
	 * Copies the optional intent extras into fields, keeping the field defaults for any extra that
	 * is absent. This has to happen before setViews, which parses waterMarkOption and builds the
	 * gallery from imageItemsToEdit.
	 */
	@Override
	void getParametersFromIntent() {

		if (getIntent().hasExtra("agentPhoneNo")) {
			agentPhoneNo = getIntent().getStringExtra("agentPhoneNo");
		}
		if (getIntent().hasExtra("agentName")) {
			agentName = getIntent().getStringExtra("agentName");
		}

		if (getIntent().hasExtra("listingPropertyId")) {
			listingPropertyId = getIntent().getStringExtra("listingPropertyId");
		}

		if (getIntent().hasExtra("watermarkOption")) {
			waterMarkOption = getIntent().getStringExtra("watermarkOption");
		}

		if (getIntent().hasExtra("defaultWaterMarkOption")) {
			defaultWaterMarkOption = getIntent().getStringExtra("defaultWaterMarkOption");
		}

		System.out.println( "waterMarkOption "+waterMarkOption);
		if (getIntent().hasExtra("photoPO")) {
			waterMarkImageItem = (ImageItem) getIntent().getSerializableExtra("photoPO");
		}

		// The list is used in place: the setters mutate these items and getView reads from them.
		if (getIntent().hasExtra("imageItems")) {
			imageItemsToEdit = (ArrayList<ImageItem>) getIntent().getSerializableExtra("imageItems");
		}

		if (getIntent().hasExtra("selectedIndex")) {
			selectedIndex = getIntent().getIntExtra("selectedIndex", 0);
		}

	}

	/**
	 * Finds the views, wires every click handler, applies the incoming watermark, asks the server
	 * for the agent's name and mobile, and attaches the gallery adapter. The order matters:
	 * setWaterMarkDefault touches the selector views and the checkbox, so both lookups must come
	 * first.
	 */
	@Override
	void setViews() {
		imageLoader = new ImageLoader(this);

		textViewMobileType = (TextView) findViewById(R.id.textViewMobile);
		textViewNameType = (TextView) findViewById(R.id.textViewName);
		textViewNameAndMobileType = (TextView) findViewById(R.id.textViewNameAndMobile);
		textViewSRXWaterMark = (TextView) findViewById(R.id.textViewSRXWaterMark);
		textViewNoWaterMark = (TextView) findViewById(R.id.textViewNoWaterMark);
		textViewRedColor = (TextView) findViewById(R.id.viewRed);
		textViewGreenColor = (TextView) findViewById(R.id.viewGreen);
		textViewBlueColor = (TextView) findViewById(R.id.viewBlue);
		textViewWhiteColor = (TextView) findViewById(R.id.viewWhite);
		textViewGrayColor = (TextView)findViewById(R.id.viewGray);

		textViewSerifFont = (TextView) findViewById(R.id.textViewSerif);
		textViewSansSerifFont = (TextView) findViewById(R.id.textViewSans_Serif);
		textViewMonospace = (TextView) findViewById(R.id.textViewMonoSpace);

		textViewPlainStyle = (TextView) findViewById(R.id.textViewPlainStyle);
		textViewItalicStyle = (TextView) findViewById(R.id.textViewItalicStyle);
		textViewBoldStyle = (TextView) findViewById(R.id.textViewBoldStyle);
		textViewBoldandItalicStyle = (TextView) findViewById(R.id.textViewBoldItalicStyle);

		chkDefaultWaterMark = (CheckBox)findViewById(R.id.chkDefaultWaterMark) ;

		// Only the transition to checked does anything. It saves the current combination as the
		// default on the server, and the callback then applies it to the current listing. The
		// checkbox stays enabled until the next selection change re-evaluates it through
		// setWaterMarkDefaultEnableDisable.
		chkDefaultWaterMark.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Boolean defaultWaterMarkChecked = chkDefaultWaterMark.isChecked();
				if(defaultWaterMarkChecked){
					// Composed from the fields rather than from waterMarkOption, so it reflects
					// the latest clicks, for example 'M', 'G', "Mon", 'I' giving "M_G_Mon_I".
					waterMarkOption = selectedType +"_"+selectedColor+"_"+selectedFont+"_"+selectedStyle;
					System.out.println( "setDefaultWaterMark "+waterMarkOption);
					defaultWaterMarkOption = waterMarkOption;
					setDefaultWaterMarkOption(defaultWaterMarkOption);

				}

			}

		});

		// An initial checkbox state, used only when a default was passed in. The
		// setWaterMarkDefault call below rewrites it anyway through
		// setWaterMarkDefaultEnableDisable.
		if(!StringUtil.isNullOrEmpty(defaultWaterMarkOption)){
			if(defaultWaterMarkOption.equals(waterMarkOption)){
				chkDefaultWaterMark.setChecked(true);
				chkDefaultWaterMark.setEnabled(false);
			}else{
				chkDefaultWaterMark.setChecked(false);
				chkDefaultWaterMark.setEnabled(true);
			}
		}

		galleryBigView = (Gallery) findViewById(R.id.galleryBig);
		// Must run after the checkbox and selector lookups above. Through the setters it also
		// replaces waterMarkOption with the normalized composed string.
		setWaterMarkDefault();

		Map<String, String> parametersMap = new HashMap<String, String>();

		parametersMap.put("action", "loadUserInfo");

		// Loads the agent's name and mobile. The selections, applied above, are applied again when
		// this response arrives so the watermark text uses them.
		new SimpleRequestResponseTask(WatermarkActivity.this, PackageUtil.getBaseUrl(WatermarkActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke", parametersMap, "Name", new SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception {
				// By now waterMarkOption holds the composed current selection, including any
				// clicks made before the response arrived. Re-parsing it therefore keeps those
				// picks, while setType rebuilds each item's waterMarkText from the new name and
				// mobile.
				agentName = (String) json.get("Name");
				agentPhoneNo = (String) json.get("Mobile");
				setWaterMarkDefault();	

			}



		}).execute();


		findViewById(R.id.imageView_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		findViewById(R.id.btnDone).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The choice is posted and the screen closes only when a listing id was passed in.
				// Without one, the click just updates waterMarkOption.
				waterMarkOption = selectedType +"_"+selectedColor+"_"+selectedFont+"_"+selectedStyle;
				if(!StringUtil.isNullOrEmpty(listingPropertyId)) {

					Map<String, String> parameters = new HashMap<String, String>();

					parameters.put("action", "updateListingPhotosWatermark");
					parameters.put("listingPropertyId", listingPropertyId);
					parameters.put("watermarkOption", waterMarkOption);


					new SimpleRequestResponseTask(WatermarkActivity.this, PackageUtil.getBaseUrl(WatermarkActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "result", new SimpleRequestResponseTaskInterface() {

						@Override
						public void handleResponse(JSONObject json) throws Exception {

							// The result goes back to the caller only after the server replies. If
							// the request fails, the screen stays open.
							Intent i=new Intent();
							i.putExtra("watermark", waterMarkOption);
							setResult(RESULT_OK, i);
							finish();
						}

					}).execute();

				}				

			}
		});

		// Each type button passes the code that setType maps to its text: 'M' mobile, 'N' name,
		// 'A' name and mobile, 'S' a fixed text, 'W' empty text.
		textViewMobileType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setType('M');

			}
		});

		textViewNameType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setType('N');				

			}
		});

		textViewNameAndMobileType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setType('A');		

			}
		});

		textViewSRXWaterMark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setType('S');		

			}
		});

		textViewNoWaterMark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setType('W');		

			}
		});

		// The colour buttons assign the field before calling the setter. setSelectedColor uses its
		// parameter for the items, but setWaterMarkDefaultEnableDisable reads the field. The gray
		// button uses 'L', because 'W' is taken by white.
		textViewRedColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedColor = 'R';
				setSelectedColor(selectedColor);

			}
		});

		textViewGreenColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedColor = 'G';	
				setSelectedColor(selectedColor);

			}
		});

		textViewBlueColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				selectedColor = 'B';	
				setSelectedColor(selectedColor);
			}
		});

		textViewWhiteColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {				
				selectedColor = 'W';					
				setSelectedColor(selectedColor);
			}
		});

		textViewGrayColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedColor = 'L';
				setSelectedColor(selectedColor);

			}
		});

		// The font buttons pass the shared FONT_* codes, which getView later compares against when
		// picking a Typeface.
		textViewSerifFont.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setFont(FONT_SERIF);			
			}
		});

		textViewSansSerifFont.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setFont(FONT_SAN_SERIF);		
			}
		});

		textViewMonospace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setFont(FONT_MONOSPACE);
			}
		});

		// Style codes: 'P' plain, 'I' italic, 'B' bold, 'A' bold-italic. getView maps these same
		// codes to Typeface style flags.
		textViewPlainStyle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTextStyle('P');

			}
		});

		textViewItalicStyle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTextStyle('I');

			}
		});

		textViewBoldStyle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTextStyle('B');	

			}
		});

		textViewBoldandItalicStyle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTextStyle('A');	

			}
		});

		// The adapter is built once per activity instance. Each row overlays the item's watermark
		// text on its photo, and the photo is loaded along a different path for each
		// ImageItemType.
		if (adapterBigView == null) {
			adapterBigView = new SimpleBaseAdapter() {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// New rows are given MATCH_PARENT Gallery layout params, so each photo fills
					// the gallery. Recycled rows keep the params they already have.
					if (convertView == null) {
						convertView = View.inflate(WatermarkActivity.this, R.layout.photo_editing_gallery_layout, null);
						convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));

					}


					final ImageView imageViewRow = (ImageView) convertView.findViewById(R.id.imageViewPhotoEditing);

					imageViewRow.setScaleType(ScaleType.CENTER_CROP);

					final TextView textViewWaterMark = (TextView)convertView.findViewById(R.id.textViewWaterMark);

					// Text, colour and style are read from the item, and the setters keep every
					// item in step with the current selection.
					final ImageItem imageItem = imageItemsToEdit.get(position);
					textViewWaterMark.setText(imageItem.waterMarkText);

					// A code outside the five cases leaves the text colour that a recycled row
					// already had.
					switch(imageItem.selectedColor){

					case 'R':
						textViewWaterMark.setTextColor(getResources().getColor(R.color.red)); 
						break;
					case 'B':
						textViewWaterMark.setTextColor(getResources().getColor(R.color.blue_classified));
						break;
					case 'G':
						textViewWaterMark.setTextColor(getResources().getColor(R.color.green)); 
						break;
					case 'W':
						textViewWaterMark.setTextColor(getResources().getColor(R.color.white)); 
						break;
					case 'L':	
						textViewWaterMark.setTextColor(getResources().getColor(R.color.gray));
						break;												
					}

					//font selection
					if(!StringUtil.isNullOrEmpty(selectedFont)){		

						// The font comes from the activity field rather than from the item. An
						// unknown font code leaves the previous typeface, which the style switch
						// below then uses as its base.
						if (selectedFont.equals(FONT_SERIF)){

							textViewWaterMark.setTypeface(Typeface.SERIF);
						}else if (selectedFont.equals(FONT_SAN_SERIF)){
							textViewWaterMark.setTypeface(Typeface.SANS_SERIF);
						}else if(selectedFont.equals(FONT_MONOSPACE)){
							textViewWaterMark.setTypeface(Typeface.MONOSPACE);
						}
					}	

					//Style selection
					switch (imageItem.selectedStyle) {
					// setTypeface(base, style) derives the bold/italic variant from the current
					// typeface. That is why the font is applied first: the style then combines
					// with the chosen family.
					case 'P':	

						textViewWaterMark.setTypeface(textViewWaterMark.getTypeface(), Typeface.NORMAL);									
						System.out.println( "Normal ");

						break;
					case 'I':	

						textViewWaterMark.setTypeface(textViewWaterMark.getTypeface(), Typeface.ITALIC);									
						System.out.println( "Italic ");

						break;

					case 'B':	

						textViewWaterMark.setTypeface(textViewWaterMark.getTypeface(), Typeface.BOLD);									
						System.out.println( "Bold ");

						break;

					case 'A':	

						textViewWaterMark.setTypeface(textViewWaterMark.getTypeface(), Typeface.BOLD_ITALIC);									
						System.out.println( "bold Italic ");

						break;

					default:
						break;
					}

					TextView textViewInboxPromotionalCover = (TextView) convertView.findViewById(R.id.textViewCover);
					textViewInboxPromotionalCover.setVisibility(View.GONE);


					// Any pending loader request for this view is cancelled, and the view is
					// mapped to its new item before loading starts, so callbacks for the old item
					// fail the identity check in afterTask.
					imageLoader.cancelLoadImage(imageViewRow);
					imageMaps.put(imageViewRow, imageItem);					
					
					// Local photos are decoded from the file path into a thumbnail of 400 by 380
					// dp converted to pixels, rotated by the item's angle, and cached under the
					// path.
					if (imageItem.imageItemType == ImageItemType.FROM_CAMERA || imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
						Bitmap bitmap = memoryCache.get(imageItem.resource);						 
						if (bitmap == null) {
							// The decode runs in inTask and the view is set in afterTask. The
							// three nested checks let only the item that still owns the view
							// receive the bitmap.
							new SimpleTask(WatermarkActivity.this) {

								private Bitmap bitmap;

								@Override
								protected void inTask() throws Exception {
									bitmap = ImageUtil.getThumbnailFromFile((int) PackageUtil.dpToPixels(WatermarkActivity.this, 400), (int) PackageUtil.dpToPixels(WatermarkActivity.this, 380), imageItem.resource);
									bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
									memoryCache.put(imageItem.resource, bitmap);

								}

								@Override
								protected void afterTask() throws Exception {
									if (imageViewRow != null) {
										if (imageMaps.containsKey(imageViewRow)) {
											if (imageItem == imageMaps.get(imageViewRow)) {
												imageViewRow.setImageBitmap(bitmap);
											}
										}
									}

								}
							}.setShowProgressBar(true).execute();
						} else {
							imageViewRow.setImageBitmap(bitmap);
						}

					} else if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
						// resource images are not loaded into the gallery
					} else 
						if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
							// Uploaded server photos show their thumbnail URL. A string that
							// URLUtil accepts as valid only has its spaces encoded as %20, and any
							// other string is treated as a path under the base URL.
							if(imageItem.isUploaded){
								Bitmap thumbnail = memoryCache.get(imageItem.photoPo.getThumbnailUrl());


								if (thumbnail == null) {

									imageLoader.DisplayImage(URLUtil.isValidUrl(imageItem.photoPo.getThumbnailUrl()) ? imageItem.photoPo.getThumbnailUrl().replaceAll(" ", "%20") : PackageUtil.getBaseUrl(WatermarkActivity.this) + imageItem.photoPo.getThumbnailUrl(), imageViewRow);
								}
								else{
									imageViewRow.setImageBitmap(thumbnail);


								}
							}else if(URLUtil.isHttpUrl(imageItem.resource) || URLUtil.isHttpsUrl(imageItem.resource)){
								// A rotated remote photo cannot go through DisplayImage directly.
								// It is fetched in the background, rotated, and cached under the
								// unencoded resource string. With an angle of 0 or less, the if
								// below hands the URL to the loader instead.
								if(imageItem.angle>0){

									new SimpleTask(WatermarkActivity.this) {
										private Bitmap bitmap;
										@Override
										protected void inTask() throws Exception {
											bitmap = imageLoader.getBitmap(URLUtil.isValidUrl(imageItem.resource) ? imageItem.resource.replaceAll(" ", "%20") : PackageUtil.getBaseUrl(WatermarkActivity.this) + imageItem.resource);
											bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);

											memoryCache.put(imageItem.resource, bitmap);

										}
										@Override
										protected void afterTask() throws Exception {
											if (imageViewRow != null) {
												if (imageMaps.containsKey(imageViewRow)) {
													if (imageItem == imageMaps.get(imageViewRow)) {
														imageViewRow.setImageBitmap(bitmap);
													}
												}
											}
										}
									}.setShowProgressBar(true).execute();


								}


								if(imageItem.angle<=0){
									imageLoader.DisplayImage(imageItem.resource.replaceAll(" ", "%20"), imageViewRow);
								}
							}else{
								System.out.println( "is not HTTP ");
								// A non-HTTP resource on a server item is treated as a local file,
								// following the same cache-then-decode path as camera and library
								// photos.
								Bitmap bitmap  = memoryCache.get(imageItem.resource);
								if(bitmap == null){
									new SimpleTask(WatermarkActivity.this) {

										private Bitmap bitmap;

										@Override
										protected void inTask() throws Exception {
											bitmap = ImageUtil.getThumbnailFromFile((int) PackageUtil.dpToPixels(WatermarkActivity.this, 400), (int) PackageUtil.dpToPixels(WatermarkActivity.this, 380), imageItem.resource);
											bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
											memoryCache.put(imageItem.resource, bitmap);

										}

										@Override
										protected void afterTask() throws Exception {
											if (imageViewRow != null) {
												if (imageMaps.containsKey(imageViewRow)) {
													if (imageItem == imageMaps.get(imageViewRow)) {

														imageViewRow.setImageBitmap(bitmap);

													}
												}
											}

										}
									}.setShowProgressBar(true).execute();


								}else{
									imageViewRow.setImageBitmap(bitmap);

								}


							}

						} else	 if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {							

							// For this type the unrotated case displays the item's thumbnail
							// field, not its resource, while the rotated case fetches the full
							// resource and rotates it.
							if(URLUtil.isHttpsUrl(imageItem.resource) || URLUtil.isHttpUrl(imageItem.resource)){

								if(imageItem.angle>0){
									new SimpleTask(WatermarkActivity.this) {

										private Bitmap bitmap;


										@Override
										protected void inTask() throws Exception {
											bitmap = imageLoader.getBitmap(imageItem.resource.replaceAll(" ", "%20"));
											bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
											memoryCache.put(imageItem.resource, bitmap);

										}

										@Override
										protected void afterTask() throws Exception {
											if (imageViewRow != null) {
												if (imageMaps.containsKey(imageViewRow)) {
													if (imageItem == imageMaps.get(imageViewRow)) {
														imageViewRow.setImageBitmap(bitmap);
													}
												}
											}

										}
									}.setShowProgressBar(true).execute();


								}else{
									imageLoader.DisplayImage(imageItem.thumbnail.replaceAll(" ", "%20"), imageViewRow);
								}

							}else{
								// A non-HTTP resource here is also decoded as a local file and
								// cached under its path.
								Bitmap imageBitmap = memoryCache.get(imageItem.resource);
								if(imageBitmap == null) {
									new SimpleTask(WatermarkActivity.this) {

										private Bitmap bitmap;

										@Override
										protected void inTask() throws Exception {

											bitmap = ImageUtil.getThumbnailFromFile((int) PackageUtil.dpToPixels(WatermarkActivity.this, 400), (int) PackageUtil.dpToPixels(WatermarkActivity.this, 380), imageItem.resource);
											bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
											memoryCache.put(imageItem.resource, bitmap);


										}

										@Override
										protected void afterTask() throws Exception {
											if (imageViewRow != null) {
												if (imageMaps.containsKey(imageViewRow)) {
													if (imageItem == imageMaps.get(imageViewRow)) {
														imageViewRow.setImageBitmap(bitmap);
													}
												}
											}

										}
									}.setShowProgressBar(true).execute();

								}else{
									imageViewRow.setImageBitmap(imageBitmap);
								}

							}

						}								



					return convertView;
				}

				// Returns 0 when the list is null, so the gallery shows no rows instead of
				// failing.
				@Override
				public int getCount() {
					return (imageItemsToEdit == null) ? 0 : imageItemsToEdit.size();
				}

				@Override
				public Object getItem(int position) {
					return imageItemsToEdit.get(position);
				}

				
				
				
			};
		}

		// Apply the adapter to the gallery
		galleryBigView.setAdapter(adapterBigView);

		if (adapterBigView != null) {
			adapterBigView.notifyDataSetChanged();
		}	

		// Posted to the gallery's message queue so the selection is made after the adapter set
		// above has been processed, not during this setup pass.
		galleryBigView.post(new Runnable() {
			@Override
			public void run() {
				galleryBigView.setSelection(selectedIndex);		
			}
		});


	}	


	/**
	 * Rebuilds waterMarkOption from the four fields and compares it with the saved default. When
	 * they match, the checkbox is checked and disabled so it cannot be unticked; otherwise it is
	 * enabled and unchecked. Example: with default "N_W_Ser_P", picking red gives "N_R_Ser_P",
	 * which enables the box, and picking white again restores the checked, disabled state. An
	 * empty default never matches, since the composed string always has its three underscores.
	 */
	void setWaterMarkDefaultEnableDisable(){

		waterMarkOption = selectedType +"_"+selectedColor+"_"+selectedFont+"_"+selectedStyle;

		if(!waterMarkOption.equals(defaultWaterMarkOption)){
			chkDefaultWaterMark.setEnabled(true);
			chkDefaultWaterMark.setChecked(false);
		}else{
			chkDefaultWaterMark.setEnabled(false);
			chkDefaultWaterMark.setChecked(true);
		}


	}


	/**
	 * Writes the colour to every item and redraws. No button highlighting is done here, unlike the
	 * other setters.
	 */
	void setSelectedColor(char selectedColor){
		for ( ImageItem items : imageItemsToEdit) {
			items.selectedColor = selectedColor;
		}

		if (adapterBigView != null) {
			adapterBigView.notifyDataSetChanged();
		}

		//Enable or disable CheckBox default watermark
		setWaterMarkDefaultEnableDisable();

	}


	/**
	 * Parses waterMarkOption into the four fields and pushes each through its setter, so the
	 * buttons, items and checkbox all match. Missing trailing parts fall back to 'W' colour, serif
	 * font and plain style, and an empty option uses 'N', 'W', serif, plain. Example: "M_G" gives
	 * type 'M', colour 'G', font "Ser", style 'P'.
	 */
	void setWaterMarkDefault(){

		char defaultType = 'N';
		if (!StringUtil.isNullOrEmpty(waterMarkOption)){
			// charAt(0) is taken on each segment present, so every segment must be non-empty;
			// "A__Ser" would throw on its empty colour segment. split drops trailing empty
			// strings, so "A_R_" yields only two segments and the defaults fill the rest.
			List<String> watermarkList = Arrays.asList(waterMarkOption.split("_"));
			selectedType = watermarkList.size()>0 ? watermarkList.get(0).charAt(0) : defaultType ;
			selectedColor = watermarkList.size()>1 ? watermarkList.get(1).charAt(0) : 'W';
			selectedFont = watermarkList.size()>2 ? watermarkList.get(2).toString() : FONT_SERIF ;
			selectedStyle = watermarkList.size()>3 ? watermarkList.get(3).charAt(0) : 'P';

			// All four fields are assigned before any setter runs, because each setter ends in
			// setWaterMarkDefaultEnableDisable, which composes the string from all four fields.
			setType(selectedType);
			setSelectedColor(selectedColor);
			setFont(selectedFont);
			setTextStyle(selectedStyle);

		}else{

			selectedType = defaultType;
			selectedColor = 'W';
			selectedFont = FONT_SERIF ;
			selectedStyle = 'P';

			setType(selectedType);
			setSelectedColor(selectedColor);
			setFont(selectedFont);
			setTextStyle(selectedStyle);

		}

	}


	/**
	 * Saves the combination as the default for listing photos. Only after the server accepts it is
	 * the same combination applied to the current listing.
	 */
	private  void setDefaultWaterMarkOption(String defaultWaterMarkOption) {

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "setListingPhotosDefaultWatermark");
		parameters.put("watermarkOption", defaultWaterMarkOption);

		new SimpleRequestResponseTask(WatermarkActivity.this, PackageUtil.getBaseUrl(WatermarkActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "result", new SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception {

				// This reads the field at response time, not the parameter captured at request
				// time.
				setCurrentListingWaterMark(defaultWaterMarkOption);

			}


		}).execute();



	}

	/**
	 * Applies a watermark option to the current listing when a listing id is known. On success it
	 * sets the activity result but keeps the screen open and shows a confirmation dialog, unlike
	 * Done, which finishes.
	 */
	private void setCurrentListingWaterMark(final String waterMarkOption) {
		if(!StringUtil.isNullOrEmpty(listingPropertyId)) {

			Map<String, String> parameters = new HashMap<String, String>();

			parameters.put("action", "updateListingPhotosWatermark");
			parameters.put("listingPropertyId", listingPropertyId);
			parameters.put("watermarkOption", waterMarkOption);


			new SimpleRequestResponseTask(WatermarkActivity.this, PackageUtil.getBaseUrl(WatermarkActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "result", new SimpleRequestResponseTaskInterface() {

				@Override
				public void handleResponse(JSONObject json) throws Exception {
					Intent i=new Intent();
					i.putExtra("watermark", waterMarkOption);
					setResult(RESULT_OK, i);
					UIUtil.getAlertDialog(WatermarkActivity.this, "", "Update Successfully!").show();
				}

			}).execute();

		}
	}


	private void setTextStyle(char selectedTextStyle){
		this.selectedStyle= selectedTextStyle;
		Drawable PlainStyleDrawable ;
		Drawable ItalicStyleDrawable;
		Drawable BoldStyleDrawable;
		Drawable BoldandItalicStyleDrawable ;

		int PlainStyleTextColor;
		int ItalicStyleTextColor;
		int BoldStyleTextColor;
		int BoldandItalicStyleTextColor;

		int black = getResources().getColor(R.color.black);
		int white = getResources().getColor(R.color.white);


		// The chosen style button gets the rounded background with black text, and the others get
		// a transparent background with white text. Any other code highlights plain.
		switch (selectedStyle) {

		case 'P':
			PlainStyleDrawable = getResources().getDrawable(R.drawable.round_corner_textbox);
			ItalicStyleDrawable = new ColorDrawable(0);
			BoldStyleDrawable = new ColorDrawable(0);
			BoldandItalicStyleDrawable = new ColorDrawable(0);

			PlainStyleTextColor = getResources().getColor(R.color.black);
			ItalicStyleTextColor = getResources().getColor(R.color.white);
			BoldStyleTextColor = getResources().getColor(R.color.white); 
			BoldandItalicStyleTextColor = getResources().getColor(R.color.white);
			break;

		case 'I':
			PlainStyleDrawable = new ColorDrawable(0);
			ItalicStyleDrawable = getResources().getDrawable(R.drawable.round_corner_textbox);
			BoldStyleDrawable = new ColorDrawable(0);
			BoldandItalicStyleDrawable = new ColorDrawable(0);

			PlainStyleTextColor = getResources().getColor(R.color.white);
			ItalicStyleTextColor = getResources().getColor(R.color.black);
			BoldStyleTextColor = getResources().getColor(R.color.white); 
			BoldandItalicStyleTextColor = getResources().getColor(R.color.white);
			break;

		case 'B':
			PlainStyleDrawable = new ColorDrawable(0);
			ItalicStyleDrawable = new ColorDrawable(0);
			BoldStyleDrawable = getResources().getDrawable(R.drawable.round_corner_textbox);
			BoldandItalicStyleDrawable = new ColorDrawable(0);

			PlainStyleTextColor = getResources().getColor(R.color.white);
			ItalicStyleTextColor = getResources().getColor(R.color.white);
			BoldStyleTextColor = getResources().getColor(R.color.black); 
			BoldandItalicStyleTextColor = getResources().getColor(R.color.white);
			break;

		case 'A':
			PlainStyleDrawable = new ColorDrawable(0);
			ItalicStyleDrawable = new ColorDrawable(0);
			BoldStyleDrawable = new ColorDrawable(0);
			BoldandItalicStyleDrawable = getResources().getDrawable(R.drawable.round_corner_textbox);

			PlainStyleTextColor = getResources().getColor(R.color.white);
			ItalicStyleTextColor = getResources().getColor(R.color.white);
			BoldStyleTextColor = getResources().getColor(R.color.white); 
			BoldandItalicStyleTextColor = getResources().getColor(R.color.black);
			break;

		default:
			PlainStyleDrawable = getResources().getDrawable(R.drawable.round_corner_textbox);
			ItalicStyleDrawable = new ColorDrawable(0);
			BoldStyleDrawable = new ColorDrawable(0);
			BoldandItalicStyleDrawable = new ColorDrawable(0);

			PlainStyleTextColor = getResources().getColor(R.color.black);
			ItalicStyleTextColor = getResources().getColor(R.color.white);
			BoldStyleTextColor = getResources().getColor(R.color.white); 
			BoldandItalicStyleTextColor = getResources().getColor(R.color.white);
			break;
		}		

		textViewPlainStyle.setBackgroundDrawable(PlainStyleDrawable);
		textViewItalicStyle.setBackgroundDrawable(ItalicStyleDrawable);
		textViewBoldStyle.setBackgroundDrawable(BoldStyleDrawable);
		textViewBoldandItalicStyle.setBackgroundDrawable(BoldandItalicStyleDrawable);

		textViewPlainStyle.setTextColor(PlainStyleTextColor);
		textViewItalicStyle.setTextColor(ItalicStyleTextColor);
		textViewBoldStyle.setTextColor(BoldStyleTextColor);
		textViewBoldandItalicStyle.setTextColor(BoldandItalicStyleTextColor);


		// The raw code, even an unrecognized one, is stored on every item. getView then ignores
		// unknown codes through its default branch.
		for ( ImageItem items : imageItemsToEdit) {
			items.selectedStyle = selectedStyle;
		}

		if (adapterBigView != null) {
			adapterBigView.notifyDataSetChanged();
		}

		//Enable or disable CheckBox default watermark
		setWaterMarkDefaultEnableDisable();


	}

	/**
	 * Highlights the chosen font button in the same way as setTextStyle, stores the code on every
	 * item, and redraws the gallery.
	 */
	private void setFont(String selectedFont){
		this.selectedFont= selectedFont;
		Drawable fontSerifDrawable ;
		Drawable fontSanSerifDrawable;
		Drawable fontMonospaceDrawable;

		int fontSerifTextColor;
		int fontSanSerifTextColor;
		int fontMonoSpaceTextColor;

		int black = getResources().getColor(R.color.black);
		int white = getResources().getColor(R.color.white);

		if (selectedFont.equals(FONT_SERIF)){

			fontSerifDrawable = getResources().getDrawable(R.drawable.round_corner_textbox);
			fontSanSerifDrawable = new ColorDrawable(0);
			fontMonospaceDrawable = new ColorDrawable(0);

			fontSerifTextColor = black;
			fontSanSerifTextColor = white;
			fontMonoSpaceTextColor = white;

		}else if (selectedFont.equals(FONT_SAN_SERIF)){
			fontSerifDrawable = new ColorDrawable(0);
			fontSanSerifDrawable = getResources().getDrawable(R.drawable.round_corner_textbox);
			fontMonospaceDrawable = new ColorDrawable(0);

			fontSerifTextColor = white;
			fontSanSerifTextColor =  black;
			fontMonoSpaceTextColor = white;

		}else if(selectedFont.equals(FONT_MONOSPACE)){
			fontSerifDrawable = new ColorDrawable(0);
			fontSanSerifDrawable = new ColorDrawable(0);
			fontMonospaceDrawable = getResources().getDrawable(R.drawable.round_corner_textbox);

			fontSerifTextColor =  white ;
			fontSanSerifTextColor =  white;
			fontMonoSpaceTextColor =  black;
		}else{
			fontSerifDrawable = getResources().getDrawable(R.drawable.round_corner_textbox);
			fontSanSerifDrawable = new ColorDrawable(0);
			fontMonospaceDrawable = new ColorDrawable(0);

			fontSerifTextColor =  black;
			fontSanSerifTextColor =  white;
			fontMonoSpaceTextColor =  white;
		}

		textViewSerifFont.setBackgroundDrawable(fontSerifDrawable);
		textViewSansSerifFont.setBackgroundDrawable(fontSanSerifDrawable);
		textViewMonospace.setBackgroundDrawable(fontMonospaceDrawable);

		textViewSerifFont.setTextColor(fontSerifTextColor);
		textViewSansSerifFont.setTextColor(fontSanSerifTextColor);
		textViewMonospace.setTextColor(fontMonoSpaceTextColor);


		for ( ImageItem items : imageItemsToEdit) {
			items.selectedFont = selectedFont;
		}

		if (adapterBigView != null) {
			adapterBigView.notifyDataSetChanged();
		}

		//Enable or disable CheckBox default watermark
		setWaterMarkDefaultEnableDisable();


	}

	/**
	 * Highlights the chosen type button, derives the watermark text from the type, and writes both
	 * onto every item. The text is fixed here at call time, so a later change to agentName or
	 * agentPhoneNo shows only after setType runs again.
	 */
	private void setType(char selectedType){
		this.selectedType = selectedType;

		Drawable moblieDrawable ;
		Drawable nameDrawable;
		Drawable nameAndMobileDrawable;
		Drawable srxWaterMarkDrawable;
		Drawable noWaterMarkDrawable;

		int mobileTextColor;
		int nameTextColor;
		int nameAndMobileTextColor;
		int srxWaterMarkTextColor;
		int noWaterMarkTextColor;


		int black = getResources().getColor(R.color.black);
		int white = getResources().getColor(R.color.white);
		String showText = agentName;

		// The text is agentPhoneNo for 'M', agentName for 'N', and both joined by a space for 'A'.
		// 'S' uses a fixed string and 'W' uses empty text. An unrecognized code highlights the
		// mobile button but keeps the agent name as the text.
		switch (selectedType) {

		case 'M' :
			moblieDrawable = getResources().getDrawable(R.drawable.round_corner_textbox);
			nameDrawable = new ColorDrawable(0);
			nameAndMobileDrawable = new ColorDrawable(0);
			srxWaterMarkDrawable = new ColorDrawable(0);
			noWaterMarkDrawable = new ColorDrawable(0);

			mobileTextColor = black;
			nameTextColor = white;
			nameAndMobileTextColor = white;
			srxWaterMarkTextColor = white;
			noWaterMarkTextColor = white;
			showText = agentPhoneNo;

			break;

		case 'N' :
			moblieDrawable = new ColorDrawable(0);
			nameDrawable = getResources().getDrawable(R.drawable.round_corner_textbox);
			nameAndMobileDrawable = new ColorDrawable(0);
			srxWaterMarkDrawable = new ColorDrawable(0);
			noWaterMarkDrawable = new ColorDrawable(0);

			mobileTextColor = white;
			nameTextColor = black;
			nameAndMobileTextColor = white;
			srxWaterMarkTextColor = white;
			noWaterMarkTextColor = white;
			showText = agentName;
			break;

		case 'A' :
			moblieDrawable = new ColorDrawable(0);
			nameDrawable = new ColorDrawable(0);
			nameAndMobileDrawable = getResources().getDrawable(R.drawable.round_corner_textbox);
			srxWaterMarkDrawable = new ColorDrawable(0);
			noWaterMarkDrawable = new ColorDrawable(0);

			mobileTextColor = white;
			nameTextColor = white;
			nameAndMobileTextColor = black;
			srxWaterMarkTextColor = white;
			noWaterMarkTextColor = white;
			showText = agentName +" "+agentPhoneNo;
			break;

		case 'S' :
			moblieDrawable = new ColorDrawable(0);
			nameDrawable = new ColorDrawable(0);
			nameAndMobileDrawable = new ColorDrawable(0);
			srxWaterMarkDrawable = getResources().getDrawable(R.drawable.round_corner_textbox);
			noWaterMarkDrawable = new ColorDrawable(0);

			mobileTextColor = white;
			nameTextColor = white;
			nameAndMobileTextColor = white;
			srxWaterMarkTextColor = black;
			noWaterMarkTextColor = white;
			showText = "listings.example";
			break;

		case 'W' :
			moblieDrawable = new ColorDrawable(0);
			nameDrawable = new ColorDrawable(0);
			nameAndMobileDrawable = new ColorDrawable(0);
			srxWaterMarkDrawable = new ColorDrawable(0);
			noWaterMarkDrawable = getResources().getDrawable(R.drawable.round_corner_textbox);

			mobileTextColor = white;
			nameTextColor = white;
			nameAndMobileTextColor =white;
			srxWaterMarkTextColor = white;
			noWaterMarkTextColor = black;
			showText = "";
			break;

		default:

			moblieDrawable = getResources().getDrawable(R.drawable.round_corner_textbox);
			nameDrawable = new ColorDrawable(0);
			nameAndMobileDrawable = new ColorDrawable(0);
			srxWaterMarkDrawable = new ColorDrawable(0);
			noWaterMarkDrawable = new ColorDrawable(0);

			mobileTextColor = black;
			nameTextColor = white;
			nameAndMobileTextColor = white;
			srxWaterMarkTextColor = white;
			noWaterMarkTextColor = white;
			showText = agentName;
			break;
		}		

		textViewMobileType.setBackgroundDrawable(moblieDrawable);
		textViewNameType.setBackgroundDrawable(nameDrawable);
		textViewNameAndMobileType.setBackgroundDrawable(nameAndMobileDrawable);
		textViewSRXWaterMark.setBackgroundDrawable(srxWaterMarkDrawable);
		textViewNoWaterMark.setBackgroundDrawable(noWaterMarkDrawable);

		textViewMobileType.setTextColor(mobileTextColor);
		textViewNameType.setTextColor(nameTextColor);
		textViewNameAndMobileType.setTextColor(nameAndMobileTextColor);
		textViewNoWaterMark.setTextColor(noWaterMarkTextColor);
		textViewSRXWaterMark.setTextColor(srxWaterMarkTextColor);
		System.out.println( "showText    " + showText);

		// Every item gets the same type and text, so the gallery previews one uniform watermark
		// across all photos being edited.
		for ( ImageItem items : imageItemsToEdit) {
			items.selectedType = selectedType;
			items.waterMarkText = showText;
		}

		if (adapterBigView != null) {
			adapterBigView.notifyDataSetChanged();
		}

		//Enable or disable CheckBox default watermark
		setWaterMarkDefaultEnableDisable();
	}


}
