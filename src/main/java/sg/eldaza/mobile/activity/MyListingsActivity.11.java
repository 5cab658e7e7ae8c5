package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.Html;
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
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.VirtualTourPO;

public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {
    private ImageLoader mImageLoader;
    private String tab;
    private Map<String, Type> types;
    private ViewStatus viewStatus;
    /**
     * The PDF selection survives row recycling; each row's checkbox is restored from this list.
     * Membership uses ListingPO equality.
     */
    private final List<ListingPO> listingsSelected = new ArrayList<>();
    private int GO_TO_POSTEDIT_LISTING = 100;

    private enum Type {
        SALE,
        RENT
    }

    /**
     * PDF_CLICKED switches rows into selection mode for building a PDF.
     */
    private enum ViewStatus {
        DEFAULT,
        PDF_CLICKED
    }

    /**
     * Binds each listing to a row in the active listings list. It keeps the list reference it was
     * given rather than a copy.
     */
    private class ActiveSrxRowAdapter extends SimpleBaseAdapter {

        private Context context;
        private List<ListingPO> listings;

        public List<ListingPO> getListings() {
            return listings;
        }

        public ActiveSrxRowAdapter(Context context, List<ListingPO> listings) {
            this.context = context;
            this.listings = listings;
        }

        @Override
        public int getCount() {
            // A null list shows no rows.
            return listings == null ? 0 : listings.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view below is set on both branches; a reused row would
            // otherwise keep the previous listing's text, visibility or checkbox state.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.my_listings_active_srx_row, null);
            }

            final ListingPO listing = listings.get(position);

            // For Project Name or Address
            TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);
            // The project name is preferred, and the address is used when the project name is
            // empty.
            textViewName.setText(StringUtil.isNullOrEmpty(listing.getProjectName())
                    ? listing.getAddress() : listing.getProjectName());

            // For Listing Header
            String listingHeader = listing.getListingHeader();
            TextView textViewListingHeader = (TextView) convertView
                    .findViewById(R.id.textView_listingHeader);
            textViewListingHeader.setText(listingHeader);
            textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE
                    : View.VISIBLE);

            // For Address warning ( when Inaccurate address )
            TextView textViewAddressWarning = (TextView) convertView.findViewById(R.id.textViewWarning);
            if (listing.accurateInd) {
                textViewAddressWarning.setVisibility(View.GONE);
            } else {
                textViewAddressWarning.setVisibility(View.VISIBLE);
                // Any type that upper-cases to "S" gets the address warning. For other types, only
                // "HDB 4 Rooms" gets the model-type wording.
                if (listing.getType().toUpperCase().equals("S")) {
                    textViewAddressWarning.setText(getString(R.string.wrong_address_warning));
                } else {
                    if (listing.getPropertyType().equals("HDB 4 Rooms")) {
                        textViewAddressWarning.setText("Possible Wrong Model Type detected.");
                    } else {
                        textViewAddressWarning.setText(getString(R.string.wrong_address_warning));
                    }
                }
            }

            // For Listing Photo
            NetworkImageView imageViewPhoto = (NetworkImageView) convertView.findViewById(R.id.imageView_photo);
            imageViewPhoto.setOnClickListener(new View.OnClickListener() {

                // Opens the media editor of the listing
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
                    intent.putExtra("postCircleListingFromType", "MEDIA_EDIT");
                    intent.putExtra("id", listing.getId());
                    intent.putExtra("listingPO", listing);
                    intent.putExtra("taggedListingPropertyId", listing.getAgentConnectListingPropertyId());
                    // The editor opens in MEDIA_EDIT mode with the listing, its id and its tagged
                    // property id.
                    intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
                    ((Activity) context).startActivityForResult(intent, GO_TO_POSTEDIT_LISTING);
                }
            });

            TextView textViewQuality = (TextView) convertView.findViewById(R.id.textView_quality);
            textViewQuality.setText(listing.getQuality() + "%");

            ProgressBar progressBarQuality = (ProgressBar) convertView.findViewById(R.id.progressBar_address);
            if (!StringUtil.isNullOrEmpty(listing.getQuality())) {
                progressBarQuality.setProgress(Integer.parseInt(listing.getQuality()));
                Integer listing_quality = Integer.parseInt(listing.getQuality());
                // The colour depends on the quality score: 100 or more is green, 50 to 99 is
                // orange, and anything lower is red. For example, "75" gives orange. The quality
                // must be an integer string, or parseInt throws.
                if (listing_quality >= 100) {
                    progressBarQuality.getProgressDrawable().setColorFilter(getResources()
                            .getColor(R.color.green), android.graphics.PorterDuff.Mode.DARKEN);
                } else if (listing_quality <= 99 && listing_quality >= 50) {
                    progressBarQuality.getProgressDrawable().setColorFilter(getResources()
                            .getColor(R.color.orange), android.graphics.PorterDuff.Mode.DARKEN);
                } else {
                    progressBarQuality.getProgressDrawable().setColorFilter(getResources()
                            .getColor(R.color.red), android.graphics.PorterDuff.Mode.DARKEN);
                }
            }

            VirtualTourPO virtualTour = listing.getVirtualTour();
            ImageView imgVirtualIcon = (ImageView) convertView.findViewById(R.id.img360Photo);

            // For listings with Virtual Tour Photo
            if (virtualTour != null) {
                // For Listings with 360Photo
                if (!StringUtil.isNullOrEmpty(virtualTour.getUrl())) {
                    // When a tour URL exists, its thumbnail takes the place of the listing photo
                    // and the 360 icon is shown.
                    imageViewPhoto.setImageUrl(virtualTour.getThumbnailUrl(), mImageLoader);
                    imgVirtualIcon.setVisibility(View.VISIBLE);
                    // For Listing With Photo but No 360Photo
                } else {
                    if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                        if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                            // Only spaces are percent-encoded, so "a b.jpg" becomes "a%20b.jpg"
                            // before it is appended to the base URL.
                            imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(context)
                                    + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                        }
                        // For Listings with No Photo and 360Photo
                    } else {
                        // When the photo is not user-uploaded, the upload placeholder is shown and
                        // any stored photo path is ignored.
                        imageViewPhoto.setImageResource(R.drawable.upload_photo);
                    }
                    imgVirtualIcon.setVisibility(View.GONE);
                }
                // For Listings with No 360Photo
            } else {
                // Hiding 360 Icon
                imgVirtualIcon.setVisibility(View.GONE);
                // For Listings with Photo but No 360Photo
                if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                    if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                        imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(context)
                                + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                    }
                    // For Listings with No Photo and No 360Photo
                } else {
                    imageViewPhoto.setImageResource(R.drawable.upload_photo);
                }
            }

            // For Property Type
            TextView textViewPropertyType = (TextView) convertView.findViewById(R.id.textView_propertyType);
            textViewPropertyType.setText(listing.getPropertyType());

            // For Tag
            String listingType = "";
            int backroundDrawable = 0;
            // The first match wins: Exclusive, then Unique, then Standard, then Classified for
            // source "P" or "X", otherwise Public. Only the exclusive flag is compared without
            // regard to case.
            if (listing.getExclusive().equalsIgnoreCase("Yes")) {
                listingType = "Exclusive";
                backroundDrawable = R.drawable.rounded_corner_listing_type_exclusive;
            } else if (listing.getAlmsUniqueListing().equals("Yes")) {
                listingType = "Unique";
                backroundDrawable = R.drawable.rounded_corner_listing_unique;
            } else if (listing.getAlmsListing().equals("Yes")) {
                listingType = "Standard";
                backroundDrawable = R.drawable.rounded_corner_listing_blue;
            } else if (listing.getSource().equals("P") || listing.getSource().equals("X")) {
                listingType = "Classified";
                backroundDrawable = R.drawable.rounded_corner_listing_classified;
            } else {
                listingType = "Public";
                backroundDrawable = R.drawable.rounded_corner_listing_gray;
            }
            TextView textViewTag = (TextView) convertView.findViewById(R.id.textView_tag);
            if (StringUtil.isNullOrEmpty(listingType)) {
                textViewTag.setVisibility(View.GONE);
            } else {
                textViewTag.setVisibility(View.VISIBLE);
                textViewTag.setBackgroundDrawable(context.getResources().getDrawable(backroundDrawable));
                textViewTag.setText(listingType);
            }

            // For Classified Code
            TextView textViewCode = (TextView) convertView.findViewById(R.id.textView_Code);
            String code = listing.getPcCode();
            // The code text is set even when it is hidden. The buy prompt below is shown only when
            // there is no code, so exactly one of the two appears.
            textViewCode.setVisibility(StringUtil.isNullOrEmpty(code) ? View.GONE : View.VISIBLE);
            textViewCode.setText(Html.fromHtml("Code :" + "<b>" + code + "</b>"));

            textViewCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyListingsActivity.this, CreatePrintClassifiedsActivity.class);
                    intent.putExtra("fromType", "FromPostListing");
                    intent.putExtra("encryptedListingRefId", listing.getEncryptedId());
                    intent.putExtra("listingData", listing);

                    intent.putExtra("listingImageUrl", PackageUtil.getBaseUrl(context)
                            + listing.getListingPhoto().replaceAll(" ", "%20"));
                    // Request code 1 marks a return from the classified screen. 100 marks the
                    // media editor and 101 marks the detail view.
                    startActivityForResult(intent, 1);
                }
            });

            // Classified icon click action
            ImageView imgViewClassified = (ImageView) convertView.findViewById(R.id.imageView_classified);
            imgViewClassified.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The labels are swapped against the button roles. "No" sits on the positive
                    // button and only dismisses. "Yes" sits on the negative button and opens the
                    // classified screen.
                    UIUtil.getAlertDialogBuilder(MyListingsActivity.this)
                            .setMessage(getString(R.string.postListing_BuyClassified))
                            .setPositiveButton(R.string.no, null)
                            .setNegativeButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MyListingsActivity.this, CreatePrintClassifiedsActivity.class);
                                    intent.putExtra("fromType", "FromPostListing");
                                    intent.putExtra("encryptedListingRefId", listing.getEncryptedId());
                                    intent.putExtra("listingData", listing);

                                    intent.putExtra("listingImageUrl", PackageUtil.getBaseUrl(context)
                                            + listing.getListingPhoto().replaceAll(" ", "%20"));
                                    startActivityForResult(intent, 1);
                                }
                            }).create().show();
                }
            });

            TextView textViewBuyClassified = (TextView) convertView.findViewById(R.id.textView_Buy); // Buy a Classified
            if (StringUtil.isNullOrEmpty(code)) {
                textViewBuyClassified.setVisibility(View.VISIBLE);
            } else {
                textViewBuyClassified.setVisibility(View.GONE);
            }
            textViewBuyClassified.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIUtil.getAlertDialogBuilder(MyListingsActivity.this)
                            .setMessage(getString(R.string.postListing_BuyClassified))
                            .setPositiveButton(R.string.no, null)
                            .setNegativeButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MyListingsActivity.this, CreatePrintClassifiedsActivity.class);
                                    intent.putExtra("fromType", "FromPostListing");
                                    intent.putExtra("encryptedListingRefId", listing.getEncryptedId());
                                    intent.putExtra("listingData", listing);

                                    intent.putExtra("listingImageUrl", PackageUtil.getBaseUrl(context)
                                            + listing.getListingPhoto().replaceAll(" ", "%20"));
                                    startActivityForResult(intent, 1);
                                }
                            }).create().show();
                }
            });

            // For Block
            TextView textViewBlock = (TextView) convertView.findViewById(R.id.textView_block);
            String block = "";
            if (!StringUtil.isNullOrEmpty(listing.getBlock())) {
                // The prefix is the blk string unless a subtype is present and landed, in which
                // case it is hse. Block "123", floor "05" and unit "12" give blk + " 123 #05-12".
                block += (StringUtil.isNullOrEmpty(listing.getSubtype())
                        || !CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())))
                        ? getString(R.string.blk) : getString(R.string.hse);
                block += " " + listing.getBlock();
            }
            // The unit suffix needs both floor and number. With no block it starts with a space,
            // which the trim below removes.
            if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber())) {
                block += " #" + listing.getUnitFloor() + "-" + listing.getUnitNumber();
            }

            if (StringUtil.isNullOrEmpty(block)) {
                textViewBlock.setText(null);
                textViewBlock.setVisibility(View.GONE);
            } else {
                textViewBlock.setText(block.trim());
                textViewBlock.setVisibility(View.VISIBLE);
            }

            //Asking Price
            // For Price Label
            TextView textViewLabel = (TextView) convertView.findViewById(R.id.textView_priceLabel);
            // The label follows the type mapped to the current tab, not the listing's own type.
            textViewLabel.setText(types.get(tab) == Type.SALE
                    ? getString(R.string.myListings_forSale) : getString(R.string.myListings_forRent));

            //For Price Value
            TextView textViewPrice = (TextView) convertView.findViewById(R.id.textView_priceValue);
            String price = listing.getAskingPrice();

            // Prices that fail whetherHasPrice show the view-to-offer text instead of a number.
            if (!StringUtil.whetherHasPrice(price)) {
                textViewPrice.setText(R.string.viewToOffer);
            } else {
                textViewPrice.setText(StringUtil.isNullOrEmpty(price)
                        ? null
                        : new DecimalFormat("$###,###,###").format(
                        StringUtil.parseSimpleMoneyString(price)));
            }

            //For X Value Text and Label
            TextView textViewXValue = (TextView) convertView
                    .findViewById(R.id.textView_xValueValue);
            TextView textViewXValueLabel = (TextView) convertView
                    .findViewById(R.id.textView_xValueLabel);

            // The loading text is replaced straight away. A cached value of "1250000" shows as
            // "$1,250,000". An empty value or "0" hides both the value and its label.
            if (listing.getxValueDisplayInd().equals("1")) {
                textViewXValue.setText(context.getString(R.string.loading));
                textViewXValue.setVisibility(View.VISIBLE);
                textViewXValueLabel.setVisibility(View.VISIBLE);
                String value = listing.getxValueCache();
                if (!StringUtil.isNullOrEmpty(value) && !value.equals("0")) {
                    // The cache must parse as a number. Fractions are rounded to a whole dollar by
                    // DecimalFormat's half-even rounding.
                    textViewXValue.setText(new DecimalFormat("$###,###,###").format(Double.parseDouble(value)));
                } else {
                    textViewXValue.setText(null);
                    textViewXValue.setVisibility(View.GONE);
                    textViewXValueLabel.setVisibility(View.GONE);
                }
            } else {
                textViewXValue.setVisibility(View.GONE);
                textViewXValueLabel.setVisibility(View.GONE);
            }

            // For size
            TextView textViewSize = (TextView) convertView.findViewById(R.id.textView_size);
            String subType = listing.getSubtype();
            String builtSize = listing.getBuilt();
            String landSize = listing.getLand();

            String size = "";
            // For size with landed
            if (CommonUtil.isLanded(Integer.parseInt(subType))) {
                if (StringUtil.isNullOrEmpty(landSize)) {
                    if (!StringUtil.isNullOrEmpty(builtSize)) {
                        size = new DecimalFormat("###,###").format(Double.parseDouble(builtSize))
                                + " " + context.getString(R.string.sqft)
                                + " (" + context.getString(R.string.b) + ")";
                    }
                } else {
                    // For example, land "2500" gives "2,500 " + sqft + " (" + l + ")". The
                    // "###,###" pattern drops decimals.
                    size = new DecimalFormat("###,###").format(Double.parseDouble(landSize))
                            + " " + context.getString(R.string.sqft)
                            + " (" + context.getString(R.string.l) + ")";
                }
                // For size without landed
            } else {
                if (!StringUtil.isNullOrEmpty(builtSize)) {
                    size = new DecimalFormat("###,###").format(Double.parseDouble(builtSize))
                            + " " + context.getString(R.string.sqft)
                            + " / " + new DecimalFormat("###,###").format(
                            StringUtil.sqftToSqm(Double.parseDouble(builtSize)))
                            + " " + context.getString(R.string.sqm);
                }
            }
            textViewSize.setText(size);

            // For Bedroom
            TextView textViewBedroom = (TextView) convertView.findViewById(R.id.textView_bedroom);
            // A missing bedroom count or "0" hides the field.
            if (StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())) {
                textViewBedroom.setVisibility(View.GONE);
            } else {
                textViewBedroom.setVisibility(View.VISIBLE);
            }
            textViewBedroom.setText(listing.getRooms());

            // For checkbox used to choose listing for PDF
            CheckBox checkBoxSelect = (CheckBox) convertView.findViewById(R.id.checkBox_select);

            // In PDF selection mode the checkbox takes the place of the quality text and bar.
            if (viewStatus == ViewStatus.PDF_CLICKED) {
                checkBoxSelect.setVisibility(View.VISIBLE);
                textViewQuality.setVisibility(View.GONE);
                progressBarQuality.setVisibility(View.GONE);
            } else {
                checkBoxSelect.setVisibility(View.GONE);
                textViewQuality.setVisibility(View.VISIBLE);
                progressBarQuality.setVisibility(View.VISIBLE);
            }

            // This is a click listener, not a checked-change listener, so the setChecked call
            // further down does not add to or remove from listingsSelected. Only user taps change
            // the selection.
            checkBoxSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CheckBox cb = (CheckBox) v;
                    if (cb.isChecked()) {
                        // The contains check keeps a listing from being added twice when its row
                        // is rebound and tapped again.
                        if (!listingsSelected.contains(listing)) {
                            listingsSelected.add(listing);
                        }
                    } else {
                        if (listingsSelected.contains(listing)) {
                            listingsSelected.remove(listing);
                        }
                    }
                }
            });

            // The checkbox state is rebuilt from listingsSelected on every bind, because a
            // recycled row's checkbox may still show another listing's state.
            checkBoxSelect.setChecked(listingsSelected.contains(listing));

            // For listing expiry date
            TextView textViewDate = (TextView) convertView.findViewById(R.id.textView_date);
            // The expiry date is read as dd-MMM-yyyy and shown as dd MMM yyyy.
            textViewDate.setText(context.getString(R.string.myListings_expiryOn) + " "
                    + DateUtil.convert(DateUtil.convert(listing.getDateExp(), "dd-MMM-yyyy"), "dd MMM yyyy"));

            // For repost button
            Button buttonRepost = (Button) convertView.findViewById(R.id.button_repost);
            buttonRepost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickRepost(listing);
                }
            });

            // For repost date
            TextView textViewRepostDate = (TextView) convertView.findViewById(R.id.textView_repostDate);
            if (StringUtil.isNullOrEmpty(listing.getActualDatePosted())) {
                textViewRepostDate.setText(null);
                textViewRepostDate.setVisibility(View.GONE);
            } else {
                String dateTime = context.getString(R.string.myListings_repostedOn) + " "
                        + DateUtil.convert(DateUtil.convert(listing.getActualDatePosted(), "dd-MMM-yyyy"), "dd MMM yyyy");
                if (!StringUtil.isNullOrEmpty(listing.getTimePosted())) {
                    // The first five characters of the posting time are kept, which is HH:mm when
                    // the time starts with that format. The string must be at least five
                    // characters long.
                    dateTime = dateTime + ", " + listing.getTimePosted().substring(0, 5);
                }
                textViewRepostDate.setText(dateTime);
                textViewRepostDate.setVisibility(View.VISIBLE);
            }

            // For row
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ListingDetailViewActivity.class);
                    // A null listing type is sent as an empty string.
                    intent.putExtra("listingType", listing.getListingType() == null ? "" : listing.getListingType());
                    intent.putExtra("encryptedId", listing.getEncryptedId());
                    intent.putExtra("showXValue", listing.getxValueDisplayInd());
                    String xValue;
                    xValue = listing.getxValueCache();
                    // The xValue extra is only sent when the row would show it (non-empty and not
                    // "0"), so the detail screen gets the same value.
                    if (xValue != null) {
                        if (!StringUtil.isNullOrEmpty(xValue) && !"0".equals(xValue))
                            intent.putExtra("xValue", xValue);
                    }

                    intent.putExtra("fromType", "activeSrx");
                    intent.putExtra("Caller", "MyListingsActivity");
                    ((Activity) context).startActivityForResult(intent, 101);

                }
            });

            return convertView;
        }


    }
}
