/*
 * Builds the common screen frame that the app's activities extend: a drawer layout whose main area
 * holds the subclass layout and whose side drawer holds a quick menu. During onCreate the frame is
 * set up first, then the subclass reads its intent, and only then does the login check decide
 * whether setViews runs now or a login dialog is shown instead. Quick-menu listing counts live in
 * static fields shared by every instance, so one screen's fetch fills the menu for all later
 * screens. The class also provides progress-dialog helpers, title lookup by class name, and links
 * out to web pages and settings.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.aspect.AuthenticationAspect;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PageTitleUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.SimpleQuickMenuRow;
import sg.eldaza.mobile.dao.StatisticDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.LoginDialog;
import sg.eldaza.mobile.dialog.VersionInfoDialog;
import sg.eldaza.mobile.domain.StatisticPO;
import sg.eldaza.mobile.helper.LoginHelper;
import sg.eldaza.mobile.listener.GoHomeListener;
import sg.eldaza.mobile.tasks.LoginAsyncTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Subclasses supply getParametersFromIntent, getRootLayout and setViews; for the authentication
 * aspect this class acts as the client activity by returning itself.
 */
public abstract class BaseActivity extends Activity implements AuthenticationAspect.RequireAuthenticationClientInterface {
    @Deprecated
    protected TextView textViewTitleGlobal;
    /**
     * One mapper shared by all instances, created lazily in getJacksonObjMapper.
     */
    private static ObjectMapper mapper;
    private ProgressDialog progressDialog;
    protected JSONObject jsonResponse; //is accessed by child

    private SimpleQuickMenuRow quickMenuActiveListing;
    private SimpleQuickMenuRow quickMenuDraftListing;
    private SimpleQuickMenuRow quickMenuPastListing;
    private SimpleQuickMenuRow quickMenuTransaction;
    /**
     * Shared by every instance of every subclass and null until a refresh stores all four; once
     * all four are set, refreshBaseQuickMenu called with nulls reuses them instead of fetching.
     */
    private static Integer numberOfActive;
    private static Integer numberOfDraft;
    private static Integer numberOfPast;
    private static Integer numberOfTransaction;
    private DrawerLayout drawerLayoutGlobal;
    private ViewGroup viewGroupGlobalRootContainer;
    private ViewGroup viewGroupGlobalQuickMenuContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: findViewById in setGlobalViews needs the base layout set first,
        // getRootLayout is inflated there before setViews can touch it, and intent parameters are
        // read before checkToLogin may call setViews.
        super.onCreate(savedInstanceState);
        Log.d("Loading activity: ", this.getClass().getName());

        setGlobalConfigurations();
        setContentView(R.layout.base);
        setGlobalViews();

        getParametersFromIntent();
        checkToLogin();
    }

    /**
     * MainActivity and SwitchServersActivity build their views without any login check; other
     * screens that need a login show the dialog and do not call setViews here.
     */
    private void checkToLogin() {
        System.out.println("checkToLogin");
        if (this instanceof MainActivity || this instanceof SwitchServersActivity) {
            setViews();
        } else {
            if (LoginHelper.needToLoginClient(this)) {
                new LoginDialog(this).show();
            } else {
                setViews();

                // The hourly background re-login only runs when no super account id is stored.
                String superAccountId = PackageUtil.getSuperAccountId(this);
                if (StringUtil.isNullOrEmpty(superAccountId)) {
                    String lastLoginDateStr = UserDao.getUserLastLoginDate(this);
                    // The new stamp is written before the old one is compared, so the hour is
                    // measured between two consecutive opens of a screen rather than since the
                    // last real login.
                    UserDao.setUserLastLoginDate(this,DateUtil.convert(new Date(),"yyyy-MM-dd HH:mm:ss"));
                    if (!StringUtil.isNullOrEmpty(lastLoginDateStr)) {
                        // Example: a stored value of 10:00:00 plus one hour gives 11:00:00; an
                        // open at 11:00:01 is after that and starts LoginAsyncTask, while an open
                        // at 10:59:59 does not.
                        Date lastLoginPlusHour = DateUtil.addHour(DateUtil.convert(lastLoginDateStr, "yyyy-MM-dd HH:mm:ss"), 1);
                        Date curDate = new Date();
                        if (lastLoginPlusHour.before(curDate)) {
                            Log.d("Login verify", "**** IS 1 hour later.. need to login ******");
                            new LoginAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        //Need to logged in
                        Log.d("Login verify", "**** no last login.. need to login ******");
                        new LoginAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }

        }

    }

    private void setGlobalConfigurations() {
        //Pan the window when the virtual keyboard is shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    private void setGlobalViews() {
        // The drawer is locked closed when there is no quick menu, so it cannot be swiped open
        // onto an empty container.
        drawerLayoutGlobal = (DrawerLayout) findViewById(R.id.drawerLayout_global);
        if (!hasQuickMenu()) {
            drawerLayoutGlobal.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        //Inflate root
        viewGroupGlobalRootContainer = (ViewGroup) findViewById(R.id.viewGroup_globalRootContainer);
        // Passing the container as parent attaches the subclass layout inside the main area of the
        // drawer.
        View.inflate(this, getRootLayout(), viewGroupGlobalRootContainer);
        //Inflate quick menu
        viewGroupGlobalQuickMenuContainer = (ViewGroup) findViewById(R.id.viewGroup_globalQuickMenuContainer);
        viewGroupGlobalQuickMenuContainer.setOnClickListener(null); //Not allow click to avoid going thru to parent
        if (hasQuickMenu()) {
            setupQuickMenu(viewGroupGlobalQuickMenuContainer);
        }
        View viewMenu = findViewById(R.id.imageView_menuGlobal);
        if (viewMenu != null) {
            viewMenu.setOnClickListener(new GoHomeListener(BaseActivity.this));
        }
        //Title
        textViewTitleGlobal = (TextView) findViewById(R.id.textView_titleGlobal);
        if (textViewTitleGlobal != null) {
            // The title is looked up by the simple class name, so renaming a subclass changes
            // which title it gets.
            String className = getClass().getSimpleName();
            setTitle(textViewTitleGlobal, className);
        }
    }

    /**
     * Returns false whenever Constants.isXValuationApp() is true; subclasses may override this to
     * hide the menu on one screen.
     */
    protected boolean hasQuickMenu() {
        return !Constants.isXValuationApp();
    }
    protected void setupQuickMenu(ViewGroup parent) {
        // Because a parent is given, inflate returns the parent itself, so the lookups below
        // search the whole drawer container.
        View viewQuickMenu = View.inflate(this, R.layout.base_quick_menu, parent);
        TextView textViewAgentConnectTitle = (TextView)viewQuickMenu.findViewById(R.id.textViewAgentConnect);

        if(textViewAgentConnectTitle!=null){
            textViewAgentConnectTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens this app's system settings page; the result arrives under request code
                    // 19.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 19);
                }
            });
        }

        //Main menu
        final SimpleQuickMenuRow quickMenuMainMenu =
                (SimpleQuickMenuRow) viewQuickMenu.findViewById(R.id.quickMenu_mainMenu);
        quickMenuMainMenu.getImageViewIcon().setImageResource(R.drawable.base_quick_menu_main_menu);
        quickMenuMainMenu.getTextViewLabel().setText(R.string.baseQuickMenu_mainMenu);
        quickMenuMainMenu.getTextViewLabel().setTextColor(getResources().getColor(R.color.white));
        quickMenuMainMenu.getTextViewLabel().setTypeface(null, Typeface.BOLD);
        quickMenuMainMenu.getImageViewIndicator().setImageResource(R.drawable.indicator_detail_light_2);
        quickMenuMainMenu.setOnClickListener(new GoHomeListener(BaseActivity.this) {
            @Override
            public void onClick(View v) {
                // An exact class match is used, so on MainActivity the row only closes the drawer
                // instead of starting home again, while a subclass of MainActivity would still
                // navigate.
                if (BaseActivity.this.getClass() != MainActivity.class) {
                    super.onClick(v);
                } else {
                    //Close the quick menu
                    closeQuickMenu();
                }
            }
        });

        final SimpleQuickMenuRow quickSetting =
                (SimpleQuickMenuRow) viewQuickMenu.findViewById(R.id.quickMenu_Setting);
        quickSetting.getImageViewIcon().setImageResource(R.drawable.setting_white);
        quickSetting.getTextViewLabel().setText("Settings");
        quickSetting.getTextViewLabel().setTextColor(getResources().getColor(R.color.white));
        quickSetting.getTextViewLabel().setTypeface(null, Typeface.BOLD);
        quickSetting.getImageViewIndicator().setImageResource(R.drawable.indicator_detail_light_2);
        // Opens the same settings page as the title above, but with no result expected.
        quickSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        //Create new listing button
        final SimpleQuickMenuRow quickMenuCreateListing =
                (SimpleQuickMenuRow) viewQuickMenu.findViewById(R.id.quickMenu_createListing);
        quickMenuCreateListing.getImageViewIcon().setImageResource(R.drawable.base_quick_menu_create_listing);
        quickMenuCreateListing.getTextViewLabel().setText(R.string.baseQuickMenu_createListing);
        quickMenuCreateListing.getTextViewLabel().setTextColor(getResources().getColor(R.color.white));
        quickMenuCreateListing.getTextViewLabel().setTypeface(null, Typeface.BOLD);
        quickMenuCreateListing.getImageViewIndicator().setImageResource(R.drawable.indicator_detail_light_2);
        quickMenuCreateListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCreateListing();
            }
        });

        //Create sign exclusive button
        final SimpleQuickMenuRow quickMenuCreateExclusive =
                (SimpleQuickMenuRow) viewQuickMenu.findViewById(R.id.quickMenu_createExclusive);
        quickMenuCreateExclusive.getImageViewIcon().setImageResource(R.drawable.base_quick_menu_sign_exclusive);
        quickMenuCreateExclusive.getTextViewLabel().setText(R.string.baseQuickMenu_signCeaExclusive);
        quickMenuCreateExclusive.getTextViewLabel().setTextColor(getResources().getColor(R.color.white));
        quickMenuCreateExclusive.getTextViewLabel().setTypeface(null, Typeface.BOLD);
        quickMenuCreateExclusive.getImageViewIndicator().setImageResource(R.drawable.indicator_detail_light_2);
        quickMenuCreateExclusive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCreateExclusive();
            }
        });

        //Active listing
        quickMenuActiveListing =
                (SimpleQuickMenuRow) viewQuickMenu.findViewById(R.id.quickMenu_activeListing);
        quickMenuActiveListing.getImageViewIcon().setImageResource(R.drawable.base_quick_menu_active_listing);
        quickMenuActiveListing.getTextViewLabel().setText(R.string.baseQuickMenu_activeListing);
        quickMenuActiveListing.getTextViewLabel().setTextColor(getResources().getColor(R.color.white));
        quickMenuActiveListing.getTextViewLabel().setTypeface(null, Typeface.BOLD);
        quickMenuActiveListing.getTextViewValue().setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
        quickMenuActiveListing.getImageViewIndicator().setImageResource(R.drawable.indicator_detail_light_2);
        quickMenuActiveListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab key given to MyListingsActivity is "active", "draft", "past" or
                // "transaction", matching the row.
                goToMyListings("active");
            }
        });

        //Draft listing
        quickMenuDraftListing =
                (SimpleQuickMenuRow) viewQuickMenu.findViewById(R.id.quickMenu_draftListing);
        quickMenuDraftListing.getImageViewIcon().setImageResource(R.drawable.base_quick_menu_draft);
        quickMenuDraftListing.getTextViewLabel().setText(R.string.baseQuickMenu_draftListing);
        quickMenuDraftListing.getTextViewLabel().setTextColor(getResources().getColor(R.color.white));
        quickMenuDraftListing.getTextViewLabel().setTypeface(null, Typeface.BOLD);
        quickMenuDraftListing.getTextViewValue().setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
        quickMenuDraftListing.getImageViewIndicator().setImageResource(R.drawable.indicator_detail_light_2);
        quickMenuDraftListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMyListings("draft");
            }
        });

        //Past listing
        quickMenuPastListing =
                (SimpleQuickMenuRow) viewQuickMenu.findViewById(R.id.quickMenu_pastListing);
        quickMenuPastListing.getImageViewIcon().setImageResource(R.drawable.base_quick_menu_past_listing);
        quickMenuPastListing.getTextViewLabel().setText(R.string.baseQuickMenu_pastListing);
        quickMenuPastListing.getTextViewLabel().setTextColor(getResources().getColor(R.color.white));
        quickMenuPastListing.getTextViewLabel().setTypeface(null, Typeface.BOLD);
        quickMenuPastListing.getTextViewValue().setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
        quickMenuPastListing.getImageViewIndicator().setImageResource(R.drawable.indicator_detail_light_2);
        quickMenuPastListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMyListings("past");
            }
        });
        //Transaction
        quickMenuTransaction =
                (SimpleQuickMenuRow) viewQuickMenu.findViewById(R.id.quickMenu_transaction);
        quickMenuTransaction.getImageViewIcon().setImageResource(R.drawable.base_quick_menu_transaction);
        quickMenuTransaction.getTextViewLabel().setText(R.string.transaction);
        quickMenuTransaction.getTextViewLabel().setTextColor(getResources().getColor(R.color.white));
        quickMenuTransaction.getTextViewLabel().setTypeface(null, Typeface.BOLD);
        quickMenuTransaction.getTextViewValue().setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
        quickMenuTransaction.getImageViewIndicator().setImageResource(R.drawable.indicator_detail_light_2);
        quickMenuTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMyListings("transaction");
            }
        });

        //Update base quick menu
        if (!LoginHelper.needToLoginClient(this)) {
            // Nulls mean use the shared cached counts if all four are present, otherwise fetch
            // them, with no progress dialog shown.
            if (!Constants.isXValuationApp()) {
                refreshBaseQuickMenu(null, null, null, null, false);
            }
        }

        //Update base quick menu statistic
        if (!Constants.isXValuationApp()) {
            // Statistics come from local storage; when no record exists the panel's visibility is
            // left as the layout set it.
            StatisticDao statsDAO = new StatisticDao(this);
            StatisticPO statsPO = statsDAO.getStats();
            if (statsPO != null) {
                //Agent connect
                if (!StringUtil.isNullOrEmpty(statsPO.getActiveAgents())
                        || !StringUtil.isNullOrEmpty(statsPO.getActiveExclusives())
                        || !StringUtil.isNullOrEmpty(statsPO.getActiveListings())) {
                    // The panel appears when at least one of the three values is non-empty, and
                    // each value is shown as stored text.
                    findViewById(R.id.view_stats).setVisibility(View.VISIBLE);
                    TextView activeListingTV = (TextView) findViewById(R.id.TextViewActiveListingCount);
                    activeListingTV.setText(statsPO.getActiveListings());
                    TextView textViewSRXExclusiveCount = (TextView) findViewById(R.id.TextViewSRXExclusiveCount);
                    textViewSRXExclusiveCount.setText(statsPO.getActiveExclusives());
                    TextView activeAgentsTV = (TextView) findViewById(R.id.TextViewActiveAgentsCount);
                    activeAgentsTV.setText(statsPO.getActiveAgents());
                } else {
                    findViewById(R.id.view_stats).setVisibility(View.GONE);
                }
            }
        }

        //Set version
        try {
            TextView textViewVersion = (TextView) viewQuickMenu.findViewById(R.id.textView_baseQuickMenuVersion);
            // Any exception here is swallowed, leaving the version label without text.
            textViewVersion.setText(getString(R.string.version) + " " + PackageUtil.getAppVersionName(this));
        } catch (Exception e)  { }

        TextView textViewLatestVersionInfo
                = (TextView) viewQuickMenu.findViewById(R.id.textViewAndroidVersion);

        Button btnUpdate = (Button) viewQuickMenu.findViewById(R.id.actionButton);
        if(btnUpdate != null){
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String PACKAGE_NAME = getApplicationContext().getPackageName();
                    if(!StringUtil.isNullOrEmpty(PACKAGE_NAME)){
                        // Opens the store details page for this app, built from its own package
                        // name.
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+PACKAGE_NAME));
                        startActivity(intent);
                    }

                }
            });
        }

        try{
            // On the latest version the label shows the version name and the update button is
            // hidden; otherwise the button shows and the label is hidden. Any exception in this
            // block is swallowed and leaves both views as the layout set them.
            if(LoginHelper.isLatestVersion(getApplicationContext())){
                if(textViewLatestVersionInfo!=null){
                    String versionName = PackageUtil.getAppVersionName(getApplicationContext());
                    textViewLatestVersionInfo.setText("You are on the Latest Version: "+versionName);
                    btnUpdate.setVisibility(View.GONE);
                    textViewLatestVersionInfo.setVisibility(View.VISIBLE);
                }
            }else{
                btnUpdate.setVisibility(View.VISIBLE);
                textViewLatestVersionInfo.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }

    }
    /**
     * Resolves counts by priority: arguments passed in, then the shared static cache, then a
     * server request. For example, (3, 1, 0, 2) is stored and shown at once, while (3, null, 0, 2)
     * falls through to the cache or the network.
     */
    protected void refreshBaseQuickMenu(
            Integer numberOfActive,
            Integer numberOfDraft,
            Integer numberOfPast,
            Integer numberOfTransaction,
            boolean showProgressDialog) {
        // All four must be non-null for the passed values to count; one null discards the rest.
        if (numberOfActive!=null && numberOfDraft!=null && numberOfPast!=null && numberOfTransaction!=null) {
            //Has passed from parameter. Store it and use passed value to refresh view
            BaseActivity.numberOfActive = numberOfActive;
            BaseActivity.numberOfDraft = numberOfDraft;
            BaseActivity.numberOfPast = numberOfPast;
            BaseActivity.numberOfTransaction = numberOfTransaction;
            updateNumberOfListingView(numberOfActive, numberOfDraft, numberOfPast, numberOfTransaction);
        } else if (
            BaseActivity.numberOfActive!=null && BaseActivity.numberOfDraft!=null &&
            BaseActivity.numberOfPast!=null && BaseActivity.numberOfTransaction!=null) {
            //Stored static attributes has value. Use it instead of make fresh call
            updateNumberOfListingView(
                    BaseActivity.numberOfActive, BaseActivity.numberOfDraft,
                    BaseActivity.numberOfPast, BaseActivity.numberOfTransaction);
        } else {
            //Make call to get refreshed data for update
            Map<String, String> parameters = new HashMap<>();
            parameters.put("action", "findAllListingsByUserId");
            // The group parameter is sent as a JSON array string holding the single value
            // "Active".
            parameters.put("group", new Gson().toJson(new String[]{"Active"}));
            new SimpleRequestResponseTask(
                this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke",
                parameters, "Active", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject json) throws Exception {
                    // Each count is the sum of the "total" fields in its array. Past combines two
                    // arrays: TakenOff [{total:2}] and Expired [{total:3},{total:1}] give 6.
                    int numberOfActive = getTotalNumbers(json.getJSONArray("Active"));
                    int numberOfDraft = getTotalNumbers(json.getJSONArray("Drafts"));
                    int numberOfPast = getTotalNumbers(json.getJSONArray("TakenOff")) + getTotalNumbers(json.getJSONArray("Expired"));
                    int numberOfTransaction = getTotalNumbers(json.getJSONArray("Transaction"));
                    // Nothing in this class sets these back to null, so after one successful fetch
                    // later calls with nulls, such as from onRestart, show these cached values
                    // without asking the server again.
                    BaseActivity.numberOfActive = numberOfActive;
                    BaseActivity.numberOfDraft = numberOfDraft;
                    BaseActivity.numberOfPast = numberOfPast;
                    BaseActivity.numberOfTransaction = numberOfTransaction;
                    updateNumberOfListingView(numberOfActive, numberOfDraft, numberOfPast, numberOfTransaction);
                }
            }).setCloseWhenError(false).setSuppressException(true)
                .setShowProgressBar(showProgressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    /**
     * Each row is null-checked because the rows exist only when setupQuickMenu ran, which depends
     * on hasQuickMenu.
     */
    private void updateNumberOfListingView(int numberOfActive, int numberOfDraft, int numberOfPast, int numberOfTransaction) {
        if (quickMenuActiveListing!=null) {
            quickMenuActiveListing.getTextViewValue().setText("" + numberOfActive);
        }
        if (quickMenuDraftListing!=null) {
            quickMenuDraftListing.getTextViewValue().setText("" + numberOfDraft);
        }
        if (quickMenuPastListing!=null) {
            quickMenuPastListing.getTextViewValue().setText("" + numberOfPast);
        }
        if (quickMenuTransaction!=null) {
            quickMenuTransaction.getTextViewValue().setText("" + numberOfTransaction);
        }
    }
    /**
     * A null array counts as 0; every element must be an object with an int "total", or a
     * JSONException is thrown and reaches handleResponse.
     */
    private int getTotalNumbers(JSONArray jsonArray) throws JSONException {
        int total = 0;
        if (jsonArray != null) {
            for (int n = 0; n < jsonArray.length(); n++) {
                total += jsonArray.getJSONObject(n).getInt("total");
            }
        }
        return total;
    }

    /**
     * Titles are resolved from a key: when PageTitleUtil has no entry for the class, the key from
     * the previous screen in GlobalVariables.currentMenu is reused; a found key is stored for
     * screens after this one. A key with no branch below leaves the text unchanged.
     */
    @Deprecated
    public static void setTitle(TextView textView, String className) {
        String menu = PageTitleUtil.getTitle(className);
        if (StringUtil.isNullOrEmpty(menu)) {
            menu = GlobalVariables.currentMenu;
        } else {
            GlobalVariables.currentMenu = menu;
        }
        if(menu.equals("residentialTransaction")){
            textView.setText(R.string.title_residentialTransaction);
        }else if(menu.equals("residentialListing")){
            textView.setText(R.string.title_residentialListing);
        }else if(menu.equals("findAgents")){
            textView.setText(R.string.title_findAgents);
        }else if(menu.equals("myAccount")){
            textView.setText(R.string.title_myAccount);
        }else if(menu.equals("commercialTransaction")){
            textView.setText(R.string.title_commercialTransaction);
        }else if(menu.equals("ssm")){
            textView.setText(R.string.title_ssm);
        }else if(menu.equals("alerts")){
            textView.setText(R.string.title_myAlerts);
        }else if(menu.equals("calculator")){
            textView.setText(R.string.title_calculators);
        }else if(menu.equals("trainings")){
            textView.setText(R.string.title_trainings);
        }else if(menu.equals("myExclusives")){
            textView.setText(R.string.title_myExclusives);
        }else if(menu.equals("feedback")){
            textView.setText(R.string.title_feedback);
        }else if(menu.equals("myCircleListings")){
            textView.setText(R.string.title_myCircleListings);
        }else if(menu.equals("npm")){
            textView.setText(R.string.main_npm);
        } else if (menu.equals("valuation")) {
            textView.setText(R.string.title_valuation);
        } else if (menu.equals("myTransactions")) {
            textView.setText(R.string.title_myTransactions);
        } else if (menu.equals("myClient")) {
            textView.setText(R.string.title_myClient);
        } else if (menu.equals("myListings")) {
            textView.setText(R.string.title_myListings);
        }
    }
    /**
     * No dialog is shown once the activity is finishing. Each call replaces the stored reference,
     * so hide the current dialog before showing another, or the earlier one can no longer be
     * dismissed through hideProgressDialog.
     */
    public void showProgressDialog() {
        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(this, "Please wait...", "Retrieving data ...", false);
        }
    }
    public void showProgressDialog(String title, String content) {
        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(this, title, content, false);
        }
    }
    public void hideProgressDialog() {
        // Does nothing when no dialog was ever shown or it is already dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed while its window exists, so a late hide finds it gone.
        hideProgressDialog();
        super.onDestroy();
    }
    @Deprecated
    public void showAlertDialog(String title, String message) {
        AlertDialog alertDialog = UIUtil.getAlertDialog(this, title, message);
        alertDialog.show();
    }
    @Override
    public Activity getAuthenticationClientActivity() {
        // The authentication aspect uses this activity as the host for its login handling.
        return this;
    }

    @Deprecated
    public synchronized ObjectMapper getJacksonObjMapper() {
        if(mapper == null){
            mapper = new ObjectMapper();
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        return mapper;
    }

    @AuthenticationAspect.RequireAuthenticationClient
    private void goToCreateListing() {
        Class selfClass = this.getClass();
        if (selfClass == SrxCirclesPostEditListingActivity.class) {
            closeQuickMenu();
        } else {
            if (LoginHelper.needToLoginClient(this)) {
                new LoginDialog(this).show();
            } else {
                String subscription = UserDao.getSubscriptionType(this);
                if (StringUtil.isNullOrEmpty(subscription) || "NPI".equalsIgnoreCase(subscription) || subscription.equalsIgnoreCase("HRH")) {
                    UIUtil.getAlertDialog(this, "Agent Connect", getString(R.string.subscription_alert)).show();
                    } else {
                    Intent intent = new Intent(this, SrxCirclesPostEditListingActivity.class);
                    intent.putExtra("postCircleListingFromType", "CREATE");
                    startActivityForResult(intent, 10);
                }
            }
        } 
    }

    @AuthenticationAspect.RequireAuthenticationClient
    private void goToCreateExclusive() {
        Class selfClass = this.getClass();
        if (selfClass == MyExclusivesMenuActivity.class) {
            closeQuickMenu();
        } else { 
            if (LoginHelper.needToLoginClient(this)) {
                new LoginDialog(this).show();
            } else {
                String subscription = UserDao.getSubscriptionType(this);
                if ("HRH".equalsIgnoreCase(subscription) || "NPI".equalsIgnoreCase(subscription)) {
                UIUtil.getAlertDialog(this, "Agent Connect", getString(R.string.subscription_alert)).show();
                } else {
                startActivity(new Intent(this, MyExclusivesMenuActivity.class));
                }
            }
        }
    }
    
    @AuthenticationAspect.RequireAuthenticationClient
    private void goToMyListings(String tab) {
        if (LoginHelper.needToLoginClient(this)) {
            new LoginDialog(this).show();
        } else {
            Intent intent = new Intent(this, MyListingsActivity.class);
            intent.putExtra("tab", tab);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Both drawer methods need drawerLayoutGlobal, which is only set once setGlobalViews has run
     * in onCreate.
     */
    protected void closeQuickMenu() {
        drawerLayoutGlobal.closeDrawer(viewGroupGlobalQuickMenuContainer);
    }
    protected void openQuickMenu() {
        drawerLayoutGlobal.openDrawer(viewGroupGlobalQuickMenuContainer);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        if (drawerLayoutGlobal.isDrawerOpen(viewGroupGlobalQuickMenuContainer)) {
            closeQuickMenu();
        }
        if (!LoginHelper.needToLoginClient(this)) {
            if (!Constants.isXValuationApp()) {
                refreshBaseQuickMenu(null, null, null, null, false);
            }
        }
    }
    /**
     * These take a single View so that they fit the signature Android needs for click handlers
     * named in layouts.
     */
    public void goToFacebook(View view) {
        goToWebSite("https://www.facebook.com/AgentApp");
    }
    public void goToTwitter(View view) {
        goToWebSite("https://twitter.com/AgentApp");
    }
    public void goToYoutube(View view) {
        goToWebSite("http://www.youtube.com/user/agentapptv");
    }
    public void goToSrxStore(View view) {
        goToWebSite("http://www.agentapp.example/appstore");
    }
    public void goToXtv(View view) {
        goToWebSite("http://www.agentapp.example/index.jsp?link=xtv");
    }
    private void goToWebSite(String url) {
        // The URL is opened by whatever app handles the view intent.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
    public void clickVersionInfo(View view) {
        // The dialog asks for the logo through the callback, which may return null.
        new VersionInfoDialog(this, new VersionInfoDialog.Action() {
            @Override
            public Integer getAgencyLogo() {
                return findAgencyLogo();
            }
        }).show();
    }
    /**
     * Returns the logo drawable when the running package name differs, ignoring case, from the
     * given package string; when they match it returns null and no agency logo is given.
     */
    private Integer findAgencyLogo() {
        Integer logo;
        String srxPackage = "sg.eldaza.mobile.activity";
        String currentPackage = getPackageName();
        if (!currentPackage.equalsIgnoreCase(srxPackage)) {
            logo = R.drawable.logo;
        } else {
            logo = null;
        }
        return logo;
    }

    public void clickBackButton(View v) {
        //Implements the same behavior as click hardware back button
        onBackPressed();
    }

    /**
     * These hooks run in this order during onCreate: getRootLayout inside setGlobalViews, then
     * getParametersFromIntent, then setViews through checkToLogin. They are package-private, so
     * subclasses must be in this package.
     */
    abstract void getParametersFromIntent();
    abstract int getRootLayout();
    abstract void setViews();


    //Helper classes
    public static class GlobalVariables {
        /**
         * Holds the last title key that setTitle resolved and is used when a later screen has no
         * title of its own; it starts empty.
         */
        public static @Deprecated String currentMenu = "";
        public static Integer currentModule;
    }
}
