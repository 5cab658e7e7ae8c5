/*
 * Lets the user find a project's floor plans and browse its unit plans, site maps and elevation
 * charts, then open one in a full-size photo screen. Pages are plain views in a pager whose
 * swiping is turned off; each page carries a PageDataViewHandler in its view tag, and the pager
 * adapter's finishUpdate calls that handler's loadPage and overrideTitle whenever the shown page
 * changes. Server responses fill two shared lists: floorPlanPoList feeds the project search list
 * and unitArrayList feeds the unit list. Tapping a project row fetches its floor plans and moves
 * forward one page, and tapping a unit row passes the stored response on. setViews relies on
 * projectPO having already been read from the intent, because it picks the page layout from that
 * object.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ClearableAutoCompleteTextView;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;
import sg.eldaza.mobile.domain.FloorPlanPO;
import sg.eldaza.mobile.domain.FloorPlanPhotoPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class FloorPlanActivity extends BaseActivity {
    private static final int FIRST_PAGE_PROJECT_SEARCH = 0;
    private static final int SECOND_PAGE_AVAILIABLE_FLOOR_PLAN_UNIT = 1;
    private static final int THIRD_PAGE__FLOOR_PLAN_DETAIL = 2;
    /**
     * View.setTag with a key needs an application resource id, so the pager's own id is reused as
     * the key under which every page stores its handler.
     */
    private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;

    private final List<View> pages = new ArrayList<View>();
    /**
     * -1 means no page has been loaded yet; finishUpdate compares this with the pager's current
     * item to decide whether to reload.
     */
    private int currentPage = -1;
    private LoadMoreListView listViewFloorPlanSearch;
    private LoadMoreListView listViewFloorPlanUnit;
    private FloorPlanSearchAdapter planSearchAdapter;
    private ClearableAutoCompleteTextView autoCompleteTextViewSearch;
    private ImageView imageViewFloorPlanProjectSearch;
    private FloorPlanUnitAdapter floorPlanUnitAdapter;
    private ClearableAutoCompleteTextView autoCompleteUnitTextViewSearch;
    private ViewGroup viewGroupFloorPlanSearch;
    private TextView textViewTitle;
    private TextView textViewSubTitle;
    private ImageView imageViewBack;
    private TextView textViewSearchResult;
    private CustomViewPager viewPagerPages;
    private ProjectPO projectPO;
    private String address;
    /**
     * Not final because the unit filter's publishResults replaces this reference with the filtered
     * list; the unit adapter always reads whichever list is assigned here.
     */
    private List<FloorPlanPhotoPO> unitArrayList = new ArrayList<FloorPlanPhotoPO>();
    /**
     * Cleared and refilled in place by the search and recent-search responses, so the search
     * adapter keeps reading the same list object.
     */
    private List<FloorPlanPO> floorPlanPoList = new ArrayList<FloorPlanPO>();
    /**
     * Holds the last floor-plan lookup response in full; a unit row tap sends its text to the
     * big-photo screen.
     */
    private JSONObject FloorPlanJson;
    private AdapterView.OnItemClickListener onItemClickListenerSearch;
    private TextWatcher textWatcherSearch;
    /**
     * Kept so that the next qualifying keystroke can cancel the previous suggestion request before
     * starting a new one.
     */
    private SimpleRequestResponseTask taskSearch;
    /**
     * Filled in the same order as the dropdown's display strings, so a dropdown position also
     * indexes this list.
     */
    private final List<AddressResult> searchResult = new ArrayList<AddressResult>();
    private String fromType;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    /**
     * Set when a project row is tapped; the unit page shows its project name as the subtitle.
     */
    private FloorPlanPO selectedPO;


    /**
     * Returns the layout resource for this activity.
     *
     * @return the layout resource.
     */
    @Override
    int getRootLayout() {
        return R.layout.activity_floor_plan;
    }


    /**
     * Each extra is optional. projectPO may be null, and address and fromType keep their previous
     * value (null on a fresh activity) when their extra is missing.
     */
    @Override
    void getParametersFromIntent() {
        projectPO = (ProjectPO) getIntent().getSerializableExtra("projectPO");
        if (projectPO != null) {
        }
        if (getIntent().hasExtra("address")) {
            address = getIntent().getStringExtra("address");
        }
        if (getIntent().hasExtra("fromType")) {
            fromType = getIntent().getStringExtra("fromType");
        }
    }


    /**
     * Picks one of two page layouts from projectPO. When the project's subtype parses to an HDB
     * code, or there is no project or no subtype, both the search page and the unit page are
     * built. Any other subtype gets only the unit page, and its floor plans are fetched at once by
     * project id. The subtype is parsed with Integer.parseInt, which throws NumberFormatException
     * for non-numeric text.
     */
    @Override
    void setViews() {
        viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);
        textViewTitle = (TextView) findViewById(R.id.textView_title);
        textViewSubTitle = (TextView) findViewById(R.id.textViewSubTitle);
        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        // The Volley queue and image loader serve the NetworkImageView in each unit row. LruCache
        // counts each entry as size 1 unless sizeOf is overridden, so at most 10 bitmaps are kept,
        // keyed by URL.
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }

            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                onBackPressed();
            }
        });
        if (projectPO != null) {
            if (!StringUtil.isNullOrEmpty(projectPO.getCdResearchSubtype())) {
                if (CommonUtil.isHDB(Integer.parseInt(projectPO.getCdResearchSubtype()))) {
                    initializeViewPager();
                } else {
                    //Hardcode for non hdb property only have one floor plan page
                    initializeViewPager2();
                    // goToNextPage is false because the single unit page is already the one shown;
                    // the response only fills unitArrayList and refreshes the unit adapter.
                    retrieveFloorPlanTowerViewByProjectOrBlk(projectPO.getId(), null, false);
                }
            }
            else {
                initializeViewPager();
            }
        }
        else {
            initializeViewPager();
        }

    }

    /**
     * Single-page layout: index 0 is the unit page, so no search page or page-change listener is
     * set up.
     */
    private void initializeViewPager2() {
        pages.clear();
        pages.add(initializeFloorPlanUnit());
        // With swiping off, the page changes only through setCurrentItem calls, which come from
        // the project row tap and onBackPressed.
        viewPagerPages.setPagingEnabled(false);
        viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                final int page = viewPagerPages.getCurrentItem();
                // Update on first run or when the page changes.
                if (currentPage == -1 || currentPage != page) {
                    // loadPage runs before overrideTitle, so the title logic sees any state that
                    // loading the page sets.
                    getPageDataViewHandler(page).loadPage();
                    getPageDataViewHandler(page).overrideTitle();
                }
                // Recorded after the check so the same page is not reloaded on later finishUpdate
                // calls.
                currentPage = page;
            }
        });
    }

    /**
     * Two-page layout: index 0 is the project search page and index 1 is the unit page, which the
     * project row tap reaches with currentItem + 1.
     */
    private void initializeViewPager() {
        pages.clear();
        pages.add(initializeFloorPlanSearchPage());
        pages.add(initializeFloorPlanUnit());
        viewPagerPages.setPagingEnabled(false);
        viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);

                final int page = viewPagerPages.getCurrentItem();
                // Update on first run or when the page changes.
                if (currentPage == -1 || currentPage != page) {
                    getPageDataViewHandler(page).loadPage();
                    getPageDataViewHandler(page).overrideTitle();
                }
                currentPage = page;
            }
        });

        viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(final int position) {
                // Hides the keyboard on every page change, so it does not stay open over the unit
                // list after a search.
                UIUtil.hideKeyboard(FloorPlanActivity.this);
            }

            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(final int state) {
            }
        });


    }


    /**
     * Inflates the project search page and attaches its handler. Loading the page sets up the
     * adapter and listeners and then either searches or shows recent searches.
     */
    private View initializeFloorPlanSearchPage() {
        View page = View.inflate(this, R.layout.floor_plan_search_layout, null);
        listViewFloorPlanSearch = (LoadMoreListView) page.findViewById(R.id.listViewSearchResult);
        autoCompleteTextViewSearch = (ClearableAutoCompleteTextView) page.findViewById(R.id.textview_keyword);
        textViewSearchResult = (TextView) page.findViewById(R.id.textViewSearchResult);
        imageViewFloorPlanProjectSearch = (ImageView) page.findViewById(R.id.searchImageView);
        viewGroupFloorPlanSearch = (ViewGroup) page.findViewById(R.id.viewGroupFloorPlanSearch);
        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            public void loadPage() {
                refreshPage();
                // When the screen is opened from transactions with a named project, the search bar
                // is hidden and the search runs directly on the address extra. Otherwise the bar
                // is shown and recent searches fill the list.
                if (projectPO != null && !StringUtil.isNullOrEmpty(projectPO.getName()) && "Transaction".equalsIgnoreCase(fromType)) {
                    viewGroupFloorPlanSearch.setVisibility(View.GONE);
                    searchFloorPlan(address);
                } else {
                    viewGroupFloorPlanSearch.setVisibility(View.VISIBLE);
                    loadRecentSearches();
                }
            }

            public void refreshPage() {

                // The adapter is created only once and reused on later visits, so the list keeps
                // showing floorPlanPoList across page changes.
                if (planSearchAdapter == null) {
                    planSearchAdapter = new FloorPlanSearchAdapter(FloorPlanActivity.this);
                }

                listViewFloorPlanSearch.setAdapter(planSearchAdapter);
                planSearchAdapter.notifyDataSetChanged();

                if (textWatcherSearch == null) {
                    textWatcherSearch = new SearchTextWatcher();
                }
                if (onItemClickListenerSearch == null) {
                    onItemClickListenerSearch = new AdapterView.OnItemClickListener() {
                        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                            UIUtil.removeKeyboard(FloorPlanActivity.this, autoCompleteTextViewSearch);
                            clickSearchSuggestion(position);
                        }
                    };
                    autoCompleteTextViewSearch.setOnItemClickListener(onItemClickListenerSearch);
                }
                autoCompleteTextViewSearch.addTextChangedListener(textWatcherSearch);
                autoCompleteTextViewSearch.setOnItemClickListener(onItemClickListenerSearch);

                // The search icon sends the typed text as it is, with no minimum length, unlike
                // the suggestion watcher, which waits for four characters.
                imageViewFloorPlanProjectSearch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        String searchText = autoCompleteTextViewSearch.getText().toString();
                        searchFloorPlan(searchText);

                    }
                });

            }

            public String validateData() {
                return null;
            }

            public void overrideTitle() {
                textViewTitle.setText("Floor Plan");
                textViewSubTitle.setText("");
                textViewSubTitle.setVisibility(View.GONE);
            }

            @Override
            public void setTopRightAction(TextView textViewAction) {

            }


        });
        return page;
    }

    /**
     * position indexes the suggestion adapter's currently shown, possibly filtered, items, so the
     * tapped text is read from that adapter.
     */
    private void clickSearchSuggestion(int position) {
        // The cast holds because SearchTextWatcher always installs an ArrayAdapter of String
        // display texts.
        String searchText = (String) autoCompleteTextViewSearch.getAdapter().getItem(position);
        searchFloorPlan(searchText);
    }

    /**
     * Asks the floor-plan service for the first 50 matches, starting at index 0. The response's
     * "entries" field is JSON array text that Gson parses into FloorPlanPO objects, and these
     * replace floorPlanPoList. The adapter is expected to exist already, because loadPage's
     * refreshPage creates it before any search can start.
     */
    private void searchFloorPlan(String searchText) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "searchFloorPlans");
        parameters.put("query", searchText);
        parameters.put("source", "floorplanSearch");
        parameters.put("firstResultIndex", "0");
        parameters.put("numResults", "50");
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/floorplan.mobile3", parameters, "entries",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(final JSONObject json) throws Exception {
                        Type collectionType = new TypeToken<List<FloorPlanPO>>() {
                        }.getType();
                        final List<FloorPlanPO> floorPlans = new Gson().fromJson(json.getString("entries"), collectionType);
                        // Clearing first means a new search replaces the shown rows instead of
                        // adding to them.
                        floorPlanPoList.clear();
                        floorPlanPoList.addAll(floorPlans);
                        planSearchAdapter.notifyDataSetChanged();
                        textViewSearchResult.setText("Search Results");
                        System.out.println("json result 2 from VALUATION_GET_PROPERTY_TYPE" + json.toString());
                    }

                }).setCloseWhenError(false).execute();
    }

    /**
     * Sends the same request as searchFloorPlan and handles the response the same way, filling
     * floorPlanPoList and relabelling the header.
     */
    private void FloorPlanSearchFromTransactions(String searchText) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "searchFloorPlans");
        parameters.put("query", searchText);
        parameters.put("source", "floorplanSearch");
        parameters.put("firstResultIndex", "0");
        parameters.put("numResults", "50");
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/floorplan.mobile3", parameters, "entries",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(final JSONObject json) throws Exception {
                        Type collectionType = new TypeToken<List<FloorPlanPO>>() {
                        }.getType();
                        final List<FloorPlanPO> floorPlans = new Gson().fromJson(json.getString("entries"), collectionType);
                        floorPlanPoList.clear();
                        floorPlanPoList.addAll(floorPlans);
                        planSearchAdapter.notifyDataSetChanged();
                        textViewSearchResult.setText("Search Results");
                        System.out.println("json result 2 from VALUATION_GET_PROPERTY_TYPE" + json.toString());
                    }

                }).setCloseWhenError(false).execute();
    }

    /**
     * Inflates the unit page, which lists unitArrayList and filters it by what is typed in its own
     * search box.
     */
    private View initializeFloorPlanUnit() {
        View page = View.inflate(this, R.layout.floor_plan_unit_layout, null);
        listViewFloorPlanUnit = (LoadMoreListView) page.findViewById(R.id.listViewUnitSearchResult);
        autoCompleteUnitTextViewSearch = (ClearableAutoCompleteTextView) page.findViewById(R.id.textview_keyword_unit);
        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            public void loadPage() {


                if (floorPlanUnitAdapter == null) {
                    floorPlanUnitAdapter = new FloorPlanUnitAdapter(FloorPlanActivity.this);
                }

                listViewFloorPlanUnit.setAdapter(floorPlanUnitAdapter);
                floorPlanUnitAdapter.notifyDataSetChanged();


                // Every edit reruns the adapter's filter with the full current text, so deleting
                // characters widens the results again.
                autoCompleteUnitTextViewSearch.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }


                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


                    }


                    public void afterTextChanged(Editable arg0) {
                        String searchText = arg0.toString();
                        floorPlanUnitAdapter.getFilter().filter(searchText);
                    }
                });
                refreshPage();
            }

            public void refreshPage() {

            }

            public String validateData() {
                return null;
            }

            // Subtitle priority is the tapped project's name, then the address extra; with
            // neither, the subtitle is hidden.
            public void overrideTitle() {
                textViewTitle.setText("Floor Plan");
                if (selectedPO != null) {
                    textViewSubTitle.setText(selectedPO.projectName);
                    textViewSubTitle.setVisibility(View.VISIBLE);
                } else if (address != null) {
                    textViewSubTitle.setText(address);
                    textViewSubTitle.setVisibility(View.VISIBLE);
                } else {
                    textViewSubTitle.setVisibility(View.GONE);
                }
            }

            @Override
            public void setTopRightAction(TextView textViewAction) {

            }
        });

        return page;
    }

    /**
     * Fetches all floor-plan images for a project (by street id) or an HDB block (by postal code);
     * empty arguments are left out of the request. The response's site maps, elevation charts and
     * unit photos are placed in unitArrayList in that order. For example, 1 site map, 2 charts and
     * 3 photos give 6 rows: position 0 the site map, 1 to 2 the charts, 3 to 5 the photos.
     */
    private void retrieveFloorPlanTowerViewByProjectOrBlk(String crunchResearchStreetID, String postalCode, final Boolean goToNextPage) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "getFloorplanByProjectOrPostalCode");
        if (!StringUtil.isNullOrEmpty(crunchResearchStreetID)) {
            parameters.put("crunchResearchStreetId", crunchResearchStreetID);
        }
        if (!StringUtil.isNullOrEmpty(postalCode)) {
            parameters.put("postalCode", postalCode);
        }
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/floorplan.mobile3", parameters, "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(final JSONObject json) throws Exception {
                        // Stored before parsing so that unit row taps can forward the whole
                        // response.
                        FloorPlanJson = json;
                        unitArrayList.clear();
                        if (floorPlanUnitAdapter != null) {
                            // Dropping the filter snapshot makes the next filter pass copy the new
                            // list instead of the previous lookup's rows.
                            floorPlanUnitAdapter.mOriginalValues = null;
                        }
                        Type collectionType = new TypeToken<List<FloorPlanPhotoPO>>() {
                        }.getType();

                        if (json.has("siteMaps")) {
                            Type sitemapsType = new TypeToken<List<String>>() {
                            }.getType();
                            List<String> siteMaps = new Gson().fromJson(json.getString("siteMaps"), sitemapsType);
                            // Each site-map string becomes its own entry, ahead of the charts and
                            // unit photos.
                            for (String siteMap : siteMaps) {
                                FloorPlanPhotoPO po = new FloorPlanPhotoPO(siteMap, " SiteMap", "");
                                unitArrayList.add(po);
                            }

                        }
                        if (json.has("elevationCharts")) {
                            Type elavatorChart = new TypeToken<List<String>>() {
                            }.getType();
                            List<String> elavatorCharts = new Gson().fromJson(json.getString("elevationCharts"), elavatorChart);

                            for (String elavator : elavatorCharts) {
                                FloorPlanPhotoPO po = new FloorPlanPhotoPO(elavator, "Elevation Chart", "");
                                unitArrayList.add(po);
                            }
                        }


                        if (json.has("floorPlanPhotos")) {
                            final List<FloorPlanPhotoPO> floorPlans = new Gson().fromJson(json.getString("floorPlanPhotos"), collectionType);
                            unitArrayList.addAll(floorPlans);
                        }
                        // With results, the pager moves forward one page only when the caller
                        // asked for it. With none, a "Coming soon" toast appears and the current
                        // page stays.
                        if (unitArrayList.size() > 0) {
                            if (goToNextPage) {
                                int currentItem = viewPagerPages.getCurrentItem();
                                viewPagerPages.setCurrentItem(currentItem + 1, true);
                            }
                        } else {
                            System.out.println("show Toast ");

                            showToast();
                        }
                        // The adapter exists only once the unit page has been loaded, hence the
                        // null check.
                        if (floorPlanUnitAdapter != null)
                            floorPlanUnitAdapter.notifyDataSetChanged();

                    }

                }).setCheckResponse(false).setShowProgressBar(false).execute();

    }

    private void showToast() {
        Toast toast = Toast.makeText(this, "Coming soon", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Reads the handler stored under KEY_PAGE_DATA_VIEW_HANDLER on the page at this pager
     * position; position must be within pages.
     */
    private PageDataViewHandler getPageDataViewHandler(final int position) {
        final View viewPage = pages.get(position);
        final PageDataViewHandler pageDataViewHandler = (PageDataViewHandler) viewPage.getTag(KEY_PAGE_DATA_VIEW_HANDLER);
        return pageDataViewHandler;
    }

    /**
     * Public with a View parameter, which is the signature an android:onClick attribute in a
     * layout needs; it shows the disclaimer text in an alert dialog.
     */
    public void showDisclaimer(View view) {
        String message = "We offer these floor plans as a free service to Acme Realty users. Please use the materials at your own discretion and risk. Acme does not guarantee the accuracy of these floor plans, site plans or any images displayed. Acme shall not be held liable for any losses. If you have any questions or feedback, please contact us at 60000000 or email us at support@realty.example.";
        UIUtil.getAlertDialog(this, "Disclaimer", message).show();

    }


    /**
     * Back first steps one page left, for example from the unit page back to the search page. Only
     * on page 0 does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        int position = viewPagerPages.getCurrentItem();
        if (position > 0) {
            viewPagerPages.setCurrentItem(position - 1, true);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the Volley queue created in setViews, so its pending image requests do not outlive
        // the activity.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    /**
     * Loads the recent-search list into floorPlanPoList. The list is replaced only when the
     * response has a "result" field; otherwise the current rows and header stay.
     */
    private void loadRecentSearches() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "loadRecentSearches");
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/floorplan.mobile3", parameters, "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(final JSONObject json) throws Exception {
                        if (json.has("result")) {
                            Type collectionType = new TypeToken<List<FloorPlanPO>>() {
                            }.getType();
                            final List<FloorPlanPO> floorPlans = new Gson().fromJson(json.getString("result"), collectionType);
                            floorPlanPoList.clear();
                            floorPlanPoList.addAll(floorPlans);
                            planSearchAdapter.notifyDataSetChanged();
                            textViewSearchResult.setText("Recent Searches");
                        }
                    }

                }).setCheckResponse(false).execute();
    }

    /**
     * Requests location suggestions for the search box. For example, "ab c" trims to 4 characters
     * and triggers a request, while " abc " trims to 3 and does not.
     */
    private class SearchTextWatcher implements TextWatcher {

        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        public void afterTextChanged(final Editable s) {
            String keyword = s.toString().trim();
            if (keyword.length() >= 4) {
                final Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("query", keyword);
                parameters.put("source", "floorplanSearch");
                parameters.put("limit", "50");
                // Only the newest keyword's request is meant to fill the dropdown, so the older
                // task is cancelled before a new one replaces it.
                if (taskSearch != null) {
                    taskSearch.cancel(true);
                }
                taskSearch = new SimpleRequestResponseTask(FloorPlanActivity.this, PackageUtil.getBaseUrl(FloorPlanActivity.this)
                        + "/common/autolocation.suggestions",
                        parameters, "entries",
                        new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                            @Override
                            public void handleResponse(final JSONObject json) throws Exception {
                                Type collectionType = new TypeToken<List<AddressResult>>() {
                                }.getType();
                                List<AddressResult> map = new Gson().fromJson(json.getString("entries"), collectionType);


                                // An empty suggestion list keeps the previous dropdown and
                                // searchResult as they were.
                                if (!map.isEmpty()) {
                                    searchResult.clear();

                                    List<String> list = new ArrayList<String>();
                                    for (AddressResult result : map) {
                                        searchResult.add(result);
                                        list.add(result.displayText);
                                    }
                                    // A new adapter is built per response from the display texts
                                    // in searchResult order, so clickSearchSuggestion can read the
                                    // tapped text by position.
                                    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(FloorPlanActivity.this,
                                            R.layout.autocomplete_result_row_small_font, R.id.textView_row,
                                            list);
                                    autoCompleteTextViewSearch.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }).setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true);
                taskSearch.execute();
            }
        }

    }


    /**
     * Renders floorPlanPoList rows. Tenure and property-subtype codes are turned into labels
     * through pairs of parallel string arrays loaded once from resources.
     */
    private class FloorPlanSearchAdapter extends SimpleBaseAdapter {

        Context appContext;
        sg.eldaza.mobile.image.ImageLoader imageLoader;
        List<String> tenureCode = new ArrayList<String>();
        List<String> tenureDescription = new ArrayList<String>();
        List<String> propertyTypeKeys = new ArrayList<String>();
        List<String> propertyTypeValues = new ArrayList<String>();


        public FloorPlanSearchAdapter(Context applicationContext) {
            appContext = applicationContext;
            imageLoader = new sg.eldaza.mobile.image.ImageLoader(applicationContext);
            // Each pair of arrays is parallel: the code at index i has its label at index i in the
            // matching array, which indexOf relies on below.
            String[] tenureCodeArray = getResources().getStringArray(R.array.tenureCode);
            tenureCode = new ArrayList<String>(Arrays.asList(tenureCodeArray));
            String[] tenureDespArray = getResources().getStringArray(R.array.tenureDescription);
            tenureDescription = new ArrayList<String>(Arrays.asList(tenureDespArray));
            String[] propertySubTypeKeyArray = getResources().getStringArray(R.array.cdResearchSubTypeKey);
            propertyTypeKeys = new ArrayList<String>(Arrays.asList(propertySubTypeKeyArray));
            String[] propertySubTypeValueKeyArray = getResources().getStringArray(R.array.cdResearchSubTypeValue);
            propertyTypeValues = new ArrayList<String>(Arrays.asList(propertySubTypeValueKeyArray));
        }

        public int getCount() {
            return floorPlanPoList.size();
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(appContext, R.layout.search_floor_plan_row_layout, null);
            }

            final FloorPlanPO po = floorPlanPoList.get(position);

            ImageView imageViewProject = (ImageView) convertView.findViewById(R.id.imageViewProject);
            TextView textViewProjectName = (TextView) convertView.findViewById(R.id.textViewProject);
            TextView textViewStreetName = (TextView) convertView.findViewById(R.id.textViewAddress);
            TextView textViewPropertyType = (TextView) convertView.findViewById(R.id.textViewPropertyType);
            TextView textViewTenure = (TextView) convertView.findViewById(R.id.textViewTenure);
            TextView textViewBuiltYear = (TextView) convertView.findViewById(R.id.textViewBuiltYear);
            TextView textViewUnits = (TextView) convertView.findViewById(R.id.textViewUnits);


            // Absolute http or https thumbnail URLs are used as they are, and others get the base
            // URL prepended; spaces become %20. For example, "/img/a b.jpg" becomes the base URL +
            // "/img/a%20b.jpg".
            if (!StringUtil.isNullOrEmpty(po.thumbnailUrl)) {
                if (URLUtil.isHttpUrl(po.thumbnailUrl) || URLUtil.isHttpsUrl(po.thumbnailUrl)) {
                    imageLoader.DisplayImage((po.thumbnailUrl.replace(" ", "%20")), imageViewProject);
                } else {
                    imageLoader.DisplayImage((PackageUtil.getBaseUrl(appContext) + po.thumbnailUrl.replace(" ", "%20")), imageViewProject);
                }
            }
            if (!StringUtil.isNullOrEmpty(po.projectName)) {
                textViewProjectName.setText(po.projectName);
            } else {
                textViewProjectName.setText("");
            }

            if (!StringUtil.isNullOrEmpty(po.streetName)) {
                textViewStreetName.setText(po.streetName);
                textViewStreetName.setVisibility(View.VISIBLE);
            } else {
                textViewStreetName.setVisibility(View.GONE);
            }

            // Reset before the lookup below because rows are recycled, and a code with no match
            // would otherwise show the previous row's tenure.
            textViewTenure.setText("");
            if (!StringUtil.isNullOrEmpty(po.tenureCode)) {

            }
            if (!StringUtil.isNullOrEmpty(po.builtYear)) {
                textViewBuiltYear.setText(po.builtYear + "(Built)");
            } else {
                textViewBuiltYear.setText("");
            }
            if (!StringUtil.isNullOrEmpty(po.numUnits)) {
                textViewUnits.setText(po.numUnits + " Units");
            } else {
                textViewUnits.setText("");
            }

            // An HDB code shows "HDB". A condo or apartment code found in the key array shows its
            // matched label, with "Condominium" shortened to "Condo".
            if (!StringUtil.isNullOrEmpty(po.cdResearchSubtype)) {
                if (CommonUtil.isHDB(Integer.parseInt(po.cdResearchSubtype))) {
                    textViewPropertyType.setText("HDB");
                } else if (CommonUtil.isCondoAndApartment(Integer.parseInt(po.cdResearchSubtype)) && propertyTypeKeys.contains(po.cdResearchSubtype)) {
                    String propertyValue = propertyTypeValues.get(propertyTypeKeys.indexOf(po.cdResearchSubtype));
                    if ("Condominium".equalsIgnoreCase(propertyValue)) {
                        textViewPropertyType.setText("Condo");
                    } else {
                        textViewPropertyType.setText(propertyValue);
                    }
                }
            }


            if (!StringUtil.isNullOrEmpty(po.tenureCode)) {
                if (tenureCode.contains(po.tenureCode)) {
                    String tenureDesp = tenureDescription.get(tenureCode.indexOf(po.tenureCode));
                    textViewTenure.setText(tenureDesp);
                }
            }

            // A tap records the project, then looks up floor plans by postal code for HDB rows
            // that have one, and by street id otherwise. A row with neither sends no request. Each
            // lookup asks to move forward to the unit page.
            convertView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    selectedPO = po;
                    if (!StringUtil.isNullOrEmpty(po.cdResearchSubtype)) {
                        if (CommonUtil.isHDB(Integer.parseInt(po.cdResearchSubtype)) && !StringUtil.isNullOrEmpty(po.postalCode)) {
                            retrieveFloorPlanTowerViewByProjectOrBlk(null, po.postalCode, true);
                        } else if (!StringUtil.isNullOrEmpty(po.crunchResearchStreetId)) {
                            retrieveFloorPlanTowerViewByProjectOrBlk(po.crunchResearchStreetId, null, true);
                        }
                    } else if (!StringUtil.isNullOrEmpty(po.crunchResearchStreetId)) {
                        retrieveFloorPlanTowerViewByProjectOrBlk(po.crunchResearchStreetId, null, true);
                    }
                }
            });

            return convertView;
        }
    }

    // Entry of the location autocomplete suggestions.
    private class AddressResult {

        private String id;
        /**
         * Filled by Gson from the suggestion response; this is the text listed in the dropdown.
         */
        private String displayText;
        private String type;
        private String propertyType;


    }

    /**
     * Renders unitArrayList rows and filters them by the same label each unit row shows. Filtering
     * swaps the activity's unitArrayList for the filtered list, while mOriginalValues keeps the
     * unfiltered one.
     */
    private class FloorPlanUnitAdapter extends SimpleBaseAdapter implements Filterable {


        /**
         * Null after each lookup until the first filter pass copies unitArrayList into it.
         */
        private List<FloorPlanPhotoPO> mOriginalValues;
        Context appContext;


        private FloorPlanUnitAdapter(Context applicationContext) {
            appContext = applicationContext;
        }

        public int getCount() {
            return unitArrayList.size();
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(appContext, R.layout.floor_plan_unit_row_layout, null);
            }

            final FloorPlanPhotoPO po = unitArrayList.get(position);

            // Rows with no site-map or chart URL are unit photos, which get a composed label and a
            // thumbnail. The others show their file type and the chart image.
            if (StringUtil.isNullOrEmpty(po.siteMapOrElevationCharts)) {
                TextView textViewUnitInfo = (TextView) convertView.findViewById(R.id.textViewUnitInfo);
                NetworkImageView imageViewFloorPlan = (NetworkImageView) convertView.findViewById(R.id.imageViewFloorPlan);
                String unitInfoString = "";

                // Label example: blk "123", floor "05", unit "67" and size "700" with a project
                // unit floor-plan id give "Blk 123 #05-67 (700) sqft". With an HDB floor-plan id
                // instead, the size ends in "sqm". A size with neither id is left out.
                if (!StringUtil.isNullOrEmpty(po.blk)) {
                    unitInfoString += "Blk " + po.blk;
                }
                if (!StringUtil.isNullOrEmpty(po.floorNo)) {
                    if (!StringUtil.isNullOrEmpty(po.unitNo)) {
                        unitInfoString += " #" + po.floorNo + "-" + po.unitNo;
                    } else {
                        unitInfoString += " Level " + po.floorNo;
                    }
                }

                if (!StringUtil.isNullOrEmpty(po.size)) {
                    if (!StringUtil.isNullOrEmpty(po.crunchResearchProjectPhotosUnitFloorplanId)) {
                        unitInfoString += " (" + po.size + ") sqft";
                    } else if (!StringUtil.isNullOrEmpty(po.crunchResearchHdbFloorPlansId)) {
                        unitInfoString += " (" + po.size + ") sqm";
                    }
                }
                textViewUnitInfo.setText(unitInfoString);
                System.out.println("po.urlThumbnail " + po.urlThumbnail);
                // The thumbnail is preferred and the full image URL is the fallback; spaces are
                // encoded as %20 in both.
                if (!StringUtil.isNullOrEmpty(po.urlThumbnail)) {
                    imageViewFloorPlan.setImageUrl(po.urlThumbnail.replace(" ", "%20"), mImageLoader);
                } else {
                    imageViewFloorPlan.setImageUrl(po.url.replace(" ", "%20"), mImageLoader);
                }
            } else {
                TextView textViewUnitInfo = (TextView) convertView.findViewById(R.id.textViewUnitInfo);
                textViewUnitInfo.setText(po.fileType);
                NetworkImageView imageViewFloorPlan = (NetworkImageView) convertView.findViewById(R.id.imageViewFloorPlan);
                if (!StringUtil.isNullOrEmpty(po.siteMapOrElevationCharts)) {
                    imageViewFloorPlan.setImageUrl(po.siteMapOrElevationCharts.replace(" ", "%20"), mImageLoader);
                } else {
                    imageViewFloorPlan.setImageUrl(po.siteMapOrElevationCharts.replace(" ", "%20"), mImageLoader);
                }
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent i = new Intent(FloorPlanActivity.this, FloorPlanBigPhotoActivity.class);
                    // The big-photo screen opens only after a lookup response has been stored. It
                    // receives the whole response and this row's position in the unfiltered list.
                    if (FloorPlanJson != null) {
                        i.putExtra("FLOOR_PLAN", FloorPlanJson.toString());
                        i.putExtra("FLOOR_PLAN_SELECTED", mOriginalValues != null ? mOriginalValues.indexOf(po) : position);
                        startActivity(i);
                    }
                }
            });

            return convertView;
        }


        /**
         * Builds a new Filter on each call. Android runs performFiltering on a worker thread and
         * publishResults on the UI thread.
         */
        public Filter getFilter() {
            Filter filter = new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // Swapping the shared reference makes getCount and getView, which read
                    // unitArrayList, show only the filtered rows.
                    unitArrayList = (ArrayList<FloorPlanPhotoPO>) results.values;
                    notifyDataSetChanged();

                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults results = new FilterResults();
                    ArrayList<FloorPlanPhotoPO> FilteredArrList = new ArrayList<FloorPlanPhotoPO>();

                    // The unfiltered snapshot is taken on the first filtering call after each lookup
                    // and reused afterwards. Every later filter therefore starts from that snapshot rather
                    // than from the list currently shown, which lets a shorter constraint widen
                    // the results again.
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList(unitArrayList);
                    }

                    // An empty constraint returns the original data.
                    if (constraint == null || constraint.length() == 0) {

                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {
                        // Matching is a case-insensitive prefix test on the row label. For
                        // example, "blk 12" matches "Blk 123 #05-67", but "05" does not, because
                        // the label starts with "Blk". Entries whose label is empty never match a
                        // non-empty constraint.
                        constraint = constraint.toString().toLowerCase();

                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String blk = mOriginalValues.get(i).blk;
                            String floorNo = mOriginalValues.get(i).floorNo;
                            String unitNo = mOriginalValues.get(i).unitNo;
                            String pesSize = mOriginalValues.get(i).pesSize;
                            String unitInfoString = "";

                            if (!StringUtil.isNullOrEmpty(blk)) {
                                unitInfoString += "Blk " + blk;
                            }
                            if (!StringUtil.isNullOrEmpty(floorNo)) {
                                if (!StringUtil.isNullOrEmpty(unitNo)) {
                                    unitInfoString += " #" + floorNo + "-" + unitNo;
                                } else {
                                    unitInfoString += " Level " + floorNo;
                                }
                            }

                            // The size part is added the same way as in the row text.
                            if (!StringUtil.isNullOrEmpty(mOriginalValues.get(i).size)) {
                                if (!StringUtil.isNullOrEmpty(mOriginalValues.get(i).crunchResearchProjectPhotosUnitFloorplanId)) {
                                    unitInfoString += " (" + mOriginalValues.get(i).size + ") sqft";
                                } else if (!StringUtil.isNullOrEmpty(mOriginalValues.get(i).crunchResearchHdbFloorPlansId)) {
                                    unitInfoString += " (" + mOriginalValues.get(i).size + ") sqm";
                                }
                            }


                            if (!StringUtil.isNullOrEmpty(unitInfoString) && unitInfoString.toLowerCase().startsWith(constraint.toString())) {
                                FilteredArrList.add(mOriginalValues.get(i));
                            }
                        }
                        // set the Filtered result to return
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
            return filter;
        }
    }
}
