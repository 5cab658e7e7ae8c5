/*
 * Binds a list of property listings to the rows of an Android list view, and in selection mode
 * tracks which rows the user has checked. getView fills a recycled row through a cached ViewHolder
 * in three steps: handleCheckBox, then the photo and click handlers, then populateValue. Selection
 * lives in checkBoxState, a boolean array indexed by list position that must stay as long as
 * listings; the exclude methods rebuild both together. Static helpers turn server JSON into
 * HomeListingPO, AgentPO and VirtualTourPO objects. AddProjectToClient posts one listing to a
 * client folder and reports the result in a dialog.
 */
package sg.eldaza.mobile.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.ListingDetailViewActivity;
import sg.eldaza.mobile.activity.MyClientProjectListingsActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchListingsAgentListingsProjectListingsActivity;
import sg.eldaza.mobile.activity.SearchResultListingsActivity;
import sg.eldaza.mobile.activity.ViewListingPhotoActivity;
import sg.eldaza.mobile.common.CallUtil;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.fragment.ViewByListingsFragment;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Each constructor parses a fixed cutoff date and compares it with the current time once, so
 * isShowST stays fixed for the adapter's lifetime even if the clock later passes the cutoff. At
 * most one of myFragment and agentListing is set, depending on the constructor used; the plain
 * constructor sets neither.
 */
public class SearchResultListingDetailsAdapter extends BaseAdapter {

    public String exclusive, listingId;
    private boolean showCheckBox = false;
    /**
     * One flag per position in listings. Index i belongs to listings.get(i), so any change to the
     * list's length must come with a new array of the same length.
     */
    private boolean[] checkBoxState;
    /**
     * Defaults to "YES" and is only read and written through its accessors in this class.
     */
    private String fromSearchListing = "YES";
    public ImageLoader imageLoader;
    private Context context;
    private List<HomeListingPO> listings;
    private String callerClass ="";
    /**
     * Declared as a Boolean object but tested with a plain if in populateValue, so it must never
     * be set to null or unboxing throws a NullPointerException.
     */
    public Boolean showPhoneNo = false;
    /**
     * populateValue unboxes this with !FSBO, so it must not be null there, while the row click
     * guards against null and passes false in that case.
     */
    public Boolean FSBO = false;

    /**
     * Set only by the fragment constructor; checkbox clicks notify it first when it is present.
     */
    private ViewByListingsFragment myFragment;
    /**
     * Set only by the agent-activity constructor; it is notified only when myFragment is null.
     */
    private SearchListingsAgentListingsProjectListingsActivity agentListing;


    /**
     * A second loader built with the "agent" category, used for the round seller or agent photo,
     * kept apart from the listing-photo loader.
     */
    private ImageLoader imgLoaderAgent;

    /** Whether ST property listings get their own legend, colour and photo (after 17 Oct 2014). */
    private boolean isShowST = false;

    /**
     * With neither a fragment nor an agent activity set, a checkbox click only syncs the header
     * checkbox, and only when the context is a SearchResultListingsActivity. The new checkBoxState
     * holds all false values, so nothing starts selected.
     */
    public SearchResultListingDetailsAdapter(Context context, List<HomeListingPO> listings, boolean showCheckBox) {
        this.context = context;
        this.listings = listings;
        imageLoader = new ImageLoader(context, "listing");
        imgLoaderAgent = new ImageLoader(context, "agent");
        this.showCheckBox = showCheckBox;
        checkBoxState = new boolean[listings.size()];

        Date stDate = DateUtil.convert("17/10/2014", "dd/MM/yyyy");

        Date curDate = new Date();

        // Compared once here; the result picks the ST legend, the ST colour, the ST photo and the
        // photo tap behaviour in getView.
        isShowST = curDate.after(stDate);
    }

    /**
     * Same setup as the plain constructor, plus the agent activity that receives
     * changeSelectedListing on every checkbox click.
     */
    public SearchResultListingDetailsAdapter(Context context, List<HomeListingPO> listings, boolean showCheckBox, SearchListingsAgentListingsProjectListingsActivity agentActivity) {
        this.context = context;
        this.listings = listings;
        imageLoader = new ImageLoader(context, "listing");
        imgLoaderAgent = new ImageLoader(context, "agent");
        this.showCheckBox = showCheckBox;
        checkBoxState = new boolean[listings.size()];

        Date stDate = DateUtil.convert("17/10/2014", "dd/MM/yyyy");

        Date curDate = new Date();

        isShowST = curDate.after(stDate);
        this.agentListing = agentActivity;
    }

    /**
     * Same setup as the plain constructor, plus the fragment to notify on selection changes and
     * the FSBO flag that hides agent photos and is passed to the detail screen.
     */
    public SearchResultListingDetailsAdapter(Context context, List<HomeListingPO> listings, boolean showCheckBox, ViewByListingsFragment f,boolean FSBOStatus) {
        this.context = context;
        this.listings = listings;
        imageLoader = new ImageLoader(context, "listing");
        imgLoaderAgent = new ImageLoader(context, "agent");
        this.showCheckBox = showCheckBox;
        checkBoxState = new boolean[listings.size()];
        this.FSBO = FSBOStatus;

        Date stDate = DateUtil.convert("17/10/2014", "dd/MM/yyyy");

        Date curDate = new Date();

        isShowST = curDate.after(stDate);
        this.myFragment = f;
    }


    public boolean isShowCheckBox() {
        return showCheckBox;
    }

    /**
     * Only rows bound afterwards change, so the list has to be redrawn for visible rows to switch
     * between selection mode and normal mode.
     */
    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    @Override
    public int getCount() {
        return this.listings.size();
    }

    /**
     * Returns the field itself, so writes through the returned array change the adapter's
     * selection directly.
     */
    public boolean[] getCheckBoxState() {
        return checkBoxState;
    }

    /**
     * The array's length must equal the number of listings, because handleCheckBox indexes it by
     * row position.
     */
    public void setCheckBoxState(boolean[] checkBoxState) {
        this.checkBoxState = checkBoxState;
    }

    @Override
    public Object getItem(int position) {
        return listings.get(position);
    }

    @Override
    public long getItemId(int id) {
        // Every position reports id 0, so rows are told apart through getItem and their position,
        // not through this id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;
        // A new row inflates the layout and caches every view lookup in a ViewHolder stored as the
        // row's tag; a recycled row reads the holder back from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_result_by_listings_listings_details_row, null);
            viewholder = new ViewHolder();

            viewholder.textViewProjectName = (TextView) convertView.findViewById(R.id.textView_projectName);
            viewholder.textViewTypeOfListing = (TextView) convertView.findViewById(R.id.textView_typeOfListing);
            viewholder.textViewListedBy = (TextView) convertView.findViewById(R.id.textView_agentName);
            viewholder.textViewPrice = (TextView) convertView.findViewById(R.id.textView_price);
            viewholder.textViewBuildSize = (TextView) convertView.findViewById(R.id.textView_buildSize);
            viewholder.textViewDistance = (TextView) convertView.findViewById(R.id.textView_distance111);
            viewholder.textViewLandSize = (TextView) convertView.findViewById(R.id.textView_landSize);
            viewholder.textViewPropertyType = (TextView) convertView.findViewById(R.id.textView_property_subtype);
            viewholder.textViewModel = (TextView) convertView.findViewById(R.id.textview_property_model);
            viewholder.textViewPosted = (TextView) convertView.findViewById(R.id.textView_posted);
            viewholder.textViewListingType = (TextView) convertView.findViewById(R.id.textView_listingType);
            viewholder.imageViewListing = (ImageView) convertView.findViewById(R.id.imageView_listingImg);
            viewholder.img360View = (ImageView) convertView.findViewById(R.id.img360Photo);
            viewholder.checkboxAction = (CheckBox) convertView.findViewById(R.id.checkBox_check);
            viewholder.deleteListingLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_delete);
            viewholder.deleteListingButton = (Button) convertView.findViewById(R.id.button_delete);
            viewholder.textViewNew = (TextView) convertView.findViewById(R.id.TextView_New);
            viewholder.textViewXValue = (TextView) convertView.findViewById(R.id.textView_x_value);
            viewholder.textViewViewToOfferModel = (TextView) convertView.findViewById(R.id.textViewPriceModel);
            viewholder.textViewPcCode = (TextView) convertView.findViewById(R.id.textView_pcCode);
            viewholder.textViewPcCodePublishing = (TextView) convertView.findViewById(R.id.textView_pcCodePublishing);
            viewholder.linearLayoutClassified = (LinearLayout) convertView.findViewById(R.id.linearLayout_classified);
            viewholder.imgViewListingPriceLogo = (ImageView) convertView.findViewById(R.id.imageViewXListingPrice);
            viewholder.imgPhoneIcon = (ImageView) convertView.findViewById(R.id.iconPhone);
            viewholder.textViewPhoneIcon = (TextView) convertView.findViewById(R.id.textViewPhoneNo);

            viewholder.imageViewDivisionLogo = (ImageView) convertView.findViewById(R.id.divisionLogo);

            viewholder.textViewBathRoom = (TextView)convertView.findViewById(R.id.textViewBathRoom);
            viewholder.textViewBedRoom = (TextView)convertView.findViewById(R.id.textViewBedRoom);
            viewholder.imageViewBedRoom = (ImageView)convertView.findViewById(R.id.imageViewBedRoom);
            viewholder.imageViewBathRoom =(ImageView)convertView.findViewById(R.id.imageViewBathRoom);
            viewholder.textViewQuality = (TextView)convertView.findViewById(R.id.textView_quality);
            viewholder.progressBarQuality = (ProgressBar)convertView.findViewById(R.id.progressBar_address);
            viewholder.imageViewAgentLogo = (ImageView)convertView.findViewById(R.id.imageViewAgentPhoto);
            viewholder.textViewAddress = (TextView)convertView.findViewById(R.id.textView_Address);
            viewholder.textViewPostedDateFSBO =  (TextView) convertView.findViewById(R.id.textView_FSBODatePosted);

            convertView.setTag(viewholder);

        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        // The listing is captured as final so the click listeners created below act on this row's
        // listing, not on whichever listing the row shows after it is recycled.
        final HomeListingPO listingPO = listings.get(position);


        viewholder = (ViewHolder) convertView.getTag();

        // A bathroom count that is null, empty or "0" hides the icon and clears the text, so a
        // recycled row does not keep the last listing's count.
        if(!StringUtil.isNullOrEmpty(listingPO.getBathroom()) && !(listingPO.getBathroom().equalsIgnoreCase("0"))){
            viewholder.textViewBathRoom.setText(listingPO.getBathroom());
            viewholder.imageViewBathRoom.setVisibility(View.VISIBLE);
        }else{
            viewholder.imageViewBathRoom.setVisibility(View.GONE);
            viewholder.textViewBathRoom.setText("");
        }

        // The bedroom count comes from getConsoleBedroom and is hidden on the same null, empty or
        // "0" rule as bathrooms.
        if(!StringUtil.isNullOrEmpty(listingPO.getConsoleBedroom()) && !(listingPO.getConsoleBedroom().equalsIgnoreCase("0"))){
            viewholder.textViewBedRoom.setText(listingPO.getConsoleBedroom());
            viewholder.imageViewBedRoom.setVisibility(View.VISIBLE);
        }else{
            viewholder.textViewBedRoom.setText("");
            viewholder.imageViewBedRoom.setVisibility(View.GONE);
        }

        // Runs first because it decides whether the quality bar, division logo and price-model
        // line are shown for this row.
        handleCheckBox(position, viewholder, listingPO);

        // Without a code, the whole classified block is set INVISIBLE rather than GONE, so it
        // still takes up its space and rows keep the same height.
        if(!StringUtil.isNullOrEmpty(listingPO.getPcCode())){
            viewholder.linearLayoutClassified.setVisibility(View.VISIBLE);
            viewholder.textViewPcCode.setText("Code: " + listingPO.getPcCode());
            if(!StringUtil.isNullOrEmpty(listingPO.getPcCodePublishing())){
                // The publishing date must be in yyyy-MM-dd form; it is shown again as day, short
                // month name and weekday.
                Date pcPublishingDate = DateUtil.convert(listingPO.getPcCodePublishing(),"yyyy-MM-dd");
                Date curDate = new Date();
                // Whole days, truncated. A code published 29.9 days ago counts as 29 and is shown;
                // one published 30 or more days ago is hidden with INVISIBLE, which keeps its
                // space in the row. If the publishing date is empty, this view is hidden the
                // same way.
                if(TimeUnit.DAYS.convert((curDate.getTime() - pcPublishingDate.getTime()), TimeUnit.MILLISECONDS)<30){
                    viewholder.textViewPcCodePublishing.setVisibility(View.VISIBLE);
                    viewholder.textViewPcCodePublishing.setText("PUB: "+ DateUtil.convert(pcPublishingDate, "dd MMM (EEE)"));
                }else{
                    viewholder.textViewPcCodePublishing.setVisibility(View.INVISIBLE);
                }
            }else{
                viewholder.textViewPcCodePublishing.setVisibility(View.INVISIBLE);
            }
        } else{
            viewholder.linearLayoutClassified.setVisibility(View.INVISIBLE);
        }

        // Resets the background on every bind, because the row may have been recycled from another
        // listing.
        viewholder.imageViewListing.setBackgroundColor(context.getResources().getColor(R.color.white));

        //Condition For ST(StProperty) Logo Listing
        if(!StringUtil.isNullOrEmpty(listingPO.getStPropertyImportId()) )
        {
            if(isShowST)
            {
                //set a padding first to image make look not over edges
                float scale = context.getResources().getDisplayMetrics().density;
                // Turns 1 dp into pixels, rounded to the nearest pixel: at density 2.0 it is
                // (int)(2.0 + 0.5) = 2 px, at density 1.5 it is (int)(1.5 + 0.5) = 2 px.
                int padding = (int) (1 * scale + 0.5f);
                viewholder.imageViewListing.setPadding(padding, padding, padding, padding);

                String url = listingPO.getListingPhoto();

                // An absolute http or https URL is used as it is, with spaces replaced by %20.
                // Anything else is treated as a path and joined to the base URL without that
                // replacement.
                if(URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {

                    imageLoader.DisplayImage(listingPO.getListingPhoto().replaceAll(" ", "%20"), viewholder.imageViewListing, true);

                } else {

                    imageLoader.DisplayImage(PackageUtil.getBaseUrl(context) + listingPO.getListingPhoto(), viewholder.imageViewListing, true);
                }
            } else {

                // Before the cutoff, ST rows request no listing photo, and the last argument is
                // false instead of true.
                imageLoader.DisplayImage("", viewholder.imageViewListing, false);
            }
        }
        //Condition For exclusive/Circle Listing
        else if (listingPO.listingIsExclusiveOrCircleListing()) {
            //set a padding first to image make look not over edges
            float scale = context.getResources().getDisplayMetrics().density;
            int padding = (int) (1 * scale + 0.5f);
            viewholder.imageViewListing.setPadding(padding, padding, padding, padding);

            String url = listingPO.getListingPhoto();

            if(URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {

                imageLoader.DisplayImage(listingPO.getListingPhoto().replaceAll(" ", "%20"), viewholder.imageViewListing, true);

            } else {

                imageLoader.DisplayImage(PackageUtil.getBaseUrl(context) + listingPO.getListingPhoto(), viewholder.imageViewListing, true);
            }
        }
        // Normal flow
        else {

            String url = listingPO.getListingPhoto();

            if(URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {

                imageLoader.DisplayImage(listingPO.getListingPhoto().replaceAll(" ", "%20"), viewholder.imageViewListing, true);

            } else {

                imageLoader.DisplayImage(PackageUtil.getBaseUrl(context) + listingPO.getListingPhoto(), viewholder.imageViewListing, true);
            }
        }

        // Tapping the photo opens the photo gallery only for ST listings once isShowST is true and
        // for exclusive or circle listings; for every other listing it starts nothing.
        viewholder.imageViewListing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(!StringUtil.isNullOrEmpty(listingPO.getStPropertyImportId()) ) {
                    if(isShowST) {

                        Intent intent = new Intent(context,ViewListingPhotoActivity.class);
                        // The whole listing goes with the intent, which works because
                        // HomeListingPO is Serializable, as the cast on the row click below shows.
                        intent.putExtra("HomeListingPO", listingPO);

                        context.startActivity(intent);
                    }
                }
                else if (listingPO.listingIsExclusiveOrCircleListing()) {


                    Intent intent = new Intent(context,ViewListingPhotoActivity.class);

                    intent.putExtra("HomeListingPO", listingPO);

                    context.startActivity(intent);

                }
            }
        });

        // showDeleteListingButton is declared further down and starts false, so the delete area is
        // hidden unless a caller turns it on.
        if (showDeleteListingButton)
            viewholder.deleteListingLayout.setVisibility(View.VISIBLE);
        else
            viewholder.deleteListingLayout.setVisibility(View.GONE);

        viewholder.deleteListingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View button) {
            }
        });

        // This view is not cached in the ViewHolder, so it is looked up again on every bind.
        if(listingPO.listingIsBlacklisted()) {
            convertView.findViewById(R.id.textview_blacklist).setVisibility(View.VISIBLE);
        } else {

            convertView.findViewById(R.id.textview_blacklist).setVisibility(View.GONE);
        }

        // Row taps open the detail screen only outside selection mode; in selection mode rows
        // change only through their checkbox.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(!showCheckBox){
                    Intent intent = new Intent(context, ListingDetailViewActivity.class);
                    // A null listing type is sent as an empty string so the detail screen always
                    // gets a value.
                    intent.putExtra("listingType", listingPO.getListingType() == null ? "" : listingPO.getListingType());
                    intent.putExtra("encryptedId", listingPO.getEncryptedId());
                    intent.putExtra("xValue", listingPO.getxValue());
                    intent.putExtra("fromType","SearchResultListingDetailsAdapter");
                    intent.putExtra("ListingPO", (Serializable) listings.get(position));
                    // ListingType is written by populateValue during this same bind, so it is
                    // already set by the time the user can tap the row.
                    intent.putExtra("PublicOrSRX",listingPO.ListingType);
                    intent.putExtra("FSBO",FSBO == null ? false : FSBO.booleanValue());
                    context.startActivity(intent);

                }
            }

        });

        // The 360 icon appears only when the listing has a virtual tour with a non-empty URL;
        // otherwise it is hidden so a recycled row does not keep a stale icon.
        final VirtualTourPO vPO = listingPO.getVirtualTour();
        if (vPO != null){
            if(!StringUtil.isNullOrEmpty(vPO.getUrl())){

                viewholder.img360View.setVisibility(View.VISIBLE);

                viewholder.img360View.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {


                        // The tour URL is handed to whatever app on the device handles ACTION_VIEW
                        // for it.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(vPO.getUrl()));
                        context.startActivity(intent);

                    }

                });
            }else{

                viewholder.img360View.setVisibility(View.GONE);
            }
        }else{
            viewholder.img360View.setVisibility(View.GONE);

        }

        // Runs last: it fills the text fields and sets the ListingType field that the row click
        // above reads.
        populateValue(viewholder, listingPO);

        return convertView;
    }




    /**
     * Holds the view lookups for one row so that findViewById runs only when a row is first
     * inflated.
     */
    private static class ViewHolder {
        private ImageView imageViewListing,img360View,imgPhoneIcon,imageViewBedRoom, imageViewBathRoom, imageViewDivisionLogo;
        private TextView textViewProjectName, textViewTypeOfListing, textViewPrice, textViewListedBy;
        private TextView textViewBuildSize, textViewLandSize,textViewListingType, textViewAddress,textViewPhoneIcon,textViewXValue,textViewRm,textViewQuality,textViewPostedDateFSBO;
        private TextView textViewPropertyType, textViewModel, textViewPosted, textViewDistance, textViewNew,textViewViewToOfferModel, textViewPcCode, textViewPcCodePublishing;
        private TextView  textViewBedRoom ,textViewBathRoom;
        private CheckBox checkboxAction;
        private Button deleteListingButton;
        private RelativeLayout deleteListingLayout;
        private LinearLayout linearLayoutClassified,linearLayoutRoomModel;
        private ImageView imgViewListingPriceLogo,imageViewAgentLogo;
        private ProgressBar progressBarQuality;
    }

    /**
     * In selection mode this shows the checkbox and hides the quality bar, the quality text and
     * the division logo. Otherwise it hides the checkbox and shows the division logo, the quality
     * bar and the price-model line. In both modes the checkbox state is restored from
     * checkBoxState and a new click listener is attached.
     */
    private void handleCheckBox(final int position, final ViewHolder viewholder, final HomeListingPO listingPO) {
        if (showCheckBox) {
            viewholder.checkboxAction.setVisibility(View.VISIBLE);
            viewholder.textViewQuality.setVisibility(View.GONE);
            viewholder.progressBarQuality.setVisibility(View.GONE);

            if (viewholder.imageViewDivisionLogo.getVisibility() == View.VISIBLE)
                viewholder.imageViewDivisionLogo.setVisibility(View.GONE);

        } else {
            viewholder.checkboxAction.setVisibility(View.GONE);



            // The logo needs both a non-empty circle id stored for the current user and the
            // listing's alsInd flag; the id is trimmed and used to build the image address.
            String alsCircleId = UserDao.getAlsCircleId(context);

            if (!StringUtil.isNullOrEmpty(alsCircleId) && listingPO.alsInd) {

                viewholder.imageViewDivisionLogo.setVisibility(View.VISIBLE);

                imageLoader.DisplayImage("http://static.assets.example/Marketing_Circle/"+ alsCircleId.trim() + ".png", viewholder.imageViewDivisionLogo);
            } else {

                viewholder.imageViewDivisionLogo.setVisibility(View.GONE);

            }

            // The quality must be an integer string when present, since Integer.parseInt is used
            // for both the bar progress and the colour choice.
            if(!StringUtil.isNullOrEmpty(listingPO.getQuality())){
                viewholder.progressBarQuality.setVisibility(View.VISIBLE);
                viewholder.textViewQuality.setVisibility(View.VISIBLE);

                viewholder.progressBarQuality.setProgress(Integer.parseInt(listingPO.getQuality()));


                Integer listing_quality = Integer.parseInt(listingPO.getQuality());

                // The colour bands are 100 and above green, 50 to 99 orange, and below 50 red. For
                // example, 75 gives orange and 49 gives red.
                if(listing_quality>=100){
                    viewholder.progressBarQuality.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
                }else if(listing_quality<=99 && listing_quality>=50){
                    viewholder.progressBarQuality.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);

                }else{
                    viewholder.progressBarQuality.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
                }

                viewholder.textViewQuality.setText(listingPO.getQuality()+"%");
            }else {

                // With no quality, the progress bar is set INVISIBLE so it keeps its space, while
                // the text is removed with GONE.
                viewholder.textViewQuality.setText("%");
                viewholder.progressBarQuality.setVisibility(View.INVISIBLE);
                viewholder.textViewQuality.setVisibility(View.GONE);
            }

            // A model of up to 30 characters is shown in full; a longer one is cut to its first 29
            // characters plus "...". A 35-character model therefore shows 29 characters, then the
            // ellipsis.
            if(!StringUtil.isNullOrEmpty(listingPO.getAskingPriceModel())){
                if(listingPO.getAskingPriceModel().length() <= 30) {
                    viewholder.textViewViewToOfferModel.setText("( "+listingPO.getAskingPriceModel()+" )");
                }else {
                    viewholder.textViewViewToOfferModel.setText("( "+listingPO.getAskingPriceModel().substring(0,29)+"... )");
                }
                viewholder.textViewViewToOfferModel.setVisibility(View.VISIBLE);
            }else {
                viewholder.textViewViewToOfferModel.setVisibility(View.GONE);
            }
        }
        // Restored in both modes so a row keeps its checked state when it scrolls off and back.
        // The listener is replaced on every bind because it captures this row's current position.
        viewholder.checkboxAction.setChecked(checkBoxState[position]);
        viewholder.checkboxAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies the checkbox's new state into the array slot for this position, which is
                // what getSelectedListings reads later.
                if (viewholder.checkboxAction.isChecked()) {
                    checkBoxState[position] = true;
                } else {
                    checkBoxState[position] = false;
                }

                // The fragment wins if both are present; in the plain constructor neither is set
                // and this step does nothing.
                if(myFragment != null){
                    myFragment.changeSelectedListing();
                }else  if(agentListing != null){
                    agentListing.changeSelectedListing();
                }

                // Keeps the header checkbox in step with the rows: checked only when every row is
                // checked, unchecked as soon as any row is not.
                if(isAllChecked()){
                    if (context instanceof SearchResultListingsActivity) {
                        ((SearchResultListingsActivity) context).checkHeaderCheckedBox(true);
                    }
                }else{
                    if (context instanceof SearchResultListingsActivity) {
                        ((SearchResultListingsActivity) context).checkHeaderCheckedBox(false);
                    }
                }
            }
        });
    }

    /**
     * Stops at the first false entry. An empty array counts as all checked, so a list with no rows
     * reports true.
     */
    private boolean isAllChecked(){
        boolean allChecked = true;

        for(int i=0;i<checkBoxState.length;i++){
            if(checkBoxState[i]== false){
                allChecked = false;
                break;
            }
        }

        return allChecked;
    }
    /**
     * Asks for confirmation before dialing through CallUtil. On a device with no telephony radio
     * it shows an information dialog instead, whose OK button only dismisses it.
     */
    public void callOwner(final Context context, final String phoneNo){
        boolean isIntentAvailable = isIntentAvailable(context, Intent.ACTION_CALL);

        if(isIntentAvailable){
            UIUtil.getAlertDialogBuilder(context)
                    .setMessage("Call " + phoneNo + "?")

                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CallUtil.makeCall(context, phoneNo);
                        }})
                    .setNegativeButton(R.string.no, null )
                    .setTitle("AgentConnect")
                    .create()
                    .show();
        } else {

            UIUtil.getAlertDialogBuilder(context)
                    .setMessage("This device doesn't support phone call")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create()
                    .show();
        }
    }
    /**
     * The action argument is not used; the result is true whenever the telephony manager reports a
     * phone type other than PHONE_TYPE_NONE.
     */
    private static boolean isIntentAvailable(final Context context, final String action) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    /**
     * Joins the legend from getTypeOfListing directly to the address, with no separator in
     * between.
     */
    private String getProjectName(HomeListingPO listingPO) {
        return getTypeOfListing(listingPO) + listingPO.getAddress();
    }

    /**
     * Checks in a fixed order: ST import id first, then exclusive, unique circle, circle, and
     * market as the default. An ST listing before the cutoff falls back to the market legend. The
     * flags are compared with a case-sensitive "Yes" and must not be null.
     */
    private String getTypeOfListing(HomeListingPO listingPO) {
        String projectName = "";
        if (!StringUtil.isNullOrEmpty(listingPO.getStPropertyImportId())) {
            if(isShowST)
            {
                projectName+= context.getString(R.string.searchResultListings_stPropertyLegend);
            } else {

                projectName+= context.getString(R.string.searchResultListings_marketLegend);
            }
        } else if(listingPO.getExclusive().equals("Yes")) {
            projectName+= context.getString(R.string.searchResultListings_exclusiveLegend);
        } else if(listingPO.getAlmsUniqueListing().equals("Yes")) {
            projectName+= context.getString(R.string.searchResultListings_uniqueCircleLegend);
        } else if(listingPO.getAlmsListing().equals("Yes")) {
            projectName+= context.getString(R.string.searchResultListings_circleLegend);
        } else {
            projectName+= context.getString(R.string.searchResultListings_marketLegend);
        }
        return projectName;
    }

    /**
     * Follows the same order as getTypeOfListing so the legend text and its colour always match.
     * Before the cutoff an ST listing gets white, the same as a market listing, and both circle
     * kinds share the same blue.
     */
    private int getTypeOfListingColor(HomeListingPO listingPO) {
        if (!StringUtil.isNullOrEmpty(listingPO.getStPropertyImportId())) {
            if(isShowST)
            {
                return R.color.listing_exclusive_green;

            } else {

                return R.color.white;
            }

        } else if(listingPO.getExclusive().equals("Yes"))
            return R.color.listing_exclusive_green;
        else if(listingPO.getAlmsUniqueListing().equals("Yes"))
            return R.color.listing_circle_blue;
        else if(listingPO.getAlmsListing().equals("Yes"))
            return R.color.listing_circle_blue;
        else
            return R.color.white;
    }

    //Remove ST Special char as string field
    private String removeFirstDot(String value){
        if(value.length() > 0 && value.charAt(0) == 65533){
            value = value.substring(1,value.length());
        }
        return value;
    }


    /**
     * Fills the rest of the row: badge, legend, title, address, seller or agent, phone, price,
     * land and built sizes, property type, distance, model, unread badge and X-Value. It also sets
     * the listing's ListingType field, which the row click forwards to the detail screen.
     */
    private void populateValue(final ViewHolder viewholder, final HomeListingPO listingPO) {

        String typeOfListing;
        String type =listingPO.getSubtype();
        String src=listingPO.getSource();

        int backroundDrawable;
        // The badge follows the same priority as the legend: Exclusive, Unique, Standard, then
        // Public for any source other than "P" or "X", and Classified for those two sources. The
        // first three set ListingType to one code and the last two set it to "P". Only the
        // exclusive check ignores case.
        if(listingPO.getExclusive().equalsIgnoreCase("Yes")){
            typeOfListing = "Exclusive";
            backroundDrawable = R.drawable.rounded_corner_listing_type_exclusive;
            listingPO.ListingType = "SRX";
        }else if (listingPO.getAlmsUniqueListing().equals("Yes")){
            listingPO.ListingType = "SRX";
            typeOfListing = "Unique";
            backroundDrawable = R.drawable.rounded_corner_listing_unique;
        } else if (listingPO.getAlmsListing().equals("Yes")){
            listingPO.ListingType = "SRX";
            typeOfListing = "Standard";
            backroundDrawable = R.drawable.rounded_corner_listing_blue;
        }else if(!(listingPO.getSource().equals("P") || listingPO.getSource().equals("X"))){
            listingPO.ListingType ="P";
            typeOfListing = "Public";
            backroundDrawable = R.drawable.rounded_corner_listing_gray;
        }else {
            listingPO.ListingType ="P";
            typeOfListing = "Classified";
            backroundDrawable = R.drawable.rounded_corner_listing_classified;
        }
        if (StringUtil.isNullOrEmpty(typeOfListing))
            viewholder.textViewListingType.setVisibility(View.GONE);
        else {
            viewholder.textViewListingType.setVisibility(View.VISIBLE);
            viewholder.textViewListingType.setBackgroundDrawable(context.getResources().getDrawable(backroundDrawable));
            viewholder.textViewListingType.setText(typeOfListing);
        }

        viewholder.textViewTypeOfListing.setText(getTypeOfListing(listingPO));
        viewholder.textViewTypeOfListing.setTextColor(context.getResources().getColor(getTypeOfListingColor(listingPO)));
        String prefix = "";

        // HDB is detected here from the property type text. The title is the block (if any) and a
        // space, then the name, or the address when there is no name; block "12" with name "Court"
        // gives "12 Court".
        if(listingPO.getPropertyType().contains("HDB")){
            if(!StringUtil.isNullOrEmpty(listingPO.getName())){
                String projectName="";
                projectName+=(StringUtil.isNullOrEmpty(listingPO.getBlock())? "" : listingPO.getBlock()+ " ");
                projectName+=prefix;
                projectName+=listingPO.getName();
                viewholder.textViewProjectName.setText(projectName);
            }else{
                String projectName="";
                projectName+=(StringUtil.isNullOrEmpty(listingPO.getBlock())? "" : listingPO.getBlock()+ " ");
                projectName+=prefix;
                projectName+=listingPO.getAddress();
                viewholder.textViewProjectName.setText(projectName);
            }
        } else if(!StringUtil.isNullOrEmpty(listingPO.getName())){
            viewholder.textViewProjectName.setText(prefix + listingPO.getName());
        }else{
            viewholder.textViewProjectName.setText(prefix + listingPO.getAddress());
        }

        // The address line is hidden when the address is empty so a recycled row does not show the
        // previous listing's address.
        if(!StringUtil.isNullOrEmpty(listingPO.getAddress())){
            viewholder.textViewAddress.setVisibility(View.VISIBLE);
            viewholder.textViewAddress.setText(listingPO.getAddress());
        }else{
            viewholder.textViewAddress.setVisibility(View.GONE);
        }

        // With an agent, the round photo is shown only when a photo path exists and FSBO is off.
        // The context is cast to Activity, so this adapter must be created with an Activity
        // context.
        if (listingPO.getAgentPO() != null) {
            final AgentPO AgentPo = listingPO.getAgentPO();

            if(!StringUtil.isNullOrEmpty(AgentPo.getPhoto())&& !FSBO){


                if(URLUtil.isHttpUrl(AgentPo.getPhoto()) || URLUtil.isHttpsUrl(AgentPo.getPhoto())) {
                    imgLoaderAgent.DisplayRoundImage(AgentPo.getPhoto().replace(" ", "%20"),
                            viewholder.imageViewAgentLogo, (Activity) context);

                }
                else {
                    String PhotoUrlOfSellerId = PackageUtil.getBaseUrl(context)+AgentPo.getPhoto().replace(" ", "%20");
                    imgLoaderAgent.DisplayRoundImage(PhotoUrlOfSellerId, viewholder.imageViewAgentLogo, (Activity) context);
                }

                viewholder.imageViewAgentLogo.setVisibility(View.VISIBLE);
            }else {
                viewholder.imageViewAgentLogo.setVisibility(View.GONE);
            }
            // The listed-by line falls back to the seller name when the agent has no name.
            if (!StringUtil.isNullOrEmpty(AgentPo.getName()))
                viewholder.textViewListedBy.setText(AgentPo.getName());
            else
                viewholder.textViewListedBy.setText(listingPO.getSellerName());

        } else{
            //No agent details: load the seller's photo by user id
            String sellerID = listingPO.getSellerUserId();

            if (!StringUtil.isNullOrEmpty(sellerID)) {
                String PhotoUrlOfSellerId = PackageUtil.getBaseUrl(context)+"/mobile/iphone/photo.mobile3?type=A&userid="+sellerID;
                imgLoaderAgent.DisplayRoundImage(PhotoUrlOfSellerId, viewholder.imageViewAgentLogo, (Activity) context);
                viewholder.imageViewAgentLogo.setVisibility(View.VISIBLE);

            }else{
                // Setting resource 0 clears any image left from a recycled row; the view's
                // visibility is left as it is.
                viewholder.imageViewAgentLogo.setImageResource(0);
            }


            viewholder.textViewListedBy.setText(listingPO.getSellerName());
        }

        // When phone numbers are shown, the agent's trimmed mobile becomes a tappable number that
        // goes through callOwner, and the posted date moves to the FSBO date view.
        if(showPhoneNo){
            final AgentPO agentPO = listingPO.getAgentPO();
            if(agentPO != null && !StringUtil.isNullOrEmpty(agentPO.getMobile())){
                viewholder.imgPhoneIcon.setVisibility(View.VISIBLE);
                viewholder.textViewPhoneIcon.setVisibility(View.VISIBLE);
                viewholder.textViewPhoneIcon.setText(agentPO.getMobile().trim());

                viewholder.textViewPhoneIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        callOwner(context, agentPO.getMobile().trim());
                    }
                });
            }else{
                viewholder.imgPhoneIcon.setVisibility(View.GONE);
                viewholder.textViewPhoneIcon.setVisibility(View.GONE);
            }
            viewholder.textViewPosted.setVisibility(View.GONE);
            viewholder.textViewPostedDateFSBO.setText("posted on "+listingPO.getDatePosted());
        }else{

            viewholder.imgPhoneIcon.setVisibility(View.GONE);
            viewholder.textViewPhoneIcon.setVisibility(View.GONE);
            viewholder.textViewPostedDateFSBO.setVisibility(View.GONE);
            viewholder.textViewPosted.setText("posted on "+listingPO.getDatePosted());

        }

        // A numeric price is rounded to a whole number and formatted; for example "1234567.6"
        // becomes 1234568, shown as "$1,234,568". Any other non-empty text is shown as it is, and
        // an empty price shows "View to Offer".
        String asking = listingPO.getAskingPrice();

        if(StringUtil.isDouble(asking)){
            asking = formatter.format(Math.round(Double.parseDouble(asking)));
        }


        if (!StringUtil.isNullOrEmpty(asking)){
            viewholder.textViewPrice.setVisibility(View.VISIBLE);
            viewholder.textViewPrice.setText(asking);
        } else {
            viewholder.textViewPrice.setText("View to Offer");
        }



        //psf

        double psf;
        String psfText="";
        // Every character except digits and dots is removed first, so "$1,234.7" becomes "1234.7".
        // Type "S" formats it through formatter as "$1,235 psf"; any other type uses two decimals
        // without grouping, as "$1234.70 psf". The field must contain at least one digit, or
        // parseDouble throws.
        if(!StringUtil.isNullOrEmpty(listingPO.builtAreaPricePsf)){
            psf = Double.parseDouble(listingPO.builtAreaPricePsf.replaceAll("[^0-9.]", ""));
            //psf format
            if(listingPO.getType().equals("S"))
                psfText =  formatter.format(psf) + " psf";
            else
                psfText = "$" + String.format("%.2f", psf) + " psf";
        }

        // The land line reads, for example, "2000 sqft  | $500.00 psf (Land)"; the psf part is
        // left out when landAreaPricePsf is empty, and that field must not be null.
        if(!StringUtil.isNullOrEmpty(listingPO.getLand())){

            String psfLand = "";

            if(!listingPO.landAreaPricePsf.equals("")){

                psf = Double.parseDouble(listingPO.landAreaPricePsf.replaceAll("[^0-9.]", ""));

                if(listingPO.getType().equals("S"))
                    psfLand =formatter.format(psf) + " psf";
                else
                    psfLand = "$" + String.format("%.2f", psf) + " psf";
            }

            viewholder.textViewLandSize.setVisibility(View.VISIBLE);
            viewholder.textViewLandSize.setText(listingPO.getLand()+" sqft  "+
                    (StringUtil.isNullOrEmpty(psfLand) ? "" : "| "+psfLand) + " (Land)");

        }else{
            viewholder.textViewLandSize.setVisibility(View.GONE);
        }

        // The subtype must be an integer string here, since it is passed to CommonUtil.isHDB
        // through Integer.parseInt. For HDB subtypes the built size must also be an integer, which
        // NumberUtil converts to sqm.
        if(StringUtil.isNullOrEmpty(listingPO.getBuilt())){
            viewholder.textViewBuildSize.setVisibility(View.GONE);

        } else {
            if(CommonUtil.isHDB(Integer.parseInt(type))) {
                String buildSize = listingPO.getBuilt();
                if(!StringUtil.isNullOrEmpty(buildSize)) {
                    //sqm conversion
                    Integer sqmSize = NumberUtil.convertToSqM(Integer.parseInt(buildSize));
                    viewholder.textViewBuildSize.setVisibility(View.VISIBLE);
                    // "(built)" follows the psf text directly with no space, giving for example
                    // "90 sqm  | $1,235 psf(built)".
                    viewholder.textViewBuildSize.setText(sqmSize + " sqm  "
                            + ((!StringUtil.isNullOrEmpty(psfText)) && !"0".equalsIgnoreCase(psfText) ? "| "+psfText : "") + "(built)");
                }
            } else {
                viewholder.textViewBuildSize.setVisibility(View.VISIBLE);
                viewholder.textViewBuildSize.setText(listingPO.getBuilt()+" sqft  "
                        + ((!StringUtil.isNullOrEmpty(psfText)) && !"0".equalsIgnoreCase(psfText) ? "| "+psfText : "") + "(built)");
            }
        }

        viewholder.textViewPropertyType.setText(listingPO.getPropertyType());

        if(StringUtil.isNullOrEmpty(listingPO.getDistance())) {
            viewholder.textViewDistance.setVisibility(View.GONE);
        } else {
            viewholder.textViewDistance.setVisibility(View.VISIBLE);
            viewholder.textViewDistance.setText(listingPO.getDistance());
        }
        // The model line uses this class's own isHDB, which returns false instead of throwing when
        // the subtype is not numeric.
        if(!isHDB(type)){
            viewholder.textViewModel.setVisibility(View.VISIBLE);
            viewholder.textViewModel.setText(listingPO.getModel());
        }else{
            viewholder.textViewModel.setVisibility(View.GONE);
        }



        // The unread value itself is shown as the badge text whenever it is non-empty.
        if(!StringUtil.isNullOrEmpty(listingPO.getUnRead())) {
            viewholder.textViewNew.setVisibility(View.VISIBLE);
            viewholder.textViewNew.setText(listingPO.getUnRead());
        }else{
            viewholder.textViewNew.setVisibility(View.GONE);
        }

        // An X listing shows the price logo and leaves the X-Value line as it is. Otherwise the
        // X-Value is shown only when the display flag is "1" and the value is non-empty and not
        // "0"; "450000" shows "X-Value: $450,000". The value must be an integer string.
        if(listingPO.isxListingInd()){

            viewholder.imgViewListingPriceLogo.setVisibility(View.VISIBLE);
        }else {
            viewholder.imgViewListingPriceLogo.setVisibility(View.GONE);

            if(!StringUtil.isNullOrEmpty(listingPO.getxValueDisplayInd()) && listingPO.getxValueDisplayInd().equals("1")){
                if(!StringUtil.isNullOrEmpty(listingPO.getxValue())){

                    if (listingPO.getxValue().equals("0")) {
                        viewholder.textViewXValue.setVisibility(View.GONE);
                    }else{

                        int value = Integer.parseInt(listingPO.getxValue());
                        viewholder.textViewXValue.setText("X-Value: "+ formatter.format(value));
                        viewholder.textViewXValue.setVisibility(View.VISIBLE);
                    }
                }else{
                    viewholder.textViewXValue.setVisibility(View.GONE);
                }
            }else {
                viewholder.textViewXValue.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Groups thousands and drops decimals, rounding half-even as DecimalFormat does by default, so
     * 1234.7 becomes "$1,235" and 1234.5 becomes "$1,234". It is shared by the price, psf and
     * X-Value fields.
     */
    DecimalFormat formatter = new DecimalFormat("$#,###");

    /**
     * Wraps the listing as a one-item JSON array of id and exclusive flag and posts it with the
     * client name and tag id. A reply that contains successMessage opens a dialog that can open
     * the client's listings; any other reply shows the error value, found by a case-insensitive
     * key lookup.
     */
    public void AddProjectToClient(final String clientName,
                                   final String tagId,
                                   final String listingPropertyId,
                                   final String exclusive) {

        JSONArray jsonArray = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            json.put("id", listingPropertyId);
            json.put("exclusive", exclusive);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray.put(json);


        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "shortlistItemsToFolder");
        parametersMap.put("clientName", clientName);
        parametersMap.put("listingPropertyId", jsonArray.toString());
        parametersMap.put("agentConnectTagId", tagId);

        // The request goes to a path under the base URL returned by PackageUtil, and the reply is
        // handled in handleResponse below.
        new SimpleRequestResponseTask(context, PackageUtil.getBaseUrl(context)+"/mobile/cobroke/postCobrokeListing2.cobroke", parametersMap, "successMessage", true,
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject json) throws Exception {


                        if (json.has("successMessage")) {

                            AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(context);
                            confirmationDialogBuilder.setTitle("Shared");
                            confirmationDialogBuilder.setMessage(context.getString(R.string.myclient_listing_added_successfully));
                            confirmationDialogBuilder.setCancelable(false);

                            confirmationDialogBuilder.setNegativeButton(R.string.go_to_myclient, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(context, MyClientProjectListingsActivity.class);
                                    // The tag id is written to the default shared preferences
                                    // before the client screen starts, and only the client name
                                    // travels as an extra.
                                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("tagId", tagId);
                                    editor.apply();
                                    intent.putExtra("clientName", clientName);
                                    context.startActivity(intent);
                                }
                            });
                            confirmationDialogBuilder.setPositiveButton(R.string.continueSearch, null);

                            confirmationDialogBuilder.create().show();
                        } else {
                            String errorMsg = JSONHTTPPoster.getValueByIgnoreCaseKeys(json, "error");
                            UIUtil.getAlertDialog(context, context.getString(R.string.error), errorMsg).show();
                        }
                    }
                }).setCloseWhenError(false).execute();
    }


    /**
     * Read by getView on every bind, so changing it affects only rows bound afterwards.
     */
    public boolean isShowDeleteListingButton() {
        return showDeleteListingButton;
    }

    public void setShowDeleteListingButton(boolean showDeleteListingButton) {
        this.showDeleteListingButton = showDeleteListingButton;
    }

    private boolean showDeleteListingButton;

    public String getFromSearchListing() {
        return fromSearchListing;
    }

    public void setFromSearchListing(String fromSearchListing) {
        this.fromSearchListing = fromSearchListing;
    }

    public String getCallerClass() {
        return callerClass;
    }

    public void setCallerClass(String callerClass) {
        this.callerClass = callerClass;
    }

    /**
     * This field is separate from the local variable type in populateValue, which holds the
     * listing's subtype; it is only read and written through its accessors.
     */
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the list the adapter reads from, not a copy.
     */
    public List<HomeListingPO> getListings() {
        return listings;
    }

    /**
     * Replaces the list only; checkBoxState keeps its old length, so a matching array must be
     * supplied through setCheckBoxState before rows are bound.
     */
    public void setListings(List<HomeListingPO> listings) {
        this.listings = listings;
    }

    /**
     * Walks the flags in index order and returns the matching listings in list order; flags [true,
     * false, true] return items 0 and 2.
     */
    public ArrayList<HomeListingPO> getSelectedListings() {
        ArrayList<HomeListingPO> pos = new ArrayList<HomeListingPO>();
        for (int i = 0; i < checkBoxState.length; i++)
            if (checkBoxState[i])
                pos.add(listings.get(i));
        return pos;
    }

    /**
     * Reads keys in a fixed order with getString, which throws on a missing key. The outer catch
     * then stops the parsing and returns the object filled only up to that key, never null. The
     * inner try makes the agent mobile, agent and registration number optional, so parsing
     * continues without them.
     */
    public static HomeListingPO jsonToHomeListingPO(JSONObject j) {

        HomeListingPO po = new HomeListingPO();
        try {
            po.setAskingPrice(j.getString("askingPrice"));
            po.setSize(j.getString("size"));
            po.setPsf(j.getString("psf"));
            po.setRooms(j.getString("rooms"));
            po.setDatePosted(j.getString("actualDatePosted"));
            po.setDistance(j.getString("distanceDesc"));
            po.setDom(j.getString("dom"));
            po.setSellerName(j.getString("sellerName"));
            try {
                po.setSellerContact(j.getJSONObject("agentPO").getString("mobile"));
                po.setAgent(j.getString("agent"));
                po.setCeaRegNo(j.getJSONObject("agentPO").getString("ceaRegNo"));
            } catch (JSONException e) {
            }
            po.setAddress(j.getString("address"));
            po.setName(j.getString("name"));
            po.setLatitude(j.getString("latitude"));
            po.setLongitude(j.getString("longitude"));
            po.setPostalCode(j.getString("postalCode"));
            // The valuation must be numeric in the JSON; it is read as an int and stored as text.
            po.setValuation("" + j.getInt("valuation"));
            po.setId(j.getString("id"));
            po.setType(j.getString("type"));
            po.setAgentConnectListingPropertyId(j.getString("agentConnectListingPropertyId"));
            po.setHidden(j.getString("hidden"));

            po.setMaxPrice(j.getString("maxPrice"));
            po.setMinPrice(j.getString("minPrice"));
            po.setMaxPsf(j.getString("maxPsf"));
            po.setMinPsf(j.getString("minPsf"));

            po.setExclusive(j.getString("exclusive"));
            po.setAlmsListing(j.getString("almsListing"));
            po.setAlmsUniqueListing(j.getString("almsUniqueListing"));

            po.setStatus(j.getString("status"));
            po.setOwnListing(j.getString("ownListing"));
            po.setCov(j.getString("cov"));
            po.setModel(j.getString("model"));
            po.setAgency(j.getString("agency"));
            po.setProprietarySource(j.getString("proprietarySource"));
            po.setUnRead(j.getString("unRead"));
            po.setRemarks(j.getString("remarks"));
            po.setSellerUserId(j.getString("sellerUserId"));
            po.setSellerHasToken(j.getString("sellerHasToken"));
            po.setSubtype(j.getString("subtype"));
            po.setAgencyName(j.getString("agencyName"));
            po.setListingPhoto(j.getString("listingPhoto"));
            po.setRoomRental(j.getString("roomRental"));
            po.setRenewable(j.getString("renewable"));
            po.setListingType(j.getString("listingType"));
            po.setEncryptedId(j.getString("encryptedId"));
            po.setEncryptedAgency(j.getString("encryptedAgency"));
            po.setSource(j.getString("source"));
            po.setPropertyType(j.getString("propertyType"));
            po.setNearestBusstop(j.getString("nearestMrt"));
            po.setNearestBusstop(j.getString("nearestBusstop"));
            po.setTenure(j.getString("tenure"));
            po.setOneMapDescription(j.getString("oneMapDescription"));
            po.setOneMapUrl(j.getString("oneMapUrl"));
            po.setCompleteString(j.getString("completeString"));
            po.setBlacklisted(j.getString("blacklisted"));
            po.setTakeoverFee(j.getString("takeoverFee"));
            po.setLand(j.getString("land"));
            po.setBuilt(j.getString("built"));
            po.setStPropertyImportId(j.getString("stPropertyImportId"));
            po.setBlock(j.getString("block"));
            po.setxValueDisplayInd(j.getString("xValueDisplayInd"));
            // The agent is parsed only when the key is present and not JSON null, so listings
            // without one keep a null agent, which populateValue handles.
            if(j.has("agentPO") && !j.isNull("agentPO")){
                po.setAgentPO(jsonToAgentPO(j.getJSONObject("agentPO")));
            }
            po.setPcCode(j.getString("pcCode"));
            po.setPcCodePublishing(j.getString("pcCodePublishing"));
            // alsInd is required: if it is missing, the catch skips it and everything after it,
            // including xListingInd and the virtual tour.
            po.alsInd = j.getBoolean("alsInd");
            // A missing or null xListingInd is stored as false.
            if(j.has("xListingInd") && !j.isNull("xListingInd")){
                po.setxListingInd(j.getBoolean("xListingInd"));
            }else{
                po.setxListingInd(false);
            }

            if(j.has("virtualTour") && !j.isNull("virtualTour")){
                po.setVirtualTour(jsonToVirtualTourPO(j.getJSONObject("virtualTour")));
            }


        } catch (JSONException e) {
        }
        return po;
    }

    /**
     * encryptedUserId and subscriber are optional, and a missing subscriber becomes an empty
     * string. The other keys are read in order, and the first one missing leaves the rest unset,
     * because the catch returns the partly filled object.
     */
    public static AgentPO jsonToAgentPO(JSONObject j) {
        AgentPO po = new AgentPO();
        try {
            if(j.has("encryptedUserId")){
                po.setEncryptedUserId(j.getString("encryptedUserId"));
            }
            po.setEmail(j.getString("email"));
            po.setName(j.getString("name"));
            po.setAgency(j.getString("agency"));
            po.setUserId(j.getString("userId"));
            po.setCeaRegNo(j.getString("ceaRegNo"));
            po.setAgencyName(j.getString("agencyName"));
            po.setMobile(j.getString("mobile"));
            po.setHasToken(j.getString("hasToken"));

            if(j.has("subscriber")){
                po.setSubscriber(j.getString("subscriber"));
            }else {
                po.setSubscriber("");
            }


        } catch (JSONException e) {

        }
        return po;
    }

    /**
     * Every key is optional and read only when present, so an empty object yields a tour with no
     * URL, and getView hides the 360 icon for it.
     */
    public static VirtualTourPO jsonToVirtualTourPO(JSONObject j){
        VirtualTourPO vPO = new VirtualTourPO();

        try {

            if (j.has("caption")){
                vPO.setCaption(j.getString("caption"));
            }

            if(j.has("id")){
                vPO.setId(j.getString("id"));
            }

            if (j.has("position")){
                vPO.setPosition(j.getString("position"));
            }

            if (j.has("stpId")){
                vPO.setStpId(j.getString("stpId"));
            }

            if (j.has("thumbnailUrl")){
                vPO.setThumbnailUrl(j.getString("thumbnailUrl"));
            }

            if (j.has("url")){
                vPO.setUrl(j.getString("url"));
            }

        } catch (JSONException e){

        }
        return vPO;

    }


    /**
     * Keeps listings whose seller token flag is exactly "true" and that are not blacklisted "Yes".
     * The new checkBoxState clears every selection and matches the new length.
     */
    public void excludeSSMlessListings() {
        List<HomeListingPO> newList = new ArrayList<HomeListingPO>();
        for (HomeListingPO po : listings)
            if (po.getSellerHasToken().equals("true")  && !(po.getBlacklisted().equals("Yes"))) {

                newList.add(po);
            }
        listings = newList;
        checkBoxState = new boolean[listings.size()];
    }

    /**
     * Drops listings blacklisted with exactly "Yes" and resets all selections, so checkBoxState
     * stays as long as the filtered list.
     */
    public void excludeBlackListListings() {
        List<HomeListingPO> newList = new ArrayList<HomeListingPO>();
        for (HomeListingPO po : listings)
            if (!(po.getBlacklisted().equals("Yes"))) {
                newList.add(po);
            }
        listings = newList;
        checkBoxState = new boolean[listings.size()];
    }

    /**
     * A subtype counts as HDB when it parses to any value below 5, including negatives, or to 16
     * through 20. "3" and "16" return true, "5" returns false, and null or non-numeric text
     * returns false because the parse exception is caught.
     */
    public static boolean isHDB(String subtype) {
        boolean hdb = false;
        try {
            int val = Integer.parseInt(subtype);
            hdb = (val < 5 || val == 16 || val == 17 || val == 18 || val == 19 || val == 20);
        } catch (Exception e) {
        }
        return hdb;
    }
}
