/*
 * Shows one client's financing workflow as a pager of six pages: an overview list, then the
 * mortgage analysis, IPA and loan application pages, a home closing page and an image page. Each
 * page view carries a PageDataViewHandler in a view tag. The pager adapter calls that handler's
 * loadPage and overrideTitle whenever the shown position changes, and loadPage wires click
 * listeners and then calls refreshPage to fill bars and labels. Three ApplicationPO fields hold
 * the shared state that every page reads, one per application type (3 analysis, 1 IPA, 2 loan).
 * They start from the portfolio item in the launching intent and are replaced by child screen
 * replies in onActivityResult or by server copies from loadMortgageApplicationCopy; each
 * replacement rebuilds the portfolio item's subitems, which are handed back with the consent list
 * when the user leaves.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.MortageReportUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;
import sg.eldaza.mobile.domain.ApplicantPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.BankerPO;
import sg.eldaza.mobile.domain.CategoryInfo;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.MortgageProgress;
import sg.eldaza.mobile.domain.MortgageRatePo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * All six pages are built once in setViews and their child views are kept in fields. Each page's
 * handler reads the activity fields at the moment it runs rather than holding copies, so replacing
 * an application field and then calling refreshPage is enough to redraw a page without inflating
 * it again. Listeners likewise read the fields when clicked, so a child screen always receives the
 * latest stored application.
 */
public class Mortgage_Financing_Activity extends BaseActivity{

    /**
     * Request code for the banker selection screen opened from the IPA and loan pages. Its
     * RESULT_OK reply replaces the matching application, rebuilds subitems and refreshes the shown
     * page.
     */
    private static final int VIEW_RATE = 10;
    /**
     * Request code for the bankruptcy check screen opened from the IPA and loan pages.
     * onActivityResult handles it in the same way as VIEW_RATE, applying only RESULT_OK replies.
     */
    private static final int VIEW_BANKRUPTCY_CHECK = 111;

    /**
     * View.setTag(int, Object) accepts only a key that is an application resource id, so an
     * existing layout id serves as the key. Each page stores its handler under this key, and
     * getPageDataViewHandler reads it back by position.
     */
    private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;
    /**
     * Header label whose text the overrideTitle of each data page replaces with the first
     * consent's name and a breadcrumb.
     */
    TextView textViewClientFolderName;
    /**
     * These three values are pager positions, not application types. Positions 1, 2 and 3 follow
     * the order used in initializeViewPager, with the overview at 0. Application types use a
     * different numbering (3 analysis, 1 IPA, 2 loan), so passing one where the other is expected
     * opens the wrong page or stores the wrong field.
     */
    private static int MORTGAGE_ANALYSIS  = 1;
    private static int IPA = 2;
    private static int LOAN_APPLICATION = 3;

    /**
     * Request code for the indicative calculator opened from the mortgage analysis page. Only
     * RESULT_OK replies are applied.
     */
    private static int MORTGAGE_ANALYSIS_REQUEST = 1212;

    private static int REQUEST_APPLICATION_PROCESS_MORTGAGE_ANALYSIS = 11;
    /**
     * Request codes for the application process screen, which is started from overview rows, from
     * the first row of the IPA and loan pages, and from loadMortgageApplicationCopy. A RESULT_OK
     * reply also moves the pager to the IPA or loan page before the returned application is
     * stored.
     */
    private static int REQUEST_APPLICATION_PROCESS_IPA = 10121;
    private static int REQUEST_APPLICATION_PROCESS_LO = 5;

    private static int REQUEST_MORTGAGE_ANALYSIS = 6;

    /**
     * Request codes for the application form screen opened from the IPA and loan pages. Their
     * replies are applied whatever the result code is.
     */
    private static int REQUEST_IPA = 7;
    private static int REQUEST_LOAN_APPLICATION = 8;
    /**
     * Request code for the consent signing screen. Its reply replaces the first consent and
     * updates the banner through checkContestForm.
     */
    private static int REQUEST_CONSENT_FORM = 9;
    /**
     * Request code for the property address screen, shared by the analysis, IPA and loan pages.
     * The reply's own applicationType decides which field it replaces, not the page that opened
     * the screen.
     */
    private static int EDIT_PROPERTY_ADDRESS = 10;

    /**
     * Overview list on page 0, with its adapter and row data. The row list is rebuilt on every
     * loadPage of that page, and the adapter reads it through this field, so the rows always show
     * whichever list is current.
     */
    ListView listViewFinancing;
    FinancingAdapter financlingFolderAdapter;
    List<FinancingFolderInfo> financingFolderInfoList;

    /**
     * Consent records passed in by the caller. Only index 0 is read, as the client for titles, the
     * consent banner, signing and seeding a new applicant. The list is handed back to the caller
     * on exit.
     */
    List<ClientPortfolioConsentPO>portfolioConsentsList;
    /**
     * Portfolio item that holds the client's applications as subitems. After each applied child
     * screen reply, subitems is rebuilt from the three application fields so that the object
     * handed back on exit matches them.
     */
    ClientPortfolioItemPO portfolioItemPO;

    /**
     * Consent banner views on page 0. checkContestForm sets the message, the colour and the
     * visibility of the sign button, and the close icon collapses the banner.
     */
    Button btnSignContestForm;
    ImageView imageViewCancelContestForm;
    TextView textViewErrorMessage;
    View error_layout;
    /**
     * viewPagerPages shows the views held in pages by index. currentPage records the last position
     * that finishUpdate handled and starts at -1, so the first update after setup always loads a
     * page.
     */
    private CustomViewPager viewPagerPages;
    private final List<View> pages = new ArrayList<>();
    private int currentPage = -1;

    //mortgage analysis
    private ProgressBar pBprogressBarPropertyAddressOptional;
    /**
     * Progress bars and percentage labels of the mortgage analysis page. They are bound in
     * initializeMortgageAnalysis and filled by progress key in that page's refreshPage.
     */
    private ProgressBar pBorderSRXValuation;
    private ProgressBar pBindicativeIPACalculator;
    private ImageView btnDownloadIndicativeIPACert;
    private TextView textViewProgressAddress;
    private TextView textViewProgressSRXValuation;
    private TextView textViewProgressIPACalculator;
    View download_srx_valuation_report;
    /**
     * Application of type 3 (mortgage analysis). When its id is non-zero it is the source copied
     * into a new IPA, and it is the first choice for the progress report download.
     */
    ApplicationPO mortgage_analysis_applicationPO;

    //Loan Application
    private ProgressBar lo_pb_maybank_product_review;
    /**
     * Loan page views, bound in initializeLoanApplication and filled from lo_applicationPO. Bars
     * and percentage labels are matched to progress items by key.
     */
    private TextView lo_textView_progress_maybank_product_review;
    private ProgressBar lo_pb_select_banker_review;
    private TextView lo_textView_progress_select_banker_review;
    private ProgressBar lo_pb_property_address;
    private TextView lo_textView_progress_property_address;
    private ProgressBar lo_pb_lo_application_form;
    private TextView lo_textView_progress_lo_application_form;
    private ProgressBar lo_pb_srx_valuation;
    private TextView lo_textView_progress_srx_valuation;
    private ProgressBar lo_pb_bankruptcy_bar;
    private TextView lo_textViewRateValue;
    private TextView lo_textViewBankerValue;
    private TextView lo_textViewPropertyAddressValue;
    private TextView lo_textViewSrxValuationValue;
    private TextView lo_textViewIPAApplicationStatus;
    private TextView lo_textViewCreditReportValue;
    private TextView lo_textView_Bankruptcy_Check;
    /**
     * Application of type 2 (loan). The loan row opens the loan page directly once this
     * application has a rate package. Otherwise the row creates or continues the application
     * through the process screen.
     */
    ApplicationPO lo_applicationPO;
    // ipa
    private ProgressBar ipa_pb_property_address;
    /**
     * IPA page views, which mirror the loan page. The form bar is driven by the ipaForm key
     * instead of loanForm.
     */
    private ProgressBar ipa_pb_srx_valuation;
    private ProgressBar ipa_pb_select_banker_review;
    private ProgressBar ipa_pb_maybank_product_review;
    private ProgressBar ipa_pb_ipa_application_form;
    private ProgressBar ipa_pb_bankruptcy_check;


    private TextView ipa_textViewRateValue;
    private TextView ipa_textViewBankerValue;
    private TextView ipa_textViewPropertyAddressValue;
    private TextView ipa_textViewSrxValuationValue;
    private TextView ipa_textViewIPAApplicationStatus;
    private TextView ipa_textViewCreditReportValue;

    private TextView ipa_textView_progress_property_address;
    private TextView ipa_textView_progress_srx_valuation;
    private TextView ipa_textView_progress_select_banker_review;
    private TextView ipa_textView_progress_maybank_product_review;
    private TextView ipa_textView_progress_ipa_application_form;
    private TextView ipa_pb_textView_progress_bankruptcy_check;
    /**
     * Application of type 1 (IPA). When the loan row is opened without a loan application, this
     * application's non-zero id is copied from the server into a new loan application.
     */
    ApplicationPO ipa_applicationPO;

    /**
     * Banker status labels from loadMortgageMappings, matched by key against an application's
     * bankerStatus. Until the response has arrived the list is empty, and a submitted application
     * then keeps whatever status text its label already had.
     */
    List<CategoryInfo>bankerStatus;

    /**
     * Submission dialog created by showSuccessDialog. It is kept in a field so that the listener
     * on its Next button can dismiss it.
     */
    private Dialog dialog;
    /**
     * The IPA status button is a field, while the loan page keeps its own button in a local
     * variable. On both pages the button is shown only for submitted applications.
     */
    private Button btnIPADetail;

    @Override
    int getRootLayout() {
        return R.layout.activity_mortgage__financing_;
    }

    /**
     * Reads the consent list and the portfolio item from the launching intent, then sorts the
     * item's subitems into the three application fields by applicationType. A missing extra leaves
     * its field null, and the pages then show their defaults. If two subitems share a type, the
     * later one in the list wins; types other than 1, 2 and 3 are ignored.
     */
    @Override
    void getParametersFromIntent() {
        if(getIntent().hasExtra("portfolioConsentsList")){
            // The extra is read back as a Serializable and cast to the list type. The caller
            // therefore has to put it in with the same element type that onBackPressed uses when
            // returning it.
            portfolioConsentsList =  (List<ClientPortfolioConsentPO>)getIntent().getSerializableExtra("portfolioConsentsList");
        }

        if(getIntent().hasExtra("portfolioItems")){
            portfolioItemPO =  (ClientPortfolioItemPO)getIntent().getSerializableExtra("portfolioItems");
        }

        // application types: 3 = mortgage analysis, 1 = IPA, 2 = loan application
        if(portfolioItemPO!=null && portfolioItemPO.subitems!=null && portfolioItemPO.subitems.size()>0){
            for(ApplicationPO po: portfolioItemPO.subitems){
                if(po.applicationType ==3){
                    mortgage_analysis_applicationPO = po;
                }else if(po.applicationType ==1){
                    ipa_applicationPO = po;
                }else if(po.applicationType ==2){
                    lo_applicationPO = po;
                }
            }

        }

    }

    @Override
    void setViews() {

        // Keeps the soft keyboard hidden when the screen opens. onPageSelected hides it again on
        // every page change.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        textViewClientFolderName = (TextView)findViewById(R.id.textViewClientFolderName);

        viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);
        // Back on any inner page returns to the overview at position 0 without animation. Only on
        // the overview does back leave the activity, and it goes through onBackPressed so that the
        // result is set first.
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewPagerPages.getCurrentItem() != 0) {
                    viewPagerPages.setCurrentItem(0, false);
                } else {
                    onBackPressed();
                }
            }
        });
        // Opens the archive screen for the portfolio item together with the application that
        // belongs to the shown page: position 1 sends the analysis, 2 the IPA and 3 the loan
        // application. On the overview, home closing or image page, or when that application is
        // null, only the item id is sent, and without a portfolio item neither extra is sent.
        findViewById(R.id.btnArchive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentPosition = viewPagerPages.getCurrentItem();
                Intent intent = new Intent(Mortgage_Financing_Activity.this, ArchiveActivity.class);
                if(portfolioItemPO!=null)
                    intent.putExtra("clientPortfolioItemId", portfolioItemPO.id);
                if(currentPosition==1){
                    if(mortgage_analysis_applicationPO!=null){
                        intent.putExtra("APPLICATION_PO", mortgage_analysis_applicationPO);
                    }

                }else if(currentPosition==2 ){
                    if(ipa_applicationPO!=null){
                        intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                    }

                }else if(currentPosition==3){
                    if(lo_applicationPO!=null){
                        intent.putExtra("APPLICATION_PO", lo_applicationPO);
                    }
                }
                startActivity(intent);
            }
        });
        // The pages are built first. The banker status list is created afterwards and filled later
        // by the loadMortgageMappings response, so a submitted application finds no status label
        // until that response has arrived.
        initializeViewPager();
        bankerStatus = new ArrayList<>();
        loadMortgageMappings();
    }


    /**
     * Returns the portfolio item, with its subitems as last rebuilt, and the consent list to the
     * caller as RESULT_OK. The default back handling then finishes the activity.
     */
    @Override
    public void onBackPressed()
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("portfolioItems", portfolioItemPO);
        resultIntent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        // Sets the same result extras as onBackPressed, built from the current fields, before the
        // superclass teardown runs.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("portfolioItems", portfolioItemPO);
        resultIntent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
        setResult(RESULT_OK, resultIntent);
        super.onDestroy();
    }

    /**
     * Fills pages in pager order. The positions used elsewhere depend on this order: 1 analysis, 2
     * IPA, 3 loan, 4 home closing and 5 the image page. Calling this method again clears and
     * rebuilds every page, rebinding every view field to the new views.
     */
    private void initializeViewPager() {

        pages.clear();
        pages.add(initializeFinance());
        pages.add(initializeMortgageAnalysis());
        pages.add(initializeIPA());
        pages.add(initializeLoanApplication());
        pages.add(initializeHomeClosing());
        pages.add(initializeHomeClosingFakeImage());

        // Paging is turned off on the custom pager. Movement between pages in this activity comes
        // from setCurrentItem calls made by rows, buttons and result handling.
        viewPagerPages.setPagingEnabled(false);
        viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {

            // Loads a page whenever the pager finishes an update on a position other than the last
            // one handled. Example: on the overview currentPage is 0; a row calls
            // setCurrentItem(2), the next finishUpdate sees page 2, runs the IPA handler's
            // loadPage and overrideTitle, and records 2. Later updates on page 2 then do nothing
            // until the position changes.
            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                int page = viewPagerPages.getCurrentItem();
                // On the first update after setup currentPage is still -1, so the starting page is
                // always loaded once.
                if(currentPage == -1 || currentPage != page) {
                    getPageDataViewHandler(page).loadPage();
                    getPageDataViewHandler(page).overrideTitle();

                }
                currentPage = page;
            }
        });
        // Page selection is used only to hide the keyboard. The scroll callbacks are left empty.
        viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //Hide Keyboard
                UIUtil.hideKeyboard(Mortgage_Financing_Activity.this);


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Builds the loan application page. It inflates the layout, binds the lo_ fields and tags the
     * page with a handler: loadPage wires each row to its child screen, and refreshPage fills the
     * bars and labels from lo_applicationPO.
     */
    private View initializeLoanApplication(){
        final View page = View.inflate(Mortgage_Financing_Activity.this, R.layout.mortgage_loan_application_layout, null);
        // Row views stay as final locals so the listeners set in loadPage can capture them. Bars
        // and labels go into fields so that refreshPage and the result handling can reach them.
        final View view_production_review  = page.findViewById(R.id.layout_product_review_lo);
        final View view_select_banker_lo = page.findViewById(R.id.layout_select_banker_lo);
        final View view_add_Address_lo = page.findViewById(R.id.layout_view_address_lo);
        final View view_layout_application_form_lo = page.findViewById(R.id.layout_lo_application_form);
        final View view_srx_valuation_form = page.findViewById(R.id.srx_valuation_layout);
        final View layout_bankruptcy = page.findViewById(R.id.layout_quality_bankruptcy);

        lo_pb_maybank_product_review = (ProgressBar)page.findViewById(R.id.progressBar_quality_lO);
        lo_pb_property_address = (ProgressBar)page.findViewById(R.id.progressBar_address_lo);
        lo_pb_srx_valuation = (ProgressBar)page.findViewById(R.id.progressBar_quality_srx_valuation_lo);
        lo_pb_select_banker_review = (ProgressBar)page.findViewById(R.id.progressBar_select_banker);
        lo_pb_lo_application_form = (ProgressBar)page.findViewById(R.id.progressBar_lo_app_form);
        lo_pb_bankruptcy_bar = (ProgressBar)page.findViewById(R.id.pb_lo_quality_bankruptcy);

        lo_textView_progress_maybank_product_review = (TextView)page.findViewById(R.id.textViewMayBankProgressLO);
        lo_textView_progress_select_banker_review = (TextView)page.findViewById(R.id.textViewPercentageTextSelectBankerLO);
        lo_textView_progress_property_address = (TextView)page.findViewById(R.id.textViewAddressPercentageLO);
        lo_textView_progress_srx_valuation = (TextView)page.findViewById(R.id.textViewPercentageOrderSRXValuationLO);
        lo_textView_progress_lo_application_form = (TextView)page.findViewById(R.id.textViewPercentageTextLoanApplicationForm);

        lo_textViewRateValue = (TextView)page.findViewById(R.id.textViewRateValueLO);
        lo_textViewBankerValue = (TextView)page.findViewById(R.id.textViewBankerValueLO);
        lo_textViewPropertyAddressValue = (TextView)page.findViewById(R.id.textViewPropertyAddressValueLO);
        lo_textViewSrxValuationValue = (TextView)page.findViewById(R.id.textViewSrxValuationValueLO);
        lo_textViewIPAApplicationStatus = (TextView)page.findViewById(R.id.textViewLOApplicationValue);
        lo_textViewCreditReportValue = (TextView)page.findViewById(R.id.textViewCreditReportValueLO);
        // This label shows the progress of the titleDeed key next to the bankruptcy bar.
        lo_textView_Bankruptcy_Check = (TextView)page.findViewById(R.id.textViewTitleSearchProgress);

        final Button btnViewLODetail = (Button)page.findViewById(R.id.btnViewLOStatus);

        // The handler is stored on the page view itself, so getPageDataViewHandler can find it
        // later from pages by position.
        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void loadPage() {
                // Every bar gets the green progress drawable on each loadPage, before refreshPage
                // sets the values.
                lo_pb_maybank_product_review.setProgressDrawable(getResources().getDrawable(
                        R.drawable.progress_green));
                lo_pb_select_banker_review.setProgressDrawable(getResources().getDrawable(
                        R.drawable.progress_green));
                lo_pb_property_address.setProgressDrawable(getResources().getDrawable(
                        R.drawable.progress_green));
                lo_pb_srx_valuation.setProgressDrawable(getResources().getDrawable(
                        R.drawable.progress_green));
                lo_pb_lo_application_form.setProgressDrawable(getResources().getDrawable(
                        R.drawable.progress_green));
                lo_pb_bankruptcy_bar.setProgressDrawable(getResources().getDrawable(
                        R.drawable.progress_green));

                // Each row opens a child screen with APP_TYPE 2 and the current lo_applicationPO,
                // read at click time, so the next screen receives an application replaced by an
                // earlier reply. Listeners are set again on every loadPage and replace the earlier
                // ones.
                view_production_review.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationProcessActivity.class);
                        intent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("APPLICATION_PO", lo_applicationPO);
                        intent.putExtra("APP_TYPE", 2);
                        startActivityForResult(intent, REQUEST_APPLICATION_PROCESS_LO);
                    }
                });


                view_select_banker_lo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Banker selection reuses the mortgage finder screen with the
                        // SELECT_BANKER_REQUEST flag, and its reply comes back under VIEW_RATE.
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                        intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
                        intent.putExtra("APPLICATION_PO", lo_applicationPO);
                        intent.putExtra("APP_TYPE", 2);
                        intent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO );
                        startActivityForResult(intent, VIEW_RATE);
                    }

                });

                view_add_Address_lo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, EnterPropertyAddressActivity.class);
                        intent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO );
                        intent.putExtra("APPLICATION_PO", lo_applicationPO);
                        intent.putExtra("APP_TYPE", 2);
                        startActivityForResult(intent, EDIT_PROPERTY_ADDRESS);
                    }
                });

                view_layout_application_form_lo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationFormActivity.class);
                        intent.putExtra("portfolioConsentsList",(Serializable) portfolioConsentsList );
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("APP_TYPE", 2);
                        intent.putExtra("APPLICATION_PO", lo_applicationPO);
                        startActivityForResult(intent, REQUEST_LOAN_APPLICATION);
                    }
                });

                // The valuation request screen is started without a request code, so its outcome
                // never reaches onActivityResult and nothing on this page is updated from it.
                view_srx_valuation_form.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Mortgage_Financing_Activity.this, NewSrxValuationRequestActivity.class);
                        i.putExtra("FROM TYPE", "VALUATION_REQUEST");
                        i.putExtra("APPLICATION_PO", lo_applicationPO );
                        startActivity(i);
                    }
                });

                // Acts only for an application already saved on the server, meaning one with a
                // non-zero id. A bankerStatus of 3 opens the status screen, and any other status
                // shows the submission dialog instead. A null or unsaved application makes the
                // click do nothing.
                btnViewLODetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(lo_applicationPO !=null && lo_applicationPO.id!=0){
                            if(lo_applicationPO.bankerStatus ==3){
                                Intent i = new Intent(Mortgage_Financing_Activity.this, ApplicationStatusActivity.class);
                                i.putExtra("APPLICATION_PO", lo_applicationPO );
                                i.putExtra("APP_TYPE", 2);
                                startActivity(i);
                            }else{
                                showSuccessDialog(lo_applicationPO);
                            }

                        }
                    }
                });

                layout_bankruptcy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, BankruptcyActivity.class);
                        intent.putExtra("APPLICATION_PO", lo_applicationPO);
                        startActivityForResult(intent, VIEW_BANKRUPTCY_CHECK);
                    }

                });

                // loadPage ends with refreshPage, so every switch to this page both rewires the
                // listeners and redraws the values.
                refreshPage();
            }

            // Redraws the loan page from lo_applicationPO, and a null application leaves every
            // view as it was. Progress items are matched by key, ignoring case, and unknown keys
            // are skipped. When a key appears twice, the later item's value is the one left on
            // screen.
            @Override
            public void refreshPage() {
                if(lo_applicationPO !=null && lo_applicationPO.progressItems!=null && lo_applicationPO.progressItems.size()>0){
                    for(int i = 0 ; i<lo_applicationPO.progressItems.size();i++){
                        MortgageProgress progress = lo_applicationPO.progressItems.get(i);
                        // Example: key banker with value 40 sets the banker bar to 40 and its
                        // label to "40 % Completed". A key with no item in the list leaves that
                        // bar at whatever it showed before.
                        if("productReview".equalsIgnoreCase(progress.key)){
                            lo_pb_maybank_product_review.setProgress(progress.value);
                            lo_textView_progress_maybank_product_review.setText(progress.value + " % Completed");
                        }else if("banker".equalsIgnoreCase(progress.key)){
                            lo_pb_select_banker_review.setProgress(progress.value);
                            lo_textView_progress_select_banker_review.setText(progress.value + " % Completed");
                        }else if("property".equalsIgnoreCase(progress.key)){
                            lo_pb_property_address.setProgress(progress.value);
                            lo_textView_progress_property_address.setText(progress.value + " % Completed");
                        }else if("srxValuation".equalsIgnoreCase(progress.key)){
                            lo_pb_srx_valuation.setProgress(progress.value);
                            lo_textView_progress_srx_valuation.setText(progress.value + " % Completed");
                        }else if("loanForm".equalsIgnoreCase(progress.key)){
                            lo_pb_lo_application_form.setProgress(progress.value);
                            lo_textView_progress_lo_application_form.setText(progress.value + " % Completed");
                        }
                        else if("titleDeed".equalsIgnoreCase(progress.key)){
                            lo_pb_bankruptcy_bar.setProgress(progress.value);
                            lo_textView_Bankruptcy_Check.setText(progress.value + " % Completed");
                        }
                    }
                }

                if(lo_applicationPO !=null ) {

                    // With no banker object the banker label is left unchanged. With a banker
                    // whose name is null or empty the label reads "Please Select".
                    if(lo_applicationPO.mortgageBanker!=null){
                        BankerPO bankerPO = lo_applicationPO.mortgageBanker;
                        if(!StringUtil.isNullOrEmpty(bankerPO.name)){
                            lo_textViewBankerValue.setText(bankerPO.name);
                        }else{
                            lo_textViewBankerValue.setText("Please Select");
                        }

                    }

                    // The rate text joins the rate type and the lock-in period. rateType "1" gives
                    // Fixed and "2" gives Floating; any other value gives an empty type. Example:
                    // rateType "1" with lockInPeriod "2" gives "Fixed 2 Yrs". Without a rate
                    // package the label is left unchanged.
                    if(lo_applicationPO.mortgageRateBankPackage!=null){
                        MortgageRatePo ratePo = lo_applicationPO.mortgageRateBankPackage;
                        String rateType = "";
                        if(!StringUtil.isNullOrEmpty(ratePo.rateType)){
                            if("1".equalsIgnoreCase(ratePo.rateType)){
                                rateType = "Fixed";
                            }else if("2".equalsIgnoreCase(ratePo.rateType)){
                                rateType = "Floating";
                            }
                        }else{
                            lo_textViewRateValue.setText("Please select");
                        }

                        String lockedInPeriod = "";
                        if(!StringUtil.isNullOrEmpty(ratePo.lockInPeriod)){
                            // Only values above 1 take the plural: 3 gives "3 Yrs", while 1 gives
                            // "1 Yr" and 0 gives "0 Yr". An empty lockInPeriod leaves the period
                            // part empty.
                            int lockPeriod = Integer.parseInt(ratePo.lockInPeriod);
                            if(lockPeriod>1){
                                lockedInPeriod = lockPeriod +" Yrs";
                            }else{
                                lockedInPeriod = lockPeriod +" Yr";
                            }
                        }

                        lo_textViewRateValue.setText( rateType + " " + lockedInPeriod);

                    }

                    // A null or empty address shows "Not Keyed in".
                    if(!StringUtil.isNullOrEmpty(lo_applicationPO.address)){
                        lo_textViewPropertyAddressValue.setText(lo_applicationPO.address);
                    }else{
                        lo_textViewPropertyAddressValue.setText("Not Keyed in");
                    }


                    // For a submitted application the detail button is shown first. The status
                    // label then takes the value of the first mapping whose key equals
                    // bankerStatus, and the return ends refreshPage because nothing follows. With
                    // no matching mapping the label keeps its old text. An unsubmitted application
                    // shows "Awaiting Submission" and hides the button.
                    if(lo_applicationPO.submitted){
                        btnViewLODetail.setVisibility(View.VISIBLE);
                        for(CategoryInfo category  : bankerStatus){
                            if(category.key == lo_applicationPO.bankerStatus){
                                lo_textViewIPAApplicationStatus.setText(category.value);
                                return;
                            }
                        }

                    }else{
                        lo_textViewIPAApplicationStatus.setText("Awaiting Submission");
                        btnViewLODetail.setVisibility(View.GONE);
                    }
                }
            }

            // None of the pages in this activity validates anything, so validateData returns null
            // on each of them.
            @Override
            public String validateData() {
                return null;
            }

            // The title uses the first consent's name followed by a breadcrumb that breaks onto a
            // second line. With no consents the header is left as it was.
            @Override
            public void overrideTitle() {
                if(portfolioConsentsList!=null && portfolioConsentsList.size()>0){
                    ClientPortfolioConsentPO po = portfolioConsentsList.get(0);
                    textViewClientFolderName.setText(po.name + " > Financing >\n Loan Approval Process");
                }
            }
            @Override
            public void setTopRightAction(TextView textViewAction) {

            }
        });
        return page;

    }


    /**
     * Builds the IPA page in the same shape as the loan page. It is bound to the ipa_ fields and
     * ipa_applicationPO, sends APP_TYPE 1 to every child screen and uses ipaForm as the key of the
     * form bar.
     */
    private View initializeIPA(){
        final View page = View.inflate(Mortgage_Financing_Activity.this, R.layout.mortgage_ipa_layout, null);
        ipa_pb_maybank_product_review = (ProgressBar)page.findViewById(R.id.progressBarMayBankReview);
        ipa_pb_select_banker_review = (ProgressBar)page.findViewById(R.id.progressBar_select_banker);
        ipa_pb_property_address = (ProgressBar)page.findViewById(R.id.progressBar_address);
        ipa_pb_srx_valuation = (ProgressBar)page.findViewById(R.id.pb_ipa_quality_srx_valuation);
        ipa_pb_ipa_application_form = (ProgressBar)page.findViewById(R.id.progressBar_ipa_app_form);
        ipa_pb_bankruptcy_check = (ProgressBar)page.findViewById(R.id.pb_ipa_quality_bankruptcy);

        final View layoutMayBankReview = page.findViewById(R.id.layout_maybank_product_review);
        final View layoutSelectBanker = page.findViewById(R.id.layout_select_banker);
        final View layoutOrderSrxValuation = page.findViewById(R.id.layout_order_srx_valuation);
        final View layoutEnterPropertyAddress = page.findViewById(R.id.layout_view_address);
        final View layoutIpaApplicationForm = page.findViewById(R.id.layout_IPA_application_form);
        final View layout_bankruptcy  = page.findViewById(R.id.layout_quality_bankruptcy);

        ipa_textView_progress_maybank_product_review = (TextView)page.findViewById(R.id.textViewPercentageIndicativeIPACalculator);
        ipa_textView_progress_select_banker_review = (TextView)page.findViewById(R.id.textViewPercentageTextSelectBanker);
        ipa_textView_progress_property_address = (TextView)page.findViewById(R.id.textViewPercentage);
        ipa_textView_progress_srx_valuation = (TextView)page.findViewById(R.id.textViewPercentageOrderSRXValuation);
        ipa_textView_progress_ipa_application_form = (TextView)page.findViewById(R.id.textViewPercentageTextIPAApplicationForm);

        ipa_textViewRateValue = (TextView)page.findViewById(R.id.textViewRateValue);
        ipa_textViewBankerValue = (TextView)page.findViewById(R.id.textViewBankerValue);
        ipa_textViewPropertyAddressValue = (TextView)page.findViewById(R.id.textViewPropertyAddressValue);
        ipa_textViewSrxValuationValue = (TextView)page.findViewById(R.id.textViewSrxValuationValue);
        ipa_textViewIPAApplicationStatus = (TextView)page.findViewById(R.id.textViewIPAApplicationValue);
        ipa_textViewCreditReportValue = (TextView)page.findViewById(R.id.textViewCreditReportValue);
        // The loan layout uses the same id for its titleDeed label. Each page looks the id up in
        // its own inflated view, so the two labels stay separate.
        ipa_pb_textView_progress_bankruptcy_check = (TextView)page.findViewById(R.id.textViewTitleSearchProgress);

        btnIPADetail = (Button)page.findViewById(R.id.btnViewIPAStatus);


        // This handler follows the loan handler except for the request codes, APP_TYPE 1 and the
        // banker status that opens the status screen.
        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void loadPage() {
                ipa_pb_maybank_product_review.setProgressDrawable(getResources().getDrawable(
                        R.drawable.progress_green));
                ipa_pb_select_banker_review.setProgressDrawable(getResources().getDrawable(
                        R.drawable.progress_green));
                ipa_pb_property_address.setProgressDrawable(getResources().getDrawable(
                        R.drawable.progress_green));
                ipa_pb_srx_valuation.setProgressDrawable(getResources().getDrawable(
                        R.drawable.progress_green));
                ipa_pb_ipa_application_form.setProgressDrawable(getResources().getDrawable(
                        R.drawable.progress_green));
                ipa_pb_bankruptcy_check.setProgressDrawable(getResources().getDrawable(
                        R.drawable.progress_green));

                // The first row opens the process screen for this IPA. A RESULT_OK reply moves the
                // pager back to this page and stores the returned application.
                layoutMayBankReview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationProcessActivity.class);
                        intent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                        intent.putExtra("APP_TYPE", 1);
                        startActivityForResult(intent, REQUEST_APPLICATION_PROCESS_IPA);
                    }
                });



                layoutEnterPropertyAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, EnterPropertyAddressActivity.class);
                        intent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO );
                        intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                        intent.putExtra("APP_TYPE", 1);
                        startActivityForResult(intent, EDIT_PROPERTY_ADDRESS);
                    }
                });

                // The IPA form's reply arrives under REQUEST_IPA and is applied whatever the
                // result code is.
                layoutIpaApplicationForm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationFormActivity.class);
                        intent.putExtra("portfolioConsentsList",(Serializable) portfolioConsentsList );
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("APP_TYPE", 1);
                        intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                        startActivityForResult(intent, REQUEST_IPA);
                    }
                });

                layoutOrderSrxValuation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Mortgage_Financing_Activity.this, NewSrxValuationRequestActivity.class);
                        i.putExtra("FROM TYPE", "VALUATION_REQUEST");
                        i.putExtra("APPLICATION_PO", ipa_applicationPO );
                        startActivity(i);
                    }
                });

                layoutSelectBanker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                        intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
                        intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                        intent.putExtra("APP_TYPE", 1);
                        intent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO );
                        startActivityForResult(intent, VIEW_RATE);
                    }
                });

                // Here a bankerStatus of 10 opens the status screen, where the loan page uses 3. A
                // saved IPA with any other status shows the submission dialog.
                btnIPADetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(ipa_applicationPO !=null && ipa_applicationPO.id!=0){
                            if(ipa_applicationPO.bankerStatus ==10){
                                Intent i = new Intent(Mortgage_Financing_Activity.this, ApplicationStatusActivity.class);
                                i.putExtra("APPLICATION_PO", ipa_applicationPO );
                                i.putExtra("APP_TYPE", 1);
                                startActivity(i);
                            }else{
                                showSuccessDialog(ipa_applicationPO);
                            }

                        }
                    }
                });

                layout_bankruptcy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, BankruptcyActivity.class);
                        intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                        startActivityForResult(intent, VIEW_BANKRUPTCY_CHECK);
                    }
                });

                refreshPage();
            }

            @Override
            public void refreshPage() {

                // Uses the same key matching as the loan page. ipaForm fills the form bar, and a
                // loanForm key is ignored on this page.
                if(ipa_applicationPO!=null && ipa_applicationPO.progressItems!=null && ipa_applicationPO.progressItems.size()>0 ){
                    for(int i =0; i < ipa_applicationPO.progressItems.size(); i++){
                        MortgageProgress progress =  ipa_applicationPO.progressItems.get(i);
                        if ("productReview".equalsIgnoreCase(progress.key)){
                            ipa_pb_maybank_product_review.setProgress(progress.value);
                            ipa_textView_progress_maybank_product_review.setText(progress.value + " % Completed");
                        }else if ("banker".equalsIgnoreCase(progress.key)){
                            ipa_pb_select_banker_review.setProgress(progress.value);
                            ipa_textView_progress_select_banker_review.setText(progress.value + " % Completed");
                        }else if ("property".equalsIgnoreCase(progress.key)){
                            ipa_pb_property_address.setProgress(progress.value);
                            ipa_textView_progress_property_address.setText(progress.value + " % Completed");
                        }else if ("srxValuation".equalsIgnoreCase(progress.key)){
                            ipa_pb_srx_valuation.setProgress(progress.value);
                            ipa_textView_progress_srx_valuation.setText(progress.value + " % Completed");
                        }else if ("ipaForm".equalsIgnoreCase(progress.key)){
                            ipa_pb_ipa_application_form.setProgress(progress.value);
                            ipa_textView_progress_ipa_application_form.setText(progress.value + " % Completed");
                        }else if ("titleDeed".equalsIgnoreCase(progress.key)){
                            ipa_pb_bankruptcy_check.setProgress(progress.value);
                            ipa_pb_textView_progress_bankruptcy_check.setText(progress.value + " % Completed");
                        }
                    }
                }

                if(ipa_applicationPO !=null ) {
                    if(ipa_applicationPO.mortgageBanker!=null){
                        BankerPO bankerPO = ipa_applicationPO.mortgageBanker;
                        if(!StringUtil.isNullOrEmpty(bankerPO.name)){
                            ipa_textViewBankerValue.setText(bankerPO.name);
                        }else{
                            ipa_textViewBankerValue.setText("Please Select");
                        }

                    }

                    if(ipa_applicationPO.mortgageRateBankPackage!=null){
                        MortgageRatePo ratePo = ipa_applicationPO.mortgageRateBankPackage;
                        String rateType = "";
                        if(!StringUtil.isNullOrEmpty(ratePo.rateType)){
                            if("1".equalsIgnoreCase(ratePo.rateType)){
                                rateType = "Fixed";
                            }else if("2".equalsIgnoreCase(ratePo.rateType)){
                                rateType = "Floating";
                            }
                        }else{
                            ipa_textViewRateValue.setText("Please select");
                        }

                        String lockedInPeriod = "";
                        if(!StringUtil.isNullOrEmpty(ratePo.lockInPeriod)){
                            int lockPeriod = Integer.parseInt(ratePo.lockInPeriod);
                            if(lockPeriod>1){
                                lockedInPeriod = lockPeriod +" Yrs";
                            }else{
                                lockedInPeriod = lockPeriod +" Yr";
                            }
                        }

                        ipa_textViewRateValue.setText( rateType + " " + lockedInPeriod);

                    }

                    if(!StringUtil.isNullOrEmpty(ipa_applicationPO.address)){
                        ipa_textViewPropertyAddressValue.setText(ipa_applicationPO.address);
                    }else{
                        ipa_textViewPropertyAddressValue.setText("Not Keyed in");
                    }

                    // Unlike the loan page, the loop breaks instead of returning, and the detail
                    // button is made visible after the label has been chosen. The screen ends up
                    // the same either way.
                    if(ipa_applicationPO.submitted){
                        for(CategoryInfo category  : bankerStatus){
                            if(category.key == ipa_applicationPO.bankerStatus){
                                ipa_textViewIPAApplicationStatus.setText(category.value);
                                break;
                            }
                        }

                        btnIPADetail.setVisibility(View.VISIBLE);
                    }else{
                        ipa_textViewIPAApplicationStatus.setText("Awaiting Submission");
                        btnIPADetail.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public String validateData() {
                return null;
            }

            @Override
            public void overrideTitle() {
                if(portfolioConsentsList!=null && portfolioConsentsList.size()>0){
                    ClientPortfolioConsentPO po = portfolioConsentsList.get(0);
                    textViewClientFolderName.setText(po.name + " > Financing >\n In-Principle Approval (IPA)");
                }
            }

            @Override
            public void setTopRightAction(TextView textViewAction) {

            }
        });

        return page;
    }

    /**
     * Builds the mortgage analysis page with three rows: property address, valuation request and
     * indicative calculator. Their progress is filled from mortgage_analysis_applicationPO.
     */
    private View initializeMortgageAnalysis() {
        final View page = View.inflate(Mortgage_Financing_Activity.this, R.layout.activity_finanacing_detail, null);

        final View view_address_layout = page.findViewById(R.id.layout_view_address);
        final View view_indicative_ipa_layout = page.findViewById(R.id.layout_indicative_ipa);
        final View view_xValue_layout = page.findViewById(R.id.xValueLayout);


        pBprogressBarPropertyAddressOptional = (ProgressBar)page.findViewById(R.id.progressBar_address);
        pBorderSRXValuation = (ProgressBar)page.findViewById(R.id.progressBar_quality_srx_valuation);
        pBindicativeIPACalculator = (ProgressBar)page.findViewById(R.id.progressBar_quality_indicative_ipa_calculator);

        textViewProgressAddress = (TextView)page.findViewById(R.id.textViewPercentagePropertyAddress);
        textViewProgressSRXValuation = (TextView)page.findViewById(R.id.textViewPercentageOrderSRXValuation);
        textViewProgressIPACalculator = (TextView)page.findViewById(R.id.textViewPercentageIndicativeIPACalculator);

        btnDownloadIndicativeIPACert = (ImageView)page.findViewById(R.id.imageViewDownloadIPA);


        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void loadPage() {
                // The address row sends APP_TYPE 3. The calculator row sends no APP_TYPE, and its
                // reply arrives under MORTGAGE_ANALYSIS_REQUEST.
                view_address_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, EnterPropertyAddressActivity.class);
                        intent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("APPLICATION_PO", mortgage_analysis_applicationPO);
                        intent.putExtra("APP_TYPE", 3);
                        startActivityForResult(intent, EDIT_PROPERTY_ADDRESS);
                    }
                });

                view_indicative_ipa_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, IndicativeIPACalculatorActivity.class);
                        intent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO );
                        intent.putExtra("APPLICATION_PO", mortgage_analysis_applicationPO);
                        startActivityForResult(intent, MORTGAGE_ANALYSIS_REQUEST);
                    }
                });

                view_xValue_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Mortgage_Financing_Activity.this, NewSrxValuationRequestActivity.class);
                        i.putExtra("FROM TYPE", "VALUATION_REQUEST");
                        i.putExtra("APPLICATION_PO", mortgage_analysis_applicationPO );
                        startActivity(i);
                    }
                });

                refreshPage();
            }

            // On this page the green drawables are applied in refreshPage itself, so they are set
            // again on every refresh, including the refreshes triggered from onActivityResult. The
            // labels omit the space before % that the IPA and loan pages use: a value of 60 reads
            // "60% Completed".
            @Override
            public void refreshPage() {

                pBprogressBarPropertyAddressOptional.setProgressDrawable(getResources().getDrawable(
                        R.drawable.progress_green));
                pBorderSRXValuation.setProgressDrawable(getResources().getDrawable(
                        R.drawable.progress_green));
                pBindicativeIPACalculator.setProgressDrawable(getResources().getDrawable(
                        R.drawable.progress_green));


                // Only the property, valuation and ipaCalculator keys are drawn here, and any
                // other key in progressItems is skipped. A null application or an empty list
                // leaves the bars unchanged.
                if(mortgage_analysis_applicationPO!=null && mortgage_analysis_applicationPO.progressItems!=null && mortgage_analysis_applicationPO.progressItems.size()>0 ){
                    for(int i =0; i < mortgage_analysis_applicationPO.progressItems.size(); i++){
                        MortgageProgress progress =  mortgage_analysis_applicationPO.progressItems.get(i);
                        if ("property".equalsIgnoreCase(progress.key)){
                            pBprogressBarPropertyAddressOptional.setProgress(progress.value);
                            textViewProgressAddress.setText(progress.value + "% Completed");
                        }else if ("srxValuation".equalsIgnoreCase(progress.key)){
                            pBorderSRXValuation.setProgress(progress.value);
                            textViewProgressSRXValuation.setText(progress.value + "% Completed");
                        }else if ("ipaCalculator".equalsIgnoreCase(progress.key)){
                            pBindicativeIPACalculator.setProgress(progress.value);
                            textViewProgressIPACalculator.setText(progress.value + "% Completed");
                        }
                    }
                }
            }

            @Override
            public String validateData() {
                return null;
            }

            @Override
            public void overrideTitle() {
                if(portfolioConsentsList!=null && portfolioConsentsList.size()>0){
                    ClientPortfolioConsentPO po = portfolioConsentsList.get(0);
                    textViewClientFolderName.setText(po.name + " > Financing >\n Mortgage Needs Analysis");
                }
            }

            @Override
            public void setTopRightAction(TextView textViewAction) {

            }
        });
        return page;
    }


    /**
     * Home closing page. Its template row jumps to position 5, the image page, without animation.
     * It has no data to refresh and does not change the title.
     */
    private View initializeHomeClosing() {
        final View page = View.inflate(Mortgage_Financing_Activity.this,R.layout.activity_home_closing, null);
        final View home_closing_view = page.findViewById(R.id.layout_account_template);
        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void loadPage() {
                home_closing_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPagerPages.setCurrentItem(5, false);
                    }
                });
                refreshPage();
            }

            @Override
            public void refreshPage() {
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
     * Static page showing the image layout. loadPage calls an empty refreshPage, and every other
     * handler method does nothing.
     */
    private View initializeHomeClosingFakeImage() {
        final View page = View.inflate(Mortgage_Financing_Activity.this,R.layout.fake_image_layout, null);

        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void loadPage() {
                refreshPage();
            }

            @Override
            public void refreshPage() {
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
     * Builds the overview page: the consent banner, the report download row and the list of four
     * workflow rows. Its loadPage builds a new row list and a new adapter on every visit, and
     * refreshPage then copies each application's overall progress into the matching row.
     */
    private View initializeFinance(){
        final View page = View.inflate(Mortgage_Financing_Activity.this, R.layout.mortgage_financing_layout, null);
        listViewFinancing = (ListView)page.findViewById(R.id.listViewClientFolder);
        error_layout = page.findViewById(R.id.error_layout);
        btnSignContestForm = (Button)page.findViewById(R.id.btnSignContestForm);
        textViewErrorMessage = (TextView)page.findViewById(R.id.textViewErrorMessage);
        imageViewCancelContestForm = (ImageView)page.findViewById(R.id.imageViewCancelContest);
        download_srx_valuation_report = page.findViewById(R.id.downloadReportLayout);
        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void loadPage() {

                // Downloads the progress report for the first saved application, trying analysis,
                // then IPA, then loan. Example: analysis id 0, IPA id 57 and loan id 90 give 57.
                // When none has a non-zero id, an alert asks for a mortgage analysis first.
                download_srx_valuation_report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = 0;
                        if(mortgage_analysis_applicationPO!=null && mortgage_analysis_applicationPO.id != 0){
                            id = mortgage_analysis_applicationPO.id;
                        }else if(ipa_applicationPO!=null && ipa_applicationPO.id!=0){
                            id = ipa_applicationPO.id;
                        }else if (lo_applicationPO!=null && lo_applicationPO.id!=0){
                            id = lo_applicationPO.id;
                        }
                        if(id!=0){
                            MortageReportUtil.downloadProgressReport(id, Mortgage_Financing_Activity.this, null, false);
                        }else{
                            UIUtil.getAlertDialog(
                                    Mortgage_Financing_Activity.this,
                                    "Agent Connect",
                                    "Perform Mortgage Analysis for your client first").show();
                        }
                    }
                });

                // On the first visit the row list and adapter are still null, so only the banner
                // changes here. The refreshPage call at the end of loadPage checks again once both
                // exist.
                if(portfolioConsentsList!=null && portfolioConsentsList.size()>0){
                    ClientPortfolioConsentPO po = portfolioConsentsList.get(0);
                    checkContestForm(po);
                }

                // The close icon collapses the banner. The next checkContestForm call expands it
                // again.
                imageViewCancelContestForm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtil.collapse(error_layout);
                    }
                });

                // The sign button needs a first consent to send. With no consents the click does
                // nothing.
                btnSignContestForm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Mortgage_Financing_Activity.this,ContestFormActivity.class);
                        if(portfolioConsentsList!=null && portfolioConsentsList.size()>0){
                            ClientPortfolioConsentPO po = portfolioConsentsList.get(0);
                            intent.putExtra("CLIENT_PORTFOLIO_CONSENT", po);
                            startActivityForResult(intent, REQUEST_CONSENT_FORM);
                        }
                    }
                });
                // A new list on every visit discards the progress and lock flags set on the
                // previous one. The lines below and refreshPage restore them from the consent and
                // the applications.
                financingFolderInfoList = new ArrayList<FinancingFolderInfo>();
                if(portfolioConsentsList!=null && portfolioConsentsList.size()>0){
                    ClientPortfolioConsentPO po = portfolioConsentsList.get(0);
                    if(!StringUtil.isNullOrEmpty(po.signatureUrl)){
                    }
                }

                // Rows start with progress "0". Only the analysis row starts unlocked; the IPA,
                // loan and home closing rows stay locked until the first consent has a non-empty
                // signature URL. The last argument is the application type used to match progress,
                // and home closing uses 0.
                FinancingFolderInfo infoMortgage = new FinancingFolderInfo("Mortgage Needs Analysis", "Find out indicative Loan Amount.", "0", false, 3);
                FinancingFolderInfo infoIPA = new FinancingFolderInfo("In-Principle Approval (IPA)", "Have a peace of mind with an in-principle approval.", "0", true, 1);
                FinancingFolderInfo infoloanApplication = new FinancingFolderInfo("Loan Approval Process", "Property decided?Finalize your loan.", "0", true, 2);
                FinancingFolderInfo infoHomeClosing = new FinancingFolderInfo("Home Closing", "Checklist to protect your investment.", "0", true, 0);

                if(portfolioConsentsList!=null && portfolioConsentsList.size()>0){
                    ClientPortfolioConsentPO po = portfolioConsentsList.get(0);
                    if(!StringUtil.isNullOrEmpty(po.signatureUrl)) {
                        infoMortgage.locked =false;
                        infoIPA.locked=false;
                        infoloanApplication.locked = false;
                        infoHomeClosing.locked =false;
                    }
                }

                // The order of the rows sets their list positions, and FinancingAdapter assigns
                // click actions by position: 0 analysis, 1 IPA, 2 loan and 3 home closing.
                financingFolderInfoList.add(infoMortgage);
                financingFolderInfoList.add(infoIPA);
                financingFolderInfoList.add(infoloanApplication);
                financingFolderInfoList.add(infoHomeClosing);

                // A new adapter is created for every visit. It reads financingFolderInfoList
                // through the field, so it shows the list that was just built.
                financlingFolderAdapter = new FinancingAdapter();
                listViewFinancing.setAdapter(financlingFolderAdapter);
                financlingFolderAdapter.notifyDataSetChanged();
                refreshPage();
            }

            // Checks the consent again, then sets each row's progress from the held application of
            // the same type, testing analysis, IPA and loan in that order. Example: an IPA of type
            // 1 with progress 35 sets the IPA row to "35". Rows with no matching application keep
            // their value.
            @Override
            public void refreshPage() {
                if(portfolioConsentsList!=null && portfolioConsentsList.size()>0){
                    ClientPortfolioConsentPO po = portfolioConsentsList.get(0);
                    checkContestForm(po);
                }
                for(FinancingFolderInfo finance : financingFolderInfoList){
                    if(mortgage_analysis_applicationPO!=null && finance.appType ==  mortgage_analysis_applicationPO.applicationType){
                        finance.progress = String.valueOf(mortgage_analysis_applicationPO.progress);
                    }else if(ipa_applicationPO!=null && finance.appType ==  ipa_applicationPO.applicationType){
                        finance.progress = String.valueOf(ipa_applicationPO.progress);
                    }else if(lo_applicationPO!=null && finance.appType ==  lo_applicationPO.applicationType){
                        finance.progress = String.valueOf(lo_applicationPO.progress);
                    }
                }
                financlingFolderAdapter.notifyDataSetChanged();
            }

            @Override
            public String validateData() {
                return null;
            }

            // The overview title puts the word Financing on a second line after the client name.
            @Override
            public void overrideTitle() {
                if(portfolioConsentsList!=null && portfolioConsentsList.size()>0){
                    ClientPortfolioConsentPO po = portfolioConsentsList.get(0);
                    textViewClientFolderName.setText(po.name + " > \nFinancing");
                }
            }

            @Override
            public void setTopRightAction(TextView textViewAction) {

            }
        });
        return page;
    }

    /**
     * Returns the handler stored on the page at position. The position must lie within pages, 0 to
     * 5, or pages.get throws IndexOutOfBoundsException.
     */
    private PageDataViewHandler getPageDataViewHandler(int position) {
        final View viewPage = pages.get(position);
        final PageDataViewHandler pageDataViewHandler = (PageDataViewHandler) viewPage.getTag(KEY_PAGE_DATA_VIEW_HANDLER);
        return pageDataViewHandler;
    }

    /**
     * One overview row: a title, a subtitle, the progress as a numeric string, the lock flag and
     * the application type whose progress the row shows.
     */
    private class FinancingFolderInfo {
        public String name;
        public String detail;
        public String progress;
        public boolean locked;
        public int appType;

        public FinancingFolderInfo(String name, String detail, String progress, boolean locked, int applicationType) {
            this.name = name;
            this.detail = detail;
            this.progress = progress;
            this.locked = locked;
            appType = applicationType;
        }
    }

    /**
     * Adapter over financingFolderInfoList. getView reads the list directly by position, and
     * getItem and getItemId return fixed values.
     */
    private class FinancingAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A null list gives zero rows, so the adapter can be attached before the list exists.
            return financingFolderInfoList==null ?0:financingFolderInfoList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View contentView, ViewGroup viewGroup) {
            // A recycled row view is reused as it comes, and its text, progress and lock icon are
            // all rewritten below.
            if(contentView==null){
                contentView = View.inflate(Mortgage_Financing_Activity.this, R.layout.mortgage_analysis_row, null);
            }

            final TextView textViewHeader = (TextView)contentView.findViewById(R.id.textViewName);
            final TextView textViewDetail = (TextView)contentView.findViewById(R.id.textViewDetail);
            final TextView textViewPercentage = (TextView)contentView.findViewById(R.id.textViewPercentage);
            final ProgressBar progressBarCompleted = (ProgressBar)contentView.findViewById(R.id.progressBar_address);
            final ImageView imageViewLocked = (ImageView)contentView.findViewById(R.id.imageViewLock);


            progressBarCompleted.setProgressDrawable(getResources().getDrawable(
                    R.drawable.progress_green));

            FinancingFolderInfo info = financingFolderInfoList.get(i);
            textViewHeader.setText(info.name);
            textViewDetail.setText(info.detail);
            // Example: progress "35" shows "35% completed" and sets the bar to 35.
            textViewPercentage.setText(info.progress + "% completed");
            // A null or empty progress is stored back as "0", so parseInt below receives a number.
            if(StringUtil.isNullOrEmpty(info.progress)){
                info.progress = "0";
            }
            int progressInt = Integer.parseInt(info.progress);
            progressBarCompleted.setProgress(progressInt);

            // The lock icon follows the row's flag. checkContestForm clears every flag once the
            // consent is signed.
            if(info.locked){
                imageViewLocked.setVisibility(View.VISIBLE);
            }else{
                imageViewLocked.setVisibility(View.GONE);
            }

            // The analysis row always opens page 1, whatever its lock flag. The other rows get a
            // click listener only while they are unlocked.
            if(i ==0){
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPagerPages.setCurrentItem(MORTGAGE_ANALYSIS, true);
                    }
                });
            }else if(i ==1){
                if(!info.locked){
                    contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An IPA that already has a rate package opens the IPA page directly.
                            // With no IPA, or one never saved (id 0), a saved mortgage analysis is
                            // copied from the server into a new IPA. Without a saved analysis, the
                            // process screen starts with no application. A saved IPA without a
                            // rate package opens the process screen with itself.
                            if(ipa_applicationPO!=null && ipa_applicationPO.mortgageRateBankPackage !=null ){
                                viewPagerPages.setCurrentItem(IPA, false);
                            } else if (ipa_applicationPO ==null){
                                if(mortgage_analysis_applicationPO!=null && mortgage_analysis_applicationPO.id!=0){
                                    loadMortgageApplicationCopy(mortgage_analysis_applicationPO.id, 1);
                                }else{
                                    Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationProcessActivity.class);
                                    intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                    intent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
                                    intent.putExtra("portfolioItems", portfolioItemPO);
                                    intent.putExtra("APP_TYPE", 1);
                                    intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                    startActivityForResult(intent, REQUEST_APPLICATION_PROCESS_IPA);
                                }

                            } else {

                                if(ipa_applicationPO.id==0 && mortgage_analysis_applicationPO!=null && mortgage_analysis_applicationPO.id!=0){
                                    loadMortgageApplicationCopy(mortgage_analysis_applicationPO.id, 1);
                                }else{
                                    Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationProcessActivity.class);
                                    intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                    intent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
                                    intent.putExtra("portfolioItems", portfolioItemPO);
                                    intent.putExtra("APP_TYPE", 1);
                                    intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                    startActivityForResult(intent, REQUEST_APPLICATION_PROCESS_IPA);
                                }

                            }
                        }
                    });
                }
            }else if(i == 2){
                // The loan row follows the IPA row's rules one step later. A loan application with
                // a rate package opens page 3. Otherwise a saved IPA with a non-zero id is copied
                // from the server into a new loan application. Failing that, the process screen
                // opens with the current loan application, which may be null.
                if(!info.locked){
                    contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(lo_applicationPO!=null && lo_applicationPO.mortgageRateBankPackage !=null ){
                                viewPagerPages.setCurrentItem(LOAN_APPLICATION, false);
                            } else if (lo_applicationPO ==null){
                                if(ipa_applicationPO!=null && ipa_applicationPO.id!=0){
                                    loadMortgageApplicationCopy(ipa_applicationPO.id, 2);
                                }else{
                                    Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationProcessActivity.class);
                                    intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                    intent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
                                    intent.putExtra("portfolioItems", portfolioItemPO);
                                    intent.putExtra("APP_TYPE", 2);
                                    intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                    startActivityForResult(intent, REQUEST_APPLICATION_PROCESS_LO);
                                }

                            } else {
                                if(lo_applicationPO.id==0 && ipa_applicationPO!=null && ipa_applicationPO.id!=0){
                                    loadMortgageApplicationCopy(ipa_applicationPO.id, 2);
                                }else{
                                    Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationProcessActivity.class);
                                    intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                    intent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
                                    intent.putExtra("portfolioItems", portfolioItemPO);
                                    intent.putExtra("APP_TYPE", 2);
                                    intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                    startActivityForResult(intent, REQUEST_APPLICATION_PROCESS_LO);
                                }

                            }

                        }
                    });
                }
            }else if(i == 3){
                // The home closing row opens page 4 without animation.
                if(!info.locked) {
                    contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPagerPages.setCurrentItem(4, false);
                        }
                    });

                }
            }

            return contentView;
        }
    }

    /**
     * Applies a child screen's reply. Each branch reads APPLICATION_PO, stores it in the field for
     * its applicationType (3 analysis, 2 loan, 1 IPA; other types are ignored) and rebuilds the
     * portfolio item's subitems. After the branches the current page is refreshed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == REQUEST_APPLICATION_PROCESS_IPA){
            if(resultCode == Activity.RESULT_OK) {
                // The pager moves before the reply is stored. The refreshPage call at the end of
                // this method then draws the page from the stored reply.
                viewPagerPages.setCurrentItem(IPA, false);

                if (data!=null && data.hasExtra("APPLICATION_PO")) {
                    ApplicationPO applicationPO = (ApplicationPO) data.getSerializableExtra("APPLICATION_PO");

                    // The reply's own type chooses the field, not the request code. A process
                    // screen opened for the IPA can therefore return an application of any of the
                    // three types.
                    if(applicationPO.applicationType ==3){
                        mortgage_analysis_applicationPO = applicationPO;
                    }else if(applicationPO.applicationType ==2){
                        lo_applicationPO = applicationPO;
                    }else if(applicationPO.applicationType ==1){
                        ipa_applicationPO = applicationPO;
                    }

                    // Rebuilds subitems from the three held applications, always in the order
                    // mortgage analysis, loan, IPA. This keeps the portfolio item handed back on
                    // exit in step with the latest copies. Without a portfolio item there is none
                    // to rebuild.
                    if(portfolioItemPO!=null){
                        portfolioItemPO.subitems = new ArrayList<>();
                        if(mortgage_analysis_applicationPO!=null){
                            portfolioItemPO.subitems.add(mortgage_analysis_applicationPO);
                        }
                        if(lo_applicationPO!=null){
                            portfolioItemPO.subitems.add(lo_applicationPO);
                        }
                        if(ipa_applicationPO!=null){
                            portfolioItemPO.subitems.add(ipa_applicationPO);
                        }
                    }
                }
            }
        }else if(requestCode ==REQUEST_APPLICATION_PROCESS_LO){
            if(resultCode == Activity.RESULT_OK) {
                viewPagerPages.setCurrentItem(LOAN_APPLICATION, false);

                if (data!=null && data.hasExtra("APPLICATION_PO")) {
                    ApplicationPO applicationPO = (ApplicationPO) data.getSerializableExtra("APPLICATION_PO");

                    if(applicationPO.applicationType ==3){
                        mortgage_analysis_applicationPO = applicationPO;
                    }else if(applicationPO.applicationType ==2){
                        lo_applicationPO = applicationPO;
                    }else if(applicationPO.applicationType ==1){
                        ipa_applicationPO = applicationPO;
                    }

                    if(portfolioItemPO!=null){
                        portfolioItemPO.subitems = new ArrayList<>();
                        if(mortgage_analysis_applicationPO!=null){
                            portfolioItemPO.subitems.add(mortgage_analysis_applicationPO);
                        }
                        if(lo_applicationPO!=null){
                            portfolioItemPO.subitems.add(lo_applicationPO);
                        }
                        if(ipa_applicationPO!=null){
                            portfolioItemPO.subitems.add(ipa_applicationPO);
                        }
                    }
                }
            }
        }else if(requestCode ==REQUEST_IPA){

            // Form replies under REQUEST_IPA and REQUEST_LOAN_APPLICATION are applied without
            // checking resultCode, so a reply that carries APPLICATION_PO is stored even when the
            // result is not RESULT_OK.
            if (data!=null && data.hasExtra("APPLICATION_PO")) {
                ApplicationPO applicationPO = (ApplicationPO) data.getSerializableExtra("APPLICATION_PO");

                if(applicationPO.applicationType ==3){
                    mortgage_analysis_applicationPO = applicationPO;
                }else if(applicationPO.applicationType ==2){
                    lo_applicationPO = applicationPO;
                }else if(applicationPO.applicationType ==1){
                    ipa_applicationPO = applicationPO;
                }

                if(portfolioItemPO!=null){
                    portfolioItemPO.subitems = new ArrayList<>();
                    if(mortgage_analysis_applicationPO!=null){
                        portfolioItemPO.subitems.add(mortgage_analysis_applicationPO);
                    }
                    if(lo_applicationPO!=null){
                        portfolioItemPO.subitems.add(lo_applicationPO);
                    }
                    if(ipa_applicationPO!=null){
                        portfolioItemPO.subitems.add(ipa_applicationPO);
                    }
                }

            }

        }
        else if(requestCode ==REQUEST_LOAN_APPLICATION){
            if (data!=null && data.hasExtra("APPLICATION_PO")) {
                ApplicationPO applicationPO = (ApplicationPO) data.getSerializableExtra("APPLICATION_PO");
                // This branch is the one that skips a null APPLICATION_PO. It still rebuilds
                // subitems from the current fields.
                if(applicationPO!=null){
                    if(applicationPO.applicationType ==3){
                        mortgage_analysis_applicationPO = applicationPO;
                    }else if(applicationPO.applicationType ==2){
                        lo_applicationPO = applicationPO;
                    }else if(applicationPO.applicationType ==1){
                        ipa_applicationPO = applicationPO;
                    }
                }

                if(portfolioItemPO!=null){
                    portfolioItemPO.subitems = new ArrayList<>();
                    if(mortgage_analysis_applicationPO!=null){
                        portfolioItemPO.subitems.add(mortgage_analysis_applicationPO);
                    }
                    if(lo_applicationPO!=null){
                        portfolioItemPO.subitems.add(lo_applicationPO);
                    }
                    if(ipa_applicationPO!=null){
                        portfolioItemPO.subitems.add(ipa_applicationPO);
                    }
                }
            }

        }else if (requestCode == REQUEST_CONSENT_FORM ){
            // Replaces the first consent with the returned form and updates the banner and row
            // locks through checkContestForm. The result code is not checked.
            if (data!=null && data.hasExtra("ConsentForm")) {
                ClientPortfolioConsentPO consentPO = (ClientPortfolioConsentPO) data.getSerializableExtra("ConsentForm");
                portfolioConsentsList.set(0, consentPO);
                checkContestForm(consentPO);
            }
        }else if(requestCode==EDIT_PROPERTY_ADDRESS &&
                    resultCode == Activity.RESULT_OK){
                    // Replies from the address, calculator, banker and bankruptcy screens are
                    // applied only with RESULT_OK. A cancelled screen leaves the fields unchanged
                    // apart from the final refresh.
                    if (data!=null && data.hasExtra("APPLICATION_PO")) {
                        ApplicationPO applicationPO = (ApplicationPO) data.getSerializableExtra("APPLICATION_PO");
                        if(applicationPO.applicationType ==3){
                            mortgage_analysis_applicationPO = applicationPO;
                        }else if(applicationPO.applicationType ==2){
                            lo_applicationPO = applicationPO;
                        }else if(applicationPO.applicationType ==1){
                            ipa_applicationPO = applicationPO;
                        }

                        if(portfolioItemPO!=null){
                            portfolioItemPO.subitems = new ArrayList<>();
                            if(mortgage_analysis_applicationPO!=null){
                                portfolioItemPO.subitems.add(mortgage_analysis_applicationPO);
                            }
                            if(lo_applicationPO!=null){
                                portfolioItemPO.subitems.add(lo_applicationPO);
                            }
                            if(ipa_applicationPO!=null){
                                portfolioItemPO.subitems.add(ipa_applicationPO);
                            }
                        }
                    }
        }else if(requestCode ==MORTGAGE_ANALYSIS_REQUEST && resultCode == Activity.RESULT_OK){
                if (data!=null && data.hasExtra("APPLICATION_PO")) {
                    ApplicationPO applicationPO = (ApplicationPO) data.getSerializableExtra("APPLICATION_PO");
                    if(applicationPO.applicationType ==3){
                        mortgage_analysis_applicationPO = applicationPO;
                    }else if(applicationPO.applicationType ==2){
                        lo_applicationPO = applicationPO;
                    }else if(applicationPO.applicationType ==1){
                        ipa_applicationPO = applicationPO;
                    }

                    if(portfolioItemPO!=null){
                        portfolioItemPO.subitems = new ArrayList<>();
                        if(mortgage_analysis_applicationPO!=null){
                            portfolioItemPO.subitems.add(mortgage_analysis_applicationPO);
                        }
                        if(lo_applicationPO!=null){
                            portfolioItemPO.subitems.add(lo_applicationPO);
                        }
                        if(ipa_applicationPO!=null){
                            portfolioItemPO.subitems.add(ipa_applicationPO);
                        }
                    }
                }
        }else if(requestCode ==VIEW_RATE &&
                resultCode == Activity.RESULT_OK){
            if (data!=null && data.hasExtra("APPLICATION_PO")) {
                ApplicationPO applicationPO = (ApplicationPO) data.getSerializableExtra("APPLICATION_PO");
                if(applicationPO.applicationType ==3){
                    mortgage_analysis_applicationPO = applicationPO;
                }else if(applicationPO.applicationType ==2){
                    lo_applicationPO = applicationPO;
                }else if(applicationPO.applicationType ==1){
                    ipa_applicationPO = applicationPO;
                }

                if(portfolioItemPO!=null){
                    portfolioItemPO.subitems = new ArrayList<>();
                    if(mortgage_analysis_applicationPO!=null){
                        portfolioItemPO.subitems.add(mortgage_analysis_applicationPO);
                    }
                    if(lo_applicationPO!=null){
                        portfolioItemPO.subitems.add(lo_applicationPO);
                    }
                    if(ipa_applicationPO!=null){
                        portfolioItemPO.subitems.add(ipa_applicationPO);
                    }
                }
            }
            // The banker and bankruptcy branches refresh the shown page inside the branch as well
            // as at the end of the method.
            getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
        }else if(requestCode == VIEW_BANKRUPTCY_CHECK && resultCode == Activity.RESULT_OK){
            if (data!=null && data.hasExtra("APPLICATION_PO")) {
                ApplicationPO applicationPO = (ApplicationPO) data.getSerializableExtra("APPLICATION_PO");
                if(applicationPO.applicationType ==3){
                    mortgage_analysis_applicationPO = applicationPO;
                }else if(applicationPO.applicationType ==2){
                    lo_applicationPO = applicationPO;
                }else if(applicationPO.applicationType ==1){
                    ipa_applicationPO = applicationPO;
                }

                if(portfolioItemPO!=null){
                    portfolioItemPO.subitems = new ArrayList<>();
                    if(mortgage_analysis_applicationPO!=null){
                        portfolioItemPO.subitems.add(mortgage_analysis_applicationPO);
                    }
                    if(lo_applicationPO!=null){
                        portfolioItemPO.subitems.add(lo_applicationPO);
                    }
                    if(ipa_applicationPO!=null){
                        portfolioItemPO.subitems.add(ipa_applicationPO);
                    }
                }
            }
            getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
        }
        // Runs for every request code and result, so the shown page reflects the fields as they
        // stand after the branch above. A request code with no branch simply redraws the page.
        getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Updates the consent banner for consentPO. When signed, it also unlocks every overview row;
     * when not, it shows the sign button. A null consent changes nothing.
     */
    private void checkContestForm(ClientPortfolioConsentPO consentPO){

        if(consentPO !=null){
                    if(StringUtil.isNullOrEmpty(consentPO.signatureUrl)){
                        textViewErrorMessage.setText("Consent form not signed");
                        btnSignContestForm.setVisibility(View.VISIBLE);
                        error_layout.setBackgroundColor(getResources().getColor(R.color.errorText));
                        UIUtil.expand(error_layout);
                    }else{
                        textViewErrorMessage.setText("Consent form signed");
                        btnSignContestForm.setVisibility(View.GONE);
                        error_layout.setBackgroundColor(getResources().getColor(R.color.passwordStrengthText));
                        UIUtil.expand(error_layout);
                        if(financingFolderInfoList!=null && financlingFolderAdapter!=null){
                            for(FinancingFolderInfo info:financingFolderInfoList){
                                info.locked = false;
                            }
                            financlingFolderAdapter.notifyDataSetChanged();
                        }
                    }
                }
    }

    /**
     * Asks the server for a copy of the application with applicationID and opens the process
     * screen on it. APPTYPE 1 stores the copy as the IPA and waits under
     * REQUEST_APPLICATION_PROCESS_IPA; APPTYPE 2 stores it as the loan application under
     * REQUEST_APPLICATION_PROCESS_LO. Other values store and open nothing.
     */
    private void loadMortgageApplicationCopy(int applicationID, final int APPTYPE) {

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "loadMortgageApplicationCopy");
        parameters.put("id", String.valueOf(applicationID));

        new SimpleRequestResponseTask(
                Mortgage_Financing_Activity.this,
                PackageUtil.getBaseUrl(Mortgage_Financing_Activity.this) + "/mobile/cobroke/mortgage.cobroke",
                parameters,
                "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        // The result string is parsed with Gson into an ApplicationPO. The field
                        // is replaced as soon as the response arrives, before the child screen has
                        // returned.
                        Type returnType = new TypeToken<ApplicationPO>() {}.getType();
                        ApplicationPO appPO = new Gson().fromJson(json.getString("result"), returnType);

                        if(APPTYPE== 1){
                            ipa_applicationPO = appPO;

                            // A copy with null or empty applicants gets one main applicant built
                            // from the first consent's nric, name, email and phone number. Without
                            // a consent the applicants stay as returned.
                            if(ipa_applicationPO !=null){
                                if(ipa_applicationPO.applicants ==null){
                                    if(portfolioConsentsList!=null && portfolioConsentsList.size()>0){
                                        ClientPortfolioConsentPO consentPO = portfolioConsentsList.get(0);

                                        ApplicantPO po = new ApplicantPO();
                                        po.nric = consentPO.nric;
                                        po.givenName = consentPO.name;
                                        po.email = consentPO.email;
                                        po.mainApplicantInd = true;
                                        po.phoneNum = consentPO.phoneNum;

                                        ipa_applicationPO.applicants = new ArrayList<>();
                                        ipa_applicationPO.applicants.add(po);
                                    }
                                }else if(ipa_applicationPO.applicants.size() <=0){

                                    if(portfolioConsentsList!=null && portfolioConsentsList.size()>0){
                                        ClientPortfolioConsentPO consentPO = portfolioConsentsList.get(0);

                                        ApplicantPO po = new ApplicantPO();
                                        po.nric = consentPO.nric;
                                        po.givenName = consentPO.name;
                                        po.email = consentPO.email;
                                        po.mainApplicantInd = true;
                                        po.phoneNum = consentPO.phoneNum;

                                        ipa_applicationPO.applicants = new ArrayList<>();
                                        ipa_applicationPO.applicants.add(po);
                                    }
                                }
                            }
                            // The process screen is opened even when the parsed copy is null.
                            Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationProcessActivity.class);
                            intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                            intent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
                            intent.putExtra("portfolioItems", portfolioItemPO);
                            intent.putExtra("APP_TYPE", 1);
                            intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                            startActivityForResult(intent, REQUEST_APPLICATION_PROCESS_IPA);

                        }else if(APPTYPE==2){
                            lo_applicationPO = appPO;

                            if(lo_applicationPO !=null){
                                if(lo_applicationPO.applicants ==null){
                                    if(portfolioConsentsList!=null && portfolioConsentsList.size()>0){
                                        ClientPortfolioConsentPO consentPO = portfolioConsentsList.get(0);

                                        ApplicantPO po = new ApplicantPO();
                                        po.nric = consentPO.nric;
                                        po.givenName = consentPO.name;
                                        po.email = consentPO.email;
                                        po.mainApplicantInd = true;
                                        po.phoneNum = consentPO.phoneNum;

                                        lo_applicationPO.applicants = new ArrayList<>();
                                        lo_applicationPO.applicants.add(po);
                                    }
                                }else if(lo_applicationPO.applicants.size() <=0){

                                    if(portfolioConsentsList!=null && portfolioConsentsList.size()>0){
                                        ClientPortfolioConsentPO consentPO = portfolioConsentsList.get(0);

                                        ApplicantPO po = new ApplicantPO();
                                        po.nric = consentPO.nric;
                                        po.givenName = consentPO.name;
                                        po.email = consentPO.email;
                                        po.mainApplicantInd = true;
                                        po.phoneNum = consentPO.phoneNum;

                                        lo_applicationPO.applicants = new ArrayList<>();
                                        lo_applicationPO.applicants.add(po);
                                    }
                                }
                            }
                            Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationProcessActivity.class);
                            intent.putExtra("APPLICATION_PO", lo_applicationPO);
                            intent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
                            intent.putExtra("portfolioItems", portfolioItemPO);
                            intent.putExtra("APP_TYPE", 2);
                            intent.putExtra("APPLICATION_PO", lo_applicationPO);
                            startActivityForResult(intent, REQUEST_APPLICATION_PROCESS_LO);
                        }
                    }
                }
        ).setCheckResponse(true)
                .setCloseWhenError(false)
                .execute();
    }

    /**
     * Requests the mortgage mappings and keeps the applicationBankerStatuses list as the banker
     * status labels. The list is cleared before the new entries are added, so a second load
     * replaces the labels instead of appending to them. Nothing is refreshed when the response
     * arrives, so the labels appear on the next refreshPage.
     */
    private void loadMortgageMappings() {


        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "loadMortgageMappings");

        new SimpleRequestResponseTask(
                Mortgage_Financing_Activity.this,
                PackageUtil.getBaseUrl(Mortgage_Financing_Activity.this) + "/mobile/cobroke/mortgage.cobroke",
                parameters,
                "",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        Type returnType = new TypeToken<List<CategoryInfo>>() {}.getType();

                        List<CategoryInfo> allItemCategories = new Gson().fromJson(json.getString("applicationBankerStatuses"), returnType);
                        bankerStatus.clear();

                        bankerStatus.addAll(allItemCategories);


                    }
                }
        ).execute();
    }
    /**
     * Fetches the portfolio item by id with item type 1, replaces portfolioItemPO and sorts its
     * subitems into the three application fields, the same way getParametersFromIntent does. A
     * field whose type is missing from the new subitems keeps its old value. The shown page is
     * refreshed only when the item has subitems.
     */
    private void loadClientPortfolioItem(int portfolioItemID) {

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "loadClientPortfolioItem");
        parameters.put("portfolioItemId", String.valueOf(portfolioItemID));
        parameters.put("itemType", "1");

        new SimpleRequestResponseTask(
                Mortgage_Financing_Activity.this,
                PackageUtil.getBaseUrl(Mortgage_Financing_Activity.this) + "/mobile/cobroke/client.cobroke",
                parameters,
                "",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        Type returnType = new TypeToken<ClientPortfolioItemPO>() {}.getType();
                        ClientPortfolioItemPO clientPortfolioItemPO = new Gson().fromJson(json.getString("result"), returnType);


                        portfolioItemPO = clientPortfolioItemPO;

                        if(portfolioItemPO!=null && portfolioItemPO.subitems!=null && portfolioItemPO.subitems.size()>0){
                            for(ApplicationPO po: portfolioItemPO.subitems){
                                if(po.applicationType ==3){
                                    mortgage_analysis_applicationPO = po;
                                }else if(po.applicationType ==1){
                                    ipa_applicationPO = po;
                                }else if(po.applicationType ==2){
                                    lo_applicationPO = po;
                                }
                            }
                            getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
                        }

                    }
                }
        ).execute();
    }


    /**
     * Shows a dialog for a submitted application with the submission time, two report buttons, a
     * next-step label, an archive action and a Next button that closes the dialog.
     */
    private void showSuccessDialog(final ApplicationPO applicationPO){

        // The theme makes the dialog fill the screen with no title bar.
        dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.fragment_application_submitted);

        final TextView textViewSubmittedTime = (TextView) dialog.findViewById(R.id.textViewSubmittedTime);
        textViewSubmittedTime.setText(applicationPO.dateSubmission);

        final Button btnViewStatus = (Button) dialog.findViewById(R.id.btnViewReport);
        btnViewStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // View report downloads the progress report with no application and false. Send to
                // client passes the application and true.
                MortageReportUtil.downloadProgressReport(applicationPO.id,Mortgage_Financing_Activity.this,null, false);
            }
        });
        final Button btnSendToClient = (Button) dialog.findViewById(R.id.btnSendToClient);
        btnSendToClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MortageReportUtil.downloadProgressReport(applicationPO.id,Mortgage_Financing_Activity.this,applicationPO, true);
            }
        });

        // The Next button's text names the loan or IPA page according to applicationType. Other
        // types keep the layout's text.
        if(applicationPO.applicationType ==2){
            final Button btnNextStep = (Button) dialog.findViewById(R.id.btnNext);
            btnNextStep.setText("Go to Client Financing > Loan Application");
        }else if(applicationPO.applicationType ==1){
            final Button btnNextStep = (Button) dialog.findViewById(R.id.btnNext);
            btnNextStep.setText("Go to Client Financing > IPA");
        }

        // Archive sends the portfolio item id, or the application's own clientPortfolioItemId when
        // there is no portfolio item, together with the application.
        final View cancelClient = dialog.findViewById(R.id.btnArchive);
        cancelClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Mortgage_Financing_Activity.this, ArchiveActivity.class);
                if(portfolioItemPO !=null ){
                    intent.putExtra("clientPortfolioItemId", portfolioItemPO.id);
                }else if(applicationPO!=null){
                    intent.putExtra("clientPortfolioItemId", applicationPO.clientPortfolioItemId);
                }
                intent.putExtra("APPLICATION_PO", applicationPO);
                startActivity(intent);
            }
        });

        final View btnNext = dialog.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the dialog through the field. Each call to showSuccessDialog replaces
                // the field, so the latest dialog is the one that closes.
                if (Mortgage_Financing_Activity.this.dialog != null && Mortgage_Financing_Activity.this.dialog.isShowing()) {
                    Mortgage_Financing_Activity.this.dialog.dismiss();
                }
            }
        });


        dialog.show();
    }
}
