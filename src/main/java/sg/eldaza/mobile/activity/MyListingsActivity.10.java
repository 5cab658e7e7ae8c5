package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.VirtualTourPO;

public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {
  private String tab;
  private enum ViewStatus {
    DEFAULT, PDF_CLICKED
  };
  private final List<ListingPO> listingsSelected = new ArrayList<>();
  private ViewStatus viewStatus;
  private static enum Type {SALE, RENT};
  private Map<String, Type> types;

  private ImageLoader mImageLoader;

  private int GO_TO_POSTEDIT_LISTING = 100;

  private class PastTakenOffSrxRowAdapter extends SimpleBaseAdapter {
    private Context context;
    private List<ListingPO> listings;

    public PastTakenOffSrxRowAdapter(Context context, List<ListingPO> listings) {
      this.context = context;
      this.listings = listings;
    }

    @Override public int getCount() {
      // A null list shows zero rows.
      return listings == null ? 0 : listings.size();
    }

    /**
     * Rows come from a recycled view, so anything set here stays on the view for the next position
     * unless it is set again. The quality bar and the listing photo are written only on some
     * paths.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = View.inflate(context, R.layout.my_listings_active_srx_row, null);
      }

      final ListingPO listing = listings.get(position);

      TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);
      textViewName.setText(listing.getProjectName());

      String listingHeader = listing.getListingHeader();

      TextView textViewListingHeader =
              (TextView) convertView.findViewById(R.id.textView_listingHeader);
      textViewListingHeader.setText(listingHeader);
      textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);

      TextView textViewQuality = (TextView) convertView.findViewById(R.id.textView_quality);
      textViewQuality.setText(listing.getQuality()+"%");

      ProgressBar progressBarQuality = (ProgressBar) convertView.findViewById(R.id.progressBar_address);

      if (!StringUtil.isNullOrEmpty(listing.getQuality())) {
        progressBarQuality.setProgress(Integer.parseInt(listing.getQuality()));

        Integer listing_quality = Integer.parseInt(listing.getQuality());

        // Quality bands: 100 and above is green, 50 to 99 is orange, below 50 is red. A
        // non-numeric quality string throws at parseInt.
        if(listing_quality >= 100){
          progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
        } else if(listing_quality <= 99 && listing_quality >=50){
          progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
        } else{
          progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
        }
      }

      NetworkImageView imageViewPhoto =
              (NetworkImageView) convertView.findViewById(R.id.imageView_photo);
      final VirtualTourPO virtualTour = listing.getVirtualTour();
      ImageView imgVirtualIcon = (ImageView) convertView.findViewById(R.id.img360Photo);

      System.out.println("PastTakenOff "+(virtualTour == null ? null : virtualTour.getUrl())+ " isUserUploadedListingPhoto "+listing.getIsUserUploadedListingPhoto());

      // Photo order: a virtual tour with a non-empty URL shows its thumbnail plus the 360 icon.
      // Otherwise a user-uploaded photo is loaded from the base URL. Otherwise the upload
      // placeholder is shown.
      if(virtualTour!=null){
        if(!StringUtil.isNullOrEmpty(virtualTour.getUrl())){
          imageViewPhoto.setImageUrl(virtualTour.getThumbnailUrl(), mImageLoader);
          imgVirtualIcon.setVisibility(View.VISIBLE);
        } else{
          if(listing.getIsUserUploadedListingPhoto()!=null && listing.getIsUserUploadedListingPhoto())
          {
            if (!StringUtil.isNullOrEmpty(listing.getListingPhoto()))
              imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
          }else{
            imageViewPhoto.setImageResource(R.drawable.upload_photo);
          }
          imgVirtualIcon.setVisibility(View.GONE);
        }
      } else{
        imgVirtualIcon.setVisibility(View.GONE);

        if(listing.getIsUserUploadedListingPhoto()!=null && listing.getIsUserUploadedListingPhoto())
        {
          if (!StringUtil.isNullOrEmpty(listing.getListingPhoto()))
            imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
        } else{
          imageViewPhoto.setImageResource(R.drawable.upload_photo);
        }
      }

      imageViewPhoto.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v){
          Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
          intent.putExtra("postCircleListingFromType", "MEDIA_EDIT");
          intent.putExtra("id", listing.getId());
          intent.putExtra("listingPO",listing);
          intent.putExtra("taggedListingPropertyId",listing.getAgentConnectListingPropertyId());
          intent.putExtra("noFeaturesFixturesAreasInd",listing.noFeaturesFixturesAreasInd);
          ((Activity) context).startActivityForResult(intent, GO_TO_POSTEDIT_LISTING);
        }
      });

      TextView textViewTag = (TextView) convertView.findViewById(R.id.textView_tag);

      String listingTypeResult = listing.getSource();
      Drawable drawableBackground = null;
      String listingType = null;

      // Tag precedence is Exclusive, then Standard, then Unique, then Classified (source "P" or
      // "X"), then Public. Each field compared here must be non-null by the time it is reached, or
      // equals throws.
      if(listing.getExclusive().equals("Yes")){
        listingType = "Exclusive";
        drawableBackground = (Drawable) context.getResources().getDrawable(R.drawable.rounded_corner_listing_type_exclusive);
      }else if(listing.getAlmsListing().equals("Yes")){
        listingType = "Standard";
        drawableBackground = (Drawable) context.getResources().getDrawable(R.drawable.rounded_corner_listing_blue);
      }else if(listing.getAlmsUniqueListing().equals("Yes")){
        listingType = "Unique";
        drawableBackground = (Drawable) context.getResources().getDrawable(R.drawable.rounded_corner_listing_unique);
      }else if(listingTypeResult.equals("P") || listingTypeResult.equals("X")){
        listingType = "Classified";
        drawableBackground = (Drawable) context.getResources().getDrawable(R.drawable.rounded_corner_listing_classified);
      }else{
        listingType = "Public";
        drawableBackground = (Drawable) context.getResources().getDrawable(R.drawable.rounded_corner_listing_gray);
      }

      // Every branch above assigns listingType, so the tag is always shown.
      if (StringUtil.isNullOrEmpty(listingType)) {
        textViewTag.setVisibility(View.GONE);
      } else {
        textViewTag.setVisibility(View.VISIBLE);
        textViewTag.setBackgroundDrawable(drawableBackground);
        textViewTag.setText(listingType);
      }

      TextView textView_Code = (TextView) convertView.findViewById(R.id.textView_Code);
      // The code text and the classified icon are always hidden in this row.
      textView_Code.setVisibility(View.GONE);

      ImageView imgClassified = (ImageView) convertView.findViewById(R.id.imageView_classified);
      imgClassified.setVisibility(View.GONE);

      TextView textViewBlock = (TextView) convertView.findViewById(R.id.textView_block);
      // block
      String block = "";
      // Builds e.g. block "123", floor "05", unit "12" into the hse or blk label followed by " 123
      // #05-12". The unit part needs both floor and number.
      if (!StringUtil.isNullOrEmpty(listing.getBlock())) {
        block += getString(
                !StringUtil.isNullOrEmpty(listing.getSubtype()) && CommonUtil.isLanded(
                        Integer.parseInt(listing.getSubtype())) ? R.string.hse : R.string.blk);

        block += " " + listing.getBlock();
      }
      if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(
              listing.getUnitNumber())) {
        block += " #" + listing.getUnitFloor() + "-" + listing.getUnitNumber();
      }
      if (StringUtil.isNullOrEmpty(block)) {
        textViewBlock.setText(null);
        // INVISIBLE rather than GONE keeps the row layout the same height.
        textViewBlock.setVisibility(View.INVISIBLE);
      } else {
        // trim drops the leading space left when there is a unit but no block.
        textViewBlock.setText(block.trim());
        textViewBlock.setVisibility(View.VISIBLE);
      }

      TextView textViewLabel = (TextView) convertView.findViewById(R.id.textView_priceLabel);
      // The label follows the current tab's entry in types. A tab with no entry shows the rent
      // label.
      textViewLabel.setText(types.get(tab) == Type.SALE ?
              getString(R.string.myListings_forSale) : getString(R.string.myListings_forRent));
      // price
      TextView textViewPrice = (TextView) convertView.findViewById(R.id.textView_priceValue);
      String price = listing.getAskingPrice();
      // Prices format to whole dollars with grouping, e.g. 1250000 gives "$1,250,000". Values that
      // fail whetherHasPrice show the view-to-offer text instead.
      if(StringUtil.whetherHasPrice(price)){
        textViewPrice.setText(StringUtil.isNullOrEmpty(price) ? null :
                new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(price)));
      }else{
        textViewPrice.setText(R.string.viewToOffer);
      }

      TextView textViewXValue = (TextView) convertView.findViewById(R.id.textView_xValueValue);
      TextView textViewXValueLabel = (TextView) convertView.findViewById(R.id.textView_xValueLabel);

      textViewXValue.setText(context.getString(R.string.loading));
      textViewXValue.setVisibility(View.VISIBLE);
      textViewXValueLabel.setVisibility(View.VISIBLE);

      String value = listing.getxValueCache();
      // A cached value of "0" counts as no value. The row click below uses the same rule before
      // passing xValue on.
      if (StringUtil.isNullOrEmpty(value) || value.equals("0")) {
        textViewXValue.setText(null);
        textViewXValue.setVisibility(View.INVISIBLE);
        textViewXValueLabel.setVisibility(View.INVISIBLE);
      } else {
        textViewXValue.setText(
                new DecimalFormat("$###,###,###").format(Double.parseDouble(value)));
      }

      TextView textViewSize = (TextView) convertView.findViewById(R.id.textView_size);
      String subType = listing.getSubtype();
      String builtSize = listing.getBuilt();
      String landSize = listing.getLand();
      String size = "";
      // subType is parsed with no empty check, so every listing must carry a numeric subtype or
      // the row throws NumberFormatException.
      if (CommonUtil.isLanded(Integer.parseInt(subType))) {
        // Landed homes prefer land size marked with the l string, falling back to built size
        // marked with b. Other types show built size in sqft and sqm, e.g. "1000" gives "1,000
        // sqft / ..." with the sqm figure from sqftToSqm.
        if (StringUtil.isNullOrEmpty(landSize)) {
          if (!StringUtil.isNullOrEmpty(builtSize)) {
            size += new DecimalFormat("###,###").format(Double.parseDouble(builtSize))
                    + " " + context.getString(R.string.sqft)
                    + " (" + context.getString(R.string.b) + ")";
          }
        } else {
          size += new DecimalFormat("###,###").format(Double.parseDouble(landSize))
                  + " " + context.getString(R.string.sqft)
                  + " (" + context.getString(R.string.l) + ")";
        }
      } else {
        if (!StringUtil.isNullOrEmpty(builtSize)) {
          size += new DecimalFormat("###,###").format(Double.parseDouble(builtSize))
                  + " " + context.getString(R.string.sqft) + " / "
                  + new DecimalFormat("###,###").format(
                          StringUtil.sqftToSqm(Double.parseDouble(builtSize))) + " "
                  + context.getString(R.string.sqm);
        }
      }
      textViewSize.setText(size);

      TextView textViewBedroom = (TextView) convertView.findViewById(R.id.textView_bedroom);
      // Zero or empty rooms hide the text, but it is still set so a recycled row never keeps the
      // old count.
      if (StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())) {
        textViewBedroom.setVisibility(View.INVISIBLE);
      } else {
        textViewBedroom.setVisibility(View.VISIBLE);
      }
      textViewBedroom.setText(listing.getRooms());

      CheckBox checkBoxSelect = (CheckBox) convertView.findViewById(R.id.checkBox_select);
      checkBoxSelect.setVisibility(
              viewStatus == ViewStatus.PDF_CLICKED ? View.VISIBLE : View.GONE);
      // The listener is attached before setChecked below. setChecked does not fire an
      // OnClickListener, so restoring the tick for a recycled row never adds to or removes from
      // listingsSelected. Only a user tap changes the selection, and refreshViews then redraws.
      checkBoxSelect.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          CheckBox checkBox = (CheckBox) v;
          if (checkBox.isChecked()) {
            // listingsSelected is shared by the whole activity and matched with ListingPO.equals,
            // so the contains checks keep each listing in it at most once.
            if (!listingsSelected.contains(listing)) {
              listingsSelected.add(listing);
            }
          } else {
            if (listingsSelected.contains(listing)) {
              listingsSelected.remove(listing);
            }
          }
          refreshViews();
        }
      });
      checkBoxSelect.setChecked(listingsSelected.contains(listing));

      // expiry date
      TextView textViewDate = (TextView) convertView.findViewById(R.id.textView_date);
      textViewDate.setText(context.getString(R.string.myListings_expiryOn) + " " +
              DateUtil.convert(
                      DateUtil.convert(listing.getDateExp(), "dd-MMM-yyyy"), "dd MMM yyyy"));

      Button buttonRepost = (Button) convertView.findViewById(R.id.button_repost);

      Button buttonCopy = (Button) convertView.findViewById(R.id.button_copy);
      // Exclusive listings offer only Copy. Others offer Repost and Copy.
      if(listing.getExclusive().equals("Yes")){
        buttonRepost.setVisibility(View.GONE);

        buttonCopy.setVisibility(View.VISIBLE);
        buttonCopy.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            Intent i = new Intent(context, SrxCirclesPostEditListingActivity.class);
            i.putExtra("encryptedId", listing.getEncryptedId());
            i.putExtra("copyListingID", listing.getId());
            i.putExtra("listingPO", listing);
            i.putExtra("postCircleListingFromType", "COPY");
            // Copy results come back under request code 27, the photo edit under
            // GO_TO_POSTEDIT_LISTING and the detail view under 101, so each result can be told
            // apart.
            startActivityForResult(i, 27);
          }
        });
      }else{
        buttonRepost.setVisibility(View.VISIBLE);
        buttonRepost.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            clickRepost(listing);
          }
        });

        buttonCopy.setVisibility(View.VISIBLE);
        buttonCopy.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            Intent i = new Intent(context, SrxCirclesPostEditListingActivity.class);
            i.putExtra("encryptedId", listing.getEncryptedId());
            i.putExtra("copyListingID", listing.getId());
            i.putExtra("listingPO", listing);
            i.putExtra("postCircleListingFromType", "COPY");
            startActivityForResult(i, 27);
          }
        });
      }

      TextView textViewRepostDate = (TextView) convertView.findViewById(R.id.textView_repostDate);
      if (StringUtil.isNullOrEmpty(listing.getActualDatePosted())) {
        textViewRepostDate.setText(null);
        textViewRepostDate.setVisibility(View.GONE);
      } else {
        String dateTime = context.getString(R.string.myListings_repostedOn) + " " +
                DateUtil.convert(
                        DateUtil.convert(listing.getActualDatePosted(), "dd-MMM-yyyy"),
                        "dd MMM yyyy");
        if (!StringUtil.isNullOrEmpty(listing.getTimePosted())) {
          // Keeps the first five characters, e.g. "14:30:00" gives "14:30". A non-empty time
          // shorter than five characters throws.
          dateTime += ", " + listing.getTimePosted().substring(0, 5);
        }
        textViewRepostDate.setText(dateTime);
        textViewRepostDate.setVisibility(View.VISIBLE);
      }

      convertView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Intent intent = new Intent(context, ListingDetailViewActivity.class);
          intent.putExtra("listingType",
                          listing.getListingType() == null ? "" : listing.getListingType());
          intent.putExtra("encryptedId", listing.getEncryptedId());
          String xValue = listing.getxValueCache();
          if (xValue != null && !StringUtil.isNullOrEmpty(xValue) && !"0".equals(xValue)) {
            intent.putExtra("xValue", xValue);
          }
          intent.putExtra("fromType", "takenOffSrx");
          ((Activity) context).startActivityForResult(intent, 101);
        }
      });

      return convertView;
    }

    public List<ListingPO> getListings() {
      return listings;
    }

  }
}
