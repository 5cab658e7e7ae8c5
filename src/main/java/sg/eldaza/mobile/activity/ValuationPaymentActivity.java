/*
 * Runs a two-page flow for paying a valuation request: a confirmation page that shows the
 * request's details, fee and chosen inspection slot, and a payment page that loads a
 * server-supplied payment URL into a web view. Request data arrives in the intent. During setup
 * the activity asks the server for the available slots and the fee, and stores both in fields that
 * the pages read when they refresh. Make Payment submits a new or existing request, records the
 * returned id and moves the pager to the payment page, whose load asks for the payment URL using
 * that id, the referral code and the chosen slot. A redirect that carries a refCode triggers a
 * status query, and the answer opens a full-screen success or failure dialog that ends the flow.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.common.Utils;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.CustomWebView;
import sg.eldaza.mobile.domain.NewIndicativeValuationRequestVo;
import sg.eldaza.mobile.domain.SrxValuationRequestPO;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * The two pages and their handlers share this activity's fields. priceCharge, valuationRequestId,
 * selectedTimeSalot, referralCode and paymentUrl are written by server callbacks, the picker
 * result and the referral text watcher. They are read whenever a page refreshes or the payment URL
 * is requested, so the value in use is whatever was last written.
 */
public class ValuationPaymentActivity extends BaseActivity  {
    /**
     * A result arriving with either this code or REQUEST_CODE_CREATE_NEW moves the pager to index
     * 1, the payment page, in onActivityResult.
     */
    static final int REQUEST_CODE_CHOOSE_EXISTING = 11;
    static final int REQUEST_CODE_CREATE_NEW = 12;
    /**
     * Request code for the slot picker opened from the confirmation page. Its "key" extra becomes
     * selectedTimeSalot, and the current page is then refreshed.
     */
    public static final int REQUEST_PICKER_VALUATION_SLOT = 13;

    /**
     * Each page view carries one of these as a tag. In this class, the adapter calls loadPage and
     * overrideTitle when a page becomes current. refreshPage is called by loadPage, by server
     * callbacks and by the picker result.
     */
    private interface PageDataViewHandler {
        public String validateData();

        public void refreshPage();

        public void setTopRightAction(TextView textViewAction);

        void overrideTitle();

        public void loadPage();
    }

    private ImageView imageViewBack;
    private TextView textViewTitle;

    private ProgressDialog progressDialog;

    private CustomViewPager viewPagerPages;
    /**
     * Every page view stores its handler under this tag key. View.setTag(int, Object) only accepts
     * a resource id as the key, which is why the pager's view id is reused here.
     */
    private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;
    /**
     * Page views in pager order: index 0 is confirmation and index 1 is payment.
     * getPageDataViewHandler indexes straight into this list.
     */
    private final List<View> pages = new ArrayList<View>();
    /**
     * Index of the last page whose loadPage ran. It starts at -1 so the adapter's first
     * finishUpdate always loads page 0. It also serves as the base for the "currentPage + 1" moves
     * to the payment page.
     */
    private int currentPage = -1;

    /**
     * The existing request passed under "ValuationRequest". Its fields fill the confirmation page,
     * and its requestId drives the price check and the submit by id.
     */
    private XValuationRequestPo valuationRequestPo;
    /**
     * Set only when the intent carries "NewRequest". While it is set, the price check and Make
     * Payment send the full request fields rather than an id.
     */
    private NewIndicativeValuationRequestVo newValuationPoToSubmit;

    private Button btnDownloadReport,btnMakePayment;
    private CheckBox chkDeclared;
    /**
     * priceCharge starts from the intent and is replaced by the price check's "total".
     * valuationRequestId starts from the intent and is replaced by the id a submit returns.
     * selectedTimeSalot stays null until the picker returns a slot.
     */
    private String priceCharge,valuationRequestId,selectedTimeSalot;
    private TextView textViewPaymentHeader,textViewFeesPayable,textViewValuationTime,textViewReferralCode;
    private CustomWebView v360View;
    private ImageView imageViewInformation;
    /**
     * Taken from the "url" field of the payment URL response. The payment page's refreshPage loads
     * it only when it is non-empty.
     */
    protected String paymentUrl;
    /**
     * Mirrors the referral field through its TextWatcher. It starts empty, so an untouched field
     * passes the four-character check and is sent as an empty value.
     */
    private String referralCode = "";
    TextView textViewSize,textViewPrivateArea,textViewRenovationCost,textViewApprovedAreaLabel,textViewRequestedDate,textViewName,textViewAddress,textViewRenovationLabel,textViewLabelPes;
    /**
     * The request returned by either submit call. Once it is set, Make Payment moves to the
     * payment page without submitting again, and the success dialog uses its id and details.
     */
    SrxValuationRequestPO returnSrxVauationPO;
    /**
     * Slots appended by the booking-times callback. The picker opens only when this list holds at
     * least one entry.
     */
    private List<String> valuationTimeSlots;



    @Override
    int getRootLayout() {
        return R.layout.activity_valuation_payment;
    }

    /**
     * getStringExtra returns null for a missing key, so valuationRequestId and priceCharge stay
     * null when the caller leaves them out. The page code treats a null priceCharge like an empty
     * one.
     */
    @Override
    void getParametersFromIntent() {


        valuationRequestPo = (XValuationRequestPo) getIntent().getSerializableExtra("ValuationRequest");
        valuationRequestId = getIntent().getStringExtra("valuationRequestId");
        priceCharge = getIntent().getStringExtra("priceCharge");
        // Checking hasExtra keeps newValuationPoToSubmit null when no new request was passed. A
        // null value is what selects the existing-request branches in the price check and in Make
        // Payment.
        if(getIntent().hasExtra("NewRequest")){
            newValuationPoToSubmit = (NewIndicativeValuationRequestVo) getIntent().getSerializableExtra("NewRequest");
        }

    }

    /**
     * Builds the screen, then starts the slot and fee requests. The pager is set up before those
     * requests because the price callback looks up the current page's handler in pages, which must
     * already be filled by then.
     */
    @Override
    void setViews() {

        // Defaults the result to cancelled. Only the dialogs, the picker flow ending in request
        // code 19, or the upload screen returning later switch it to RESULT_OK, so backing out of
        // the first page reports cancellation.
        setResult(RESULT_CANCELED);

        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        textViewTitle = (TextView) findViewById(R.id.textView_title);
        viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);
        initializeViewPager();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        // The list is created empty just before this check, so the slot request is always issued
        // from here. Its callback appends the slots later.
        valuationTimeSlots = new ArrayList<String>();

        if(valuationTimeSlots.size() <= 0){
            System.out.print("valuation property Type " + valuationRequestPo.propertyType);
            getAvailableValuationBookingTimes(valuationRequestPo.postalCode, valuationRequestPo.propertyType);
        }
        // Replaces priceCharge with the server's total for this request. When neither a new
        // request nor an existing requestId is present, the intent's value is kept.
        checkPriceOfValuation();

        // This button lives in the activity layout, outside the pages. The confirmation refresh
        // shows it and the payment refresh hides it.
        btnDownloadReport = (Button) findViewById(R.id.btnDownloadSample);
        btnDownloadReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showXValuationReport();
            }
        });

    }

    // Back steps through the pages before leaving the activity
    @Override
    public void onBackPressed() {
        // Stepping back from page 1 changes the current item to 0. That difference makes the
        // adapter run the confirmation page's loadPage again.
        int position = viewPagerPages.getCurrentItem();
        if (position > 0) {
            viewPagerPages.setCurrentItem(position - 1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dismissing a dialog that is still showing before destruction keeps its window from outliving
     * the activity.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Builds both pages in order, index 0 confirmation and index 1 payment, and wires them to the
     * pager. Clearing pages first means a repeated call does not append a second copy of each
     * page.
     */
    private void initializeViewPager() {
        pages.clear();

        pages.add(confirmationPage());
        pages.add(initialCreditCardPayment());

        // Every page change in this class is made through setCurrentItem calls: Make Payment, the
        // submit callbacks, back navigation and onActivityResult.
        viewPagerPages.setPagingEnabled(false);

        viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
            // finishUpdate runs after each pager update, and comparing against currentPage turns
            // it into a page-change hook. Example: the first update sees page 0 and currentPage
            // -1, so the confirmation page loads. After setCurrentItem(1), the next update sees 1
            // against 0, so the payment page loads and requests its URL.
            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                int page = viewPagerPages.getCurrentItem();
                // Load a page only when it becomes the current one
                if (currentPage == -1 || currentPage != page) {
                    getPageDataViewHandler(page).loadPage();
                    getPageDataViewHandler(page).overrideTitle();
                }
                // Recorded after the check, so later updates that stay on the same page do not
                // reload it.
                currentPage = page;
            }
        });

        // All three callbacks are empty; page-change work happens in the adapter's finishUpdate
        // instead.
        viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    /**
     * Inflates the confirmation layout and binds its views into activity fields, which refreshPage
     * and the button handlers read later. textViewLabelPes and textViewApprovedAreaLabel are bound
     * to the same view id, so they refer to one label.
     */
    private View confirmationPage() {

        final View page = View.inflate(this, R.layout.srx_valuation_confirmation, null);

        btnMakePayment = (Button) page.findViewById(R.id.buttonMakePayment);
        chkDeclared = (CheckBox) page.findViewById(R.id.chkDeclaration);
        textViewName = (TextView) page.findViewById(R.id.textViewName);
        textViewAddress = (TextView) page.findViewById(R.id.textViewAddress);
        textViewSize = (TextView) page.findViewById(R.id.textViewSizeResult);
        textViewPrivateArea = (TextView) page.findViewById(R.id.textViewApprovArea);
        textViewRenovationCost = (TextView) page.findViewById(R.id.textViewRenovationCost);
        textViewRequestedDate = (TextView) page.findViewById(R.id.textViewRequestedDate);
        textViewFeesPayable = (TextView) page.findViewById(R.id.textViewFeesPayable);
        textViewLabelPes = (TextView) page.findViewById(R.id.textViewApprov);
        textViewReferralCode = (TextView) page.findViewById(R.id.editTextReferralCode);
        textViewValuationTime = (TextView) page.findViewById(R.id.textViewValuationTime);
        imageViewInformation = (ImageView) page.findViewById(R.id.imageViewInformation);
        textViewRenovationLabel = (TextView) page.findViewById(R.id.textViewRenovation);
        textViewApprovedAreaLabel = (TextView) page.findViewById(R.id.textViewApprov);

        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

            @Override
            public void setTopRightAction(TextView textViewAction) {
            }

            @Override
            public void overrideTitle() {
            }

            @Override
            public String validateData() {
                return null;
            }

            // Runs each time the confirmation page becomes current. It registers the listeners,
            // sets the formatted fee, then fills the page through refreshPage.
            @Override
            public void loadPage() {

                textViewValuationTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping does nothing until the booking-times response has added at least
                        // one slot.
                        if (valuationTimeSlots.size() > 0) {
                            // The same array is passed as keys and as values, so the key the
                            // picker returns is the slot text itself. onActivityResult stores that
                            // text directly as selectedTimeSalot.
                            String[] slotArray = new String[valuationTimeSlots.size()];
                            slotArray = valuationTimeSlots.toArray(slotArray);
                            goToSinglePickerActivity(slotArray, slotArray, "Agent Connect ", REQUEST_PICKER_VALUATION_SLOT);
                        }
                    }

                    // Opens the picker with no preselected key. Its result comes back through
                    // onActivityResult under the given request code.
                    private void goToSinglePickerActivity(String[] keys, String[] values,
                                                          String title, int requestCode) {
                        Intent i = new Intent(ValuationPaymentActivity.this,
                                SinglePickerActivity.class);
                        i.putExtra("pickerKey", keys);
                        i.putExtra("pickerValue", values);
                        i.putExtra("title", title);
                        i.putExtra("selectedKey", "");
                        startActivityForResult(i, requestCode);
                    }
                });

                btnMakePayment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The referral code is checked by character count only: "" and "1234"
                        // pass, while "123" and "12345" raise the alert. When the code passes, the
                        // declaration checkbox must still be ticked before any submission or page
                        // change.
                        if(!StringUtil.isNullOrEmpty(referralCode) && referralCode.length()!= 4)
                            UIUtil.getAlertDialog(ValuationPaymentActivity.this, "Agent Connect","Referral Code must be a 4-digit number!").show();
                        else if (chkDeclared.isChecked()){

                            // Once a submission has returned a request, the pager moves straight
                            // to the payment page. Otherwise a new request is submitted first, or
                            // an existing request with a non-empty id other than "0" is submitted
                            // by id. Only when none applies does the pager move straight to the
                            // payment page. The submit callbacks advance the pager themselves.
                            if(returnSrxVauationPO != null)
                                viewPagerPages.setCurrentItem(currentPage + 1);
                            else if(newValuationPoToSubmit != null)
                                submitSRXValuationRequest();
                            else if (valuationRequestPo != null && !StringUtil.isNullOrEmpty(valuationRequestPo.requestId) && !valuationRequestPo.requestId.equalsIgnoreCase("0")) {
                                // requestId comes from the intent's ValuationRequest. The callback
                                // stores the returned id in valuationRequestId before paging, so
                                // the payment URL request uses the new id.
                                submitSRXValuationRequestFromXValue(valuationRequestPo.requestId);
                            }else
                            viewPagerPages.setCurrentItem(currentPage + 1);

                        }
                        else
                            UIUtil.getAlertDialog(ValuationPaymentActivity.this, "Agent Connect ", "Please acknowledge the message before proceeding to make payment.").show();
                    }
                });
                // A fee of "0" or an empty fee is left untouched here. Double.parseDouble throws
                // on text that is not numeric.
                if (!StringUtil.isNullOrEmpty(priceCharge) && !priceCharge.equals("0")) {
                    // The pattern rounds to whole dollars and groups thousands. For example,
                    // "1500" gives "$1,500" and "1234.56" gives "$1,235".
                    DecimalFormat formatter = new DecimalFormat("$###,###");
                    String yourFormattedString = formatter.format(Double.parseDouble(priceCharge));
                    textViewFeesPayable.setText(Html.fromHtml("" + yourFormattedString));
                }
                // Shows the inspection-access notice as a long toast centred on screen.
                imageViewInformation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("OnClick","inside Popup");
                        Toast toast = Toast.makeText(ValuationPaymentActivity.this,"The property has to be accessible to our valuers on this date." +
                                        "Kindly make arrangement with the property owner",
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
                // Only afterTextChanged acts. It copies the whole field text on every edit, so
                // referralCode always holds the latest input when Make Payment or the URL request
                // reads it.
                textViewReferralCode.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        referralCode = textViewReferralCode.getText().toString();

                    }
                });

                // Fills the page from the current field values. The same method runs again when
                // the fee or the slot arrives later.
                refreshPage();
            }

            // Each detail from valuationRequestPo is shown only when it is non-empty; otherwise
            // its view is hidden. INVISIBLE keeps a view's space in the layout, while the
            // private-area rows use GONE and give their space up. A renovation cost of "0" hides
            // both the cost and its label, and a pesSize of "0", compared ignoring case, hides the
            // private-area rows.
            @Override
            public void refreshPage() {

                textViewTitle.setText("Confirmation");

                btnDownloadReport.setVisibility(View.VISIBLE);

                // When no existing request was passed, the detail views keep whatever state the
                // layout gave them.
                if(valuationRequestPo!=null){

                    if (!StringUtil.isNullOrEmpty(valuationRequestPo.projectName)) {
                        textViewName.setText(valuationRequestPo.projectName);
                        textViewName.setVisibility(View.VISIBLE);
                    }
                    else
                        textViewName.setVisibility(View.INVISIBLE);

                    if (!StringUtil.isNullOrEmpty(valuationRequestPo.fullAddress)) {
                        textViewAddress.setText(valuationRequestPo.fullAddress);
                        textViewAddress.setVisibility(View.VISIBLE);
                    }
                    else
                        textViewAddress.setVisibility(View.INVISIBLE);

                    if (!StringUtil.isNullOrEmpty(valuationRequestPo.sizeSqft)) {
                        // For example, sizeSqft "1200" is shown as "1200 sqft"; pesSize gets the
                        // same suffix further down.
                        textViewSize.setText(valuationRequestPo.sizeSqft + " sqft");
                        textViewSize.setVisibility(View.VISIBLE);
                    }
                    else
                        textViewSize.setVisibility(View.INVISIBLE);

                    if (!StringUtil.isNullOrEmpty(valuationRequestPo.renovationCost) && !valuationRequestPo.renovationCost.equals("0")) {
                        textViewRenovationCost.setText(valuationRequestPo.renovationCost);
                        textViewRenovationCost.setVisibility(View.VISIBLE);
                        textViewRenovationLabel.setVisibility(View.VISIBLE);
                    }
                    else {
                        textViewRenovationCost.setVisibility(View.INVISIBLE);
                        textViewRenovationLabel.setVisibility(View.INVISIBLE);
                    }

                    if (!StringUtil.isNullOrEmpty(valuationRequestPo.dateRequestedReadable)) {
                        // The prefix has no space after the colon, so the value follows it
                        // directly.
                        textViewRequestedDate.setText("Requested on:"+valuationRequestPo.dateRequestedReadable);
                        textViewRequestedDate.setVisibility(View.VISIBLE);
                    }
                    else
                        textViewRequestedDate.setVisibility(View.INVISIBLE);

                    if (!StringUtil.isNullOrEmpty(valuationRequestPo.pesSize) && !valuationRequestPo.pesSize.equalsIgnoreCase("0")) {
                        textViewPrivateArea.setVisibility(View.VISIBLE);
                        textViewApprovedAreaLabel.setVisibility(View.VISIBLE);
                        textViewPrivateArea.setText(valuationRequestPo.pesSize + " sqft");
                        textViewLabelPes.setVisibility(View.VISIBLE);
                    }
                    else{
                        textViewPrivateArea.setVisibility(View.GONE);
                        textViewLabelPes.setVisibility(View.GONE);
                        textViewApprovedAreaLabel.setVisibility(View.GONE);
                    }

                }





                // Shows the raw value on two lines; a priceCharge of "1500" is displayed as "Fee
                // Payable", then "SGD $1500".
                if (!StringUtil.isNullOrEmpty(priceCharge)) {
                    textViewFeesPayable.setText("Fee Payable\nSGD $"+priceCharge);
                }

                // Once a slot is picked, its text replaces the valuation-time field, which is also
                // the field that opens the picker when tapped.
                if(!StringUtil.isNullOrEmpty(selectedTimeSalot)){
                    textViewValuationTime.setText(selectedTimeSalot);
                }

            }

        });

        return page;
    }

    /**
     * Inflates the payment layout and configures its web view. The handler's loadPage requests the
     * payment URL. The response stores paymentUrl and calls refreshPage, which installs the web
     * view client and loads the page.
     */
    private View initialCreditCardPayment() {

        final ViewGroup page = (ViewGroup) View.inflate(this, R.layout.credit_card_payment, null);

        v360View = (CustomWebView) page.findViewById(R.id.webViewPayment);
        // JavaScript and DOM storage are turned on for the payment site, and
        // setSavePassword(false) stops the web view from offering to store form passwords.
        v360View.getSettings().setJavaScriptEnabled(true);
        v360View.getSettings().setBuiltInZoomControls(true);
        v360View.getSettings().setSupportZoom(true);
        v360View.getSettings().setLoadWithOverviewMode(true);
        v360View.getSettings().setSavePassword(false);
        v360View.getSettings().setDomStorageEnabled(true);
        v360View.requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
        v360View.getSettings().setLightTouchEnabled(true);

        textViewPaymentHeader = (TextView) page.findViewById(R.id.v360_header_credit_card);

        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

            @Override
            public void setTopRightAction(TextView textViewAction) {
            }

            @Override
            public void overrideTitle() {


            }

            @Override
            public String validateData() {
                return null;
            }

            // Resets the web view, hides the header and sets the title. The progress dialog is
            // created once, on the first refresh, and reused after that; cancelling it only shows
            // a toast. This method runs before the URL arrives as well as after, and loads a page
            // only once paymentUrl is set.
            @Override
            public void refreshPage() {
                if (textViewPaymentHeader != null)
                    textViewPaymentHeader.setVisibility(View.GONE);
                if (v360View != null) {
                    v360View.clearHistory();
                    v360View.clearView();
                }
                textViewTitle.setText("Payment");

                btnDownloadReport.setVisibility(View.GONE);
                if (progressDialog == null) {
                    progressDialog = UIUtil.getProgressDialog(ValuationPaymentActivity.this, "", "", true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            UIUtil.showToast(ValuationPaymentActivity.this, getString(R.string.cancelled));
                        }
                    });
                }


                // A new client replaces the previous one on every refresh. It has to be in place
                // before the loadUrl call at the end of this method.
                v360View.setWebViewClient(new WebViewClient() {
                    // Every URL is loaded into this same view, and returning true keeps navigation
                    // inside the app. Each redirect carrying a refCode sends its own status query.
                    // For example, a URL ending in "?refCode=ABC" posts action getEasyPayStatus
                    // with easypayRef "ABC".
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        System.out.println("payment url 2 " + url);
                        view.loadUrl(url);

                        // A refCode in the redirect URL means the payment is done; query its status
                        String easypayRef = Uri.parse(url).getQueryParameter("refCode");
                        if (!StringUtil.isNullOrEmpty(easypayRef)) {

                            Map<String, String> parameters = new HashMap<String, String>();
                            parameters.put("action", "getEasyPayStatus");
                            parameters.put("easypayRef", easypayRef);

                            new SimpleRequestResponseTask(ValuationPaymentActivity.this, PackageUtil.getBaseUrl(ValuationPaymentActivity.this) + "/mobile/cobroke/postCobrokeListing3.cobroke", parameters, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                                @Override
                                public void handleResponse(JSONObject json) throws Exception {
                                    // A missing "result" field opens no dialog. "NO" or an empty
                                    // value opens the failure dialog, "yes" in any letter case
                                    // opens the success dialog, and any other value is treated as
                                    // failure.
                                    if (json.has("result")) {
                                        String result = json.getString("result");

                                        if (result.equals("NO") || StringUtil.isNullOrEmpty(result))
                                            showFailedDialog();
                                         else if (result.toUpperCase().equals("YES"))
                                            showSuccessfullDialog();
                                          else
                                              showFailedDialog();
                                    }

                                }

                            }).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();
                        }

                        return true;
                    }

                    // If dismissing fails, the reference is dropped so that a later refresh builds
                    // a new dialog.
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (final Exception e) {
                            progressDialog = null;
                        }
                    }

                    // refreshPage creates progressDialog before installing this client, so the
                    // dialog exists when the first page starts loading.
                    @Override
                    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                        progressDialog.show();
                    }

                    // The base implementation cancels the load through the handler. The progress
                    // dialog is then dismissed so the spinner does not stay up after the cancelled
                    // load.
                    @Override
                    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                        super.onReceivedSslError(view, handler, error);
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (final Exception e) {
                            progressDialog = null;
                        }
                    }

                    @Override
                    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    }

                });
                // Requesting focus on touch down and touch up lets input fields in the payment
                // page take keyboard focus. Returning false leaves the web view to handle the
                // touch itself.
                v360View.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_UP:
                                if (!v.hasFocus())
                                {
                                    v.requestFocus();
                                }
                                break;
                        }
                        return false;
                    }
                });
                 if (!StringUtil.isNullOrEmpty(paymentUrl))
                    v360View.loadUrl(paymentUrl);
            }

            // Runs each time the payment page becomes current. It sends a fresh URL request with
            // the current id, referral code and slot.
            @Override
            public void loadPage() {
                getEasy2PayUrlForVirtualTourPackages();
            }

            // valuationRequestId is either the intent's value or the id returned by a submit.
            // selectedTimeSalot stays null when no slot was picked; HashMap accepts null values.
            public void getEasy2PayUrlForVirtualTourPackages(){
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("action", "getEasy2PayUrlForSrxValuation");
                parameters.put("requestId", valuationRequestId);
                parameters.put("referralCode", referralCode);
                parameters.put("inspectionDate", selectedTimeSalot);

                new SimpleRequestResponseTask(ValuationPaymentActivity.this, PackageUtil.getBaseUrl(ValuationPaymentActivity.this) + "/common/sveMobile.agent", parameters, "url", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        // Only a response that contains "url" updates paymentUrl and reloads the
                        // page; any other response leaves the web view as it was.
                        if (json.has("url")) {
                            paymentUrl = json.getString("url");
                            refreshPage();
                        }

                    }
                }).setCloseWhenError(true).setCheckResponse(true).setSuppressException(true).execute();

            }

        });

        return page;
    }

    /**
     * Sends the new request's fields for creation. Integer.parseInt on type throws for text that
     * is not a whole number. For a landed type, landType is sent only when present; for any other
     * type it defaults to "S", so a non-landed request with an empty landType sends "S".
     */
    private void submitSRXValuationRequest(){

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "submitSrxValuationRequest");
        parameters.put("fullAddress", newValuationPoToSubmit.address);
        parameters.put("askingPrice", newValuationPoToSubmit.askingPrice);
        parameters.put("postalCode", newValuationPoToSubmit.postal);
        parameters.put("propertyType", newValuationPoToSubmit.type);
        parameters.put("propertySize", newValuationPoToSubmit.size);
        parameters.put("crunchResearchStreetId", newValuationPoToSubmit.crunchStreetId);

        if(CommonUtil.isLanded(Integer.parseInt(newValuationPoToSubmit.type))){
            if(!StringUtil.isNullOrEmpty(newValuationPoToSubmit.landType))
            parameters.put("landType", newValuationPoToSubmit.landType);
        }
        else parameters.put("landType", StringUtil.isNullOrEmpty(newValuationPoToSubmit.landType)? "S": newValuationPoToSubmit.landType);

        parameters.put("builtArea", newValuationPoToSubmit.lanSize);
        parameters.put("tenureYears", newValuationPoToSubmit.tenure);
        parameters.put("unitNo", newValuationPoToSubmit.unit);
        parameters.put("unitFloor", newValuationPoToSubmit.floor);
        parameters.put("pesSize", newValuationPoToSubmit.pesSize);

        // Both renovation fields are left out entirely when empty, rather than sent as empty
        // values.
        if(!StringUtil.isNullOrEmpty(newValuationPoToSubmit.renovationCost))
            parameters.put("renovationCost", newValuationPoToSubmit.renovationCost);
        if(!StringUtil.isNullOrEmpty(newValuationPoToSubmit.renovationYear))
            parameters.put("renovationYear", newValuationPoToSubmit.renovationYear);

        new SimpleRequestResponseTask(ValuationPaymentActivity.this, PackageUtil.getBaseUrl(ValuationPaymentActivity.this) + "/common/sveMobile.agent", parameters, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // Gson maps the "valuationRequest" JSON string onto SrxValuationRequestPO. The id
                // is stored before setCurrentItem because the page change runs the payment page's
                // loadPage, which reads valuationRequestId.
                if (json.has("valuationRequest")) {

                    returnSrxVauationPO = new Gson().fromJson(json.getString("valuationRequest"), SrxValuationRequestPO.class);
                    Log.d("returnSrxVauationPO ", returnSrxVauationPO.id);
                    valuationRequestId = returnSrxVauationPO.id;
                    viewPagerPages.setCurrentItem(currentPage + 1);
                }
            }
        }).setCloseWhenError(false).setCheckResponse(true).execute();

    }

    /**
     * Uses the same action as a new submission but sends only the existing requestId. The response
     * is handled the same way.
     */
    private void submitSRXValuationRequestFromXValue(String requestID) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "submitSrxValuationRequest");
        parameters.put("requestId", requestID);
        new SimpleRequestResponseTask(ValuationPaymentActivity.this, PackageUtil.getBaseUrl(ValuationPaymentActivity.this) + "/common/sveMobile.agent", parameters, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                if (json.has("valuationRequest")) {
                    returnSrxVauationPO = new Gson().fromJson(json.getString("valuationRequest"), SrxValuationRequestPO.class);
                    Log.d("returnSrxVauationPO ", returnSrxVauationPO.id);
                    valuationRequestId = returnSrxVauationPO.id;
                    viewPagerPages.setCurrentItem(currentPage + 1);

                }
            }
        }).setCloseWhenError(false).setCheckResponse(true).execute();

    }

    /**
     * Prices either a new request or an existing one. For a new request, its fields plus
     * fromAgentConnect and fullValuation set to "true" are serialised by Jackson into one JSON
     * object string under "valuationRequest". For an existing request, only xValueId is sent. With
     * neither available, no request is made.
     */
    private void checkPriceOfValuation() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "checkPriceOfValuation");
        if(newValuationPoToSubmit != null) {

            Map<String, String> parametersForNew = new HashMap<String, String>();
            parametersForNew.put("fullAddress", newValuationPoToSubmit.address);
            parametersForNew.put("askingPrice", newValuationPoToSubmit.askingPrice);
            parametersForNew.put("postalCode", newValuationPoToSubmit.postal);
            parametersForNew.put("propertyType", newValuationPoToSubmit.type);
            parametersForNew.put("propertySize", newValuationPoToSubmit.size);
            parametersForNew.put("crunchResearchStreetId", newValuationPoToSubmit.crunchStreetId);

            if (CommonUtil.isLanded(Integer.parseInt(newValuationPoToSubmit.type))) {
                if (!StringUtil.isNullOrEmpty(newValuationPoToSubmit.landType))
                    parametersForNew.put("landType", newValuationPoToSubmit.landType);
            } else
                parametersForNew.put("landType", StringUtil.isNullOrEmpty(newValuationPoToSubmit.landType) ? "S" : newValuationPoToSubmit.landType);


            parametersForNew.put("builtArea", newValuationPoToSubmit.lanSize);
            parametersForNew.put("tenureYears", newValuationPoToSubmit.tenure);
            parametersForNew.put("unitNo", newValuationPoToSubmit.unit);
            parametersForNew.put("unitFloor", newValuationPoToSubmit.floor);
            parametersForNew.put("pesSize", newValuationPoToSubmit.pesSize);

            if (!StringUtil.isNullOrEmpty(newValuationPoToSubmit.renovationCost))
                parametersForNew.put("renovationCost", newValuationPoToSubmit.renovationCost);
            if (!StringUtil.isNullOrEmpty(newValuationPoToSubmit.renovationYear))
                parametersForNew.put("renovationYear", newValuationPoToSubmit.renovationYear);
            parametersForNew.put("fromAgentConnect", "true");
            parametersForNew.put("fullValuation", "true");

            try {
                // The map becomes a flat JSON object of its key/value pairs. If serialising
                // throws, the request still goes out, just without "valuationRequest".
                String mapAsJson = new ObjectMapper().writeValueAsString(parametersForNew);
                parameters.put("valuationRequest", mapAsJson);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            if(valuationRequestPo == null || StringUtil.isNullOrEmpty(valuationRequestPo.requestId)){
                return;
            }
            parameters.put("xValueId", valuationRequestPo.requestId);
        }

        new SimpleRequestResponseTask(ValuationPaymentActivity.this, PackageUtil.getBaseUrl(ValuationPaymentActivity.this) + "/common/sveMobile.agent", parameters, "total", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // The response's "total" replaces priceCharge, and the page that is current right
                // now is refreshed. On the confirmation page that updates the fee text.
                Log.d("checkPriceOfValuation", json.toString());

                    priceCharge = json.getString("total");
                    getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();

            }
        }).setCloseWhenError(false).setCheckResponse(true).execute();


    }

    /**
     * Shows a full-screen failure screen. Both its back icon and its close button dismiss it, set
     * RESULT_OK and finish the activity.
     */
    private void showFailedDialog() {
        final Dialog dialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.v360_failed);
        // Copying the window attributes first keeps the theme's values and overrides only the
        // width and height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        ImageView imageViewBack = (ImageView) dialog.findViewById(R.id.imageView_back);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();


            }
        });
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Shows a full-screen success screen. Both buttons dismiss it, set RESULT_OK and open the
     * photo upload screen with request code 19, whose result finishes this activity. The back icon
     * does so only when a submit returned a request, building a fresh request object from it;
     * otherwise it stays on this screen. The close button passes on the intent's request.
     */
    private void showSuccessfullDialog() {
        final Dialog dialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.v360_successful);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        ImageView imageViewBack = (ImageView) dialog.findViewById(R.id.imageView_back);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setResult(RESULT_OK);

                if(returnSrxVauationPO!=null){

                    XValuationRequestPo xValuationRequestPo = new XValuationRequestPo();
                    xValuationRequestPo.projectName = returnSrxVauationPO.projectName;
                    xValuationRequestPo.fullAddress = returnSrxVauationPO.fullAddress;
                    xValuationRequestPo.sizeSqft = returnSrxVauationPO.sizeSqft;
                    xValuationRequestPo.renovationCost = returnSrxVauationPO.renovationCost;
                    xValuationRequestPo.renovationYear = returnSrxVauationPO.renovationYear;
                    xValuationRequestPo.pesSize = returnSrxVauationPO.pesSize;
                    xValuationRequestPo.srxValuationRequestId = returnSrxVauationPO.id;
                    setResult(RESULT_OK);
                    Intent i = new Intent(ValuationPaymentActivity.this, ValuationPhotoUploadActivity.class);
                    i.putExtra("ValuationRequest", xValuationRequestPo);
                    startActivityForResult(i, 19);
                }
            }
        });
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        btnClose.setVisibility(View.VISIBLE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                setResult(RESULT_OK);

                // When a submit returned a request, its id is copied into the intent's request so
                // that the upload screen receives it.
                if (returnSrxVauationPO != null)
                    valuationRequestPo.srxValuationRequestId = returnSrxVauationPO.id;
                Intent i = new Intent(ValuationPaymentActivity.this, ValuationPhotoUploadActivity.class);
                i.putExtra("ValuationRequest", valuationRequestPo);
                startActivityForResult(i, 19);
            }
        });

        dialog.show();
    }

    /**
     * Fetches the booking slots for a postal code, with the property type sent under the key
     * "subtype". Slots are appended to valuationTimeSlots, so they add to any entries already
     * there.
     */
    private void getAvailableValuationBookingTimes(String postalCode, String propertyType) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "getAvailableValuationBookingTimes");
        parameters.put("postalCode", postalCode);
        parameters.put("subtype", propertyType);

        new SimpleRequestResponseTask(ValuationPaymentActivity.this, PackageUtil.getBaseUrl(ValuationPaymentActivity.this) + "/common/sveMobile.agent", parameters, "timings", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                if (json.has("timings")) {

                    // The anonymous TypeToken subclass keeps List<String> at runtime, so Gson
                    // knows the element type. The "timings" value must be a JSON array of strings.
                    Type collectionType = new TypeToken<List<String>>() {
                    }.getType();

                    List<String> slots = new Gson().fromJson(json.getString("timings"), collectionType);
                    valuationTimeSlots.addAll(slots);
                }
            }
        }).setCloseWhenError(true).setCheckResponse(true).setSuppressException(true).execute();


    }

    /**
     * Opens the sample report from external storage. On the first use it is copied there from a
     * raw resource; later uses reuse the existing file without copying again. If the copy fails,
     * both streams are closed, the partial file is deleted so the next tap retries, and a help
     * dialog is shown.
     */
    public void showXValuationReport(){

        File readfile = new File(Environment.getExternalStorageDirectory() + "/agentconnect/example.pdf");

        if (readfile.exists()){

            viewPdf(Uri.fromFile(readfile));
        }else {

            InputStream fileResourceStream = getResources().openRawResource(R.raw.example);

            BufferedInputStream bIS = new BufferedInputStream(fileResourceStream);

            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root.getAbsolutePath() + "/agentconnect");
            // mkdirs returns false when the directory already exists; the result is not checked,
            // and the stream open below fails if the directory is missing.
            dir.mkdirs();
            File file = new File(dir, "example.pdf");
            BufferedOutputStream bOS = null;

            try {
                bOS = new BufferedOutputStream(new FileOutputStream(
                        file, false));

                // Defining a buffer size
                int BUFFER_SIZE = 4096;
                byte[] buff = new byte[BUFFER_SIZE];
                // read returns -1 at end of stream, which ends the loop. A 10000-byte resource,
                // for example, is written as chunks of 4096, 4096 and 1808 bytes.
                int bytesRead = bIS.read(buff, 0, BUFFER_SIZE);
                while (bytesRead >= 0) {
                    bOS.write(buff, 0, bytesRead);

                    bytesRead = bIS.read(buff, 0, BUFFER_SIZE);
                }
                // Closing the Stream object

                bIS.close();

                // Flush the Data to the BufferedOutputStream till the last byte
                bOS.flush();

                // Close the BufferedOutputStream object
                bOS.close();

                viewPdf(Uri.fromFile(file));

            } catch (Exception e) {
                Utils.closeQuietly(bIS);
                Utils.closeQuietly(bOS);
                file.delete();
                UIUtil.showHelpDialog(this, "AgentConnect", "Exception in Copying File ");
            }
        }

    }

    /**
     * Asks the system for any viewer registered for the PDF MIME type. When none exists,
     * startActivity throws ActivityNotFoundException and a dialog offers the store page for a
     * reader. The negative button has no listener, so it only closes the dialog.
     */
    public void viewPdf(Uri file){

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(file, "application/pdf");
        try {
            startActivity(intent);
        }
        catch(ActivityNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("No Application Found");
            builder.setMessage("Download one from Android Market?");
            builder.setPositiveButton("Yes, Please",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Intent marketIntent = new Intent(
                                    Intent.ACTION_VIEW);
                            marketIntent.setData(Uri
                                    .parse("market://details?id=com.adobe.reader"));
                            startActivity(marketIntent);
                        }
                    });
            builder.setNegativeButton("No, Thanks", null);
            builder.create().show();

        }

    }





    /**
     * Routes results by request code. A picker result with a "key" extra becomes the slot, and the
     * current page is refreshed. Code 19 from the upload screen finishes with RESULT_OK whatever
     * resultCode it carries. The superclass call runs for every code.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHOOSE_EXISTING) {

            viewPagerPages.setCurrentItem(1);
        } else if (requestCode == REQUEST_CODE_CREATE_NEW) {
            viewPagerPages.setCurrentItem(1);
        } else if (requestCode == REQUEST_PICKER_VALUATION_SLOT) {
            // data is null or lacks "key" when the picker returns without a choice, and the slot
            // is then left unchanged.
            if (data != null && data.hasExtra("key")) {

                String selectedData = data.getStringExtra("key");
                selectedTimeSalot = selectedData;

                getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
            }
        } else if(requestCode == 19){
            setResult(RESULT_OK);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * index must be 0 or 1, matching the order of pages; List.get throws IndexOutOfBoundsException
     * for any other index. The tag was set when each page was built, so the cast always finds a
     * handler.
     */
    private PageDataViewHandler getPageDataViewHandler(int index) {
        View viewPage = pages.get(index);
        PageDataViewHandler pageDataViewHandler = (PageDataViewHandler) viewPage.getTag(KEY_PAGE_DATA_VIEW_HANDLER);
        return pageDataViewHandler;
    }
}
