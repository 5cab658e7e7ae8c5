/*
 * Drives a property search menu screen that gathers the user's choices into one shared search
 * criteria object, hPO, and hands it to the advanced search screen or a results screen. Choices
 * arrive through view click handlers, a keyword box with server-fed suggestions, picker screens
 * whose results come back through onActivityResult, and a current-location lookup started by a
 * button or by shaking the device. Sensors are registered in onResume and unregistered in onPause,
 * and accelerometer readings feed a throttled shake detector that starts the same location lookup.
 * Location results arrive through gotLocation or gotNoLocation; a server call there turns
 * coordinates into an address that becomes the keyword. Subclasses supply goToSearch and inherit
 * the layout and view wiring.
 */
package sg.eldaza.mobile.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.AutoCompleteAdapter;
import sg.eldaza.mobile.aspect.AuthenticationAspect;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrentLocationProvider;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AddressResultPo;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public abstract class SearchMenuBaseActivity2 extends BaseActivity implements
        CurrentLocationProvider.OnLocationResult, SensorEventListener {

    /**
     * Shake trigger in the units of the speed formula in onSensorChanged: the change in the summed
     * three axes divided by elapsed milliseconds, times 10000. With a 110 ms gap, the axis sum
     * must change by more than 27.5 to pass.
     */
    private static final int SHAKE_THRESHOLD = 2500;
    /**
     * Progress dialog shared by the button and shake location lookups; lifecycle and location
     * callbacks dismiss it when it is still showing.
     */
    ProgressDialog pd;
    CurrentLocationProvider currentLocationProvider;
    /**
     * Request codes 1 to 5 tag picker screens. Codes 10 and 11 tag the advanced search screen when
     * it was opened from a district or HDB suggestion, so returning from it reopens the matching
     * picker.
     */
    private static final int REQUEST_CODE_SELECT_AMENITY = 1;
    private static final int REQUEST_CODE_SELECT_PROPERTY_TYPE = 2;
    private static final int REQUEST_CODE_SELECT_MRT = 3;
    private static final int REQUEST_CODE_SELECT_DISTRICTS = 4;
    private static final int REQUEST_CODE_SELECT_HDB_TOWNS = 5;
    private static final int REQUEST_CODE_BACK_DISTRICTS = 10;
    private static final int REQUEST_CODE_BACK_HDB_TOWNS = 11;
    private static final String PARAM_SEARCH_PROPERTY_TYPES = "searchPropertyTypes";
    private static final String PARAM_SELECTED_PROPERTY_TYPE = "selectedPropertyType";
    private static final String ACTION_FIND_LOCATION_WITH_GEO_INFO = "findPostalCodeForCurrentLocation";
    /**
     * Both flags come from the launching intent and are forwarded to every search screen this one
     * starts.
     */
    protected boolean showCommercial, FSBO_Only = false;
    protected boolean Show_Search = false;
    /**
     * Labels chosen on the property type screen; starts empty and is sent back to that screen so
     * the prior choice goes with the request.
     */
    String[] selectedPropertyTypeList = new String[] {};

    private TextView textViewCurrentLocation, textViewTypes;
    private AutoCompleteTextView textViewKeyword;
    private RadioButton rbSale;
    private ImageView searchIcon;
    String result;
    /**
     * Kept index-aligned with the suggestion adapter's list: a null marks each group header and is
     * followed by that group's entries, so a clicked position maps straight to its entry.
     */
    private final List<AddressResultPo> searchResult = new ArrayList<AddressResultPo>();

    String selectedAmenitiesIds = "";
    String projectType, cdResearchSubTypes = "";
    /**
     * The single criteria object handed to later screens. Several paths replace it with a fresh
     * instance, which drops earlier choices such as the sale flag.
     */
    HomeSearchCriteriaPO hPO = new HomeSearchCriteriaPO();
    SensorManager sensorMgr;
    Sensor accSensor, magnetSensor;
    private float last_x, last_y, last_z;
    private float x, y, z;
    /**
     * Starts at -1 so the first sensor event always passes the 100 ms throttle; that event's
     * elapsed time is then the whole clock value, which makes the first computed speed tiny.
     */
    private long lastUpdate = -1;
    /**
     * shakeCall marks that the current lookup came from a shake, which makes gotLocation open the
     * results screen directly. isLocationChecking stops further shakes from starting a second
     * lookup while one is pending.
     */
    private boolean shakeCall = false;
    private boolean isLocationChecking = false;
    /**
     * Latest accelerometer values, copied so that later reuse of the event's array by the system
     * does not change them.
     */
    float[] gravity;
    float[] geoMagnetic;

    @Override
    int getRootLayout() {
        return R.layout.search_main_new;
    }

    @Override
    void getParametersFromIntent() {
        // getExtras returns null when the intent carries no extras, so this screen must be
        // launched with at least one extra.
        this.showCommercial = getIntent().getExtras().getBoolean("showCommercial", false);
        this.FSBO_Only = getIntent().getExtras().getBoolean("FSBO_Only", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Activity", "onPause");

        // Stops sensor updates while paused. onResume fetches the sensors again and re-registers,
        // so the cleared fields are refilled before the next event.
        sensorMgr.unregisterListener(this, accSensor);
        sensorMgr.unregisterListener(this, magnetSensor);
        accSensor = null;
        magnetSensor = null;
    }

    @Override
    protected void onStop() {
        super.onStop();

        sensorMgr.unregisterListener(this, accSensor);
        sensorMgr.unregisterListener(this, magnetSensor);
        accSensor = null;
        magnetSensor = null;

        Log.d("Activity", "onStop");
        // Also dismissed here so that a lookup still spinning when the screen leaves view does not
        // keep a dialog attached.
        if ((pd != null) && pd.isShowing()) pd.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("Activity", "Destory");
        sensorMgr.unregisterListener(this, accSensor);
        sensorMgr.unregisterListener(this, magnetSensor);
        accSensor = null;
        magnetSensor = null;

    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("Activity", "onResume" + shakeCall);

        // Sensors are looked up on every resume because onPause cleared them. The accelerometer
        // uses the faster game rate because shake detection depends on frequent samples.
        sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        accSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        sensorMgr.registerListener(this, accSensor, SensorManager.SENSOR_DELAY_GAME);
        sensorMgr.registerListener(this, magnetSensor, SensorManager.SENSOR_DELAY_NORMAL);

        // Clears a dialog left showing when the user returns, for example after a lookup that
        // opened another screen.
        if ((pd != null) && pd.isShowing()) pd.dismiss();
    }

    @Override
    void setViews() {
        // Refreshes the cached amenity list in the background each time the views are set up,
        // before any amenity picker is opened.
        writeAmenitiesToSharedPreference(this);

        textViewKeyword = (AutoCompleteTextView) findViewById(R.id.textview_keyword);
        textViewTypes = (TextView) findViewById(R.id.textview_selected_property);
        textViewCurrentLocation = (TextView) findViewById(R.id.textview_gps_location);
        rbSale = (RadioButton) findViewById(R.id.rbSale);
        rbSale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // The sale flag is kept as the text "true" or "false" on the criteria, and it is
                // lost whenever a later path replaces hPO.
                if (isChecked) {
                    hPO.setIsSale("true");
                } else {
                    hPO.setIsSale("false");
                }
            }
        });

        searchIcon = (ImageView) findViewById(R.id.searchImageView);

        searchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The icon runs a keyword search with whatever text is typed, whether or not a
                // suggestion was chosen.
                final String searchText = textViewKeyword.getText().toString();
                hPO.setSearchType("keyword");
                hPO.setSearchText(searchText);
                goToAdvancedSearch("KEYWORD", 0);
            }
        });

        final TextWatcher textWatcher = new SearchTextWatcher();

        // On select the location
        final AdapterView.OnItemClickListener onItemClickListenerSearch = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                    final long id) {
                String propertyType = "";

                UIUtil.removeKeyboard(SearchMenuBaseActivity2.this, textViewKeyword);

                // Null entries are group headers (see searchResult), so clicking a header does
                // nothing.
                if (searchResult.get(position) != null) {
                    propertyType = searchResult.get(position).type;
                    textViewKeyword.setText(searchResult.get(position).displayText);

                    // The suggestion's type picks the search. CONDO, COMMERCIAL and LANDED search
                    // the keyword with radius 0. An HDB estate or district id goes through the
                    // area paths, which reset hPO and expect a result back. Any other type
                    // searches the keyword within radius 2.
                    if ("CONDO".equalsIgnoreCase(propertyType) || "COMMERCIAL".equalsIgnoreCase(propertyType) || "LANDED".equalsIgnoreCase(propertyType)) {
                        hPO.setRadiusInKm("0");
                        final String searchText = textViewKeyword.getText().toString();
                        hPO.setSearchType("keyword");
                        hPO.setSearchText(searchText);
                        goToAdvancedSearch("KEYWORD", 0);
                    } else if ("HDB_ESTATE".equalsIgnoreCase(propertyType)) {
                        final String selectedHDBTowns = searchResult.get(position).id;
                        goToAdvancedSearchFromHDB(selectedHDBTowns);
                    } else if ("DISTRICT".equalsIgnoreCase(propertyType)) {
                        final String selectedDisctricts = searchResult.get(position).id;
                        goToAdvancedSearchFromDistrict(selectedDisctricts);
                    } else {
                        hPO.setRadiusInKm("2");
                        hPO.setSearchType("keyword");
                        final String searchText = textViewKeyword.getText().toString();
                        hPO.setSearchText(searchText);
                        goToAdvancedSearch("KEYWORD", 0);
                    }
                    textViewKeyword.setText(searchResult.get(position).displayText);
                }
            }
        };
        // Typing triggers suggestion requests, and picking a suggestion is handled by
        // onItemClickListenerSearch.
        textViewKeyword.addTextChangedListener(textWatcher);
        textViewKeyword.setOnItemClickListener(onItemClickListenerSearch);

        // The title depends on FSBO_Only, which is read from the intent before the views are set.
        TitleBar2 titlebar2 = (TitleBar2) findViewById(R.id.titlebar2);
        if (FSBO_Only) {
            titlebar2.setTitle("FSBO/FROB Listings");
        } else {
            titlebar2.setTitle(getResources().getString(R.string.main_Listings));
        }

        titlebar2.setActionText("Search");
        // The title bar action always runs a plain keyword search with the current box text and
        // criteria.
        titlebar2.setActionHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAdvancedSearch("KEYWORD", 0);
            }
        });
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        final Sensor mySensor = event.sensor;

        // Only the accelerometer updates gravity. Magnetic events still pass through the throttle
        // below and can take the 100 ms slot, in which case the previous gravity values are
        // reused.
        if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values.clone();
        }

        final long curTime = System.currentTimeMillis();
        // only allow one update every 100ms.
        if (((curTime - lastUpdate) > 100)) {
            // Milliseconds since the last accepted sample; this is always over 100 here, so the
            // division below never sees zero.
            final long diffTime = curTime - lastUpdate;
            lastUpdate = curTime;
            if (gravity != null) {
                // Copies up to three axes; a shorter array leaves the remaining axes at their
                // previous values.
                for (int i = 0; i < gravity.length; i++) {
                    if (i == 0) x = gravity[0];
                    if (i == 1) y = gravity[1];
                    if (i == 2) z = gravity[2];
                }

                // Example: an axis sum of 9.8 followed 105 ms later by 40.0 gives 30.2 / 105 ×
                // 10000 ≈ 2876, which is above 2500, so a shake is reported.
                final float speed = (Math.abs((x + y) + z - last_x - last_y - last_z) / diffTime) * 10000;

                if (speed > SHAKE_THRESHOLD) {
                    Log.d("sensor", "shake detected w/ speed: " + speed);
                    // Once a shake sets shakeCall, it stays set until a lookup ends or fails, so
                    // it routes the next gotLocation to the results screen.
                    if (shakeCall == false) {
                        shakeCall = true;
                    }
                    // isLocationChecking stops repeated shakes during a pending lookup from
                    // creating new providers and dialogs.
                    if ((shakeCall == true) && (isLocationChecking == false)) {
                        currentLocationProvider = new CurrentLocationProvider(this, this);
                        pd = new ProgressDialog(this);
                        try {
                            // The dialog built above is replaced by the one that show returns, so
                            // only the shown dialog is tracked.
                            pd =
                                    ProgressDialog.show(this, getString(R.string.pleaseWait),
                                            getString(R.string.checkingCurrentLocation));
                            pd.setCancelable(true);
                            isLocationChecking = true;
                            currentLocationProvider.getLocation();
                        } catch (final Exception e) {
                            // On failure, both flags are reset so a later shake can try again, and
                            // the user is told to turn on location.
                            pd.dismiss();

                            shakeCall = false;
                            isLocationChecking = false;

                            textViewCurrentLocation.setText(getResources().getString(R.string.GPSUnavailable));
                            textViewCurrentLocation.setVisibility(View.VISIBLE);

                            final Toast toast =
                                    Toast.makeText(this,
                                            "Location Services Unavailable!"
                                                    + " Go to Setting > Location > Turn on Location",
                                            Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }
                // Previous values are stored only for accepted samples, so the next speed is
                // compared against the last accepted reading.
                last_x = x;
                last_y = y;
                last_z = z;
            }
        }
    }

    /**
     * The lifestyle and school pickers share one screen and one request code, told apart by
     * amenityType 2 or 1.
     */
    public void selectLifestyles(final View v) {
        if (checkSubscription()) {
            goToSelectAmenity(2);
        } else {
            UIUtil.getAlertDialog(SearchMenuBaseActivity2.this, "Agent Connect",
                    getString(R.string.subscription_alert)).show();
        }
    }

    public void selectSchools(final View v) {
        // check licence
        if (checkSubscription()) {
            goToSelectAmenity(1);
        } else {
            UIUtil.getAlertDialog(SearchMenuBaseActivity2.this, "Agent Connect",
                    getString(R.string.subscription_alert)).show();
        }
    }

    /**
     * The chosen ids come back in onActivityResult under REQUEST_CODE_SELECT_AMENITY.
     */
    public void goToSelectAmenity(final int type) {
        final Intent i = new Intent(SearchMenuBaseActivity2.this, SelectAmenityActivity.class);
        i.putExtra("amenityType", type);
        startActivityForResult(i, REQUEST_CODE_SELECT_AMENITY);
    }

    /**
     * Sends the current district ids with the request. Unlike HDB towns, this picker needs a
     * subscription.
     */
    public void selectDistricts(final View v) {
        if (checkSubscription()) {
            final Intent i = new Intent(SearchMenuBaseActivity2.this, SelectDistrictActivity.class);
            i.putExtra("isDistrict", true);
            i.putExtra("keys", hPO.getSelectedDistrictIds());
            startActivityForResult(i, REQUEST_CODE_SELECT_DISTRICTS);
        } else {
            UIUtil.getAlertDialog(SearchMenuBaseActivity2.this, "Agent Connect",
                    getString(R.string.subscription_alert)).show();
        }
    }

    /**
     * There is no subscription check here, so any user can open HDB town selection, including when
     * it is reopened after returning from advanced search.
     */
    public void selectHDBTowns(final View v) {
        final Intent i = new Intent(SearchMenuBaseActivity2.this, SelectDistrictActivity.class);
        i.putExtra("isDistrict", false);
        i.putExtra("keys", hPO.getSelectedHdbTownIds());
        startActivityForResult(i, REQUEST_CODE_SELECT_HDB_TOWNS);
    }

    /**
     * A null or empty subscription, or the value "HRH", counts as no subscription; any other value
     * passes.
     */
    boolean checkSubscription() {
        final String subscription = UserDao.getSubscriptionType(SearchMenuBaseActivity2.this);

        if (StringUtil.isNullOrEmpty(subscription) || subscription.equals("HRH")) {
            return false;
        }

        return true;
    }

    @AuthenticationAspect.RequireAuthenticationClient
    public void getCurrentLocation(final View v) {
        // Unlike the shake path, this does not set shakeCall or isLocationChecking, so gotLocation
        // sends the address to the advanced search screen instead of straight to results.
        if (checkSubscription()) {
            final CurrentLocationProvider cp =
                    new CurrentLocationProvider(SearchMenuBaseActivity2.this, this);
            pd = new ProgressDialog(this);

            try {
                pd =
                        ProgressDialog.show(this, getString(R.string.pleaseWait),
                                getString(R.string.checkingCurrentLocation));
                pd.setCancelable(true);
                cp.getLocation();
            } catch (final Exception e) {
                pd.dismiss();

                textViewCurrentLocation.setText(getResources().getString(R.string.GPSUnavailable));
                textViewCurrentLocation.setVisibility(View.VISIBLE);
                showAlertDialog(getResources().getString(R.string.GPSUnavailable),
                        getResources().getString(R.string.goToLocationSetting));
            }
        } else {
            UIUtil.getAlertDialog(SearchMenuBaseActivity2.this, "Agent Connect",
                    getString(R.string.subscription_alert)).show();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        System.out.println("requestCode " + requestCode + " responseCode " + resultCode);
        // Amenity Search
        if ((requestCode == REQUEST_CODE_SELECT_AMENITY) && (resultCode == RESULT_OK)) {
            // Amenity and school results keep the existing criteria and only replace the amenity
            // ids, then search by feature with empty text.
            final String ids = data.getStringExtra("selectedAmenityIds");
            hPO.setSelectedAmenitiesIds(ids);
            hPO.setSearchType("feature");
            hPO.setSearchText("");
            Log.d("AMENITY OR SCHOOL IDS", ids);
            goToAdvancedSearch("LIFESTYLE", 0);
        }
        // Property Type Search
        else if ((requestCode == REQUEST_CODE_SELECT_PROPERTY_TYPE) && (resultCode == RESULT_OK)) {
            // A new property type choice starts from fresh criteria. An empty subtype string falls
            // back to a fixed full list, so the search always carries subtypes.
            hPO = new HomeSearchCriteriaPO();
            hPO.setCdResearchSubTypes(data.getStringExtra(PARAM_SEARCH_PROPERTY_TYPES));

            if (hPO.getCdResearchSubTypes().length() == 0) {
                hPO.setCdResearchSubTypes("6,7,5,8,10,1,2,3,16,17,4,18,19");
            }

            Log.d("PROPERTY SUBTYPES", hPO.getCdResearchSubTypes());
            selectedPropertyTypeList = data.getStringArrayExtra(PARAM_SELECTED_PROPERTY_TYPE);
            // The label shows a count, so three chosen types give "3 Selected" and none gives
            // "Any".
            if (selectedPropertyTypeList.length > 0) {
                textViewTypes.setText(selectedPropertyTypeList.length + " Selected");
            } else {
                textViewTypes.setText("Any");
            }
            goToAdvancedSearch("prop", 0);
        }
        // MRT Search
        else {

            // The remaining cases are independent ifs rather than an else chain. Because the
            // request codes differ, at most one group matches.
            if ((requestCode == REQUEST_CODE_SELECT_MRT) && (resultCode == RESULT_OK)) {

                final String ids = data.getStringExtra("ids");
                hPO = new HomeSearchCriteriaPO();
                hPO.setSelectedAmenitiesIds(ids);
                hPO.setSearchType("feature");
                hPO.setSearchText("");
                Log.d("MRT IDS", ids);
                goToAdvancedSearch("MRT", 0);
            }
            // user pressed back
            if ((requestCode == REQUEST_CODE_SELECT_MRT) && (resultCode == RESULT_CANCELED)) {
                // Cancelling a picker clears that kind of id on the existing criteria rather than
                // replacing the criteria.
                hPO.setSelectedAmenitiesIds("");
            }

            // branch by district
            if ((requestCode == REQUEST_CODE_SELECT_DISTRICTS) && (resultCode == RESULT_OK)) {
                hPO = new HomeSearchCriteriaPO();
                hPO.setSelectedDistrictIds(data.getStringExtra("selectedIds"));
                hPO.setChannelsFilter("1");

                Log.d("DISTRICT IDS", hPO.getSelectedDistrictIds());
                goToAdvancedSearch("DISTRICTS", 0);
            } else if ((requestCode == REQUEST_CODE_SELECT_DISTRICTS)
                    && (resultCode == RESULT_CANCELED)) {
                hPO.setSelectedDistrictIds("");
            }

            // branch by hdb
            if ((requestCode == REQUEST_CODE_SELECT_HDB_TOWNS) && (resultCode == RESULT_OK)) {
                hPO = new HomeSearchCriteriaPO();
                hPO.setSelectedHdbTownIds(data.getStringExtra("selectedIds"));
                Log.d("HDB TOWN IDS", hPO.getSelectedHdbTownIds());
                goToAdvancedSearch("HDB", 0);
            } else if ((requestCode == REQUEST_CODE_SELECT_HDB_TOWNS) && (resultCode == RESULT_CANCELED)) {
                hPO.setSelectedHdbTownIds("");
            }

            // Back from advanced search
            if (requestCode == REQUEST_CODE_BACK_DISTRICTS) {
                // Any result from an advanced search opened with code 10 or 11, including pressing
                // back, reopens the district or HDB picker. Reopening the district picker still
                // applies the subscription check.
                selectDistricts(null);
            } else if (requestCode == REQUEST_CODE_BACK_HDB_TOWNS) {
                selectHDBTowns(null);
            }

        }
    }

    /**
     * Used when a district suggestion is clicked. The distinct request code makes returning from
     * advanced search reopen the district picker through onActivityResult. Channels filter "1" is
     * set, as on the picker path.
     */
    protected void goToAdvancedSearchFromDistrict(final String selectedDistricts) {
        hPO = new HomeSearchCriteriaPO();
        hPO.setSelectedDistrictIds(selectedDistricts);
        hPO.setChannelsFilter("1");

        Log.d("DISTRICT IDS", hPO.getSelectedDistrictIds());
        goToAdvancedSearch("DISTRICTS", REQUEST_CODE_BACK_DISTRICTS);
    }

    /**
     * HDB counterpart of goToAdvancedSearchFromDistrict; returning from advanced search reopens
     * the HDB picker instead.
     */
    protected void goToAdvancedSearchFromHDB(final String selectedHDBs) {
        hPO = new HomeSearchCriteriaPO();
        hPO.setSelectedHdbTownIds(selectedHDBs);
        Log.d("HDB TOWN IDS", hPO.getSelectedHdbTownIds());
        goToAdvancedSearch("HDB", REQUEST_CODE_BACK_HDB_TOWNS);
    }

    /**
     * HDB and district options are offered only when commercial listings are not shown, and
     * commercial options only when they are.
     */
    public void selectPropertyType(final View view) {

        final Intent i =
                new Intent(SearchMenuBaseActivity2.this, RefineSearchSelectPropertyActivity.class);
        i.putExtra("displayHDB", !showCommercial);
        i.putExtra("displayDistrict", !showCommercial);
        i.putExtra("displayCommercial", showCommercial);
        i.putExtra("selectedPropertyType", selectedPropertyTypeList);
        startActivityForResult(i, REQUEST_CODE_SELECT_PROPERTY_TYPE);
    }

    /**
     * View-click variant that always uses the "KEYWORD" option and never expects a result.
     */
    public void goToAdvancedSearch(final View v) {
        final String keyword = textViewKeyword.getText().toString();

        final Intent i =
                new Intent(SearchMenuBaseActivity2.this, AdvancedSearchActivity.class);
        i.putExtra("keywordText", keyword);
        i.putExtra("showCommercial", showCommercial);
        i.putExtra("SearchCriteria", hPO);
        i.putExtra("FSBO_Only", FSBO_Only);
        i.putExtra("landMarkSearchOpt", "KEYWORD");

        startActivity(i);
    }

    /**
     * A code of 0 starts the screen plainly. Any other code starts it for a result, so
     * onActivityResult can react when the user comes back.
     */
    public void goToAdvancedSearch(final String LandMarkSearchOpt,
            final int ACTIVITY_CODE) {
        final String keyword = textViewKeyword.getText().toString();

        final Intent i =
                new Intent(SearchMenuBaseActivity2.this, AdvancedSearchActivity.class);
        i.putExtra("keywordText", keyword);
        i.putExtra("showCommercial", showCommercial);
        i.putExtra("SearchCriteria", hPO);
        i.putExtra("FSBO_Only", FSBO_Only);
        i.putExtra("landMarkSearchOpt", LandMarkSearchOpt);
        if (ACTIVITY_CODE == 0) {
            startActivity(i);
        } else {
            startActivityForResult(i, ACTIVITY_CODE);
        }

    }

    /**
     * Takes the keyword as a parameter instead of reading the text box, because the location path
     * supplies the server's address.
     */
    public void goToAdvancedSearchByCurrentLocation(final String LandMarkSearchOpt,
            final String keyword) {

        final Intent i =
                new Intent(SearchMenuBaseActivity2.this, AdvancedSearchActivity.class);
        i.putExtra("keywordText", keyword);
        i.putExtra("showCommercial", showCommercial);
        i.putExtra("SearchCriteria", hPO);
        i.putExtra("FSBO_Only", FSBO_Only);
        i.putExtra("landMarkSearchOpt", LandMarkSearchOpt);
        startActivity(i);

    }

    public void selectMRTs(final View v) {
        // check licence
        if (checkSubscription()) {
            final Intent i = new Intent(SearchMenuBaseActivity2.this, SelectMRTsActivity.class);
            startActivityForResult(i, REQUEST_CODE_SELECT_MRT);
        } else {
            UIUtil.getAlertDialog(SearchMenuBaseActivity2.this, "Agent Connect",
                    getString(R.string.subscription_alert)).show();
        }
    }

    /**
     * Static, so it needs only a Context. Fetches the amenity list and stores the whole JSON
     * response as one string under the "amenity" key in default shared preferences, replacing any
     * earlier copy.
     */
    public static void writeAmenitiesToSharedPreference(final Context context) {
        final String urlString =
                PackageUtil.getBaseUrl(context) + "/srx/project/getAmenitiesForProjectSearch/redefinedSearch.srx";
        final SimpleRequestResponseTask getAmenitiesTask =
                new SimpleRequestResponseTask(context, urlString, new HashMap<String, String>(), "result", false,
                        new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                            @Override
                            public void handleResponse(final JSONObject json) throws Exception {
                                final SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(context);
                                final SharedPreferences.Editor editor = s.edit();
                                final String result = json.toString();
                                editor.putString("amenity", result);
                                editor.apply();
                                // Estimates size at two bytes per char, so 5000 chars log as 10.0
                                // kb.
                                Log.d("String Memory Usage", ((result.length() * 2) / 1000.0) + " kb");
                            }

                        });
        getAmenitiesTask.execute();
    }

    /**
     * Resets both lookup flags so a new shake or tap can start over, and hides the location label
     * before telling the user.
     */
    @Override
    public void gotNoLocation() {
        this.hideProgressDialog();
        if ((pd != null) && pd.isShowing()) pd.dismiss();
        isLocationChecking = false;
        shakeCall = false;
        textViewCurrentLocation.setText("");
        textViewCurrentLocation.setVisibility(View.GONE);
        showAlertDialog(null, this.getString(R.string.canNotFindLocation));
    }

    @Override
    public void gotLocation(final Location location) {
        // Dismissed before the address request is made, so the server call runs with its own
        // handling.
        if ((pd != null) && pd.isShowing()) pd.dismiss();

        isLocationChecking = false;

        // clearDisplay resets the area and amenity ids and the search type before the address is
        // filled in.
        clearDisplay();

        // Coordinates are sent as decimal strings with an action value. The reply's "po" object
        // must hold address and buildingNo, or getString throws inside handleResponse.
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("latitude", String.valueOf(location.getLatitude()));
        parameters.put("longitude", String.valueOf(location.getLongitude()));
        parameters.put("action", ACTION_FIND_LOCATION_WITH_GEO_INFO);

        final String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
        new SimpleRequestResponseTask(this, url, parameters, "po", false,
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(final JSONObject json) throws Exception {
                        final String address = json.getJSONObject("po").getString("address");

                        final String buildingNo = json.getJSONObject("po").getString("buildingNo");

                        // Example: buildingNo "12" and address "Main Road" give "12 Main Road" as
                        // the search text.
                        result = buildingNo + " " + address;
                        hPO.setSearchText(result);
                        hPO.setSearchType("keyword");

                        // Shake lookups skip the advanced search screen and open results directly.
                        // In FSBO mode, the criteria are first narrowed to owner postings with a
                        // fixed subtype list. shakeCall is cleared before the screen starts.
                        if (shakeCall == true) {
                            Log.d("Activity", "shakeCall");
                            final Intent i =
                                    new Intent(SearchMenuBaseActivity2.this,
                                            SearchListingsResultProjectListingsActivity.class);
                            if (FSBO_Only) {
                                hPO.posterType = "owner";
                                hPO.setWantedListingGroups("tableLP");
                                hPO.setCdResearchSubTypes("6,7,5,8,10,16,17,1,2,3,4,18,19,11,12,13,14,15,20");
                            }
                            i.putExtra("SearchCriteria", hPO);
                            i.putExtra("showCommercial", showCommercial);
                            i.putExtra("FSBO_Only", FSBO_Only);
                            i.putExtra("Show_Search", false);
                            i.putExtra("from_type", "currentLocation");
                            shakeCall = false;
                            startActivity(i);
                        } else {
                            Log.d("Activity", "CURRENTLOCATION");
                            // Only the address, without the building number, is passed as the
                            // keyword, while hPO still holds the combined text.
                            goToAdvancedSearchByCurrentLocation("CURRENTLOCATION", address);
                        }

                        pd.dismiss();
                    }
                }).execute();
    }

    /**
     * Leaves the sale flag, property subtypes and search text untouched.
     */
    protected void clearDisplay() {
        textViewCurrentLocation.setText("");
        textViewCurrentLocation.setVisibility(View.GONE);
        hPO.setSelectedHdbTownIds("");
        hPO.setSelectedDistrictIds("");
        hPO.setSelectedAmenitiesIds("");
        hPO.setSearchType("feature");
        result = getResources().getString(R.string.any);
    }

    /**
     * Subclasses must provide this.
     */
    abstract void goToSearch();

    /**
     * Fetches suggestions once the trimmed text reaches 4 characters; shorter text only becomes
     * the criteria's search text.
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(final Editable s) {
            final String text = s.toString().trim();
            if (text.length() >= 4) {

                final Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("query", text);
                parameters.put("source", "listingSearch");

                // Runs without a progress bar and keeps the screen open on error, because it fires
                // while the user types.
                new SimpleRequestResponseTask(
                        SearchMenuBaseActivity2.this,
                        PackageUtil.getBaseUrl(SearchMenuBaseActivity2.this) + "/common/autolocation.suggestions",
                        parameters, "entries",
                        new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                            @Override
                            public void handleResponse(final JSONObject json) throws Exception {
                                final Type collectionType =
                                        new TypeToken<List<AddressResultPo>>() {
                                        }.getType();
                                final List<AddressResultPo> map =
                                        new Gson().fromJson(json.getString("entries"), collectionType);
                                // An empty reply keeps the previous suggestions and searchResult
                                // unchanged.
                                if (!map.isEmpty()) {
                                    searchResult.clear();
                                    final List<Object> list = new ArrayList<Object>();
                                    final HashMap<String, List<AddressResultPo>> addressResultHashMap =
                                            new HashMap<String, List<AddressResultPo>>();
                                    for (final AddressResultPo result : map) {
                                        // Groups entries by type. The HashMap decides group order,
                                        // so groups may not follow the server's order, but entries
                                        // within a group do.
                                        if (!addressResultHashMap.containsKey(result.type)) {
                                            final List<AddressResultPo> addresslist = new ArrayList<AddressResultPo>();
                                            addresslist.add(result);
                                            addressResultHashMap.put(result.type, addresslist);
                                        } else {
                                            addressResultHashMap.get(result.type).add(result);
                                        }

                                    }
                                    // a null entry in searchResult stands for the group header in list
                                    for (final Map.Entry<String, List<AddressResultPo>> entry : addressResultHashMap.entrySet()) {
                                        // list and searchResult grow in step: the type key in list
                                        // lines up with a null in searchResult, and the same
                                        // entries then follow in both.
                                        list.add(entry.getKey());
                                        list.addAll(entry.getValue());
                                        System.out.printf("Key : %s and Value: %s %n",
                                                entry.getKey(), entry.getValue());
                                        searchResult.add(null);
                                        searchResult.addAll(entry.getValue());
                                    }
                                    final AutoCompleteAdapter adapter =
                                            new AutoCompleteAdapter(
                                                    SearchMenuBaseActivity2.this, list);
                                    textViewKeyword.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        }).setCloseWhenError(false).setShowProgressBar(false).execute();
            } else {
                hPO.setSearchText(text);
            }

        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }
    }

}
