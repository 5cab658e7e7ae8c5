/*
 * An Android activity that runs a two-page flow for starting or keeping a mortgage-rate
 * application. Intent extras supply the application, the consents, the portfolio item and an
 * APP_TYPE code. APP_TYPE 2 makes the second page show the already chosen package and banker; any
 * other code makes it a page that only opens the rate search. Each page keeps a
 * PageDataViewHandler in a view tag, and the pager adapter calls its loadPage when the shown page
 * changes. The activity ends with RESULT_OK and the application in "APPLICATION_PO" when the rate
 * search returns OK, when a save request gets a reply holding "result", or when the user keeps an
 * application that already has both a package and a banker.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.MortgageRateCalculator;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.BankerPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.MortgageRatePo;
import sg.eldaza.mobile.domain.RatePo;
import sg.eldaza.mobile.domain.YearlyRatePO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class IPAApplicationProcessActivity extends BaseActivity {

	private CustomViewPager viewPagerPages;
	private ApplicationPO applicationPO;
	/**
	 * Key for the PageDataViewHandler stored on each page view. View.setTag(int, Object) accepts
	 * only an application resource id as key, so a resource id is reused here instead of a plain
	 * constant.
	 */
	private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;
	/**
	 * Request code for every launch of Mortgage_Find_Mortgage_Activity; onActivityResult reacts
	 * only to this code.
	 */
	private static final int VIEW_RATE = 10;
	/**
	 * Static, so the value is shared by all instances of this activity and is overwritten by each
	 * one that reads its intent. 0 means the extra was missing, 2 selects the banker-page flow,
	 * and any other value selects the rate-page flow.
	 */
	private static int APPLICATION_TYPE = 0;

	private List<ClientPortfolioConsentPO> portfolioConsentsList;
	private ClientPortfolioItemPO portfolioItemPO;
	private final List<View> pages = new ArrayList<View>();
	/**
	 * -1 means no page has been loaded yet, so the first finishUpdate call always runs loadPage
	 * for the page then shown.
	 */
	private int currentPage = -1;

	private ImageView imageViewBankLogo;
	private ImageView imageViewEdm;
	private ImageView imageViewBankerPhoto;
	private TextView textViewBuildType;
	private TextView textViewRateType;
	private TextView textViewLockInPeriod;
	private TextView textViewRateValue;
	private TextView textViewBankerName;
	private TextView textViewBankerEmail;
	private TextView textViewPropertyTypeRateDetail;
	private TextView textViewAverageRateText;
	private TextView textViewSubHeader;

	/**
	 * Package and banker taken from the portfolio's type-1 subitem. The type-2 logic on both pages
	 * decides from these whether the rate search is needed, and the "keep" action copies them into
	 * the application.
	 */
	private MortgageRatePo already_selected_mortgage_po;
	private BankerPO mortgage_banker_po;

	@Override
	int getRootLayout() {
		return R.layout.activity_ipaapplication_process;
	}

	@Override
	void getParametersFromIntent() {
		// getSerializableExtra returns null when the extra is absent, so applicationPO may be
		// null; the "keep" handler then builds a new one.
		applicationPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
		if (getIntent().hasExtra("portfolioConsentsList")) {
			portfolioConsentsList = (List<ClientPortfolioConsentPO>) getIntent().getSerializableExtra("portfolioConsentsList");
		}
		if (getIntent().hasExtra("portfolioItems")) {
			portfolioItemPO = (ClientPortfolioItemPO) getIntent().getSerializableExtra("portfolioItems");
		}
		// A missing APP_TYPE defaults to 0, which only shows an alert; the activity still builds
		// its pages and takes the rate-page flow.
		APPLICATION_TYPE = getIntent().getIntExtra("APP_TYPE", 0);
		if (APPLICATION_TYPE == 0) {
			UIUtil.getAlertDialog(this, "Agent Connect", "Invalid Data").show();
		}
		// Every subitem is checked without a break, so when several have applicationType 1 the
		// last one's package and banker are kept.
		if (portfolioItemPO != null && portfolioItemPO.subitems != null) {
			if (portfolioItemPO.subitems.size() > 0) {
				for (ApplicationPO po : portfolioItemPO.subitems) {
					if (po.applicationType == 1) {
						already_selected_mortgage_po = po.mortgageRateBankPackage;
						mortgage_banker_po = po.mortgageBanker;
					}
				}
			}
		}
	}

	/**
	 * Reads APPLICATION_TYPE and the portfolio-derived fields, so it depends on
	 * getParametersFromIntent having already filled them.
	 */
	@Override
	void setViews() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);
		initializeViewPager();

	}

	private void initializeViewPager() {
		// Both branches build exactly two pages, so index 1 used by setCurrentItem and
		// onBackPressed always exists. Clearing the list first keeps a repeated call from stacking
		// extra pages.
		if (APPLICATION_TYPE == 2) {
			pages.clear();
			pages.add(initializeIPABenefit());
			pages.add(initializeSelectedBanker());
		} else {
			pages.clear();
			pages.add(initializeIPABenefit());
			pages.add(renovate_loan_interest_rate());

		}
		// Page changes made by this class come from the setCurrentItem calls in the "next" button
		// and in onBackPressed.
		viewPagerPages.setPagingEnabled(false);
		viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);
				int page = viewPagerPages.getCurrentItem();
				if (currentPage == -1 || currentPage != page) {
					getPageDataViewHandler(page).loadPage();
					getPageDataViewHandler(page).overrideTitle();
				}
				currentPage = page;

			}
		});
		viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Hides any open soft keyboard whenever another page becomes selected.
				UIUtil.hideKeyboard(IPAApplicationProcessActivity.this);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/** rate **/

	private View renovate_loan_interest_rate() {
		// Second page for every APP_TYPE except 2. Its only action is opening the rate search with
		// the same extras this activity received.
		View page = View.inflate(this, R.layout.ipa_renovation_rate_layout, null);
		final Button btnViewRates = (Button) page.findViewById(R.id.btnViewRates);
		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
			@Override
			public void setTopRightAction(TextView textViewAction) {
			}

			@Override
			public void overrideTitle() {

			}

			@Override
			public void loadPage() {
				// The listener is attached in loadPage rather than when the page is built, so it
				// exists only after the page has been shown once.
				btnViewRates.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(IPAApplicationProcessActivity.this, Mortgage_Find_Mortgage_Activity.class);
						intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
						intent.putExtra("APPLICATION_PO", applicationPO);
						intent.putExtra("APP_TYPE", APPLICATION_TYPE);
						intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
						intent.putExtra("portfolioItems", portfolioItemPO);
						// The search's result comes back through onActivityResult with VIEW_RATE.
						startActivityForResult(intent, VIEW_RATE);
					}

				});

			}

			@Override
			public void refreshPage() {

			}

			@Override
			public String validateData() {
				return null;
			}
		});
		return page;
	}

	private View initializeIPABenefit() {
		// First page in both flows. Its "next" button decides between opening the rate search and
		// moving to the banker page.
		View page = View.inflate(this, R.layout.ipa_benefit_layout, null);
		final Button btnNext = (Button) page.findViewById(R.id.buttonNext);
		imageViewEdm = (ImageView) page.findViewById(R.id.edm_image_view);
		TextView textViewOne = (TextView) page.findViewById(R.id.textViewOne);
		TextView textViewTwo = (TextView) page.findViewById(R.id.textViewTwo);
		TextView textViewThree = (TextView) page.findViewById(R.id.textViewThree);
		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
			@Override
			public void setTopRightAction(TextView textViewAction) {

			}

			@Override
			public void overrideTitle() {

			}

			@Override
			public void loadPage() {
				btnNext.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// For type 2 the outcome rests only on the portfolio-derived fields; both
						// branches of the applicationPO null check take the same steps. If neither
						// a package nor a banker was found, the rate search opens; otherwise the
						// pager moves to the banker page.
						if (APPLICATION_TYPE == 2) {
							if (applicationPO != null) {
								if (already_selected_mortgage_po == null && mortgage_banker_po == null) {
									Intent intent = new Intent(IPAApplicationProcessActivity.this, Mortgage_Find_Mortgage_Activity.class);
									intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
									intent.putExtra("APPLICATION_PO", applicationPO);
									intent.putExtra("APP_TYPE", APPLICATION_TYPE);
									intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
									intent.putExtra("portfolioItems", portfolioItemPO);
									startActivityForResult(intent, VIEW_RATE);
								} else {
									// The animated move triggers finishUpdate, which runs the
									// banker page's loadPage and fills its views from the current
									// state.
									viewPagerPages.setCurrentItem(1, true);
								}
							} else {
								if (already_selected_mortgage_po == null && mortgage_banker_po == null) {
									Intent intent = new Intent(IPAApplicationProcessActivity.this, Mortgage_Find_Mortgage_Activity.class);
									intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
									intent.putExtra("APPLICATION_PO", applicationPO);
									intent.putExtra("APP_TYPE", APPLICATION_TYPE);
									intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
									intent.putExtra("portfolioItems", portfolioItemPO);
									startActivityForResult(intent, VIEW_RATE);
								} else {
									viewPagerPages.setCurrentItem(1, true);
								}
							}
						}
						else {
							// Every type other than 2 goes straight to the rate search, whatever
							// the portfolio holds.
							Intent intent = new Intent(IPAApplicationProcessActivity.this, Mortgage_Find_Mortgage_Activity.class);
							intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
							intent.putExtra("APPLICATION_PO", applicationPO);
							intent.putExtra("APP_TYPE", APPLICATION_TYPE);
							intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
							intent.putExtra("portfolioItems", portfolioItemPO);
							startActivityForResult(intent, VIEW_RATE);
						}
					}
				});
			}

			@Override
			public void refreshPage() {

			}

			@Override
			public String validateData() {
				return null;
			}

		});
		return page;
	}

	private View initializeSelectedBanker() {
		// Second page for type 2. It shows the chosen package and banker, and lets the user change
		// them through the rate search or keep them.
		View page = View.inflate(this, R.layout.lo_selected_banker_rate_layout, null);
		Button btnChange = (Button) page.findViewById(R.id.btnChange);
		Button btnNo = (Button) page.findViewById(R.id.btnDoNotChange);
		textViewBuildType = (TextView) page.findViewById(R.id.textViewBuiltType);
		textViewRateType = (TextView) page.findViewById(R.id.textViewRateType);
		textViewLockInPeriod = (TextView) page.findViewById(R.id.textViewLockInPeriod);
		textViewRateValue = (TextView) page.findViewById(R.id.textViewRate);
		textViewAverageRateText = (TextView) page.findViewById(R.id.textViewAgerageRateDesp);
		textViewSubHeader = (TextView) page.findViewById(R.id.textViewPackageName);

		textViewPropertyTypeRateDetail = (TextView) page.findViewById(R.id.textViewPropertyType);

		imageViewBankerPhoto = (ImageView) page.findViewById(R.id.imageViewRoundedImageAgentPhoto);
		textViewBankerName = (TextView) page.findViewById(R.id.textViewBankerName);
		textViewBankerEmail = (TextView) page.findViewById(R.id.textViewEmail);
		imageViewBankLogo = (ImageView) page.findViewById(R.id.imageViewBankerBankLogo);
		ImageView buttonBack = (ImageView) page.findViewById(R.id.imageView_back);

		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void setTopRightAction(TextView textViewAction) {
			}

			@Override
			public void overrideTitle() {
			}

			@Override
			public void loadPage() {
				buttonBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				// "Keep" handler. A null application, or one with id 0, is filled with the first
				// consent's id, the portfolio item id, the portfolio package, the banker and the
				// type, then saved. For an application with a nonzero id, a missing package or
				// banker makes the code overwrite both with the portfolio values and save. When
				// both are already present, it returns the application without a server call.
				btnNo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the first consent in the list is linked. When the list is null or
						// empty, both link ids keep their defaults.
						if (applicationPO == null) {
							applicationPO = new ApplicationPO();
							if (portfolioConsentsList != null) {
								if (portfolioConsentsList.size() > 0) {
									ClientPortfolioConsentPO contestPO = portfolioConsentsList.get(0);
									applicationPO.clientPortfolioConsentId = contestPO.id;
									applicationPO.clientPortfolioItemId = portfolioItemPO.id;
								}
							}
							applicationPO.mortgageRateBankPackage = already_selected_mortgage_po;
							applicationPO.mortgageBanker = mortgage_banker_po;
							applicationPO.applicationType = APPLICATION_TYPE;
							addUpdateMortgageApplication(true, applicationPO);
						} else if (applicationPO.id == 0) {
							if (portfolioConsentsList != null) {
								if (portfolioConsentsList.size() > 0) {
									ClientPortfolioConsentPO contestPO = portfolioConsentsList.get(0);
									applicationPO.clientPortfolioConsentId = contestPO.id;
									applicationPO.clientPortfolioItemId = portfolioItemPO.id;
								}
							}
							applicationPO.mortgageRateBankPackage = already_selected_mortgage_po;
							applicationPO.mortgageBanker = mortgage_banker_po;
							applicationPO.applicationType = APPLICATION_TYPE;
							addUpdateMortgageApplication(true, applicationPO);
						} else {
							// An application with a nonzero id but no package gets both its
							// package and its banker replaced by the portfolio values before
							// saving.
							if (applicationPO.mortgageRateBankPackage == null) {
								if (applicationPO != null) {
									if (applicationPO.id != 0) {
										applicationPO.mortgageRateBankPackage = already_selected_mortgage_po;
										applicationPO.mortgageBanker = mortgage_banker_po;
										applicationPO.applicationType = APPLICATION_TYPE;
										addUpdateMortgageApplication(true, applicationPO);
									} else {
										applicationPO = new ApplicationPO();
										if (portfolioConsentsList != null) {
											if (portfolioConsentsList.size() > 0) {
												ClientPortfolioConsentPO contestPO = portfolioConsentsList.get(0);
												applicationPO.clientPortfolioConsentId = contestPO.id;
												applicationPO.clientPortfolioItemId = portfolioItemPO.id;
											}
										}
										applicationPO.mortgageBanker = mortgage_banker_po;
										applicationPO.mortgageRateBankPackage = already_selected_mortgage_po;
										applicationPO.applicationType = APPLICATION_TYPE;
										addUpdateMortgageApplication(true, applicationPO);
									}
								} else {
									applicationPO = new ApplicationPO();
									if (portfolioConsentsList != null) {
										if (portfolioConsentsList.size() > 0) {
											ClientPortfolioConsentPO contestPO = portfolioConsentsList.get(0);
											applicationPO.clientPortfolioConsentId = contestPO.id;
											applicationPO.clientPortfolioItemId = portfolioItemPO.id;
										}
									}
									applicationPO.mortgageBanker = mortgage_banker_po;
									applicationPO.mortgageRateBankPackage = already_selected_mortgage_po;
									applicationPO.applicationType = APPLICATION_TYPE;
									addUpdateMortgageApplication(true, applicationPO);
								}
							} else {
								// The package is present but the banker is missing; again both
								// fields are replaced from the portfolio values.
								if (applicationPO.mortgageBanker == null) {
									if (applicationPO != null) {
										if (applicationPO.id != 0) {
											applicationPO.mortgageRateBankPackage = already_selected_mortgage_po;
											applicationPO.mortgageBanker = mortgage_banker_po;
											applicationPO.applicationType = APPLICATION_TYPE;
											addUpdateMortgageApplication(true, applicationPO);
										} else {
											applicationPO = new ApplicationPO();
											if (portfolioConsentsList != null) {
												if (portfolioConsentsList.size() > 0) {
													ClientPortfolioConsentPO contestPO = portfolioConsentsList.get(0);
													applicationPO.clientPortfolioConsentId = contestPO.id;
													applicationPO.clientPortfolioItemId = portfolioItemPO.id;
												}
											}
											applicationPO.mortgageRateBankPackage = already_selected_mortgage_po;
											applicationPO.mortgageBanker = mortgage_banker_po;
											applicationPO.applicationType = APPLICATION_TYPE;
											addUpdateMortgageApplication(true, applicationPO);
										}
									} else {
										applicationPO = new ApplicationPO();
										if (portfolioConsentsList != null) {
											if (portfolioConsentsList.size() > 0) {
												ClientPortfolioConsentPO contestPO = portfolioConsentsList.get(0);
												applicationPO.clientPortfolioConsentId = contestPO.id;
												applicationPO.clientPortfolioItemId = portfolioItemPO.id;
											}
										}
										applicationPO.mortgageRateBankPackage = already_selected_mortgage_po;
										applicationPO.mortgageBanker = mortgage_banker_po;
										applicationPO.applicationType = APPLICATION_TYPE;
										addUpdateMortgageApplication(true, applicationPO);
									}
								} else {
									// Package and banker are both set, so the current application
									// is returned as it is and no save request is sent.
									Intent intent = new Intent();
									intent.putExtra("APPLICATION_PO", applicationPO);
									setResult(RESULT_OK, intent);
									finish();
								}
							}
						}

					}

				});
				// "Change" always opens the rate search, whatever the application already holds.
				btnChange.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(IPAApplicationProcessActivity.this, Mortgage_Find_Mortgage_Activity.class);
						intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
						intent.putExtra("APPLICATION_PO", applicationPO);
						intent.putExtra("APP_TYPE", APPLICATION_TYPE);
						intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
						intent.putExtra("portfolioItems", portfolioItemPO);
						startActivityForResult(intent, VIEW_RATE);
					}

				});

				// The application's own package takes precedence over the portfolio one. Writing
				// the application's banker into mortgage_banker_po also changes what a later
				// "keep" click copies into the application.
				MortgageRatePo selectedMortgageRate = null;
				if (applicationPO != null && applicationPO.mortgageRateBankPackage != null) {
					selectedMortgageRate = applicationPO.mortgageRateBankPackage;
				} else {
					selectedMortgageRate = already_selected_mortgage_po;
				}
				if (applicationPO != null && applicationPO.mortgageBanker != null) {
					mortgage_banker_po = applicationPO.mortgageBanker;
				}

				// Only the first built type is shown: "1" shows BUC and "2" shows Completed. Any
				// other value leaves the text view unchanged rather than clearing it.
				if (selectedMortgageRate != null && selectedMortgageRate.builtTypesAsList != null) {
					if (selectedMortgageRate.builtTypesAsList.size() > 0) {
						String builtType = selectedMortgageRate.builtTypesAsList.get(0);
						if ("1".equalsIgnoreCase(builtType)) {
							textViewBuildType.setText("BUC");
						} else if ("2".equalsIgnoreCase(builtType)) {
							textViewBuildType.setText("Completed");
						}
					}
				}

				// A missing or empty package name clears the sub-header, so text from an earlier
				// load does not remain.
				if (selectedMortgageRate != null && !StringUtil.isNullOrEmpty(selectedMortgageRate.packageName)) {
					textViewSubHeader.setText(selectedMortgageRate.packageName);
				} else {
					textViewSubHeader.setText("");
				}
				if (selectedMortgageRate != null) {
					if (!StringUtil.isNullOrEmpty(selectedMortgageRate.rateType)) {
						// Rate-type codes: "1" shows Fixed, "2" shows Floating, and anything else,
						// including empty, shows "-".
						if ("1".equalsIgnoreCase(selectedMortgageRate.rateType)) {
							textViewRateType.setText("Fixed");
						} else if ("2".equalsIgnoreCase(selectedMortgageRate.rateType)) {
							textViewRateType.setText("Floating");
						} else {
							textViewRateType.setText("-");
						}
					} else {
						textViewRateType.setText("-");
					}

					// The lock-in period gets a unit suffix, so "3" is shown as "3 Yrs".
					if (!StringUtil.isNullOrEmpty(selectedMortgageRate.lockInPeriod)) {
						textViewLockInPeriod.setText(selectedMortgageRate.lockInPeriod + " Yrs");
					} else {
						textViewLockInPeriod.setText("-");
					}
					// Only the first property type is shown: "1" is HDB, "2" is Private, "3" is
					// Commercial. Every other case, including a null or empty list, clears the
					// view.
					if (selectedMortgageRate.propertyTypesAsList != null) {
						if (selectedMortgageRate.propertyTypesAsList.size() > 0) {
							String propertyType = selectedMortgageRate.propertyTypesAsList.get(0);
							if (!StringUtil.isNullOrEmpty(propertyType)) {
								if ("1".equalsIgnoreCase(propertyType)) {
									textViewPropertyTypeRateDetail.setText("HDB");
								} else if ("2".equalsIgnoreCase(propertyType)) {
									textViewPropertyTypeRateDetail.setText("Private");
								} else if ("3".equalsIgnoreCase(propertyType)) {
									textViewPropertyTypeRateDetail.setText("Commercial");
								} else {
									textViewPropertyTypeRateDetail.setText("");
								}
							} else {
								textViewPropertyTypeRateDetail.setText("");
							}
						} else {
							textViewPropertyTypeRateDetail.setText("");
						}
					} else {
						textViewPropertyTypeRateDetail.setText("");
					}

					List<YearlyRatePO> rates = selectedMortgageRate.yearlyRates;
					if (rates != null) {
						// The package's own yearlyRates list is sorted in place with
						// YearComparator before the average is taken, so the shared package object
						// keeps that order afterwards.
						Collections.sort(rates, new MortgageRateCalculator.YearComparator());
						if (rates != null) {
							RatePo ratepo = MortgageRateCalculator.calculateAverageRate(selectedMortgageRate);
							// The shown rate is totalRate divided by numberOfYears, to two
							// decimals; a total of 4.5 over 3 years shows "1.50 %". The guard
							// avoids dividing by zero, so with 0 years the rate text keeps its
							// previous value.
							if (ratepo.numberOfYears > 0) {
								textViewRateValue.setText(String.format("%.2f", ratepo.totalRate.doubleValue() / ratepo.numberOfYears) + " %");
							}
							// Picks "yr" for exactly one year and "yrs" for any other count,
							// including 0.
							if (ratepo.numberOfYears == 1) {
								textViewAverageRateText.setText("Interest Rate \n ( " + ratepo.numberOfYears + "yr avg)");
							} else {
								textViewAverageRateText.setText("Interest Rate \n ( " + ratepo.numberOfYears + "yrs avg)");
							}

						}
					}
				}
				if (mortgage_banker_po != null) {
					// An empty level counts as 0. Integer.parseInt throws NumberFormatException
					// for a non-numeric level.
					int revealProfile = 0;
					String revealProfileLevel = mortgage_banker_po.revealProfileLevel;
					if (!StringUtil.isNullOrEmpty(revealProfileLevel)) {
						revealProfile = Integer.parseInt(revealProfileLevel);
					}
					ImageLoader srxImageLoader = new ImageLoader(IPAApplicationProcessActivity.this);
					// Level 1 shows photo, name and contact; level 2 shows only the contact, hides
					// the name and uses the placeholder as background; any other level shows only
					// the placeholder background.
					if (revealProfile == 1) {
						if (!StringUtil.isNullOrEmpty(mortgage_banker_po.bankerPhotoUrl)) {
							// An absolute http or https URL is used as it is; any other value is
							// appended to the base URL. Spaces become %20 in both cases, so
							// "/img/a b.png" loads from the base URL plus "/img/a%20b.png".
							if (URLUtil.isHttpsUrl(mortgage_banker_po.bankerPhotoUrl) || URLUtil.isHttpUrl(mortgage_banker_po.bankerPhotoUrl)) {
								srxImageLoader.DisplayRoundImage(mortgage_banker_po.bankerPhotoUrl.replaceAll(" ", "%20"), imageViewBankerPhoto, IPAApplicationProcessActivity.this);
							} else {
								srxImageLoader.DisplayRoundImage(PackageUtil.getBaseUrl(IPAApplicationProcessActivity.this) + mortgage_banker_po.bankerPhotoUrl.replaceAll(" ", "%20"), imageViewBankerPhoto, IPAApplicationProcessActivity.this);
							}
						} else {
							imageViewBankerPhoto.setImageResource(R.drawable.image_banker_placeholder);
						}
						if (!StringUtil.isNullOrEmpty(mortgage_banker_po.name)) {
							textViewBankerName.setText(mortgage_banker_po.name);
						} else {
							textViewBankerName.setText("-");
						}
						textViewBankerName.setVisibility(View.VISIBLE);
						if (!StringUtil.isNullOrEmpty(mortgage_banker_po.contact)) {
							textViewBankerEmail.setText(mortgage_banker_po.contact);
						} else {
							textViewBankerEmail.setText("-");
						}
					} else if (revealProfile == 2) {
						if (!StringUtil.isNullOrEmpty(mortgage_banker_po.contact)) {
							textViewBankerEmail.setText(mortgage_banker_po.contact);
						} else {
							textViewBankerEmail.setText("-");
						}
						textViewBankerName.setVisibility(View.GONE);
						imageViewBankerPhoto.setBackgroundResource(R.drawable.image_banker_placeholder);
					} else {
						imageViewBankerPhoto.setBackgroundResource(R.drawable.image_banker_placeholder);
					}
					// The bank logo follows the same URL rule as the banker photo. An empty URL
					// leaves the logo view untouched.
					if (!StringUtil.isNullOrEmpty(mortgage_banker_po.bankPhotoUrl)) {
						if (URLUtil.isHttpsUrl(mortgage_banker_po.bankPhotoUrl) || URLUtil.isHttpUrl(mortgage_banker_po.bankPhotoUrl)) {
							srxImageLoader.cancelLoadImage(imageViewBankLogo);
							srxImageLoader.DisplayImage(mortgage_banker_po.bankPhotoUrl.replaceAll(" ", "%20"), imageViewBankLogo);
						} else {
							srxImageLoader.DisplayImage(PackageUtil.getBaseUrl(IPAApplicationProcessActivity.this) + mortgage_banker_po.bankPhotoUrl.replaceAll(" ", "%20"), imageViewBankLogo);
						}
					}
				}
			}

			@Override
			public void refreshPage() {
			}

			@Override
			public String validateData() {
				return null;
			}
		});
		return page;
	}

	/**
	 * add update mortgage.
	 * 
	 * @param exist
	 * @param applicationPO
	 */
	private void addUpdateMortgageApplication(final boolean exist, ApplicationPO applicationPO) {
		// Sends the whole application as Gson JSON with isSubmission "false" and the
		// addUpdateMortgageApplication action. When the reply has "result", it parses that as an
		// ApplicationPO and, since every caller passes exist as true, returns it with RESULT_OK
		// and closes. A reply without "result" leaves the activity open.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "addUpdateMortgageApplication");
		String jsonstring = new Gson().toJson(applicationPO);
		parameters.put("application", jsonstring);
		parameters.put("isSubmission", String.valueOf(false));

		new SimpleRequestResponseTask(IPAApplicationProcessActivity.this, PackageUtil.getBaseUrl(IPAApplicationProcessActivity.this) + "/mobile/cobroke/mortgage.cobroke", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				if (json.has("result")) {
					// An anonymous TypeToken subclass captures the target type for Gson.fromJson.
					Type returnType = new TypeToken<ApplicationPO>() {
					}.getType();
					ApplicationPO appPO = new Gson().fromJson(json.getString("result"), returnType);
					if (exist) {
						Intent intent = new Intent();
						intent.putExtra("APPLICATION_PO", appPO);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		}).execute();
	}

	private PageDataViewHandler getPageDataViewHandler(int position) {
		// The position must be a valid index into pages (0 or 1 here). A page built without the
		// tag would yield null and fail in finishUpdate.
		View viewPage = pages.get(position);
		PageDataViewHandler pageDataViewHandler = (PageDataViewHandler) viewPage.getTag(KEY_PAGE_DATA_VIEW_HANDLER);
		return pageDataViewHandler;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from the rate search is passed on unchanged as this activity's result.
		// super.onBackPressed is called so the override below, which for type 2 on page 1 would
		// only move to page 0, is bypassed and the activity closes.
		if (requestCode == VIEW_RATE && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			super.onBackPressed();
		}
		// Called for every result, including the OK case above, after the result has already been
		// set.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		// For type 2, back goes to the first page only when index 1 is current. Every other case
		// closes the activity.
		if (APPLICATION_TYPE == 2) {
			if (viewPagerPages.getCurrentItem() == 1) {
				// Moving to page 0 triggers finishUpdate, which reloads the benefit page and
				// registers its "next" listener again.
				viewPagerPages.setCurrentItem(0);
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

}
