package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.UnsubmittedCeaFormPO;
import sg.eldaza.mobile.domain.VirtualTourPO;

public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {
    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    private String tab;
    private Map<String, Type> types;
    /**
     * Request code used for every launch of the post/edit listing screen from the draft rows.
     */
    private int GO_TO_POSTEDIT_LISTING = 100;

    /**
     * Which kind of listing a tab holds. It picks the sale or rent price label.
     */
    private enum Type {
        SALE, RENT
    }

    /**
     * Renders draft listings: photo or 360 thumbnail, quality bar, address, price, size, bedrooms
     * and a source tag.
     */
    private class DraftSrxRowAdapter extends SimpleBaseAdapter {

        private Context context;
        private List<ListingPO> listings;

        public DraftSrxRowAdapter(final Context context, final List<ListingPO> listings) {
            this.context = context;
            this.listings = listings;
        }

        @Override
        public int getCount() {
            // A null list is shown as empty.
            return listings == null ? 0 : listings.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view below has its text and its visibility set on every
            // call. Setting only one branch would leak values from the row this view showed
            // before.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.my_listings_draft_srx_row, null);
            }
            final ListingPO listing = listings.get(position);
            TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);
            textViewName.setText(listing.getProjectName());
            String headers = listing.getListingHeader();
            TextView textViewListingHeader = (TextView) convertView.findViewById(R.id.textView_listingHeader);
            textViewListingHeader.setText(headers);
            textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(headers) ? View.GONE : View.VISIBLE);
            TextView textViewQuality = (TextView) convertView.findViewById(R.id.textView_quality);
            textViewQuality.setText(listing.getQuality() + "%");
            ProgressBar progressBarQuality = (ProgressBar) convertView.findViewById(R.id.progressBar_address);

            if (!StringUtil.isNullOrEmpty(listing.getQuality())) {
                progressBarQuality.setProgress(Integer.parseInt(listing.getQuality()));
                Integer listing_quality = Integer.parseInt(listing.getQuality());
                // Quality colours the bar green at 100 or more, orange from 50 to 99 and red below
                // 50. For example, "75" gives orange. The bar is only updated when a quality value
                // is present.
                if (listing_quality >= 100) {
                    progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
                } else if (listing_quality <= 99 && listing_quality >= 50) {
                    progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
                } else {
                    progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
                }
            }
            // -- show the photo/360 photo first
            NetworkImageView imageViewPhoto = (NetworkImageView) convertView.findViewById(R.id.imageView_photo);
            // get VirtualTourPO object
            VirtualTourPO virtualTour = listing.getVirtualTour();
            ImageView imgVirtualIcon = (ImageView) convertView.findViewById(R.id.img360Photo);

            if (null != virtualTour) {
                // display the 360photo when its source url is not null.
                if (!StringUtil.isNullOrEmpty(virtualTour.getUrl())) {
                    imageViewPhoto.setImageUrl(virtualTour.getThumbnailUrl(), mImageLoader);
                    imgVirtualIcon.setVisibility(View.VISIBLE);
                } else {
                    // Only a photo the user uploaded is loaded. Any other listing shows the upload
                    // placeholder instead.
                    if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                        if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                            if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                                if (Patterns.WEB_URL.matcher(listing.getListingPhoto()).matches()) {
                                    // Dropping the cached response for this exact URL forces
                                    // Volley to fetch the photo again, so a photo re-uploaded
                                    // under the same path replaces the stale copy. The key must be
                                    // the same %20-encoded string passed to setImageUrl below, or
                                    // the removal misses.
                                    mRequestQueue.getCache().remove(listing.getListingPhoto().replaceAll(" ", "%20"));
                                    // Spaces are encoded before loading, so "my photo.jpg" becomes
                                    // "my%20photo.jpg".
                                    imageViewPhoto.setImageUrl(listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                                } else {
                                    // A value that is not a full web URL is treated as a
                                    // server-relative path and prefixed with the base URL. The
                                    // cache removal and the image load build the same string so
                                    // their keys match.
                                    mRequestQueue.getCache().remove(PackageUtil.getBaseUrl(MyListingsActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"));
                                    imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(MyListingsActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                                }
                            }
                        }
                    } else {
                        imageViewPhoto.setImageResource(R.drawable.upload_photo);
                    }
                    imgVirtualIcon.setVisibility(View.GONE);
                }
            } else {
                imgVirtualIcon.setVisibility(View.GONE);
                if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                    if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                        if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                            if (Patterns.WEB_URL.matcher(listing.getListingPhoto()).matches()) {
                                mRequestQueue.getCache().remove(listing.getListingPhoto().replaceAll(" ", "%20"));
                                imageViewPhoto.setImageUrl(listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                            } else {
                                mRequestQueue.getCache().remove(PackageUtil.getBaseUrl(MyListingsActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"));
                                imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(MyListingsActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                            }
                        }
                    }
                } else {
                    imageViewPhoto.setImageResource(R.drawable.upload_photo);
                }
            }

            // Tapping the photo opens the editor in "MEDIA_EDIT" mode. Tapping the row opens it in
            // "draft" mode. Both use GO_TO_POSTEDIT_LISTING, so the result returns to this
            // activity under that code.
            imageViewPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
                    intent.putExtra("postCircleListingFromType", "MEDIA_EDIT");
                    intent.putExtra("id", listing.getId());
                    intent.putExtra("listingPO", listing);
                    intent.putExtra("taggedListingPropertyId", listing.getAgentConnectListingPropertyId());
                    intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
                    ((Activity) context).startActivityForResult(intent, GO_TO_POSTEDIT_LISTING);
                }
            });

            // if address isn't right,show warning
            TextView textViewAddressWarning = (TextView) convertView.findViewById(R.id.textViewWarning);
            // Sale listings always get the generic address warning. Other listings whose property
            // type is "HDB 4 Rooms" get a property-type warning instead.
            if (!listing.accurateInd) {
                textViewAddressWarning.setVisibility(View.VISIBLE);
                // set warning info
                if (listing.getType().toUpperCase().equals("S")) {
                    textViewAddressWarning.setText(getString(R.string.wrong_address_warning));
                } else {
                    if (listing.getPropertyType().equals("HDB 4 Rooms")) {
                        textViewAddressWarning.setText("Possible Wrong Property Type detected.");
                    } else {
                        textViewAddressWarning.setText(getString(R.string.wrong_address_warning));
                    }
                }
            } else {
                textViewAddressWarning.setVisibility(View.GONE);
            }

            TextView textViewBlock = (TextView) convertView.findViewById(R.id.textView_block);
            String block = "";
            if (!StringUtil.isNullOrEmpty(listing.getBlock())) {
                // The prefix is the "hse" string for landed subtypes and "blk" otherwise,
                // including when the subtype is empty.
                block += StringUtil.isNullOrEmpty(listing.getSubtype()) || !CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())) ? getString(R.string.blk) : getString(R.string.hse);
                block += " " + listing.getBlock();
            }
            // Floor and unit are appended only when both are present. With block "123", floor "05"
            // and unit "12" this gives "<blk> 123 #05-12".
            if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber())) {
                block += " #" + listing.getUnitFloor() + "-" + listing.getUnitNumber();
            }
            if (StringUtil.isNullOrEmpty(block)) {
                textViewBlock.setText(null);
                textViewBlock.setVisibility(View.GONE);
            } else {
                // trim drops the leading space left when only floor and unit were added. " #05-12"
                // becomes "#05-12".
                textViewBlock.setText(block.trim());
                textViewBlock.setVisibility(View.VISIBLE);
            }
            TextView textViewLabel = (TextView) convertView.findViewById(R.id.textView_priceLabel);
            // The label follows the selected tab through types, not the listing's own type.
            textViewLabel.setText(types.get(tab) == Type.SALE ? getString(R.string.myListings_forSale) : getString(R.string.myListings_forRent));
            TextView textViewPrice = (TextView) convertView.findViewById(R.id.textView_priceValue);
            final String price = listing.getAskingPrice();
            if (!StringUtil.whetherHasPrice(price)) {
                textViewPrice.setText(R.string.viewToOffer);
            } else {
                // The price is shown as whole dollars with grouping, so "1250000" becomes
                // "$1,250,000". When whetherHasPrice reports no price, the "view to offer" text is
                // shown instead.
                textViewPrice.setText(StringUtil.isNullOrEmpty(price) ? null : new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(price)));
            }
            TextView textViewPropertyType = (TextView) convertView.findViewById(R.id.textView_propertyType);
            textViewPropertyType.setText(listing.getPropertyType());
            TextView textViewSize = (TextView) convertView.findViewById(R.id.textView_size);
            final String subType = listing.getSubtype();
            final String builtSize = listing.getBuilt();
            final String landSize = listing.getLand();
            String size = "";
            // Landed properties prefer the land size marked with the "l" string and fall back to
            // the built size marked with "b". Other properties show the built size in both sqft
            // and sqm.
            if (CommonUtil.isLanded(Integer.parseInt(subType))) {
                if (StringUtil.isNullOrEmpty(landSize)) {
                    if (!StringUtil.isNullOrEmpty(builtSize)) {
                        // "###,###" rounds to a whole number with grouping, so 1234.6 shows as
                        // "1,235".
                        size = new DecimalFormat("###,###").format(Double.parseDouble(builtSize)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.b) + ")";
                    }
                } else {
                    size = new DecimalFormat("###,###").format(Double.parseDouble(landSize)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.l) + ")";
                }
            } else if (!StringUtil.isNullOrEmpty(builtSize)) {
                size = new DecimalFormat("###,###").format(Double.parseDouble(builtSize)) + " " + context.getString(R.string.sqft)
                        + " / " + new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(builtSize))) + " " + context.getString(R.string.sqm);
            }
            textViewSize.setText(size);
            TextView textViewBedroom = (TextView) convertView.findViewById(R.id.textView_bedroom);
            // The bedroom count is hidden when it is empty or "0".
            if (StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())) {
                textViewBedroom.setVisibility(View.GONE);
            } else {
                textViewBedroom.setVisibility(View.VISIBLE);
            }
            textViewBedroom.setText(listing.getRooms());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
                    intent.putExtra("postCircleListingFromType", "draft");
                    intent.putExtra("id", listing.getId());
                    intent.putExtra("listingPO", listing);
                    intent.putExtra("taggedListingPropertyId", listing.getAgentConnectListingPropertyId());
                    intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
                    ((Activity) context).startActivityForResult(intent, GO_TO_POSTEDIT_LISTING);
                }
            });
            TextView textViewTag = (TextView) convertView.findViewById(R.id.textView_tag);
            String listingTypeResult = listing.getSource();
            String listingType = null;
            // Tags are checked in order: Exclusive, Standard, Unique, then Classified for source
            // "P" or "X", then Public. Unique keeps the default background.
            int backroundDrawable = R.drawable.rounded_corner_listing_unique;
            if (listing.getExclusive().equals("Yes")) {
                listingType = "Exclusive";
                backroundDrawable = R.drawable.rounded_corner_listing_type_exclusive;
            } else if (listing.getAlmsListing().equals("Yes")) {
                listingType = "Standard";
                backroundDrawable = R.drawable.rounded_corner_listing_blue;
            } else if (listing.getAlmsUniqueListing().equals("Yes")) {
                listingType = "Unique";
            } else if (listingTypeResult.equals("P") || listingTypeResult.equals("X")) {
                listingType = "Classified";
                backroundDrawable = R.drawable.rounded_corner_listing_classified;
            } else {
                listingType = "Public";
                backroundDrawable = R.drawable.rounded_corner_listing_gray;
            }
            if (StringUtil.isNullOrEmpty(listingType)) {
                textViewTag.setVisibility(View.GONE);
            } else {
                textViewTag.setVisibility(View.VISIBLE);
                textViewTag.setBackgroundDrawable(context.getResources().getDrawable(backroundDrawable));
                textViewTag.setText(listingType);
            }

            return convertView;
        }

        public List<ListingPO> getListings() {
            return listings;
        }

    }

    /**
     * Renders unsubmitted agreement forms. Prices of 0 and missing dates hide both the value and
     * its label.
     */
    private class DraftExclusiveRowAdapter extends SimpleBaseAdapter {

        private Context context;
        private List<UnsubmittedCeaFormPO> listings;

        public DraftExclusiveRowAdapter(final Context context, final List<UnsubmittedCeaFormPO> listings) {
            this.context = context;
            this.listings = listings;
        }

        @Override
        public int getCount() {
            return listings == null ? 0 : listings.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.my_listings_draft_exclusive_row, null);
            }
            final UnsubmittedCeaFormPO listing = listings.get(position);
            TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);
            String formString = "";
            Integer formType = listing.getFormType();
            // Form types 5 to 8 map to their form names. Any other type leaves the name prefix
            // empty.
            if (formType == 5) {
                formString = getString(R.string.myListings_form5);
            } else if (formType == 6) {
                formString = getString(R.string.myListings_form6);
            } else if (formType == 7) {
                formString = getString(R.string.myListings_form7);
            } else if (formType == 8) {
                formString = getString(R.string.myListings_form8);
            }
            // The classification is appended only when present, giving "<form name> -
            // <classification>".
            String name = formString + (StringUtil.isNullOrEmpty(listing.getPropertyClassification()) ? "" : (" - " + listing.getPropertyClassification()));
            textViewName.setText(name);
            NetworkImageView imageViewPhoto = (NetworkImageView) convertView.findViewById(R.id.imageView_photo);
            // Without a photo URL the row shows the upload placeholder, and tapping it still opens
            // the photo upload screen for this form.
            if (StringUtil.isNullOrEmpty(listing.getListingPhotoUrl())) {
                imageViewPhoto.setImageResource(R.drawable.upload_photo);
            } else if (!StringUtil.isNullOrEmpty(listing.getListingPhotoUrl())) {
                imageViewPhoto.setImageUrl(listing.getListingPhotoUrl().replaceAll(" ", "%20"), mImageLoader);
            }
            imageViewPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UploadExclusivePhotosActivity.class);
                    intent.putExtra("formId", listing.getFormId());
                    ((Activity) context).startActivityForResult(intent, 88);
                }
            });
            TextView textViewAddress = (TextView) convertView.findViewById(R.id.textView_address);
            if (StringUtil.isNullOrEmpty(listing.getPropertyString())) {
                textViewAddress.setText(null);
                textViewAddress.setVisibility(View.GONE);
            } else {
                textViewAddress.setText(listing.getPropertyString());
                textViewAddress.setVisibility(View.VISIBLE);
            }
            TextView textViewExpectedValue = (TextView) convertView.findViewById(R.id.textView_expectedValue);
            Integer expectedPrice = listing.getPrice();
            // A null or 0 price hides the value here and the label below. Both checks must stay in
            // step.
            if (expectedPrice == null || expectedPrice == 0) {
                textViewExpectedValue.setText(null);
                textViewExpectedValue.setVisibility(View.GONE);
            } else {
                // Whole dollars with grouping, so 850000 shows as "$850,000".
                textViewExpectedValue.setText(new DecimalFormat("$###,###").format(expectedPrice));
                textViewExpectedValue.setVisibility(View.VISIBLE);
            }
            TextView textViewExpectedLabel = (TextView) convertView.findViewById(R.id.textView_expectedLabel);
            if (expectedPrice == null || expectedPrice == 0) {
                textViewExpectedLabel.setVisibility(View.GONE);
            } else {
                textViewExpectedLabel.setVisibility(View.VISIBLE);
            }

            TextView textViewAskingValue = (TextView) convertView.findViewById(R.id.textView_askingValue);
            Integer askingPrice = listing.getListPrice();
            if (askingPrice == null || askingPrice == 0) {
                textViewAskingValue.setText(null);
                textViewAskingValue.setVisibility(View.GONE);
            } else {
                textViewAskingValue.setText(new DecimalFormat("$###,###").format(askingPrice));
                textViewAskingValue.setVisibility(View.VISIBLE);
            }
            TextView textViewAskingLabel = (TextView) convertView.findViewById(R.id.textView_askingLabel);
            if (askingPrice == null || askingPrice == 0) {
                textViewAskingLabel.setVisibility(View.GONE);
            } else {
                textViewAskingLabel.setVisibility(View.VISIBLE);
            }

            String commencementDate = listing.getCommencementDate();
            String expiryDate = listing.getExpiryDate();
            TextView textViewValidityValue = (TextView) convertView.findViewById(R.id.textView_validityValue);
            // Validity is shown only when both dates exist. Each date is read with "dd MMM, yyyy"
            // and written back as "MMM dd", joined by the "toLowerCase" string.
            if (StringUtil.isNullOrEmpty(commencementDate) || StringUtil.isNullOrEmpty(expiryDate)) {
                textViewValidityValue.setText(null);
                textViewValidityValue.setVisibility(View.GONE);
            } else {
                textViewValidityValue.setText(DateUtil.convert(DateUtil.convert(commencementDate, "dd MMM, yyyy"), "MMM dd") + " "
                        + getString(R.string.toLowerCase) + " " + DateUtil.convert(DateUtil.convert(expiryDate, "dd MMM, yyyy"), "MMM dd"));
                textViewValidityValue.setVisibility(View.VISIBLE);
            }
            TextView textViewValidityLabel = (TextView) convertView.findViewById(R.id.textView_validityLabel);
            if (StringUtil.isNullOrEmpty(commencementDate) || StringUtil.isNullOrEmpty(expiryDate)) {
                textViewValidityLabel.setVisibility(View.GONE);
            } else {
                textViewValidityLabel.setVisibility(View.VISIBLE);
            }
            TextView textViewDate = (TextView) convertView.findViewById(R.id.textView_date);
            if (StringUtil.isNullOrEmpty(listing.getFirstSubmitted())) {
                textViewDate.setText(null);
                textViewDate.setVisibility(View.GONE);
            } else {
                // The creation date is read with "dd MMM, yyyy" and shown as "dd MMM yyyy" without
                // the comma.
                textViewDate.setText(context.getString(R.string.myListings_createdOn) + " " +
                        DateUtil.convert(DateUtil.convert(listing.getFirstSubmitted(), "dd MMM, yyyy"), "dd MMM yyyy"));
                textViewDate.setVisibility(View.VISIBLE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the agreement in draft mode. The form type is passed as a string.
                    Intent intent = new Intent(context, MyExclusivesAgreementActivity.class);
                    intent.putExtra("formId", listing.getFormId());
                    intent.putExtra("formType", listing.getFormType().toString());
                    intent.putExtra("fromType", "draft");
                    ((Activity) context).startActivityForResult(intent, 1988);
                }
            });
            return convertView;
        }

        public List<UnsubmittedCeaFormPO> getListings() {
            return listings;
        }

    }

    private class SortableAdapter extends MultiSectionsAdapter2 {

        public SortableAdapter(final Context context) {
            super(context);

        }

    }

    public class XValuePo {
        private String lisingId;
        private String xValue;

        @SuppressWarnings("unused")
        public String getLisingId() {
            return lisingId;
        }

        public String getxValue() {
            return xValue;
        }

        public void setxValue(String xValue) {
            this.xValue = xValue;
        }

    }
}
