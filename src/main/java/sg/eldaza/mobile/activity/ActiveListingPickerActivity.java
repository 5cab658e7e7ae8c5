/*
 * Shows the user's active category V listings in two paged lists, one for sale and one for rent,
 * and opens a picked listing in the post/edit listing screen. setViews wires the tab, search, sort
 * and back controls and starts the first load. loadListings requests the next page of 25, appends
 * matching results to listingsSale or listingsRent, then calls refreshListings. refreshListings
 * updates the tab labels, creates each adapter once and shows only the current type's list.
 * Changing tab, keyword or sort clears both lists and reloads from page one, and each adapter
 * re-sorts its list before redrawing.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.comparator.ComparatorCustom;
import sg.eldaza.mobile.comparator.ListingPoComparators;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ListingResultPO2;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.domain.videoPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ActiveListingPickerActivity extends BaseActivity implements SortPickerDialog.Actions {

    /**
     * Volley queue built from the application context; it serves both the listing photos loaded
     * through mImageLoader in each row.
     */
    private RequestQueue mRequestQueue;
    /**
     * Shared by every row's NetworkImageView, so it must exist before refreshListings creates the
     * adapters; setViews builds it before the first load.
     */
    private ImageLoader mImageLoader;

    private TextView textviewTitle;
    private ImageView imageViewSale;
    private TextView textViewSale;
    private ImageView imageViewRent;
    private TextView textViewRent;
    private EditText textViewKeyWord;
    ImageView btnSearch;

    private ViewGroup viewGroupSortContainer;

    private ListView listViewListingsSale;
    private ListView listViewListingsRent;

    /**
     * Which tab is current; it picks the list loadListings fills and pages, the list made visible,
     * and the price label text in each row.
     */
    private Type type;
    /**
     * Key chosen in the sort picker; loadListings maps it to the server's orderCriteria and
     * sortListings maps it to a local comparator.
     */
    private String sortOption;
    private BaseAdapter adapterSale;
    private BaseAdapter adapterRent;
    private SortPickerDialog sortPickerDialog;
    /**
     * Total count of sale listings as reported by the server, not the number loaded; it feeds the
     * tab label and stops load-more once listingsSale reaches it.
     */
    private int activeSaleListing = 0;
    /**
     * Total count of rent listings as reported by the server; same role as activeSaleListing for
     * the rent tab.
     */
    private int activeRentListing = 0;
    /**
     * Backing list handed to the sale adapter by reference, so clearing, appending or sorting it
     * here is what the sale list view shows after a notify.
     */
    private final List<ListingPO> listingsSale = new ArrayList<ListingPO>();
    /**
     * Backing list for the rent adapter, shared by reference the same way as listingsSale.
     */
    private final List<ListingPO> listingsRent = new ArrayList<ListingPO>();


    private int GO_TO_POSTEDIT_LISTING = 100;
    private boolean isListingLoaded;

    @Override
    int getRootLayout() {
        return R.layout.activity_active_listing_picker;
    }

    
    
    @Override
    void getParametersFromIntent() {

    }

    @Override
    void setViews() {

        textviewTitle = (TextView) findViewById(R.id.textView_title);
        textviewTitle.setText(getString(R.string.v360_header));
        // The type is set before the radio images below are chosen, so the sale button starts
        // checked and the rent button unchecked.
        type = Type.SALE;
        sortOption = "dateNewToOld";
        mRequestQueue = Volley.newRequestQueue(this.getApplicationContext());
        // Bitmaps are cached in memory by URL; without a sizeOf override the LruCache counts
        // entries, so it holds at most 10 images and evicts the least recently used.
        mImageLoader = new ImageLoader(mRequestQueue,
                new ImageLoader.ImageCache() {
                    private final LruCache<String, Bitmap>
                            mCache = new LruCache<>(10);

                    public void putBitmap(String url, Bitmap bitmap) {
                        mCache.put(url, bitmap);
                    }

                    public Bitmap getBitmap(String url) {
                        return mCache.get(url);
                    }
                });
        //        type
        imageViewSale = (ImageView) findViewById(R.id.imageView_sale);
        textViewSale = (TextView) findViewById(R.id.textView_sale);
        imageViewRent = (ImageView) findViewById(R.id.imageView_rent);
        textViewRent = (TextView) findViewById(R.id.textView_rent);

//        sort option
        viewGroupSortContainer = (ViewGroup) findViewById(R.id.viewGroup_sortContainer);

//        listings
        listViewListingsSale = (ListView) findViewById(R.id.listView_listingsSale);
        listViewListingsRent = (ListView) findViewById(R.id.listView_listingsRent);

//        search button

        btnSearch = (ImageView) findViewById(R.id.searchImageView2);
        textViewKeyWord = (EditText) findViewById(R.id.textview_keyword);

        // A search keeps the current tab and sends the typed keyword; clearing the lists first
        // makes loadListings request page 1, since the page index comes from the list size.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listingsSale != null)
                    listingsSale.clear();
                if (listingsRent != null)
                    listingsRent.clear();
                if (adapterSale != null)
                    adapterSale.notifyDataSetChanged();
                if (adapterRent != null)
                    adapterRent.notifyDataSetChanged();

                loadListings(new AfterDataLoadedListener() {
                    @Override
                    public void afterDataLoaded() {
                        refreshListings();
                    }
                });

            }
        });

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only acts when switching away from rent: it clears the keyword and both lists, then
        // reloads page 1 of sale listings. Tapping the already selected tab does nothing.
        View.OnClickListener onClickListenerSale = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type != Type.SALE) {
                    type = Type.SALE;
                    textViewKeyWord.setText("");
                    listingsSale.clear();
                    listingsRent.clear();
                    if (adapterSale != null)
                        adapterSale.notifyDataSetChanged();
                    if (adapterRent != null)
                        adapterRent.notifyDataSetChanged();
                    loadListings(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            refreshListings();
                        }
                    });

                }
            }
        };
        imageViewSale.setOnClickListener(onClickListenerSale);
        // Sets the initial radio state; refreshListings redraws it after each load.
        imageViewSale.setImageResource(type == Type.SALE ?
                R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
        textViewSale.setOnClickListener(onClickListenerSale);

        // Mirror of the sale handler for the rent tab, loading page 1 of rent listings.
        View.OnClickListener onClickListenerRent = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type != Type.RENT) {
                    type = Type.RENT;
                    textViewKeyWord.setText("");
                    textViewKeyWord.setText("");
                    listingsSale.clear();
                    listingsRent.clear();
                    if (adapterSale != null)
                        adapterSale.notifyDataSetChanged();
                    if (adapterRent != null)
                        adapterRent.notifyDataSetChanged();
                    loadListings(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            refreshListings();
                        }
                    });
                }
            }
        };
        imageViewRent.setOnClickListener(onClickListenerRent);
        imageViewRent.setImageResource(type == Type.RENT ?
                R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
        textViewRent.setOnClickListener(onClickListenerRent);

        // Opens a picker offering six sort keys with the current one preselected; the choice comes
        // back through onSortOptionSelected.
        View.OnClickListener onClickListenerSort = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                sortPickerDialog = new SortPickerDialog(ActiveListingPickerActivity.this,
                        new String[]{
                                "priceLowToHigh",
                                "priceHighToLow",
                                "nameAToZ",
                                "nameZToA",
                                "dateOldToNew",
                                "dateNewToOld"
                        },
                        sortOption,
                        ActiveListingPickerActivity.this
                );
                sortPickerDialog.show();
            }
        };

        viewGroupSortContainer.setOnClickListener(onClickListenerSort);

        if (sortPickerDialog != null) {
            sortPickerDialog.dismiss();
        }

        // First load: with both lists empty this fetches page 1 of sale listings in
        // date-new-to-old order.
        loadListings(new AfterDataLoadedListener() {
            @Override
            public void afterDataLoaded() {
                refreshListings();
            }
        });
    }

    /**
     * Builds the request for one page of the current type and runs it asynchronously; results are
     * appended, never replaced, so callers must clear the lists first to start over.
     */
    private void loadListings(final AfterDataLoadedListener callback) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "findAllListingsByUserId");

        //group
        String[] group = {"Active"};
        // The group filter is sent as a JSON array string, here ["Active"], which is also the key
        // the response is read from.
        parameters.put("group", new Gson().toJson(group));

        //xValue load
        parameters.put("loadXValueCache", "Y");

        //index
        if (type == Type.SALE) {
            // Page numbers start at 1 and are derived from how many items are loaded: 0 items
            // gives page 1, 25 gives page 2, 50 gives page 3. This relies on every full page
            // holding exactly 25 items, matching maxResults.
            parameters.put("index", String.valueOf((listingsSale.size() / 25) + 1));//assume 25 only
        } else {
            parameters.put("index", String.valueOf((listingsRent.size() / 25) + 1));//assume 25 only
        }

        //isSale
        parameters.put("isSale", String.valueOf(type == Type.SALE ? "true" : "false"));

        //MaxResults
        parameters.put("maxResults", "25");//assume 25 only

        //category
        parameters.put("category", "V");

        //criteria for keyword search
        if (!StringUtil.isNullOrEmpty(textViewKeyWord.getText().toString().trim())) {
            // The same trimmed keyword is sent as both address and project, so the server can
            // match either field.
            String keyword = textViewKeyWord.getText().toString().trim();
            parameters.put("address", keyword);
            parameters.put("project", keyword);

        }

        //order criteria
        String sortOption = getSortOption();
        // The six picker keys are renamed to the server's orderCriteria names; the remaining keys
        // are passed through under the same name, and any unknown key falls back to
        // datePostedDesc.
        if (sortOption.equals("priceLowToHigh")) {
            parameters.put("orderCriteria", "priceAsc");
        } else if (sortOption.equals("priceHighToLow")) {
            parameters.put("orderCriteria", "priceDesc");
        } else if (sortOption.equals("nameAToZ")) {
            parameters.put("orderCriteria", "projectAsc");
        } else if (sortOption.equals("nameZToA")) {
            parameters.put("orderCriteria", "projectDesc");
        } else if (sortOption.equals("dateOldToNew")) {
            parameters.put("orderCriteria", "datePostedAsc");
        } else if (sortOption.equals("dateNewToOld")) {
            parameters.put("orderCriteria", "datePostedDesc");
        } else if (sortOption.equals("expireDateAsc")) {
            parameters.put("orderCriteria", "expireDateAsc");
        } else if (sortOption.equals("expireDateDesc")) {
            parameters.put("orderCriteria", "expireDateDesc");
        } else if (sortOption.equals("listingQualityAsc")) {
            parameters.put("orderCriteria", "listingQualityAsc");
        } else if (sortOption.equals("listingQualityDesc")) {
            parameters.put("orderCriteria", "listingQualityDesc");
        } else if (sortOption.equals("psfAsc")) {
            parameters.put("orderCriteria", "psfAsc");
        } else if (sortOption.equals("psfDesc")) {
            parameters.put("orderCriteria", "psfDesc");
        } else {
            parameters.put("orderCriteria", "datePostedDesc");
        }

        // Errors do not close this screen because setCloseWhenError(false) is set; the handler
        // below runs only with a parsed response.
        new SimpleRequestResponseTask(
                this,
                PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke",
                parameters,
                "Active",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    // Parses the Active array into result groups and keeps only groups of category
                    // V whose type matches the tab that is current when the response arrives; each
                    // kept group's listings are appended and its total replaces the stored count.
                    public void handleResponse(JSONObject responseJSON) throws Exception {
                        List<ListingResultPO2> activeListings = new Gson().fromJson(
                                responseJSON.getString("Active"),
                                new TypeToken<List<ListingResultPO2>>() {
                                }.getType()
                        );

                        if (activeListings != null) {
                            for (ListingResultPO2 activeListing : activeListings) {
                                if ("V".equals(activeListing.getCategory())) {
                                    if (activeListing != null && "sale".equalsIgnoreCase(activeListing.getType()) && type == Type.SALE) {
                                        listingsSale.addAll(activeListing.getListingPOs());
                                        activeSaleListing = activeListing.getTotal();
                                    } else if (activeListing != null && "rent".equalsIgnoreCase(activeListing.getType()) && type == Type.RENT) {
                                        listingsRent.addAll(activeListing.getListingPOs());
                                        activeRentListing = activeListing.getTotal();
                                    }
                                }
                            }
                        }

                        isListingLoaded = true;
                        // Ends the load-more spinner on the current tab's list; the layout must
                        // declare both lists as LoadMoreListView or these casts fail.
                        if (type.equals(Type.SALE)) {
                            ((LoadMoreListView) listViewListingsSale).onLoadMoreComplete();
                        } else {
                            ((LoadMoreListView) listViewListingsRent).onLoadMoreComplete();
                        }

                        // The callback runs last, after the lists and totals are updated, so
                        // refreshListings sees the new data.
                        if (callback != null) {
                            callback.afterDataLoaded();
                        }
                    }
                }
        ).setCloseWhenError(false).execute();
    }

    /**
     * Called by the sort dialog. The lists are emptied and shown empty before the reload so stale
     * items in the old order are not displayed while page 1 is fetched with the new order. It
     * expects both adapters to already exist.
     */
    @Override
    public void onSortOptionSelected(int position, String option) {
        sortOption = option;
        listingsSale.clear();
        listingsRent.clear();
        refreshListings();
        adapterSale.notifyDataSetChanged();
        adapterRent.notifyDataSetChanged();
        loadListings(new AfterDataLoadedListener() {
            @Override
            public void afterDataLoaded() {
                refreshListings();
            }
        });
    }

    /**
     * Redraws the tab labels and radio states, lazily creates both adapters and their load-more
     * listeners on the first call, shows only the current type's list, and closes the sort dialog
     * if one was shown.
     */
    private void refreshListings() {

        // The label shows the server total rather than the loaded count, for example Sale (42)
        // when only 25 are loaded yet.
        textViewSale.setText(getString(R.string.sale) + (
                listingsSale == null ? "" : " (" + (listingsSale == null ? null : activeSaleListing) + ")"));
        imageViewSale.setImageResource(type == Type.SALE ?
                R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
        textViewRent.setText(getString(R.string.rent) + (
                listingsRent == null ? "" : " (" + (listingsRent == null ? null : activeRentListing) + ")"));
        imageViewRent.setImageResource(type == Type.RENT ?
                R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);

//        sales
        if (adapterSale == null) {
            adapterSale = new ActiveSrxRowAdapter(
                    this,
                    listingsSale
            );

            listViewListingsSale.setAdapter(adapterSale);

            ((LoadMoreListView) listViewListingsSale).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                public void onLoadMore() {
                    // Loads another page only while fewer items are loaded than the server total;
                    // otherwise it ends the spinner at once so the list does not stay in loading
                    // state. Example: 50 loaded of 42 total stops, 25 loaded of 42 fetches page 2.
                    if (listingsSale.size() < activeSaleListing) {
                        loadListings(new AfterDataLoadedListener() {
                            @Override
                            public void afterDataLoaded() {
                                refreshListings();
                            }
                        });
                    } else {
                        ((LoadMoreListView) listViewListingsSale).onLoadMoreComplete();
                    }
                }
            });
        }
        if (type == Type.SALE) {
            listViewListingsSale.setVisibility(View.VISIBLE);
            // Notifying the adapter also sorts the backing list through
            // ActiveSrxRowAdapter.notifyDataSetChanged.
            adapterSale.notifyDataSetChanged();
        } else {
            listViewListingsSale.setVisibility(View.GONE);
        }

//        rent
        if (adapterRent == null) {
            adapterRent = new ActiveSrxRowAdapter(
                    this,
                    listingsRent
            );

            listViewListingsRent.setAdapter(adapterRent);

            ((LoadMoreListView) listViewListingsRent).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                public void onLoadMore() {
                    // Same paging rule as the sale list, using the rent total.
                    if (listingsRent.size() < activeRentListing) {
                        loadListings(new AfterDataLoadedListener() {
                            @Override
                            public void afterDataLoaded() {
                                refreshListings();
                            }
                        });
                    } else {
                        ((LoadMoreListView) listViewListingsRent).onLoadMoreComplete();
                    }
                }
            });
        }
        if (type == Type.RENT) {
            listViewListingsRent.setVisibility(View.VISIBLE);
            adapterRent.notifyDataSetChanged();
        } else {
            listViewListingsRent.setVisibility(View.GONE);
        }

        if (sortPickerDialog != null) {
            sortPickerDialog.dismiss();
        }
    }

    /**
     * Sorts the given list in place with a comparator chosen by key; keys other than these six
     * leave the order unchanged.
     */
    private void sortListings(String sortOption, List<ListingPO> listings) {
        if (sortOption.equals("priceLowToHigh")) {
            Collections.sort(listings,
                    new ListingPoComparators.PriceComparator(true));
        } else if (sortOption.equals("priceHighToLow")) {
            Collections.sort(listings,
                    new ListingPoComparators.PriceComparator(false));
        } else if (sortOption.equals("nameAToZ")) {
            // Names are compared on the name property with null values placed last, ascending here
            // and descending for nameZToA.
            Collections.sort(listings,
                    new ComparatorCustom.ComparatorNullBottom<ListingPO>("name", true));
        } else if (sortOption.equals("nameZToA")) {
            Collections.sort(listings,
                    new ComparatorCustom.ComparatorNullBottom<ListingPO>("name", false));
        } else if (sortOption.equals("dateOldToNew")) {
            // The first argument selects ascending order; the second argument is the same for both
            // date orders.
            Collections.sort(listings,
                    new ListingPoComparators.DateComparator(true, true));
        } else if (sortOption.equals("dateNewToOld")) {
            Collections.sort(listings,
                    new ListingPoComparators.DateComparator(false, true));
        }
    }

    private String getSortOption() {
        return sortOption;
    }

    /**
     * Returns a new Date for the same calendar day at 00:00:00.000 in the device's default time
     * zone; the passed date is not changed.
     */
    public Date removeTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Any result from a launched screen, whatever its request or result code, closes this picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
    }

    private enum Type {

        SALE, RENT
    }

    private interface AfterDataLoadedListener {

        void afterDataLoaded();
    }

    /**
     * Row adapter for one tab's list; it reads the outer activity's type, image loader and sort
     * option, so its rows and ordering follow the current tab state.
     */
    private class ActiveSrxRowAdapter extends SimpleBaseAdapter {

        private Context context;
        private List<ListingPO> listings;

        public ActiveSrxRowAdapter(Context context, List<ListingPO> listings) {
            this.context = context;
            this.listings = listings;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return listings == null ? 0 : listings.size();
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            // Recycled rows are reused as they are, so every branch below sets each view's text
            // and visibility explicitly to overwrite values from the previous listing.
            if (rowView == null) {
                rowView = View.inflate(context, R.layout.my_listings_active_srx_row, null);
            }

            final ListingPO listing = listings.get(position);

            CheckBox chkBox = ((CheckBox)rowView.findViewById(R.id.checkBox_select));
            chkBox.setVisibility(View.GONE);

            TextView textViewName = (TextView) rowView.findViewById(R.id.textView_name);
            // Falls back to the address when the project name is null or empty.
            textViewName.setText(StringUtil.isNullOrEmpty(listing.getProjectName()) ? listing.getAddress() : listing.getProjectName());

            String listingType = listing.getListingHeader();
            final TextView textViewListingHeader = (TextView) rowView.findViewById(R.id.textView_listingHeader);
            textViewListingHeader.setText(listingType);
            textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(listingType) ? View.GONE : View.VISIBLE);

            TextView textViewAddressWarning = (TextView) rowView.findViewById(R.id.textViewWarning);
            // Listings flagged as not accurate show a warning; sale listings of type S always get
            // the wrong-address text, while other listings get a model-type text only when the
            // property type is exactly HDB 4 Rooms.
            if (listing.accurateInd) {
                textViewAddressWarning.setVisibility(View.GONE);
            } else {
                textViewAddressWarning.setVisibility(View.VISIBLE);
                if (listing.getType().toUpperCase().equals("S")) {
                    textViewAddressWarning.setText(getString(R.string.wrong_address_warning));
                } else {
                    if(listing.getPropertyType().equals("HDB 4 Rooms")){
                        textViewAddressWarning.setText("Possible Wrong Model Type detected.");
                    }else{
                        textViewAddressWarning.setText(getString(R.string.wrong_address_warning));
                    }
                }
            }

            NetworkImageView imageViewPhoto = (NetworkImageView) rowView.findViewById(R.id.imageView_photo);

            TextView textViewQuality = (TextView) rowView.findViewById(R.id.textView_quality);
            // The raw quality string is shown with a percent sign even when it is empty.
            textViewQuality.setText(
                    listing.getQuality() + "%");

            ProgressBar progressBarQuality = (ProgressBar) rowView.findViewById(R.id.progressBar_address);
            // Quality must parse as an integer when present. The bar is tinted green at 100 or
            // more, orange from 50 to 99 and red below 50; for example 75 gives orange.
            if (!StringUtil.isNullOrEmpty(listing.getQuality())) {
                progressBarQuality.setProgress(Integer.parseInt(listing.getQuality()));
                Integer listing_quality = Integer.parseInt(listing.getQuality());
                if (listing_quality >= 100) {
                    progressBarQuality.getProgressDrawable().setColorFilter(getResources()
                            .getColor(R.color.green), PorterDuff.Mode.DARKEN);
                } else if (listing_quality <= 99 && listing_quality >= 50) {
                    progressBarQuality.getProgressDrawable().setColorFilter(getResources()
                            .getColor(R.color.orange), PorterDuff.Mode.DARKEN);
                } else {
                    progressBarQuality.getProgressDrawable().setColorFilter(getResources()
                            .getColor(R.color.red), PorterDuff.Mode.DARKEN);
                }
            }

            VirtualTourPO virtualTour = listing.getVirtualTour();
            ImageView imgVirtualIcon = ((ImageView) rowView.findViewById(R.id.img360Photo));
            // A virtual tour with a non-empty URL wins: its thumbnail is loaded and the 360 icon
            // shown. Otherwise the row falls back to the listing photo logic below and hides the
            // icon.
            if (virtualTour != null) {
                if (!StringUtil.isNullOrEmpty(virtualTour.getUrl())) {
                    imageViewPhoto.
                            setImageUrl(
                                    virtualTour.getThumbnailUrl(), mImageLoader
                            );

                    imgVirtualIcon.setVisibility(View.VISIBLE);
                } else {
                    // Only user-uploaded photos are fetched; a missing or false flag shows the
                    // upload placeholder instead.
                    if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                        if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                            //cater for url or path
                            if (URLUtil.isHttpsUrl(listing.getListingPhoto()) ||
                                    URLUtil.isHttpUrl(listing.getListingPhoto())) {
                                imageViewPhoto.
                                        setImageUrl(
                                                listing.getListingPhoto().replaceAll(" ", "%20"),
                                                mImageLoader
                                        );
                            } else {
                                imageViewPhoto.
                                        setImageUrl(
                                                PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"),
                                                mImageLoader
                                        );
                            }
                        } else {
                            // Passing a null URL clears any image left from a recycled row.
                            imageViewPhoto.setImageUrl(null, mImageLoader);
                        }
                    } else {
                        imageViewPhoto.setImageResource(R.drawable.upload_photo);
                    }

                    imgVirtualIcon.setVisibility(View.GONE);
                }
            } else {
                imgVirtualIcon.setVisibility(View.GONE);
                // Same photo selection as the virtual tour fallback, used when the listing has no
                // virtual tour at all.
                if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                    if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                        //cater for url or path
                        if (URLUtil.isHttpsUrl(listing.getListingPhoto()) ||
                                URLUtil.isHttpUrl(listing.getListingPhoto())) {
                            imageViewPhoto.
                                    setImageUrl(
                                            listing.getListingPhoto().replaceAll(" ", "%20"),
                                            mImageLoader
                                    );
                        } else {
                            imageViewPhoto.
                                    setImageUrl(
                                            PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"),
                                            mImageLoader
                                    );
                        }
                    } else {
                        imageViewPhoto.setImageUrl(null, mImageLoader);
                    }
                } else {
                    imageViewPhoto.setImageResource(R.drawable.upload_photo);
                }
            }

            TextView textViewPropertyType = (TextView) rowView.findViewById(R.id.textView_propertyType);
            textViewPropertyType.setText(
                    listing.getPropertyType());

            TextView textViewTag = (TextView) rowView.findViewById(R.id.textView_tag);
            String tag;
            int backroundDrawable;

            // Tags are checked in priority order: exclusive, then unique, then standard, then
            // source P or X as classified, and anything else as public. Only the exclusive check
            // ignores case.
            if (listing.getExclusive().equalsIgnoreCase("Yes")) {
                tag = "Exclusive";
                backroundDrawable = R.drawable.rounded_corner_listing_type_exclusive ;
            } else if (listing.getAlmsUniqueListing().equals("Yes")) {
                tag = "Unique";
                backroundDrawable = R.drawable.rounded_corner_listing_unique;
            } else if (listing.getAlmsListing().equals("Yes")) {
                tag = "Standard";
                backroundDrawable = R.drawable.rounded_corner_listing_blue ;
            } else if (listing.getSource().equals("P") || listing.getSource().equals("X")) {
                tag = "Classified";
                backroundDrawable = R.drawable.rounded_corner_listing_classified ;
            } else {
                tag = "Public";
                backroundDrawable = R.drawable.rounded_corner_listing_gray ;
            }

            // Every branch above assigns a non-empty tag, so the tag is shown with the matching
            // rounded background.
            if (StringUtil.isNullOrEmpty(tag)) {
                textViewTag.setVisibility(View.GONE);
            } else {
                textViewTag.setVisibility(View.VISIBLE);
                textViewTag.setBackgroundDrawable(context.getResources().getDrawable(backroundDrawable));
                textViewTag.setText(tag);
            }

            TextView textViewCode = (TextView) rowView.findViewById(R.id.textView_Code);
            textViewCode.setVisibility(View.GONE);

            ImageView imgViewClassified = (ImageView) rowView.findViewById(R.id.imageView_classified);
            imgViewClassified.setVisibility(View.GONE);

            TextView textViewBuyClassified = (TextView) rowView.findViewById(R.id.textView_Buy);
            textViewBuyClassified.setVisibility(View.GONE);

            TextView textViewBlock = (TextView) rowView.findViewById(R.id.textView_block);
            String unit = "";
            // A landed subtype uses the hse label and any other or empty subtype uses blk; the
            // subtype must parse as an integer when present.
            if (!StringUtil.isNullOrEmpty(listing.getBlock())) {
                unit += getString(StringUtil.isNullOrEmpty(listing.getSubtype()) || !CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())) ? R.string.blk : R.string.hse) + " "
                        + listing.getBlock();
            }
            // The unit part needs both floor and number; block 123, floor 05 and unit 12 give the
            // blk label, 123 and #05-12.
            if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber())) {
                unit += " #" + listing.getUnitFloor() + "-" + listing.getUnitNumber();
            }
            if (StringUtil.isNullOrEmpty(unit)) {
                textViewBlock.setText(null);
                textViewBlock.setVisibility(View.GONE);
            } else {
                // Trimming removes the leading space left when there is a floor and unit but no
                // block, so the text starts with #.
                textViewBlock.setText(unit.trim());
                textViewBlock.setVisibility(View.VISIBLE);
            }

            TextView textViewLabel = (TextView) rowView.findViewById(R.id.textView_priceLabel);
            // The label follows the current tab rather than a field of the listing.
            textViewLabel.setText(type == Type.SALE ? getString(R.string.myListings_forSale) : getString(R.string.myListings_forRent));

            TextView textViewPrice = (TextView) rowView.findViewById(R.id.textView_priceValue);
            String price = listing.getAskingPrice();
            // Listings without a usable price show the view-to-offer text; otherwise the parsed
            // amount is grouped with a dollar sign, so 1250000 shows as $1,250,000.
            if (!StringUtil.whetherHasPrice(price)) {
                textViewPrice.setText(R.string.viewToOffer);
            } else {
                textViewPrice.
                        setText(
                                StringUtil.isNullOrEmpty(price) ? null : new DecimalFormat("$###,###,###").
                                        format(StringUtil.parseSimpleMoneyString(price)
                                        )
                        );
            }

            TextView textViewXValue = (TextView) rowView.findViewById(R.id.textView_xValueValue);

            TextView textViewXValueLabel = (TextView) rowView.findViewById(R.id.textView_xValueLabel);

            // The X-Value appears only when the display indicator is exactly 1; the loading text
            // set first is replaced in the same pass by the cached value or hidden.
            if (listing.getxValueDisplayInd().equals("1")) {
                textViewXValue.setText(context.getString(R.string.loading));
                textViewXValue.setVisibility(View.VISIBLE);
                textViewXValueLabel.setVisibility(View.VISIBLE);

                String value = listing.getxValueCache();
                // an empty or zero cached value hides the X-Value
                if (StringUtil.isNullOrEmpty(value) || value.equals("0")) {
                    textViewXValue.setText(null);
                    textViewXValue.setVisibility(View.GONE);
                    textViewXValueLabel.setVisibility(View.GONE);
                } else {
                    // The cached value is parsed as a double and shown without decimals, so
                    // 850000.4 shows as $850,000.
                    textViewXValue.setText(
                            new DecimalFormat("$###,###,###").
                                    format(
                                            Double.parseDouble(value)
                                    ));
                }
            } else {
                textViewXValue.setVisibility(View.GONE);
                textViewXValueLabel.setVisibility(View.GONE);
            }

            TextView textViewSize = (TextView) rowView.findViewById(R.id.textView_size);
            String subType = listing.getSubtype();
            String builtSize = listing.getBuilt();
            String landSize = listing.getLand();
            String size = "";
            // As in the block code, an empty subtype is treated as not landed. Landed listings
            // prefer the land size and fall back to the built size. Other
            // listings show the built size in sqft, then in sqm.
            if (!StringUtil.isNullOrEmpty(subType) && CommonUtil.isLanded(Integer.parseInt(subType))) {
                if (StringUtil.isNullOrEmpty(landSize)) {
                    if (!StringUtil.isNullOrEmpty(builtSize)) {
                        size = new DecimalFormat("###,###").format(Double.parseDouble(builtSize)) + " "
                                + context.getString(R.string.sqft)
                                + " (" + context.getString(R.string.b) + ")";
                    }
                } else {
                    // Example: land 2500 gives 2,500 followed by the sqft text and the land marker
                    // in brackets.
                    size = new DecimalFormat("###,###").format(Double.parseDouble(landSize)) + " "
                            + context.getString(R.string.sqft)
                            + " (" + context.getString(R.string.l) + ")";
                }
            } else {
                if (!StringUtil.isNullOrEmpty(builtSize)) {
                    // Non-landed rows show the built size in sqft and its converted sqm value,
                    // each grouped without decimals.
                    size = new DecimalFormat("###,###").format(Double.parseDouble(builtSize)) + " "
                            + context.getString(R.string.sqft)
                            + " / "
                            + new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(builtSize)))
                            + " "
                            + context.getString(R.string.sqm);
                }
            }
            textViewSize.setText(
                    size);

            TextView textViewBedroom = (TextView) rowView.findViewById(R.id.textView_bedroom);
            // Empty or zero room counts hide the bedroom view; the text is still set so a recycled
            // row never shows an old count.
            if (StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())) {
                textViewBedroom.setVisibility(View.GONE);
            } else {
                textViewBedroom.setVisibility(View.VISIBLE);
            }
            textViewBedroom.
                    setText(
                            listing.getRooms());

            TextView textViewDate = (TextView) rowView.findViewById(R.id.textView_date);
            // The expiry date is passed through DateUtil.convert twice, first with the dd-MMM-yyyy
            // pattern and then with dd MMM yyyy, for the display text.
            textViewDate
                    .setText(
                            context.getString(R.string.myListings_expiryOn) + " " + DateUtil
                                    .convert(
                                            DateUtil.convert(
                                                    listing.getDateExp(),
                                                    "dd-MMM-yyyy"
                                            ),
                                            "dd MMM yyyy"
                                    )
                    );

            final Button buttonRepost = (Button) rowView.findViewById(R.id.button_repost);
            buttonRepost.setVisibility(View.GONE);

            TextView textViewRepostDate = (TextView) rowView.findViewById(R.id.textView_repostDate);
            // The repost line appears only when there is an actual posting date; it uses the same
            // two-step date conversion as the expiry line.
            if (StringUtil.isNullOrEmpty(listing.getActualDatePosted())) {
                textViewRepostDate.setText(null);
                textViewRepostDate.setVisibility(View.GONE);
            } else {
                String dateTime = context.getString(R.string.myListings_repostedOn) + " "
                        + DateUtil.
                        convert(
                                DateUtil.
                                        convert(
                                                listing.getActualDatePosted(),
                                                "dd-MMM-yyyy"
                                        ),
                                "dd MMM yyyy"
                        );
                if (!StringUtil.isNullOrEmpty(listing.getTimePosted())) {
                    // Keeps the first five characters of the posted time, so 14:30:00 becomes
                    // 14:30; the time must have at least five characters.
                    dateTime += ", " + listing.getTimePosted().substring(0, 5);
                }
                textViewRepostDate.setText(dateTime);
                textViewRepostDate.setVisibility(View.VISIBLE);
            }

            // Tapping a row opens the post/edit screen for that listing with request code 3;
            // whatever result comes back, onActivityResult closes this picker.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(ActiveListingPickerActivity.this, SrxCirclesPostEditListingActivity.class);
                    intent.putExtra("postCircleListingFromType", "V360_BOOK");
                    intent.putExtra("id", listing.getId());
                    intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
                    intent.putExtra("listingPO", listing);

                    // Only the first video is passed on, and only when the list is not empty; the
                    // video list must not be null.
                    if (listing.getVideoPOs().size() > 0) {
                        videoPO video = listing.getVideoPOs().get(0);
                        intent.putExtra("videos", video);
                    }

                    startActivityForResult(intent, 3);
                }
            });

            return rowView;
        }




        /**
         * Sorts the backing list in place with the current sort key before every redraw. Because
         * the list is shared with the activity, its order changes too, but paging is unaffected
         * since the page index uses only the size.
         */
        @Override
        public void notifyDataSetChanged() {
            sortListings(getSortOption(), listings);

            super.notifyDataSetChanged();
        }
    }


}
