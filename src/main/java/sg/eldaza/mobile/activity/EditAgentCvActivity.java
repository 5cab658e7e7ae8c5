/*
 * Lets an agent edit a profile CV spread over seven pages in a pager that cannot be swiped:
 * settings, testimonials, credentials and awards, a free-text self-description, areas of
 * specialization, regions covered and HDB estates covered. setViews fetches the stored CV from the
 * server and copies it into activity fields, or applies defaults for a new CV, and only then
 * builds the views and pages. Each page view carries a PageDataViewHandler tag, and the pager
 * calls that handler's afterPageLoaded when the visible page changes, which refreshes the page,
 * sets the title and redraws the action bar. Edits go straight into shared fields and selection
 * lists. saveCv copies them into a fresh CV object and posts it as JSON, while testimonial photos
 * are uploaded on their own and referenced by the id the server returns.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.com.evnefen.xvaluewidget.infra.DateUtil;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.ActionsLinearLayout.ActionItem;
import sg.eldaza.mobile.component.AfterTextWatcher;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.HashMapStringChain;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SimpleActionSelectionDialog2;
import sg.eldaza.mobile.domain.SrxAgentCvPO;
import sg.eldaza.mobile.domain.SrxAgentCvTestimonialPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class EditAgentCvActivity extends BaseActivity {

	private static final String SRX_WEBSITE_DOMAIN = "www.agentportal.example";
	/**
	 * Public page ids that a caller can pass in the "pageId" intent extra; goToPage maps each one
	 * to its fixed pager position, in the order the pages are added in initializeViewPager.
	 */
	public static final String PAGE_ID_SETTINGS = "settings";
	public static final String PAGE_ID_TESTIMONIAL = "testimonial";
	public static final String PAGE_ID_CREDENTIAL_AND_AWARDS = "credentialAndAwards";
	public static final String PAGE_ID_WHO_AM_I = "whoAmI";
	public static final String PAGE_ID_AREA_OF_SPECIALISATION = "areaOfSpecialisaction";
	public static final String PAGE_ID_REGIONS_COVERED = "regionsConvered";
	public static final String PAGE_ID_HDB_ESTATE_COVERED = "hdbEstateConvered";
	private static final String REGION_CCR = "CCR";
	private static final String REGION_RCR = "RCR";
	private static final String REGION_OCR = "OCR";
	/**
	 * Character limits shown in each counter as "length/limit". The testimonial, who-am-I and
	 * credentials pages enforce them in validateData before saving.
	 */
	private static final int TESTIMONIAL_CHAR_LIMIT = 200;
	private static final int WHO_AM_I_CHAR_LIMIT = 500;
	private static final int CREDIENTIAL_AWARDS_CHAR_LIMIT = 500;
	// View id reused as the tag key under which each page stores its handler
	private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;
	/**
	 * Request codes for startActivityForResult that tell onActivityResult whether the photo came
	 * from the camera or from the in-app photo picker.
	 */
	private static final int REQUEST_FROM_CAMERA = 1; 
	private static final int REQUEST_FROM_PHOTO_GALLERY = 2;
	/**
	 * Page id read from the launching intent; when it is non-empty the pager jumps there once the
	 * views are built.
	 */
	private String pageIdFromLastActivity;
	private ImageView imageViewBack;
	private TextView textViewTitle;
	private TextView textViewSave;
	private ActionsLinearLayout actionBar;
	private CustomViewPager viewPagerPages;
	/**
	 * Index of the page whose afterPageLoaded last ran; -1 until the pager finishes its first
	 * update, so the first page is always loaded once.
	 */
	private int currentPage = -1;
	/**
	 * Page views in pager order. The index here is the pager position used by
	 * getPageDataViewHandler and goToPage.
	 */
	private final List<View> pages = new ArrayList<View>();
	private String publicProfileUrl;
	private String appointment;
	private boolean showListings;
	private boolean showTransactions;
	/**
	 * Testimonials being edited, including ones flagged deleted; stays null for a new CV until the
	 * first testimonial is added.
	 */
	private List<SrxAgentCvTestimonialPO> testimonials;
	private String credentialAwards;
	private String aboutMe;
	private BaseAdapter adapterAreaSpecialization;
	private MultiSectionsAdapter2 adapterRegionsCovered;
	private BaseAdapter adapterHdbCovered;
	private ImageLoader imageLoader = new ImageLoader(this);
	/**
	 * CV as loaded from the server, or null when the response carried none. Its encrypted id is
	 * reused on save, and its public-URL flag controls the settings page.
	 */
	private SrxAgentCvPO srxAgentCvPoOld;
	private String name;
	/**
	 * Testimonial row whose photo action was chosen last; the upload response in
	 * handleTestimonialPhotoAndUpdateView writes into this row.
	 */
	private TestimonialModelAndView testimonialModelAndViewSelected;
	/**
	 * Ensures the prompt to show track records pops up at most once per activity instance, even
	 * though the settings page refreshes many times.
	 */
	private boolean isForceToShowTransactionsDialogDisplayed = false;
	
	/**
	 * Text watchers are created once and then detached around each programmatic setText, so
	 * refilling a field does not fire the watcher and write back into the field it mirrors.
	 */
	private TextWatcher textWatcherWhoAmI;
	private TextWatcher textWatcherCredentialAwards;
	private TextWatcher textWatcherAppointment;
	private TextWatcher textWatcherPublicUrl;
	
	private EditText editTextAppointment;
	private TextView textViewProfileLink;
	private ViewGroup viewGroupPublicUrlContainer;
	private TextView textViewUrlPrefix;
	private EditText editTextPublicUrl;
	private CheckBox checkBoxIsShowListing;
	private CheckBox checkBoxIsShowRecord;
	private ViewGroup viewGroupTestimonialContainer;
	private TextView textViewAddTestimonial;
	private TextView textViewCharactersLimitCredentialAwards;
	private TextView textViewCharactersLimitWhoAmI;
	private EditText editTextWhoAmI;
	private EditText editTextCredentialAwards;
	private ListView listViewRegionsCovered;
	private ListView listViewAreaSpecialization;
	private ListView listViewHdbCovered;
	private ScrollView scrollViewTestimonial;
	
	/**
	 * Selected keys for each list page. These lists are final because the adapters hold the same
	 * references, so they must be changed in place and never reassigned.
	 */
	private final List<String> areaSpecializationSelected = new ArrayList<String>();
	private final List<String> ccrSelected = new ArrayList<String>();
	private final List<String> rcrSelected = new ArrayList<String>();
	private final List<String> ocrSelected = new ArrayList<String>();
	private final List<String> hdbSelected = new ArrayList<String>();
	
	@Override
	int getRootLayout() {
		return R.layout.edit_agent_cv;
	}

	@Override
	void getParametersFromIntent() {
		pageIdFromLastActivity = getIntent().getStringExtra("pageId");
	}
	
	@Override
	void setViews() {
		// The views are set up inside the response callback, so no page exists until the CV has
		// loaded; a failed request leaves the screen without pages.
		new SimpleRequestResponseTask(
				this, 
				PackageUtil.getBaseUrl(EditAgentCvActivity.this) + "/srx/agent/loadUserAgentWithCv/redefinedSearch.srx",
				null,
				"result",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						// The CV arrives as a JSON string nested inside "result" and is parsed
						// separately with Gson.
						name = json.getJSONObject("result").getString("name");
						srxAgentCvPoOld = new Gson().fromJson(
								json.getJSONObject("result").getString("agentCvPO"), 
								SrxAgentCvPO.class);
						
						// A missing CV or an empty encrypted id counts as a new CV, which gets
						// only the defaults; otherwise every stored field is copied into the
						// editable state.
						if (srxAgentCvPoOld == null 
								|| StringUtil.isNullOrEmpty(srxAgentCvPoOld.getEncryptedId())) {
							
							initialDefaultValueForNewCv();
							
						} else {
							
							extractDataFromExistingCv();
						}
						
						setUpAndInitializeViews();
					}
				})
			.execute();
	}
	
	private void initialDefaultValueForNewCv() {
		// New CVs show listings by default, while showTransactions stays false, which later
		// triggers the settings-page prompt.
		showListings = true;
	}

	/**
	 * Copies the loaded CV into fields. Each array is added only when non-null. The one stored
	 * district list is split into the three region groups by checking each district against that
	 * group's key array.
	 */
	private void extractDataFromExistingCv() {
		publicProfileUrl = srxAgentCvPoOld.getPublicProfileUrl();
		appointment = srxAgentCvPoOld.getAppointment();
		showListings = srxAgentCvPoOld.isShowListings();
		showTransactions = srxAgentCvPoOld.isShowTransactions();
		testimonials = srxAgentCvPoOld.getTestimonials();
		credentialAwards = srxAgentCvPoOld.getCredentialAwards();
		aboutMe = srxAgentCvPoOld.getAboutMe();
		if (srxAgentCvPoOld.getAreaSpecializationsCovered() != null) {
			areaSpecializationSelected.addAll(Arrays.asList(srxAgentCvPoOld.getAreaSpecializationsCovered()));
		}
		
		if (srxAgentCvPoOld.getDistrictsCovered() != null) {
			ccrSelected.addAll(groupRegions(
					Arrays.asList(srxAgentCvPoOld.getDistrictsCovered()), 
					Arrays.asList(getResources().getStringArray(R.array.editAgentCv_ccrKey))));
			rcrSelected.addAll(groupRegions(
					Arrays.asList(srxAgentCvPoOld.getDistrictsCovered()), 
					Arrays.asList(getResources().getStringArray(R.array.editAgentCv_rcrKey))));
			ocrSelected.addAll(groupRegions(
					Arrays.asList(srxAgentCvPoOld.getDistrictsCovered()), 
					Arrays.asList(getResources().getStringArray(R.array.editAgentCv_ocrKey))));
		}
		if (srxAgentCvPoOld.getHdbTownsCovered() != null) {
			hdbSelected.addAll(Arrays.asList(srxAgentCvPoOld.getHdbTownsCovered()));
		}
	}
	
	/**
	 * Keeps the selected entries that also appear in the group, in selected order; null or empty
	 * entries and null or empty inputs are skipped. Example: selected ["09","15","21"] against
	 * group ["09","10","21"] gives ["09","21"]. A key repeated in the selection is kept once per
	 * repeat.
	 */
	public static List<String> groupRegions(List<String> regionsSelected, List<String> regionsGroupAll) {
		List<String> regionsGrouped = new ArrayList<String>();
		if (regionsSelected != null && regionsSelected.size() != 0 && regionsGroupAll != null && regionsGroupAll.size() != 0) {
			for (String regionOuter : regionsSelected) {
				if (!StringUtil.isNullOrEmpty(regionOuter)) {
					for (String regionInner : regionsGroupAll) {
						if (!StringUtil.isNullOrEmpty(regionInner)) {
							if (regionOuter.equals(regionInner)) {
								regionsGrouped.add(regionInner);
							}
						}
					}
				}
			}
		}
		
		return regionsGrouped;
	}

	/**
	 * Must run after the CV fields are filled, because building the pages reads them; the optional
	 * jump to a requested page comes last so the pager already has its adapter.
	 */
	private void setUpAndInitializeViews() {
		this.imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		this.textViewTitle = (TextView) findViewById(R.id.textView_title);
		this.textViewSave = (TextView) findViewById(R.id.textView_save);
		this.actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
		this.viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);
		
		initializeViewPager();
		
		if (!StringUtil.isNullOrEmpty(pageIdFromLastActivity)) {
			goToPage(pageIdFromLastActivity);
		}
	}
	
	/**
	 * Page order here fixes the positions 0 to 6 that goToPage and getPageDataViewHandler rely on;
	 * reordering these adds means changing goToPage too.
	 */
	private void initializeViewPager() {
		this.pages.clear();
		this.pages.add(initializePageSettings());
		this.pages.add(initializePageTestimonial());
		this.pages.add(initializePageCredentialAwards());
		this.pages.add(initializePageWhoAmI());
		this.pages.add(initializePageAreaSpecialization());
		this.pages.add(initializePageRegionsCovered());
		this.pages.add(initializePageHdbCovered());
		
		// Swiping is off, so pages change only through setCurrentItem calls such as goToPage.
		this.viewPagerPages.setPagingEnabled(false);
		this.viewPagerPages.setAdapter(new SimplePagerAdapter(this.pages) {
			
			// finishUpdate runs after every pager update. Comparing against currentPage makes
			// afterPageLoaded fire once per page change, not on every layout pass. The first call,
			// with currentPage at -1, loads the initial page.
			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);
				
				int page = viewPagerPages.getCurrentItem();
				
				if (currentPage == -1 || currentPage != page) {
					getPageDataViewHandler(page).afterPageLoaded();
				}
				
				currentPage = page;
			}
		});
		
		this.viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Hides the soft keyboard so it does not stay open over a page with no text
				// fields.
				UIUtil.hideKeyboard(EditAgentCvActivity.this);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * Builds the HDB estate page, a checkbox list whose keys and labels come from two parallel
	 * string arrays matched by position.
	 */
	private View initializePageHdbCovered() {
		final View page = View.inflate(this, R.layout.edit_agent_cv_page_hdb_estate_covered, null);
		listViewHdbCovered = (ListView) page.findViewById(R.id.listView_hdbEstateCovered);
		
		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
			
			@Override
			public void refreshPage() {
				// The adapter is created on the first refresh only; later refreshes just notify
				// it, so the selection in hdbSelected is redrawn without rebuilding the list.
				if (adapterHdbCovered == null) {
					
					adapterHdbCovered = new SimpleBaseAdapter() {
						
						@Override
						public View getView(final int position, View convertView, ViewGroup parent) {
							if (convertView == null) {
								convertView = View.inflate(EditAgentCvActivity.this, R.layout.edit_agent_cv_page_hdb_estate_covered_row, null);
							}
							
							// Row position indexes both the key array and the label array, so the
							// two resources must have the same length and order; the row count
							// comes from the label array.
							final String key = getResources().getStringArray(R.array.editAgentCv_hdbEstateKey)[position];
							String label = getResources().getStringArray(R.array.editAgentCv_hdbEstateLabel)[position];
							
							final CheckBox checkBoxSelect = (CheckBox) convertView.findViewById(R.id.checkBox_select);
							// The checkbox state is recomputed from hdbSelected on every bind,
							// because recycled rows would otherwise keep the state of the row they
							// last showed.
							checkBoxSelect.setChecked(StringUtil.findIndexFromList(hdbSelected, key) != -1);
							checkBoxSelect.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Toggles membership. Removal passes the int index, so
									// List.remove(int) removes by position and not by value;
									// refreshPage then redraws the checkboxes.
									if (StringUtil.findIndexFromList(hdbSelected, key) == -1) {
										hdbSelected.add(key);
									} else {
										hdbSelected.remove(StringUtil.findIndexFromList(hdbSelected, key));
									}
									
									refreshPage();
								}
							});
							
							TextView textViewLabel = (TextView) convertView.findViewById(R.id.textView_label);
							textViewLabel.setText(label);
							
							return convertView;
						}
						
						@Override
						public int getCount() {
							return getResources().getStringArray(R.array.editAgentCv_hdbEstateLabel).length;
						}
					};
					
					listViewHdbCovered.setAdapter(adapterHdbCovered);
				}
				
				// Every refresh ends in onPageRefreshDone, which rebinds the title and action bar
				// for whichever page is current.
				adapterHdbCovered.notifyDataSetChanged();
				
				onPageRefreshDone();
			}
			
			@Override
			public String overrideTitle() {
				return null;
			}
			
			@Override
			public void handleActionBar(ActionsLinearLayout actionBar) {
				// Draws a single Save action that saves at once, since this page's validateData
				// never reports an error.
				actionBar.clear()
				.addActionItem(new ActionItem(null, getString(R.string.save), true, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						saveCv();
					}
				}))
				.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor))
				.drawActionBar();
			}
			
			@Override
			public void afterPageLoaded() {
				refreshPage();
			}
			
			@Override
			public String validateData() {
				return null;
			}
		});
		
		return page;
	}

	/**
	 * Builds the regions page as one multi-section list of three groups. Each group has a title
	 * row with a select-all checkbox and a list of district rows.
	 */
	private View initializePageRegionsCovered() {
		final View page = View.inflate(this, R.layout.edit_agent_cv_page_regions_covered, null);
		listViewRegionsCovered = (ListView) page.findViewById(R.id.listView_regionsCovered);
		
		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
			
			@Override
			public void refreshPage() {
				// Both adapters of a section receive the same selected list, so a change made
				// through the title row shows in the district rows after refreshThisPage calls
				// back into this refreshPage.
				if (adapterRegionsCovered == null) {
					adapterRegionsCovered = new MultiSectionsAdapter2(EditAgentCvActivity.this);
					
					// The section ids "ccr", "rcr" and "ocr" are keys inside the multi-section
					// adapter; each section is built from its own key array, label array and title
					// string.
					adapterRegionsCovered.updateOrAddSection(
							"ccr", 
							new RegionSectionTitleAdapter(
									EditAgentCvActivity.this,
									ccrSelected, 
									Arrays.asList(getResources().getStringArray(R.array.editAgentCv_ccrKey)), 
									getString(R.string.coreCentralRegion)) {
								
								@Override
								protected void refreshThisPage() {
									refreshPage();
								}
							}, 
							true, 
							new RegionSectionListAdapter(
									EditAgentCvActivity.this,
									ccrSelected, 
									Arrays.asList(getResources().getStringArray(R.array.editAgentCv_ccrKey)), 
									Arrays.asList(getResources().getStringArray(R.array.editAgentCv_ccrLabel))) {
								
								@Override
								protected void refreshThisPage() {
									refreshPage();
								}
							});
					
					adapterRegionsCovered.updateOrAddSection(
							"rcr", 
							new RegionSectionTitleAdapter(
									EditAgentCvActivity.this,
									rcrSelected, 
									Arrays.asList(getResources().getStringArray(R.array.editAgentCv_rcrKey)), 
									getString(R.string.restOfCentralRegion)) {
								
								@Override
								protected void refreshThisPage() {
									refreshPage();
								}
							}, 
							true, 
							new RegionSectionListAdapter(
									EditAgentCvActivity.this,
									rcrSelected, 
									Arrays.asList(getResources().getStringArray(R.array.editAgentCv_rcrKey)), 
									Arrays.asList(getResources().getStringArray(R.array.editAgentCv_rcrLabel))) {
								
								@Override
								protected void refreshThisPage() {
									refreshPage();
								}
							});
					
					adapterRegionsCovered.updateOrAddSection(
							"ocr", 
							new RegionSectionTitleAdapter(
									EditAgentCvActivity.this,
									ocrSelected, 
									Arrays.asList(getResources().getStringArray(R.array.editAgentCv_ocrKey)), 
									getString(R.string.outsideCentralRegion)) {
								
								@Override
								protected void refreshThisPage() {
									refreshPage();
								}
							}, 
							true, 
							new RegionSectionListAdapter(
									EditAgentCvActivity.this,
									ocrSelected, 
									Arrays.asList(getResources().getStringArray(R.array.editAgentCv_ocrKey)), 
									Arrays.asList(getResources().getStringArray(R.array.editAgentCv_ocrLabel))) {
								
								@Override
								protected void refreshThisPage() {
									refreshPage();
								}
							});
					
					
					// The list gets its adapter once; later refreshes go through
					// notifyDataSetChanged at the end of this method.
					listViewRegionsCovered.setAdapter(adapterRegionsCovered);
				}
				
				adapterRegionsCovered.notifyDataSetChanged();
				
				onPageRefreshDone();
			}
			
			@Override
			public String overrideTitle() {
				return null;
			}
			
			@Override
			public void handleActionBar(ActionsLinearLayout actionBar) {
				actionBar.clear()
				.addActionItem(new ActionItem(null, getString(R.string.save), true, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						saveCv();
					}
				}))
				.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor))
				.drawActionBar();
			}
			
			@Override
			public void afterPageLoaded() {
				refreshPage();
			}
			
			@Override
			public String validateData() {
				return null;
			}
		});
		
		return page;
	}

	/**
	 * Builds the area-of-specialization page, a checkbox list driven by parallel key and label
	 * arrays, like the HDB page.
	 */
	private View initializePageAreaSpecialization() {
		final View page = View.inflate(this, R.layout.edit_agent_cv_page_area_of_specialization, null);
		listViewAreaSpecialization = (ListView) page.findViewById(R.id.listView_areaOfSpecialization);
		
		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
			
			@Override
			public void refreshPage() {
				// Created lazily on the first refresh; toggles change areaSpecializationSelected
				// and call refreshPage to redraw the checkboxes.
				if (adapterAreaSpecialization == null) {
					
					adapterAreaSpecialization = new SimpleBaseAdapter() {
						
						@Override
						public View getView(final int position, View convertView, ViewGroup parent) {
							if (convertView == null) {
								convertView = View.inflate(EditAgentCvActivity.this, R.layout.edit_agent_cv_page_area_of_specialization_row, null);
							}
							
							final String key = getResources().getStringArray(R.array.editAgentCv_areaOfSpecializationKey)[position];
							String label = getResources().getStringArray(R.array.editAgentCv_areaOfSpecializationLabel)[position];
							
							final CheckBox checkBoxSelect = (CheckBox) convertView.findViewById(R.id.checkBox_select);
							checkBoxSelect.setChecked(StringUtil.findIndexFromList(areaSpecializationSelected, key) != -1);
							checkBoxSelect.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if (StringUtil.findIndexFromList(areaSpecializationSelected, key) == -1) {
										areaSpecializationSelected.add(key);
									} else {
										areaSpecializationSelected.remove(StringUtil.findIndexFromList(areaSpecializationSelected, key));
									}
									
									refreshPage();
								}
							});
							
							TextView textViewLabel = (TextView) convertView.findViewById(R.id.textView_label);
							textViewLabel.setText(label);
							
							return convertView;
						}
						
						@Override
						public int getCount() {
							return getResources().getStringArray(R.array.editAgentCv_areaOfSpecializationLabel).length;
						}
					};
					
					listViewAreaSpecialization.setAdapter(adapterAreaSpecialization);
				}
				
				adapterAreaSpecialization.notifyDataSetChanged();
				
				onPageRefreshDone();
			}
			
			@Override
			public String overrideTitle() {
				return null;
			}
			
			@Override
			public void handleActionBar(ActionsLinearLayout actionBar) {
				actionBar.clear()
				.addActionItem(new ActionItem(null, getString(R.string.save), true, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						saveCv();
					}
				}))
				.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor))
				.drawActionBar();
			}
			
			@Override
			public void afterPageLoaded() {
				refreshPage();
			}
			
			@Override
			public String validateData() {
				return null;
			}
		});
		
		return page;
	}

	/**
	 * Builds the who-am-I page: a free-text field mirrored into aboutMe, with a live counter that
	 * turns red past the limit.
	 */
	private View initializePageWhoAmI() {
		final View page = View.inflate(this, R.layout.edit_agent_cv_page_who_am_i, null);
		editTextWhoAmI = (EditText) page.findViewById(R.id.editText_whoAmI);
		textViewCharactersLimitWhoAmI = (TextView) page.findViewById(R.id.textView_characterLimitWhoAmI);
		
		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
			
			@Override
			public void refreshPage() {
				if (textWatcherWhoAmI == null) {
					textWatcherWhoAmI = new AfterTextWatcher() {
						
						@Override
						public void afterTextChanged(Editable s) {
							// Stores the trimmed text but counts the raw text, so trailing spaces
							// show in the counter without being saved. For example 498 letters
							// plus 3 spaces shows 501/500 in red, yet validateData sees 498 and
							// passes.
							aboutMe = s.toString().trim();
							int length = s.toString().length();
							textViewCharactersLimitWhoAmI.setText(length + "/" + WHO_AM_I_CHAR_LIMIT);
							if (length > WHO_AM_I_CHAR_LIMIT) {
								textViewCharactersLimitWhoAmI.setTextColor(getResources().getColor(R.color.red));
							} else {
								textViewCharactersLimitWhoAmI.setTextColor(getResources().getColor(R.color.gray));
							}
						}
					};
					
					editTextWhoAmI.addTextChangedListener(textWatcherWhoAmI);
				}
				
				// Detaching the watcher during setText keeps aboutMe from being overwritten by the
				// event this assignment fires; it is added back so the user's own typing is
				// tracked.
				editTextWhoAmI.removeTextChangedListener(textWatcherWhoAmI);
				editTextWhoAmI.setText(aboutMe);
				editTextWhoAmI.addTextChangedListener(textWatcherWhoAmI);
				
				// Recomputes the counter from the stored value, since the watcher was detached
				// while the text was set.
				int length = StringUtil.isNullOrEmpty(aboutMe) ? 0 : aboutMe.length();
				textViewCharactersLimitWhoAmI.setText(length + "/" + WHO_AM_I_CHAR_LIMIT);
				if (length > WHO_AM_I_CHAR_LIMIT) {
					textViewCharactersLimitWhoAmI.setTextColor(getResources().getColor(R.color.red));
				} else {
					textViewCharactersLimitWhoAmI.setTextColor(getResources().getColor(R.color.gray));
				}
				
				onPageRefreshDone();
			}
			
			@Override
			public String overrideTitle() {
				return null;
			}
			
			@Override
			public void handleActionBar(ActionsLinearLayout actionBar) {
				actionBar.clear()
				.addActionItem(new ActionItem(null, getString(R.string.save), true, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// validateData is called again to fetch the message for the alert; a
						// non-empty result blocks the save.
						if (StringUtil.isNullOrEmpty(validateData())) {
							saveCv();
						} else {
							UIUtil.getAlertDialogWithoutTitle(
									EditAgentCvActivity.this, 
									validateData())
								.show();
						}
					}
				}))
				.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor))
				.drawActionBar();
			}
			
			@Override
			public void afterPageLoaded() {
				refreshPage();
			}
			
			@Override
			public String validateData() {
				// Fails only when the trimmed text is longer than 500 characters; empty or null
				// text is allowed.
				return !StringUtil.isNullOrEmpty(aboutMe) 
						&& aboutMe.length() > WHO_AM_I_CHAR_LIMIT 
					? getString(R.string.editAgentCv_hitWhoAmICharLimit) : null;
			}
		});
		
		return page;
	}

	/**
	 * Builds the credentials-and-awards page with the same watcher, counter and validation pattern
	 * as the who-am-I page, applied to credentialAwards.
	 */
	private View initializePageCredentialAwards() {
		final View page = View.inflate(this, R.layout.edit_agent_cv_page_credential_and_awards, null);
		editTextCredentialAwards = (EditText) page.findViewById(R.id.editText_credentialAwards);
		textViewCharactersLimitCredentialAwards = (TextView) page.findViewById(R.id.textView_characterLimitCredentialAwards);
		
		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
			
			@Override
			public void refreshPage() {
				if (textWatcherCredentialAwards == null) {
					textWatcherCredentialAwards = new AfterTextWatcher() {
						
						@Override
						public void afterTextChanged(Editable s) {
							// Stores the trimmed text but counts the raw length, so the counter
							// can differ from the value that validateData checks.
							credentialAwards = s.toString().trim();
							int length = s.toString().length();
							textViewCharactersLimitCredentialAwards.setText(length + "/" + CREDIENTIAL_AWARDS_CHAR_LIMIT);
							if (length > CREDIENTIAL_AWARDS_CHAR_LIMIT) {
								textViewCharactersLimitCredentialAwards.setTextColor(getResources().getColor(R.color.red));
							} else {
								textViewCharactersLimitCredentialAwards.setTextColor(getResources().getColor(R.color.gray));
							}
						}
					};
					
					editTextCredentialAwards.addTextChangedListener(textWatcherCredentialAwards);
				}
				
				// The watcher is detached while the saved text is put back, so the assignment does
				// not fire it.
				editTextCredentialAwards.removeTextChangedListener(textWatcherCredentialAwards);
				editTextCredentialAwards.setText(credentialAwards);
				editTextCredentialAwards.addTextChangedListener(textWatcherCredentialAwards);
				
				int length = StringUtil.isNullOrEmpty(credentialAwards) ? 0 : credentialAwards.length();
				textViewCharactersLimitCredentialAwards.setText(length + "/" + CREDIENTIAL_AWARDS_CHAR_LIMIT);
				if (length > CREDIENTIAL_AWARDS_CHAR_LIMIT) {
					textViewCharactersLimitCredentialAwards.setTextColor(getResources().getColor(R.color.red));
				} else {
					textViewCharactersLimitCredentialAwards.setTextColor(getResources().getColor(R.color.gray));
				}
				
				onPageRefreshDone();
			}
			
			@Override
			public String overrideTitle() {
				return null;
			}
			
			@Override
			public void handleActionBar(ActionsLinearLayout actionBar) {
				actionBar.clear()
				.addActionItem(new ActionItem(null, getString(R.string.save), true, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (StringUtil.isNullOrEmpty(validateData())) {
							saveCv();
						} else {
							UIUtil.getAlertDialogWithoutTitle(
									EditAgentCvActivity.this, 
									validateData())
								.show();
						}
					}
				}))
				.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor))
				.drawActionBar();
			}
			
			@Override
			public void afterPageLoaded() {
				refreshPage();
			}
			
			@Override
			public String validateData() {
				// Returns the char-limit message only when the trimmed text exceeds 500
				// characters; null means the page may be saved.
				return !StringUtil.isNullOrEmpty(credentialAwards) 
						&& credentialAwards.length() > CREDIENTIAL_AWARDS_CHAR_LIMIT 
					? getString(R.string.editAgentCv_hitCredentialAwardsCharLimit) : null;
			}
		});
		
		return page;
	}

	/**
	 * Builds the testimonials page: one inflated row per testimonial in a scrolling container,
	 * plus an add action and per-row photo, remove-photo and delete controls.
	 */
	private View initializePageTestimonial() {
		final View page = View.inflate(this, R.layout.edit_agent_cv_page_testimonial, null);
		
		scrollViewTestimonial = (ScrollView) page.findViewById(R.id.scrollView_testimonial);
		viewGroupTestimonialContainer = (ViewGroup) page.findViewById(R.id.viewGroup_testimonialContainer);
		textViewAddTestimonial = (TextView) page.findViewById(R.id.textView_addTestimonial);
		
		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
			
			@Override
			public void refreshPage() {
				if (testimonials != null && testimonials.size() > 0) {
					// Rows are built only while the container is empty, so returning to this page
					// does not add the same testimonials twice; rows added later are appended
					// directly by the add handler.
					if (viewGroupTestimonialContainer.getChildCount() == 0) {
						for (SrxAgentCvTestimonialPO testimonial : testimonials) {
							View view = View.inflate(EditAgentCvActivity.this, R.layout.edit_agent_cv_page_testimonial_row, null);
							viewGroupTestimonialContainer.addView(view);
							bindTestimonialToView(testimonial, view);
						}
					}
				}
				
				textViewAddTestimonial.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Counts only testimonials not flagged deleted. The add is refused once
						// five live ones exist, because "more than 4" is true at 5.
						if (liveTestimonialsMoreThanNumber(testimonials, 4)) {
							UIUtil.getAlertDialogWithoutTitle(
									EditAgentCvActivity.this, 
									getString(R.string.editAgentCv_maxTestimonialsAreAllowed))
								.show();
							return;
						}
						
						final SrxAgentCvTestimonialPO testimonial = new SrxAgentCvTestimonialPO();
						// A new CV starts with a null list, so it is created on the first add; the
						// new object goes into the list before its row is bound, so later edits
						// through the row reach the saved data.
						if (testimonials == null) {
							testimonials = new ArrayList<SrxAgentCvTestimonialPO>();
						}
						testimonials.add(testimonial);
						
						final View childView = View.inflate(EditAgentCvActivity.this, R.layout.edit_agent_cv_page_testimonial_row, null);
						viewGroupTestimonialContainer.addView(childView);
						
						bindTestimonialToView(testimonial, childView);
						
						// The scroll waits 500 ms, giving the new row time to be laid out so that
						// scrolling to the bottom actually reaches it.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								scrollViewTestimonial.fullScroll(View.FOCUS_DOWN);
							}
						}, 500);
					}
				});
				
				onPageRefreshDone();
			}
			
			// Wires one row to one testimonial object. The inner listeners capture both, so each
			// row edits only its own testimonial. The holder built here lets a later photo result
			// update this row's image.
			private void bindTestimonialToView(
					final SrxAgentCvTestimonialPO testimonial, 
					final View view) {
				
				final TestimonialModelAndView testimonialModelAndView = new TestimonialModelAndView();
				final ImageView imageViewPhoto = (ImageView) view.findViewById(R.id.imageView_photo);
				// Shows the stored photo only when a URL exists; otherwise the layout's own image
				// stays.
				if (!StringUtil.isNullOrEmpty(testimonial.getPhotoUrl())) {
					imageLoader.DisplayImage(testimonial.getPhotoUrl(), imageViewPhoto);
				}
				TextView textViewActionEdit = (TextView) view.findViewById(R.id.textView_actionEdit);
				textViewActionEdit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new SimpleActionSelectionDialog2(EditAgentCvActivity.this, 
								getString(R.string.photo), 
								Arrays.asList((SimpleActionSelectionDialog2.TextAndAction) new SimpleActionSelectionDialog2.TextAndAction() {
									
									@Override
									public void doAction() {
										// Records which row asked for the photo before leaving the
										// screen, because onActivityResult receives only the
										// bitmap and must know which testimonial to update.
										testimonialModelAndViewSelected = testimonialModelAndView;
										
										Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
										startActivityForResult(intent, REQUEST_FROM_CAMERA);
									}
									
									@Override
									public String getText() {
										return getString(R.string.camera);
									}
								}, 
								new SimpleActionSelectionDialog2.TextAndAction() {
									
									@Override
									public void doAction() {
										testimonialModelAndViewSelected = testimonialModelAndView;
										
										Intent intent = new Intent(EditAgentCvActivity.this, ExternalPhotoPickerActivity.class);
										// Asks the picker for one image; onActivityResult reads
										// the chosen path list back from shared preferences.
										intent.putExtra("singleSelection", true);
										startActivityForResult(intent, REQUEST_FROM_PHOTO_GALLERY);
									}
									
									@Override
									public String getText() {
										return getString(R.string.photoLibrary);
									}
								}))
							.show();
					}
				});
				final TextView textViewActionRemove = (TextView) view.findViewById(R.id.textView_actionRemove);
				// Remove-photo is offered only when the testimonial already had a stored photo
				// URL; a photo uploaded in this session does not make it visible.
				textViewActionRemove.setVisibility(!StringUtil.isNullOrEmpty(testimonial.getPhotoUrl()) 
						? View.VISIBLE 
						: View.GONE);
				textViewActionRemove.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UIUtil.getAlertDialogBuilder(EditAgentCvActivity.this)
							.setMessage(R.string.editAgentCv_removePhoto)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Clears any photo uploaded in this session and flags the
									// photo as deleted, so the saved CV carries the removal; the
									// view falls back to the placeholder image.
									testimonial.setTempPhotoId(0);
									testimonial.setPhotoDeleted(true);
									imageViewPhoto.setImageResource(R.drawable.photo_plackholder);
									textViewActionRemove.setVisibility(View.GONE);
								}
							})
							.setNegativeButton(R.string.cancel, null)
							.create()
							.show();
					}
				});
				
				EditText editTextName = (EditText) view.findViewById(R.id.editText_name);
				editTextName.setText(testimonial.getClientName());
				editTextName.addTextChangedListener(new AfterTextWatcher() {
					
					@Override
					public void afterTextChanged(Editable s) {
						// Client name and testimonial text are kept trimmed on the object while
						// the user types, so validation and the save read the latest text with no
						// extra step.
						testimonial.setClientName(s.toString().trim());
					}
				});
				
				EditText editTextTestimonial = (EditText) view.findViewById(R.id.editText_testimonial);
				editTextTestimonial.setText(testimonial.getTestimonial());
				editTextTestimonial.addTextChangedListener(new AfterTextWatcher() {
					
					@Override
					public void afterTextChanged(Editable s) {
						testimonial.setTestimonial(s.toString().trim());
						// The counter shows the raw length, while validateData checks the trimmed
						// text against the same 200-character limit.
						int length = s.toString().length();
						TextView textViewCharLimit = (TextView) view.findViewById(R.id.textView_characterLimit);
						textViewCharLimit.setText(length + "/" + TESTIMONIAL_CHAR_LIMIT);
						if (length > TESTIMONIAL_CHAR_LIMIT) {
							textViewCharLimit.setTextColor(getResources().getColor(R.color.red));
						} else {
							textViewCharLimit.setTextColor(getResources().getColor(R.color.gray));
						}
					}
				});
				
				// Initial counter value for a testimonial loaded from the server, since the
				// watcher fires only on later edits.
				int length = testimonial.getTestimonial() == null ? 0 : testimonial.getTestimonial().length();
				TextView textViewCharLimit = (TextView) view.findViewById(R.id.textView_characterLimit);
				textViewCharLimit.setText(length + "/" + TESTIMONIAL_CHAR_LIMIT);
				if (length > TESTIMONIAL_CHAR_LIMIT) {
					textViewCharLimit.setTextColor(getResources().getColor(R.color.red));
				} else {
					textViewCharLimit.setTextColor(getResources().getColor(R.color.gray));
				}
				
				view.findViewById(R.id.textView_remove).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A testimonial with a positive id already exists on the server, so it
						// stays in the list flagged deleted and is sent with the save; an unsaved
						// one is simply dropped from the list. Either way the row leaves the
						// screen.
						if (testimonial.getId() > 0) {
							testimonial.setDeleted(true);
						} else {
							testimonials.remove(testimonial);
						}
						
						viewGroupTestimonialContainer.removeView(view);
					}
				});
				
				// The holder is filled last, but its fields are read only after a click, when the
				// assignment has long since run.
				testimonialModelAndView.imageViewPhoto = imageViewPhoto;
				testimonialModelAndView.testimonial = testimonial;
			}
			
			@Override
			public String overrideTitle() {
				return null;
			}
			
			@Override
			public void handleActionBar(ActionsLinearLayout actionBar) {
				actionBar.clear()
				.addActionItem(new ActionItem(null, getString(R.string.save), true, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (StringUtil.isNullOrEmpty(validateData())) {
							saveCv();
						} else {
							UIUtil.getAlertDialogWithoutTitle(
									EditAgentCvActivity.this, 
									validateData())
								.show();
						}
					}
				}))
				.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor))
				.drawActionBar();
			}
			
			@Override
			public void afterPageLoaded() {
				refreshPage();
			}
			
			@Override
			public String validateData() {
				// Checks, in order: more than five live testimonials, then for each live
				// testimonial an empty name, an empty text, and text over 200 characters. The
				// first failure's message is returned. Deleted entries are skipped.
				if (testimonials != null) {
					if (liveTestimonialsMoreThanNumber(testimonials, 5)) {
						return getString(R.string.editAgentCv_maxTestimonialsAreAllowed);
					}
					
					for (SrxAgentCvTestimonialPO testimonial : testimonials) {
						
						if (testimonial.getDeleted()) {
							continue;
						}
						
						if (StringUtil.isNullOrEmpty(testimonial.getClientName())) {
							return getString(R.string.editAgentCv_nameTestimonialCanNotBeEmpty);
						}
						
						if (StringUtil.isNullOrEmpty(testimonial.getTestimonial())) {
							return getString(R.string.editAgentCv_nameTestimonialCanNotBeEmpty);
						}
						
						if (testimonial.getTestimonial().length() > TESTIMONIAL_CHAR_LIMIT) {
							return getString(R.string.editAgentCv_hitTestimonialCharLimit);
						}
					}
				}
				
				return null;
			}
		});
		
		return page;
	}

	/**
	 * Builds the settings page: the public profile link, the appointment text, an editable public
	 * URL, and the show-listings and show-track-records checkboxes.
	 */
	private View initializePageSettings() {
		final View page = View.inflate(this, R.layout.edit_agent_cv_page_settings, null);
		textViewProfileLink = (TextView) page.findViewById(R.id.textView_profileLink);
		editTextAppointment = (EditText) page.findViewById(R.id.editText_appointment);
		viewGroupPublicUrlContainer = (ViewGroup) page.findViewById(R.id.viewGroup_publicUrlContainer);
		textViewUrlPrefix = (TextView) page.findViewById(R.id.textView_urlPrefix);
		editTextPublicUrl = (EditText) page.findViewById(R.id.editText_publicUrl);
		checkBoxIsShowListing = (CheckBox) page.findViewById(R.id.checkBox_isShowListing);
		checkBoxIsShowRecord = (CheckBox) page.findViewById(R.id.checkBox_isShowRecord);
		
		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
			
			@Override
			public void refreshPage() {
				// Once the server says the public URL was changed, the link uses that URL.
				// Otherwise it is built from the user id and the lower-cased name stripped to a-z
				// and 0-9; for example "Agent Name 01" becomes "agentname01".
				if (srxAgentCvPoOld != null && srxAgentCvPoOld.isChangedPublicUrlInd()) {
					textViewProfileLink.setText(
							PackageUtil.getBaseUrl(EditAgentCvActivity.this) + "/" + publicProfileUrl);
				} else {
					textViewProfileLink.setText(
							PackageUtil.getBaseUrl(EditAgentCvActivity.this)
							+ "/agent/"
							+ UserDao.getUserId(EditAgentCvActivity.this)
							+ "/"
							+ name.toLowerCase().replaceAll("[^a-z0-9]", ""));
				}
				
				// Same watcher pattern as the text pages: created once, then detached around
				// setText so filling the field does not fire it.
				if (textWatcherAppointment == null) {
					textWatcherAppointment = new AfterTextWatcher() {
						
						@Override
						public void afterTextChanged(Editable s) {
							appointment = s.toString().trim();
						}
					};
					
					editTextAppointment.addTextChangedListener(textWatcherAppointment);
				}
				
				editTextAppointment.removeTextChangedListener(textWatcherAppointment);
				editTextAppointment.setText(appointment);
				editTextAppointment.addTextChangedListener(textWatcherAppointment);
				
				// The editable URL field is shown only while the stored CV has no changed-URL
				// flag; after that, only the link text shows the URL.
				viewGroupPublicUrlContainer.setVisibility(
						srxAgentCvPoOld != null && srxAgentCvPoOld.isChangedPublicUrlInd() 
							? View.GONE 
							: View.VISIBLE);
				textViewUrlPrefix.setText(PackageUtil.getBaseUrl(EditAgentCvActivity.this) + "/");
				if (textWatcherPublicUrl == null) {
					textWatcherPublicUrl = new AfterTextWatcher() {
						
						@Override
						public void afterTextChanged(Editable s) {
							publicProfileUrl = s.toString().trim();
						}
					};
					
					editTextPublicUrl.addTextChangedListener(textWatcherPublicUrl);
				}
				
				editTextPublicUrl.removeTextChangedListener(textWatcherPublicUrl);
				editTextPublicUrl.setText(publicProfileUrl);
				editTextPublicUrl.addTextChangedListener(textWatcherPublicUrl);
					
				checkBoxIsShowListing.setChecked(showListings);
				// Read after the click has toggled the box, so the field takes the new checked
				// state.
				checkBoxIsShowListing.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showListings = checkBoxIsShowListing.isChecked();
					}
				});
					
				checkBoxIsShowRecord.setChecked(showTransactions);
				checkBoxIsShowRecord.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showTransactions = checkBoxIsShowRecord.isChecked();
					}
				});
				
				// On the first refresh where track records are hidden, a prompt asks to show them.
				// The flag is set right after show, so the refresh triggered by OK, which sets
				// showTransactions and rebinds the checkbox, does not open it again.
				if (!isForceToShowTransactionsDialogDisplayed) {
					if (!showTransactions) {
						UIUtil.getAlertDialogBuilder(EditAgentCvActivity.this)
							.setMessage(R.string.editAgentCv_pleaseCheckToShowTrackRecords)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									showTransactions = true;
									refreshPage();
								}
							})
							.create()
							.show();
						isForceToShowTransactionsDialogDisplayed = true;
					}
				}
				
				onPageRefreshDone();
			}
			
			@Override
			public String overrideTitle() {
				return null;
			}
			
			@Override
			public void handleActionBar(ActionsLinearLayout actionBar) {
				actionBar.clear()
				.addActionItem(new ActionItem(null, getString(R.string.save), true, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (StringUtil.isNullOrEmpty(validateData())) {
							saveCv();
						} else {
							UIUtil.getAlertDialogWithoutTitle(
									EditAgentCvActivity.this, 
									validateData())
								.show();
						}
					}
				}))
				.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor))
				.drawActionBar();
			}
			
			@Override
			public void afterPageLoaded() {
				refreshPage();
			}
			
			@Override
			public String validateData() {
				return null;
			}
		});
		
		return page;
	}

	/**
	 * Runs at the end of every page refresh and rebinds the back button, title and save controls
	 * against whatever page is current, so a stale handler from another page is never used.
	 */
	private void onPageRefreshDone() {
		imageViewBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// A page may supply its own title; null or empty falls back to the default screen title.
		// Every page shown returns null here.
		String title = getPageDataViewHandler(viewPagerPages.getCurrentItem()).overrideTitle();
		if (StringUtil.isNullOrEmpty(title)) {
			title = getString(R.string.editAgentCv_title);
		}
		textViewTitle.setText(title);
		
		textViewSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String error = getPageDataViewHandler(viewPagerPages.getCurrentItem()).validateData();
				if (!StringUtil.isNullOrEmpty(error)) {
					UIUtil.getAlertDialogWithoutTitle(EditAgentCvActivity.this, error).show();
				} else {
					saveCv();
				}
			}
		});
		// The separate save text view is bound but hidden, so saving goes through the action bar
		// that each page draws.
		textViewSave.setVisibility(View.GONE);
		
		// The action bar is drawn 50 ms later, after the current layout pass; it asks the current
		// page's handler again when it runs, not the page that scheduled it.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getPageDataViewHandler(viewPagerPages.getCurrentItem()).handleActionBar(actionBar);
			}
		}, 50);
	}
	
	/**
	 * Back always asks for confirmation first, because edits held only in memory would be lost;
	 * only OK finishes the activity through the superclass.
	 */
	@Override
	public void onBackPressed() {
		UIUtil.getAlertDialogBuilder(EditAgentCvActivity.this)
			.setMessage(R.string.exitWithoutSaving)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditAgentCvActivity.super.onBackPressed();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.create()
			.show();
	}
	
	/**
	 * Maps a page id to its position; an unknown id falls through to position 0, the settings
	 * page. Moving happens only when the position differs, with a smooth scroll, and the pager
	 * then triggers that page's afterPageLoaded.
	 */
	private void goToPage(String pageId) {
		int position = 0;
		
		if (PAGE_ID_SETTINGS.equals(pageId)) {
			position = 0;
		} else if (PAGE_ID_TESTIMONIAL.equals(pageId)) {
			position = 1;
		} else if (PAGE_ID_CREDENTIAL_AND_AWARDS.equals(pageId)) {
			position = 2;
		} else if (PAGE_ID_WHO_AM_I.equals(pageId)) {
			position = 3;
		} else if (PAGE_ID_AREA_OF_SPECIALISATION.equals(pageId)) {
			position = 4;
		} else if (PAGE_ID_REGIONS_COVERED.equals(pageId)) {
			position = 5;
		} else if (PAGE_ID_HDB_ESTATE_COVERED.equals(pageId)) {
			position = 6;
		}
		
		int currentPosition = viewPagerPages.getCurrentItem();
		if (currentPosition != position) {
			viewPagerPages.setCurrentItem(position, true);
		}
	}
	
	/**
	 * Reads the handler stored in the page view's tag; position must be 0 to 6, because pages.get
	 * throws outside that range.
	 */
	private PageDataViewHandler getPageDataViewHandler(int position) {
		View viewPage = pages.get(position);
		PageDataViewHandler pageDataViewHandler = 
				(PageDataViewHandler) viewPage.getTag(KEY_PAGE_DATA_VIEW_HANDLER);
		
		return pageDataViewHandler;
	}
	
	/**
	 * Builds a new CV object rather than editing the loaded one. The encrypted id is copied over
	 * so the server can tell an update from a new CV (null for a new CV), and showProfile is
	 * always sent as true.
	 */
	private void saveCv() {
		SrxAgentCvPO poToSave = new SrxAgentCvPO();
		poToSave.setEncryptedId(srxAgentCvPoOld == null ? null : srxAgentCvPoOld.getEncryptedId());
		poToSave.setShowProfile(true);
		poToSave.setShowListings(showListings);
		poToSave.setShowTransactions(showTransactions);
		poToSave.setPublicProfileUrl(publicProfileUrl);
		poToSave.setAppointment(appointment);
		poToSave.setTestimonials(testimonials);
		poToSave.setCredentialAwards(credentialAwards);
		poToSave.setAboutMe(aboutMe);
		poToSave.setAreaSpecializationsCovered(
				areaSpecializationSelected.toArray(new String[0]));
		
		// The three region groups are merged into one district list sorted by numeric value, so
		// "03", "9", "15" stay in that order where a plain string sort would put "15" first. Keys
		// that are not numeric make Integer.parseInt throw.
		List<String> districtsCovered = new ArrayList<String>();
		districtsCovered.addAll(ccrSelected);
		districtsCovered.addAll(rcrSelected);
		districtsCovered.addAll(ocrSelected);
		Collections.sort(districtsCovered, new Comparator<String>() {
			
			@Override
			public int compare(String s1, String s2) {
				return Integer.parseInt(s1) - Integer.parseInt(s2);
			}
		});
		poToSave.setDistrictsCovered(districtsCovered.toArray(new String[0]));
		
		// Sends a region code for each group with at least one district selected; for example
		// districts only in the first and third groups give ["CCR","OCR"].
		List<String> dgpRegionsSelected = new ArrayList<String>();
		if (ccrSelected.size() > 0) {
			dgpRegionsSelected.add(REGION_CCR);
		}
		
		if (rcrSelected.size() > 0) {
			dgpRegionsSelected.add(REGION_RCR);
		}
		
		if (ocrSelected.size() > 0) {
			dgpRegionsSelected.add(REGION_OCR);
		}
		poToSave.setDgpRegionsCovered(dgpRegionsSelected.toArray(new String[0]));
		
		// Sorts hdbSelected in place, so the field's own order changes too, again by numeric value
		// of each key.
		Collections.sort(hdbSelected, new Comparator<String>() {
			
			@Override
			public int compare(String s1, String s2) {
				return Integer.parseInt(s1) - Integer.parseInt(s2);
			}
		});
		poToSave.setHdbTownsCovered(
				hdbSelected.toArray(new String[0]));
		
		Map<String, String> parameters = new HashMap<String, String>();
		// The whole CV goes as one JSON string in the "data" request parameter.
		parameters.put("data", new Gson().toJson(poToSave));
		
		new SimpleRequestResponseTask(
				this, 
				PackageUtil.getBaseUrl(this) + "/srx/agent/saveUpdateUserAgentCv/redefinedSearch.srx",
				parameters,
				"result",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						UIUtil.getAlertDialogAndClose(
								EditAgentCvActivity.this, 
								null, 
								getString(R.string.editAgentCv_agentCvSavedSuccessfully), 
								false)
							.show();
					}
				})
			.setCloseWhenError(false)
			.execute();
	}
	
	/**
	 * Counts testimonials not flagged deleted and reports whether the count is strictly greater
	 * than number; a null list counts as zero. Example: five live and one deleted with number 4
	 * gives 5 > 4, so true.
	 */
	private boolean liveTestimonialsMoreThanNumber(List<SrxAgentCvTestimonialPO> testimonials, int number) {
		boolean result = false;
		if (testimonials != null) {
			int total = 0;
			
			for (SrxAgentCvTestimonialPO testimonial : testimonials) {
				if (!testimonial.getDeleted()) {
					total++;
				}
			}
			
			if (total > number) {
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the selected testimonial keeps its current
		// photo.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_FROM_CAMERA) {
				// The camera intent is started without an output file, so the picture comes back
				// as a small bitmap in the "data" extra.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				handleTestimonialPhotoAndUpdateView(bitmap);
			} else if (requestCode == REQUEST_FROM_PHOTO_GALLERY) {
				// The picker returns its choice through the "tempData" shared preference as a JSON
				// list of file paths; only the first path is used, matching the single-selection
				// request.
				String paths = PackageUtil.getValueByKeyFromSharedPreference(this, null, "tempData", null);
				
				List<String> filePaths = new Gson().fromJson(paths, new TypeToken<List<String>>(){ }.getType());
				String path = filePaths.get(0);
				// The angle may be null, which is treated as no rotation; the image is decoded at
				// a reduced size of about 300 by 300 and then rotated to that angle.
				Integer angle = ImageUtil.getAngleForImage(path);
				if (angle == null) { angle = 0; }
				Bitmap bitmap = ImageUtil.decodeFile(new File(path), this, 300, 300);
				bitmap = ImageUtil.RotateBitmap(bitmap, angle);

				handleTestimonialPhotoAndUpdateView(bitmap);
			}
		}
	}

	/**
	 * Uploads the photo first and touches the testimonial only when the server returns an id, so a
	 * failed upload leaves the row and its data unchanged. A null bitmap does nothing.
	 */
	private void handleTestimonialPhotoAndUpdateView(final Bitmap bitmap) {
		if (bitmap != null) {
			Map<String, String> parameters = new HashMapStringChain()
				.fill("identifier", "TestimonyClientPhoto")
				.fill("fileName", DateUtil.convert(new Date(), "ddMMyyyyHHmmss") + "androidagentconnecttestimonialphoto")
				.fill("documentType", "Photo")
				.fill("clientPhoto", ImageUtil.encodeImage(bitmap));
			
			new SimpleRequestResponseTask(
						this, 
						PackageUtil.getBaseUrl(this) + "/srx/agent/uploadTestimonyClientPhotoForMobile/redefinedSearch.srx",
						parameters,
						"id",
						new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
							
							@Override
							public void handleResponse(JSONObject json) throws Exception {
								// The returned id becomes the testimonial's temporary photo id and
								// clears any earlier delete flag, so the next save links the new
								// photo; the row shows the local bitmap at once.
								int id = json.getInt("id");
								
								if (testimonialModelAndViewSelected != null) {
									testimonialModelAndViewSelected.testimonial.setTempPhotoId(id);
									testimonialModelAndViewSelected.testimonial.setPhotoDeleted(false);
									testimonialModelAndViewSelected.imageViewPhoto.setImageBitmap(bitmap);
								}
							}
						})
					.setCloseWhenError(false)
					.execute();
		}
	}
	
	/**
	 * Contract for each pager page: refreshPage rebinds data to views, afterPageLoaded is the
	 * pager's hook when the page becomes current, validateData returns an error message or null,
	 * overrideTitle returns a title or null for the default, and handleActionBar draws the page's
	 * action bar.
	 */
	private interface PageDataViewHandler {
		
		void refreshPage();
		String overrideTitle();
		void handleActionBar(ActionsLinearLayout actionBar);
		void afterPageLoaded();
		String validateData();
	}
	
	/**
	 * Pairs a testimonial with the image view of its row, so an asynchronous photo result can
	 * update both together.
	 */
	private class TestimonialModelAndView {
		
		ImageView imageViewPhoto;
		SrxAgentCvTestimonialPO testimonial;
	}
	
	/**
	 * Title row of one region section: a single row whose checkbox selects or clears every
	 * district in that group. It shares the selected list with the section's list adapter.
	 */
	private abstract class RegionSectionTitleAdapter extends SimpleBaseAdapter {
		
		private Context context;
		private List<String> regionKeysSelected;
		private List<String> regionKeys;
		private String label;
		
		public RegionSectionTitleAdapter(
				Context context,
				List<String> regionKeysSelected, 
				List<String> regionKeys, 
				String label) {
			
			this.context = context;
			this.regionKeysSelected = regionKeysSelected;
			this.regionKeys = regionKeys;
			this.label = label;
		}
		
		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.edit_agent_cv_page_regions_covered_row_title, null);
			}
			
			CheckBox checkBoxSelect = (CheckBox) convertView.findViewById(R.id.checkBox_select);
			// Checked when the selected count equals the group's key count, which means all are
			// selected as long as the list holds no repeats.
			checkBoxSelect.setChecked(
					regionKeys.size() == regionKeysSelected.size());
			checkBoxSelect.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// All selected clears the group; any partial selection is replaced by the full
					// key list, so a half-filled group goes to all selected. The subclass's
					// refreshThisPage then redraws the whole regions page.
					if (regionKeys.size() == regionKeysSelected.size()) {
						regionKeysSelected.clear();
					} else {
						regionKeysSelected.clear();
						regionKeysSelected.addAll(regionKeys);
					}
					
					refreshThisPage();
				}
			});
			
			TextView textViewLabel = (TextView) convertView.findViewById(R.id.textView_label);
			textViewLabel.setText(label);
			
			return convertView;
		}
		
		/**
		 * Supplied by the page so a toggle here can refresh the whole multi-section list, title
		 * rows and district rows together.
		 */
		protected abstract void refreshThisPage();
	}
	
	/**
	 * District rows of one region section, one checkbox per key, with keys and labels matched by
	 * position and the row count taken from the labels.
	 */
	private abstract class RegionSectionListAdapter extends SimpleBaseAdapter {
		
		private Context context;
		private List<String> regionKeysSelected;
		private List<String> regionKeys;
		private List<String> regionLabels;
		
		public RegionSectionListAdapter(
				Context context,
				List<String> regionKeysSelected, 
				List<String> regionKeys, 
				List<String> regionLabels) {
			
			this.context = context;
			this.regionKeysSelected = regionKeysSelected;
			this.regionKeys = regionKeys;
			this.regionLabels = regionLabels;
		}
		
		@Override
		public int getCount() {
			return regionLabels.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.edit_agent_cv_page_regions_covered_row_list, null);
			}
			
			final String key = regionKeys.get(position);
			String label = regionLabels.get(position);
			
			final CheckBox checkBoxSelect = (CheckBox) convertView.findViewById(R.id.checkBox_select);
			// The state is recomputed from the shared selected list on each bind, so recycled rows
			// and changes made by the title row show correctly.
			checkBoxSelect.setChecked(StringUtil.findIndexFromList(regionKeysSelected, key) != -1);
			checkBoxSelect.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Adds the key when absent, otherwise removes it by index through
					// List.remove(int), then asks the page to refresh so the title row's
					// select-all state follows.
					if (StringUtil.findIndexFromList(regionKeysSelected, key) == -1) {
						regionKeysSelected.add(key);
					} else {
						regionKeysSelected.remove(StringUtil.findIndexFromList(regionKeysSelected, key));
					}
					
					refreshThisPage();
				}
			});
			
			TextView textViewLabel = (TextView) convertView.findViewById(R.id.textView_label);
			textViewLabel.setText(label);
			
			return convertView;
		}
		
		protected abstract void refreshThisPage();
	}
}
