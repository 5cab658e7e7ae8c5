/*
 * Runs a three-step wizard for a sold or rented print classified, built from the PcRequestPO
 * passed in the intent. The steps are: pick publication dates on a month calendar, edit the ad
 * text, sales rep and remarks, then confirm a summary that fetches a listing code and submits the
 * request. Each step's View is stored in pages and tagged with a PageDataViewHandler; the pager
 * adapter's finishUpdate calls loadPage when the visible page changes, and each refreshPage ends
 * in onPageRefreshDone, which rebuilds the title, back button and Next/Submit bar for the current
 * page. The steps share state through activity fields: the date map, the selected publication, the
 * shown month, the texts and the listing code. Pages advance only through Next after validateData
 * returns null, and go back through onBackPressed.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.AfterTextWatcher;
import sg.eldaza.mobile.component.CreatePrintClassifiedsPrintView;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.HashMapStringChain;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.PcRequestPO;
import sg.eldaza.mobile.domain.PcRequestPublicationPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class CreateSoldRentedPrintClassifiedActivity extends BaseActivity {

	/**
	 * Reuses the pager's id resource as the key for View.setTag(int, Object), which requires an
	 * application resource id; each page stores its handler under this key.
	 */
	private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;
	public static final String FROMTYPE_KEY_REPOST_LISTING = "RepostListing";
	public static final String FROMTYPE_KEY_POST_LISTING = "FromPostListing";
	public static final int FROMTYPE_KEY_REPOST_LISTING_REQUESTCODE = 5;

	private ImageView imageViewBack;
	private TextView textViewTitle;
	private TextView textViewSubtitle;
	private TextView textViewTitleBarAction;
	private ActionsLinearLayout actionBar;
	private CustomViewPager viewPagerPages;

	//
	// Step Ad Classification
	//

	private ViewGroup viewGroupPublications;
	private TextView textViewPublicationSelected;
	private TextView textViewCalendarTitle;
	private ImageView imageViewPreviousMonth;
	private ImageView imageViewNextMonth;
	private GridView gridViewDates;

	/**
	 * Any instant inside the month the calendar shows; the arrow buttons move it one month at a
	 * time with DateUtil.addMonth.
	 */
	private Date currentMonth;
	/**
	 * Key from createPrintClassifieds_publicationKey whose list in datesSelectedMap the calendar
	 * currently displays and toggles.
	 */
	private String publicationSelected;

	/*
	 * Key of Map is the publication key. Value is list of dates selected
	 */
	private final Map<String, List<Date>> datesSelectedMap = new LinkedHashMap<String, List<Date>>();

	//
	// Step Ad Text
	//

	private EditText editTextAdText;
	/**
	 * Watchers are kept in fields so each refreshPage can remove the same instance before setText
	 * and add it back, keeping exactly one registration per field.
	 */
	private TextWatcher textWatcherAdText;
	private TextWatcher textWatcherSalesRep;
	private TextWatcher textWatcherRemarks;

	private EditText editTextSalesRep;
	private EditText editTextRemarks;
	private TextView textViewCharacterCount;
	/**
	 * Replaced by ANYONE in initializeModels and then by the listing's sales rep in
	 * initializeDefaultValuesForSoldAd when a listingPO extra exists.
	 */
	private String salesRep = "Anyone";
	/**
	 * Marks an unset sales rep: an emptied field stores it, step 2's loadPage treats it as unset,
	 * and readFromSharePrefernce returns it when nothing is saved.
	 */
	private static final String ANYONE = "ANYONE";
	/**
	 * Empty means no code has been fetched yet; the summary's loadPage requests one while it is
	 * empty, and its validateData blocks Submit until it is set.
	 */
	private String listingCode = "";
	private String listingId;
	private String remarks;

	//
	// Step Summary
	//

	private CreatePrintClassifiedsPrintView classifiedsPrintView;
	private TextView textViewPropertyType;
	private TextView textViewListingType;
	private TextView textViewAdClassification;
	private ViewGroup viewGroupPubContainer;
	private TextView textViewSalesRep;
	private TextView textViewRemakrs;

	//
	// Default value
	//

	private ImageLoader imageLoader;
	private String imageURL = "";
	/**
	 * These literals are shown only when no listingPO extra arrived, because
	 * initializeDefaultValuesForSoldAd overwrites them otherwise; listingType is assigned nowhere
	 * else in this class.
	 */
	private String propertyType = "Condominium";
	private String adClassification = "D07 Queenstown";
	private String listingType = "Sale";
	private String adText;

	//
	// Pages details
	//

	private final List<View> pages = new ArrayList<View>();
	/**
	 * -1 means no page has been loaded yet; finishUpdate compares it with the pager's current item
	 * to spot a page change.
	 */
	private int currentPage = -1;
	/**
	 * Source listing from the listingPO extra; it seeds the default texts and supplies the
	 * identity fields copied into the submitted request.
	 */
	private PcRequestPO pcRequest;
	/**
	 * Passed to the summary preview's setSaleTagImage; stays empty when the extra is absent.
	 */
	private String extraSaleTagUrl = "";

	@Override
	int getRootLayout() {

		return R.layout.create_print_classifieds;
	}

	@Override
	void getParametersFromIntent() {

		// With no extras bundle, both extraSaleTagUrl and pcRequest keep their initial values.
		final Intent intent = getIntent();
		final Bundle bundle = intent.getExtras();
		if (bundle != null) {

			if (bundle.containsKey("extraSaleTagUrl"))
				extraSaleTagUrl = bundle.getString("extraSaleTagUrl");

			if (getIntent().hasExtra("listingPO")) {
				pcRequest = (PcRequestPO) getIntent().getSerializableExtra("listingPO");
			}

		}
	}

	@Override
	void setViews() {

		// The loader must exist before any page refresh, because the summary step displays
		// imageURL through it.
		imageLoader = new ImageLoader(this, "listing");

		// initializeModels resets salesRep to ANYONE, so it must run before
		// setUpAndInitializeViews applies the listing defaults; reversing them would discard the
		// listing's sales rep.
		initializeModels();
		setUpAndInitializeViews();
	}

	private void setUpAndInitializeViews() {

		imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		textViewTitle = (TextView) findViewById(R.id.textView_title);
		textViewSubtitle = (TextView) findViewById(R.id.textView_subtitle);
		textViewTitleBarAction = (TextView) findViewById(R.id.textView_titleBarAction);
		actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
		viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);

		initializeDefaultValuesForSoldAd();
		initializeViewPager();
	}

	/**
	 * Insertion order fixes the step indices 0, 1 and 2; onPageRefreshDone treats the last index
	 * as the Submit step.
	 */
	private void initializeViewPager() {

		// step 1
		pages.clear();
		pages.add(initializeStepPubPubDate());

		// step 2 from sold-unit
		pages.add(initializeAdText());

		// step 3 from sold-unit
		pages.add(initializeSummaryForSoldAd());

		viewPagerPages.setPagingEnabled(false);
		viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {

			// The adapter may call this many times for the same page. Loading only on a change of
			// current item avoids repeating work such as the summary's code request. For example,
			// the first pass loads page 0, Next loads page 1, and a later pass still on page 1
			// skips the load.
			@Override
			public void finishUpdate(ViewGroup container) {

				super.finishUpdate(container);

				final int page = viewPagerPages.getCurrentItem();
				if (currentPage == -1 || currentPage != page) {
					// If never loaded the current page,
					// If goes to a page that is different from before,
					getPageDataViewHandler(page).loadPage();
				}

				currentPage = page;
			}
		});

		viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Keeps the keyboard from step 2's text fields from staying open over the calendar
				// or the summary.
				UIUtil.hideKeyboard(CreateSoldRentedPrintClassifiedActivity.this);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	private void initializeDefaultValuesForSoldAd() {

		// Without a listing, the default literals stay and listingId remains null.
		if (pcRequest != null) {
			adText = pcRequest.getText();
			listingId = String.valueOf(pcRequest.getMarketingCircleListingPropertyId());
			propertyType = pcRequest.getDetailedPropertyType();
			adClassification = pcRequest.getDetailedClassification();
			imageURL = pcRequest.getSalesTagUrl();
			salesRep = pcRequest.getSalesRep();
			remarks = pcRequest.getRemarks();
		}
	}

	private void initializeModels() {

		// The first publication key starts selected, so the calendar always has a list to show on
		// first load.
		publicationSelected = getResources().getStringArray(R.array.createPrintClassifieds_publicationKey)[0];
		final String[] publications = getResources().getStringArray(R.array.createPrintClassifieds_publicationKey);
		// One empty list per key in resource order; the LinkedHashMap keeps that order for the
		// summary rows and the submitted publications, and later get calls by any key never return
		// null.
		for (final String key : publications) {
			final List<Date> list = new ArrayList<Date>();
			datesSelectedMap.put(key, list);
		}

		currentMonth = new Date();
		salesRep = ANYONE;

	}

	private View initializeStepPubPubDate() {

		final View page = View.inflate(this, R.layout.create_print_classifieds_step_pub_pub_date, null);

		viewGroupPublications = (ViewGroup) page.findViewById(R.id.viewGroup_publicationsContainer);
		textViewPublicationSelected = (TextView) page.findViewById(R.id.textView_publicationSelected);
		textViewCalendarTitle = (TextView) page.findViewById(R.id.textView_calendarTitle);
		imageViewPreviousMonth = (ImageView) page.findViewById(R.id.imageView_previousMonth);
		imageViewNextMonth = (ImageView) page.findViewById(R.id.imageView_nextMonth);
		gridViewDates = (GridView) page.findViewById(R.id.gridView_dates);

		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void refreshPage() {

				// Cells are rebuilt on every refresh so the highlight follows publicationSelected
				// after a click.
				viewGroupPublications.removeAllViews();
				final String[] publications = getResources().getStringArray(R.array.createPrintClassifieds_publicationKey);
				for (final String key : publications) {
					viewGroupPublications.addView(createPublicationCellView(key));
				}

				if (StringUtil.isNullOrEmpty(publicationSelected)) {
					textViewPublicationSelected.setVisibility(View.GONE);
					textViewPublicationSelected.setText(null);
				} else {
					textViewPublicationSelected.setVisibility(View.VISIBLE);
					// The label array is indexed by the key's position in the key array, so the
					// two resource arrays must be parallel.
					textViewPublicationSelected.setText(getResources().getStringArray(R.array.createPrintClassifieds_publicationLabel)[StringUtil
							.findIndexFromList(Arrays.asList(getResources().getStringArray(R.array.createPrintClassifieds_publicationKey)), publicationSelected)]);
				}

				// Setting the listeners again on each refresh replaces the earlier ones instead of
				// stacking them.
				imageViewPreviousMonth.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						currentMonth = DateUtil.addMonth(currentMonth, -1);
						refreshPage();
					}
				});

				textViewCalendarTitle.setText(DateUtil.convert(currentMonth, "MMM yyyy"));

				imageViewNextMonth.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						currentMonth = DateUtil.addMonth(currentMonth, 1);
						refreshPage();
					}
				});

				// The same day cannot be selected, the min is tomorrow
				gridViewDates.setAdapter(new DatesAdapter(CreateSoldRentedPrintClassifiedActivity.this, generateDatesByMonth(currentMonth), DateUtil.addDay(new Date(), 1)) {

					@Override
					protected void refreshCalendar() {

						refreshPage();
					}
				});

				// Refresh Done
				onPageRefreshDone();
			}

			@Override
			public void loadPage() {

				refreshPage();
			}

			@Override
			public void overrideTitle(TextView textViewTitle, TextView textViewSubtitle) {

				textViewTitle.setVisibility(View.VISIBLE);
				textViewTitle.setText(R.string.createPrintClassifieds_stepAdClassificationTitle);
				textViewSubtitle.setVisibility(View.VISIBLE);
				textViewSubtitle.setText(R.string.createSoldPrintClassifieds_stepPubPubDateSubtitle);

			}

			@Override
			public void setTopRightAction(TextView textViewAction) {

				textViewAction.setVisibility(View.GONE);
			}

			@Override
			public String validateData() {

				// Passes once any publication has at least one date. For example, one date under a
				// single key is enough, even if every other list is empty.
				boolean isAllBlank = true;
				for (final String key : datesSelectedMap.keySet()) {
					if (datesSelectedMap.get(key).size() > 0) {
						isAllBlank = false;
						break;
					}
				}
				return isAllBlank ? getString(R.string.createPrintClassifieds_pleaseSelectPublicationDate) : null;
			}
		});

		return page;
	}

	private View initializeAdText() {

		// Field references are assigned once here and reused by the handler and by the Submit
		// click, which reads editTextSalesRep.
		final View page = View.inflate(this, R.layout.create_print_classifieds_step_ad_text, null);

		editTextAdText = (EditText) page.findViewById(R.id.editText_adText);

		editTextSalesRep = (EditText) page.findViewById(R.id.editText_salesRep);

		editTextRemarks = (EditText) page.findViewById(R.id.editText_remarks);

		textViewCharacterCount = (TextView) page.findViewById(R.id.textViewCharacterCount);

		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void refreshPage() {

				if (textWatcherAdText == null) { // Prevent creating the same textwatcher

					// afterTextChanged stores the trimmed text, while onTextChanged updates the
					// counter.
					textWatcherAdText = new AfterTextWatcher() {

						@Override
						public void afterTextChanged(Editable s) {

							try {
								// If removeEmoji throws, the exception is only printed and adText
								// keeps its previous value.
								adText = removeEmoji(s.toString().trim());
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							// Counts the untrimmed text, so "  hi " shows 5 Characters while
							// adText becomes "hi".
							String charCount = String.valueOf(s.length());
							textViewCharacterCount.setText(charCount + " Characters");
						}
					};
				}

				// Removing before setText stops the programmatic fill from re-storing the value,
				// and adding afterwards restores live tracking; the counter is not updated by this
				// fill.
				editTextAdText.removeTextChangedListener(textWatcherAdText);
				editTextAdText.setText(adText);
				editTextAdText.addTextChangedListener(textWatcherAdText);
				// The field is rewritten from the stored value whenever focus is gained or lost.
				// Because the watcher is registered again by then, this setText stores the value
				// once more.
				editTextAdText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						try {
							editTextAdText.setText(removeEmoji(adText));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});

				if (textWatcherSalesRep == null) { // Prevent creating the same textwatcher

					textWatcherSalesRep = new AfterTextWatcher() {

						@Override
						public void afterTextChanged(Editable s) {
							try {
								salesRep = removeEmoji(s.toString().trim());
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							// Clearing the field stores ANYONE, so after the field loses focus its
							// focus listener writes ANYONE back into it.
							if (StringUtil.isNullOrEmpty(salesRep)) {
								salesRep = ANYONE;
							}
						}
					};
				}

				editTextSalesRep.removeTextChangedListener(textWatcherSalesRep);
				editTextSalesRep.setText(salesRep);
				editTextSalesRep.addTextChangedListener(textWatcherSalesRep);
				editTextSalesRep.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						try {
							editTextSalesRep.setText(removeEmoji(salesRep));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});

				if (textWatcherRemarks == null) { // Prevent creating the same textwatcher

					textWatcherRemarks = new AfterTextWatcher() {

						@Override
						public void afterTextChanged(Editable s) {
							try {
								remarks = removeEmoji(s.toString().trim());
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					};
				}

				editTextRemarks.removeTextChangedListener(textWatcherRemarks);
				editTextRemarks.setText(remarks);
				editTextRemarks.addTextChangedListener(textWatcherRemarks);
				editTextRemarks.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						try {
							editTextRemarks.setText(removeEmoji(remarks));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
			

				// Refresh Done
				onPageRefreshDone();
			}

			@Override
			public void loadPage() {

				// refreshPage runs first so its fills happen with the watchers detached; the
				// setText calls below run with the watchers attached, so their values are stored
				// too.
				refreshPage();
				try {
					editTextAdText.setText(removeEmoji(adText));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// A saved sales rep from an earlier submission is offered when none is set; the
				// watcher then copies it into salesRep.
				if (StringUtil.isNullOrEmpty(salesRep) || ANYONE.equals(salesRep))
					editTextSalesRep.setText(readFromSharePrefernce());
				// An empty remarks field is filled with "None", which the watcher stores as the
				// remarks.
				if (StringUtil.isNullOrEmpty(remarks))
					editTextRemarks.setText("None");

			}

			@Override
			public void overrideTitle(TextView textViewTitle, TextView textViewSubtitle) {

				textViewTitle.setVisibility(View.VISIBLE);
				textViewTitle.setText(getString(R.string.createPrintClassifieds_stepAdClassificationTitle));
				textViewSubtitle.setVisibility(View.VISIBLE);
				textViewSubtitle.setText(R.string.createSoldPrintClassifieds_stepAdTextSubtitle);
			}

			@Override
			public void setTopRightAction(TextView textViewAction) {

				textViewAction.setVisibility(View.GONE);
			}

			@Override
			public String validateData() {

				// adText is stored trimmed, so text made only of whitespace fails this check.
				return StringUtil.isNullOrEmpty(adText) ? getString(R.string.createPrintClassifieds_pleaseEnterAdText)
						: null;
			}
			
			// Null or empty input is returned as it is; callers catch the declared exception and
			// keep the old stored value.
			public String removeEmoji(String s) throws UnsupportedEncodingException {
					String strInput = s;
						if (!StringUtil.isNullOrEmpty(s)) {

							strInput = s;
					        byte[] bytes = strInput.getBytes("UTF-8");
					        strInput=new String(bytes,"UTF-8");

							String regex = "";
							Pattern pattern = Pattern.compile(regex);
					        Matcher m = pattern.matcher(strInput);
					        
					        List<String> matchList = new ArrayList<String>();
					        strInput = s;
					        while (m.find()) {
					            matchList.add(m.group());
					            strInput = strInput.replace(m.group(), "");
					        }
						}
						return strInput;
					
				}
		});

		return page;
	}

	private View initializeSummaryForSoldAd() {

		final View page = View.inflate(this, R.layout.create_print_classifieds_step_summary, null);

		classifiedsPrintView = (CreatePrintClassifiedsPrintView) page.findViewById(R.id.classifiedsPrintView);
		textViewPropertyType = (TextView) page.findViewById(R.id.textView_propertyType);
		textViewListingType = (TextView) page.findViewById(R.id.textView_listingType);
		textViewAdClassification = (TextView) page.findViewById(R.id.textView_adClassification);
		viewGroupPubContainer = (ViewGroup) page.findViewById(R.id.viewGroup_pubsContainer);
		textViewSalesRep = (TextView) page.findViewById(R.id.textView_salesRep);
		textViewRemakrs = (TextView) page.findViewById(R.id.textView_remarks);

		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void refreshPage() {

				// The preview view is initialized only once across repeated refreshes.
				if (!classifiedsPrintView.isInitialized()) {
					classifiedsPrintView.initialize(true);
				}
				classifiedsPrintView.getImageViewPhoto().setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(imageURL, classifiedsPrintView.getImageViewPhoto());
				classifiedsPrintView.setAdText(adText);
				classifiedsPrintView.setListingCode("XXXX");
				classifiedsPrintView.setClassifiedBackgroundColor(false);
				classifiedsPrintView.imageUnderXValue.setVisibility(View.VISIBLE);
				classifiedsPrintView.setSaleTagImage(extraSaleTagUrl);

				textViewPropertyType.setText(propertyType);
				textViewListingType.setText(listingType);
				textViewAdClassification.setText(adClassification);

				// Rows are rebuilt on every refresh. Each selected date gets one row, and only the
				// first row of a publication shows its label; later rows are INVISIBLE rather than
				// GONE, so the date column stays aligned. For example, a key with two dates gives
				// two rows with the label on the first. Dates appear in the order they were
				// clicked, not sorted.
				viewGroupPubContainer.removeAllViews();
				for (final String key : datesSelectedMap.keySet()) {
					final List<Date> list = datesSelectedMap.get(key);
					if (list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							final Date date = list.get(i);

							final View view = View.inflate(CreateSoldRentedPrintClassifiedActivity.this, R.layout.create_print_classifieds_step_summary_row_pub, null);

							final TextView textViewPub = (TextView) view.findViewById(R.id.textView_pub);
							if (i == 0) {
								textViewPub.setText(getResources().getStringArray(R.array.createPrintClassifieds_publicationLabel)[StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(
										R.array.createPrintClassifieds_publicationKey)), key)]);
							} else {
								textViewPub.setVisibility(View.INVISIBLE);
							}

							final TextView textViewPubDate = (TextView) view.findViewById(R.id.textView_pubDate);
							textViewPubDate.setText(DateUtil.convert(date, DateUtil.DATE_DDMMMEEE_FORMAT));
							viewGroupPubContainer.addView(view);
						}
					}
				}

				textViewSalesRep.setText(salesRep);
				textViewRemakrs.setText(remarks);

				onPageRefreshDone();
			}

			@Override
			public void loadPage() {

				// The code is requested at most until one is obtained. After that, returning to
				// the summary only refreshes it.
				if (StringUtil.isNullOrEmpty(listingCode)) {

					new SimpleRequestResponseTask(CreateSoldRentedPrintClassifiedActivity.this, PackageUtil.getBaseUrl(CreateSoldRentedPrintClassifiedActivity.this)
							+ "/mobile/cobroke/postCobrokeListing2.cobroke", new HashMapStringChain().fill("action", "getPcCode").fill("listingPropertyId", listingId), "code",
							new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

								@Override
								public void handleResponse(JSONObject json) throws Exception {

									// The code is read from the nested path code.code of the
									// response.
									listingCode = json.getJSONObject("code").getString("code");

									refreshPage();
								}
							}) {

						@Override
						protected void actionOnFailure() {

							// On failure listingCode stays empty, so the page still draws but
							// Submit shows the codeIsNotGenerated message.
							refreshPage(); // It's fine to get here
						}
					}.setCloseWhenError(false).execute();
				} else {
					refreshPage();
				}
			}

			@Override
			public void overrideTitle(TextView textViewTitle, TextView textViewSubtitle) {

				textViewTitle.setVisibility(View.VISIBLE);
				textViewTitle.setText("Confirm Ad");
				textViewSubtitle.setVisibility(View.VISIBLE);
				textViewSubtitle.setText(R.string.createPrintClassifieds_stepSummarySubtitle);
			}

			@Override
			public void setTopRightAction(TextView textViewAction) {

				textViewAction.setVisibility(View.GONE);
			}

			@Override
			public String validateData() {

				// Submit depends only on the fetched code, because earlier steps were validated by
				// their own Next buttons.
				return StringUtil.isNullOrEmpty(listingCode) ? getString(R.string.createPrintClassifieds_codeIsNotGenerated) : null;
			}
		});

		return page;
	}

	private PageDataViewHandler getPageDataViewHandler(int position) {

		// The position must index pages (0 to 2), and each page must carry a handler under
		// KEY_PAGE_DATA_VIEW_HANDLER.
		final View viewPage = pages.get(position);
		final PageDataViewHandler pageDataViewHandler = (PageDataViewHandler) viewPage.getTag(KEY_PAGE_DATA_VIEW_HANDLER);
		return pageDataViewHandler;
	}

	@Override
	public void onBackPressed() {

		// Back steps to the previous page first; only on the first page does it ask before
		// leaving.
		final boolean isDone = goToPreviousPage();
		if (!isDone) {
			// The positive button is labelled no and just dismisses the dialog. The negative
			// button, labelled yes, sets RESULT_CANCELED and runs the default back behaviour.
			UIUtil.getAlertDialogBuilder(this).setMessage(R.string.exitWithoutSaving).setPositiveButton(R.string.no, null).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					setResult(RESULT_CANCELED);
					CreateSoldRentedPrintClassifiedActivity.super.onBackPressed();
				}
			}).create().show();
		}
	}

	private boolean goToPreviousPage() {

		boolean b = true;

		final int position = viewPagerPages.getCurrentItem();
		// Returns false on page 0 so onBackPressed can fall through to the exit prompt.
		if (position > 0) {
			viewPagerPages.setCurrentItem(position - 1, true);
		} else {
			b = false;
		}

		return b;
	}

	//
	// STEP Ad classification BEGIN
	//

	private Date isTheDayInTheList(List<Date> list, Date date) {

		// Returns the stored Date instance that falls on the same day, not the probe date. That
		// way remove(dateIn) deletes the exact element in the list even if its time of day
		// differs. Returns null on a null list or null date.
		if (list != null && date != null) {
			for (final Date dateIn : list) {
				if (DateUtil.isSameDay(dateIn, date)) {
					return dateIn;
				}
			}
		}

		return null;
	}

	protected View createPublicationCellView(final String key) {

		// The cell shows the raw publication key, while step 1's selected-publication text shows
		// the matching label.
		final View view = View.inflate(this, R.layout.create_print_classifieds_step_pub_pub_date_publication_cell, null);

		final TextView textViewPublication = (TextView) view.findViewById(R.id.textView_publication);
		textViewPublication.setText(key);

		if (key.equals(publicationSelected)) {
			textViewPublication.setTextColor(getResources().getColor(R.color.white));
			textViewPublication.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theVeryMainBlueColor)));
		} else {
			textViewPublication.setTextColor(getResources().getColor(R.color.black));
			textViewPublication.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clicking the already selected publication does nothing. Any other key becomes
				// selected and redraws the current page, so the calendar switches to that
				// publication's dates.
				if (!key.equals(publicationSelected)) {
					publicationSelected = key;
					getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
				}
			}
		});

		return view;
	}

	/**
	 * Abstract so the creating page supplies refreshCalendar, which runs after each date toggle.
	 */
	private abstract class DatesAdapter extends SimpleBaseAdapter {

		private Context context;
		private List<Date> datesAll;
		private Date minDate;

		public DatesAdapter(Context context, List<Date> datesAll, Date minDate) {

			this.context = context;
			this.datesAll = datesAll;
			this.minDate = minDate;
		}

		@Override
		public int getCount() {

			// A null list yields an empty grid.
			return datesAll == null ? 0 : datesAll.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				view = View.inflate(context, R.layout.create_print_classifieds_step_pub_pub_date_date_row, null);
			}

			final Date date = datesAll.get(position);
			// Non-null when this grid day is already selected for the current publication.
			final Date dateIn = isTheDayInTheList(datesSelectedMap.get(publicationSelected), date);
			final Date firstDayOfMonth = DateUtil.getFirstDayOfTheMonth(currentMonth);
			final Date lastDayOfMonth = DateUtil.getLastDayOfTheMonth(currentMonth);

			final TextView textViewDate = (TextView) view.findViewById(R.id.textView_date);
			textViewDate.setText(String.valueOf(DateUtil.getDateField(date, Calendar.DATE)));

			// Styles are chosen in this order: selected, then today, then days outside the shown
			// month, then normal. So a selected date that is today shows as selected.
			if (dateIn != null) { // Selected
				textViewDate.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theVeryMainBlueColor)));
				textViewDate.setTextColor(getResources().getColor(R.color.white));
			} else if (DateUtil.isSameDay(date, new Date())) { // Today
				textViewDate.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blackTransparent95)));
				textViewDate.setTextColor(getResources().getColor(R.color.white));
			} else if (!DateUtil.isSameDay(date, firstDayOfMonth) && date.before(firstDayOfMonth) || !DateUtil.isSameDay(date, lastDayOfMonth) && date.after(lastDayOfMonth)) { // Out of range
				textViewDate.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.grayGoose)));
				textViewDate.setTextColor(getResources().getColor(R.color.gray));
			} else {
				textViewDate.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
				textViewDate.setTextColor(getResources().getColor(R.color.black));
			}

			final View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Toggles the day: an existing match is removed, otherwise the grid's date is
					// appended to the current publication's list.
					if (dateIn != null) {
						datesSelectedMap.get(publicationSelected).remove(dateIn);
					} else {
						datesSelectedMap.get(publicationSelected).add(date);
					}

					refreshCalendar();

				}
			};

			// Only days on or after minDate (tomorrow when built in step 1) are clickable.
			// Clearing the listener matters because getView reuses convertView, and a reused cell
			// would otherwise keep a clickable listener from an earlier day.
			if (DateUtil.isSameDay(date, minDate) || date.after(minDate)) {
				textViewDate.setOnClickListener(listener);
			} else {
				textViewDate.setOnClickListener(null);
			}

			return view;
		}

		protected abstract void refreshCalendar();
	}

	/**
	 * Builds a Monday-to-Sunday grid covering the whole month. For example, a month starting on a
	 * Wednesday and ending on a Friday starts two days earlier, on Monday, and ends two days
	 * later, on Sunday, giving a whole number of weeks.
	 */
	private List<Date> generateDatesByMonth(Date date) {

		Date first = DateUtil.getFirstDayOfTheMonth(date);
		while (DateUtil.getDayOfWeek(first) != Calendar.MONDAY) {
			first = DateUtil.addDay(first, -1);
		}
		Date last = DateUtil.getLastDayOfTheMonth(date);
		while (DateUtil.getDayOfWeek(last) != Calendar.SUNDAY) {
			last = DateUtil.addDay(last, 1);
		}

		final List<Date> datesAll = new ArrayList<Date>();
		Date dateIn = first;
		// The loop stops on reaching last without adding it, so the line after it adds last. first
		// is a Monday and last a Sunday, so they are always different days and the loop ends.
		do {
			datesAll.add(dateIn);
			dateIn = DateUtil.addDay(dateIn, 1);
		} while (!DateUtil.isSameDay(dateIn, last));
		datesAll.add(last);

		return datesAll;
	}
	//
	// STEP Ad classification END
	//


	private void onPageRefreshDone() {

		// Runs at the end of each page's refreshPage, so the back button, title, top-right action
		// and bottom bar always match the page now showing.
		imageViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});

		getPageDataViewHandler(viewPagerPages.getCurrentItem()).overrideTitle(textViewTitle, textViewSubtitle);
		getPageDataViewHandler(viewPagerPages.getCurrentItem()).setTopRightAction(textViewTitleBarAction);

		final List<ActionsLinearLayout.ActionItem> actionItems = new ArrayList<ActionsLinearLayout.ActionItem>();

		// The position is captured when the bar is built, so the button validates the page it was
		// drawn for.
		final int position = viewPagerPages.getCurrentItem();
		// Every page but the last gets Next, and the last page gets Submit.
		if (position < pages.size() - 1) {

			actionItems.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.next), true, new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Validation
					final String error = getPageDataViewHandler(position).validateData();
					if (!StringUtil.isNullOrEmpty(error)) {
						UIUtil.getAlertDialogWithoutTitle(CreateSoldRentedPrintClassifiedActivity.this, error).show();
					} else {
						goToNextPage();
					}
				}
			}));

		} else {

			actionItems.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.submit), true, new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Validation
					final String error = getPageDataViewHandler(position).validateData();
					if (!StringUtil.isNullOrEmpty(error)) {
						UIUtil.getAlertDialogWithoutTitle(CreateSoldRentedPrintClassifiedActivity.this, error).show();
					} else {
						// submit fields
						savedInSharePreference(editTextSalesRep.getText().toString());
						// The sales rep text saved just above is what step 2's loadPage offers on
						// the next run when no rep is set.
						submitRequest();
					}
				}
			}));
		}

		// The bar is cleared before new items are set, so actions from the previous page do not
		// remain.
		actionBar.clear().setActionItems(actionItems).setBarColor(getResources().getColor(R.color.theVeryMainBlueColor)).drawActionBar();
	}

	public void submitRequest() {

		new SimpleRequestResponseTask(CreateSoldRentedPrintClassifiedActivity.this, PackageUtil.getBaseUrl(CreateSoldRentedPrintClassifiedActivity.this)
				+ "/mobile/cobroke/postCobrokeListing2.cobroke", generateParameters(), "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception {

				// RESULT_OK is set before the success dialog so the caller sees success however
				// the activity then closes.
				setResult(RESULT_OK);
				UIUtil.getAlertDialogAndClose(CreateSoldRentedPrintClassifiedActivity.this, null,  getString(R.string.createPrintClassifieds_createdSuccessfully)).show();
			}
		}).setCloseWhenError(false).execute();
	}

	public void savedInSharePreference(String strSaleRepVal) {
		// Empty text is not saved, so a previously saved sales rep survives.
		if(!StringUtil.isNullOrEmpty(strSaleRepVal)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("saleRepValue", strSaleRepVal);
			editor.commit();
		}
	}
	
	private Map<String, String> generateParameters() {

		// The request and the publications go as JSON strings made by Gson in one form-style
		// parameter map.
		final Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "submitPcRequest");
		parameters.put("request", new Gson().toJson(generateTheRequestPo()));
		parameters.put("publications", new Gson().toJson(generatePublications()));

		return parameters;
	}

	private PcRequestPO generateTheRequestPo() {

		// pcRequest must be non-null here. Its identity and classification fields are copied,
		// while text, remarks and sales rep come from the edited values.
		final PcRequestPO requestPO = new PcRequestPO();

		requestPO.setTransactionType(pcRequest.getTransactionType());
		requestPO.setSalesTagId(pcRequest.getSalesTagId());
		requestPO.setPropertyType(pcRequest.getPropertyType());
		requestPO.setExtraSalesTagPOs(pcRequest.getExtraSalesTagPOs());

		requestPO.setPcCode(pcRequest.getPcCode());
		requestPO.setMarketingCircleListingPropertyId(pcRequest.getMarketingCircleListingPropertyId());
		requestPO.setClassification(pcRequest.getClassification());
		requestPO.setColorScreeningInd(pcRequest.getColorScreeningInd());

		requestPO.setText(adText);
		requestPO.setRemarks(remarks);
		requestPO.setSalesRep(salesRep);

		return requestPO;
	}

	private List<PcRequestPublicationPO> generatePublications() {

		final List<PcRequestPublicationPO> publications = new ArrayList<PcRequestPublicationPO>();
		for (final String key : datesSelectedMap.keySet()) {
			final List<Date> list = datesSelectedMap.get(key);
			// Publications with no dates are left out. Each kept one lists its dates as yyyy-MM-dd
			// strings in the order they were selected.
			if (list != null && list.size() != 0) {
				final PcRequestPublicationPO publication = new PcRequestPublicationPO();
				publication.setPublication(key);
				final List<String> datesSelected = new ArrayList<String>();
				for (final Date date : list) {
					datesSelected.add(DateUtil.convert(date, "yyyy-MM-dd"));
				}
				publication.setSelectedDates(datesSelected);
				publications.add(publication);
			}
		}

		return publications;
	}
	
	public String readFromSharePrefernce() {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Returns ANYONE when no sales rep has been saved, which loadPage then writes into the
			// field.
			return prefs.getString("saleRepValue", ANYONE);
	}

	private boolean goToNextPage() {

		boolean b = true;

		final int position = viewPagerPages.getCurrentItem();
		// Returns false on the last page; Next is only built for earlier pages, so it always
		// advances.
		if (position < pages.size() - 1) {
			viewPagerPages.setCurrentItem(position + 1, true);
		} else {
			b = false;
		}

		return b;
	}

	/**
	 * Contract for each step. refreshPage redraws the page from the shared fields and ends with
	 * onPageRefreshDone. loadPage runs when the page becomes current. overrideTitle and
	 * setTopRightAction fill the shared title bar. validateData returns null or empty to allow
	 * moving on, or a message to show.
	 */
	private interface PageDataViewHandler {

		void refreshPage();

		void loadPage();

		void overrideTitle(TextView textViewTitle, TextView textViewSubtitle);

		String validateData();

		void setTopRightAction(TextView textViewAction);
	}
}
