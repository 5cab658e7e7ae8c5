package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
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

    private ViewStatus viewStatus;
    /**
     * The selection outlives individual rows. Checkboxes read it back on every bind, so it
     * survives view recycling.
     */
    private final List<ListingPO> listingsSelected = new ArrayList<ListingPO>();

    private ImageLoader mImageLoader;

    private Map<String, Type> types;

    private int GO_TO_POSTEDIT_LISTING = 100;

    private enum Type {
        SALE, RENT
    }

    private enum ViewStatus {
        DEFAULT, PDF_CLICKED
    }

	private class PastExpiredSrxRowAdapter extends SimpleBaseAdapter {

        private Context context;
        private List<ListingPO> listings;

        public PastExpiredSrxRowAdapter(Context context, List<ListingPO> listings) {
            this.context = context;
            this.listings = listings;
        }

        @Override
        public int getCount() {
            // A null list gives an empty adapter instead of a crash.
            return listings == null ? 0 : listings.size();
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so every child view below has its text, visibility and
			// listeners set again on each call. Otherwise a reused row would show the previous
			// listing's state.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.my_listings_active_srx_row, null);

			}

			NetworkImageView imageViewPhoto = (NetworkImageView) convertView
					.findViewById(R.id.imageView_photo);

            final ListingPO listing = listings.get(position);
            TextView textViewName = (TextView) convertView
					.findViewById(R.id.textView_name);
			textViewName.setText(listing.getProjectName());

            String listingHeader = listing.getListingHeader();

            TextView textViewListingHeader = (TextView) convertView.findViewById(R.id.textView_listingHeader);
            textViewListingHeader.setText(listingHeader);
            textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);

            TextView textViewQuality = (TextView) convertView
                    .findViewById(R.id.textView_quality);
            textViewQuality.setText(listing.getQuality() + "%");
            ProgressBar progressBarQuality = (ProgressBar) convertView
                    .findViewById(R.id.progressBar_address);

            // Quality must be a whole-number string, because parseInt throws on anything else.
            // Bands are 100 and up green, 50 to 99 orange, below 50 red, so "75" gives orange.
            if(!StringUtil.isNullOrEmpty(listing.getQuality())){
                progressBarQuality.setProgress(Integer.parseInt(listing.getQuality()));
                final Integer listing_quality = Integer.parseInt(listing.getQuality());
                if(listing_quality >= 100){
                    progressBarQuality.getProgressDrawable().setColorFilter(
                            getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
                }else if (listing_quality <= 99 && listing_quality >= 50){
                    progressBarQuality.getProgressDrawable().setColorFilter(
                            getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
                }else if(listing_quality < 50){
                    progressBarQuality.getProgressDrawable().setColorFilter(
                            getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
                }
            }

            VirtualTourPO virtualTour = listing.getVirtualTour();
            ImageView imgVirtualIcon = (ImageView) convertView.findViewById(R.id.img360Photo);
            // A virtual tour with a URL shows its thumbnail and the 360 icon. Without a URL, or
            // with no tour at all, the row falls back to the uploaded listing photo or the upload
            // placeholder.
            if(virtualTour != null) {
                if( StringUtil.isNullOrEmpty(virtualTour.getUrl())){
                   
                    if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()){
                        if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                            // Spaces are escaped before the path is joined to the base URL, so "a
                            // b.jpg" becomes "a%20b.jpg".
                            imageViewPhoto
                                    .setImageUrl(
                                            PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"),
                                            mImageLoader);
                        }
                    } else {
						imageViewPhoto.setImageResource(R.drawable.upload_photo);
					}
                    imgVirtualIcon.setVisibility(View.GONE);
                }else{
                    imageViewPhoto.setImageUrl(virtualTour.getThumbnailUrl(), mImageLoader);
                    imgVirtualIcon.setVisibility(View.VISIBLE);
                }
            }else{
                imgVirtualIcon.setVisibility(View.GONE);

                if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()){
                    if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                        imageViewPhoto
                                .setImageUrl(
                                        PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"),
                                        mImageLoader);
                    }
                } else {
                    imageViewPhoto.setImageResource(R.drawable.upload_photo);
                }

            }

			TextView textViewPropertyType = (TextView) convertView
					.findViewById(R.id.textView_propertyType);
			textViewPropertyType.setText(listing.getPropertyType());

            TextView textView_Code = (TextView) convertView
                    .findViewById(R.id.textView_Code);
			textView_Code.setVisibility(View.GONE);

            // view class.. hide
            ImageView imgClassified = (ImageView) convertView.findViewById(R.id.imageView_classified);
            imgClassified.setVisibility(View.GONE);

			// Tapping the photo opens the editor in MEDIA_EDIT mode. The result comes back under
			// GO_TO_POSTEDIT_LISTING.
			imageViewPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
                    intent.putExtra("postCircleListingFromType", "MEDIA_EDIT");
                    intent.putExtra("id", listing.getId());
                    intent.putExtra("listingPO", listing);
                    intent.putExtra("taggedListingPropertyId", listing.getAgentConnectListingPropertyId());
                    intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
                    ((Activity)context).startActivityForResult(intent, GO_TO_POSTEDIT_LISTING);
                }
            });
			
			
			TextView textViewTag = (TextView) convertView
					.findViewById(R.id.textView_tag);
            String listingType;

            int backroundDrawable;

            String listingTypeResult =  listing.getSource();
            // The order sets priority. Exclusive wins over Standard, then Unique, then Classified
            // (source "P" or "X"), else Public. The exclusive, ALMS and source fields must be
            // non-null here.
            if(listing.getExclusive().equals("Yes")){
                listingType = "Exclusive";
                backroundDrawable = R.drawable.rounded_corner_listing_type_exclusive;

            }else if(listing.getAlmsListing().equals("Yes")){
                listingType = "Standard";
                backroundDrawable = R.drawable.rounded_corner_listing_blue;
            }else if(listing.getAlmsUniqueListing().equals("Yes")){
                listingType = "Unique";
                backroundDrawable = R.drawable.rounded_corner_listing_unique;
            }else if( listingTypeResult.equals("P") || listingTypeResult.equals("X")){
                listingType = "Classified";
                backroundDrawable = R.drawable.rounded_corner_listing_classified;
            }else{
                listingType = "Public";
                backroundDrawable = R.drawable.rounded_corner_listing_gray;
            }

            if(StringUtil.isNullOrEmpty(listingType)) {
                textViewTag.setVisibility(View.GONE);
            } else {
                textViewTag.setVisibility(View.VISIBLE);
                textViewTag.setBackgroundDrawable(context.getResources().getDrawable(backroundDrawable));
                // view class.. show class tag
                textViewTag.setText(listingType);
            }
			
			TextView textViewBlock = (TextView) convertView
					.findViewById(R.id.textView_block);
			String block = "";
			if (!StringUtil.isNullOrEmpty(listing.getBlock())) {
                // The prefix is the "hse" string only for a landed subtype. A missing or
                // non-landed subtype gets "blk".
                block += (StringUtil.isNullOrEmpty((listing.getSubtype())) || !CommonUtil.isLanded(Integer.parseInt(listing.getSubtype()))) ? getString(R.string.blk) : getString(R.string.hse);
                block += " " + listing.getBlock() ;
			}

			if (!StringUtil.isNullOrEmpty(listing.getUnitFloor())
					&& !StringUtil.isNullOrEmpty(listing.getUnitNumber())) {
				// The unit is added only when both floor and number exist, for example "#05-31".
				// The trim on display removes the leading space when there is no block.
				block += " #" + listing.getUnitFloor() + "-"
						+ listing.getUnitNumber();
			}

			if (StringUtil.isNullOrEmpty(block)) {
				textViewBlock.setText(null);
				textViewBlock.setVisibility(View.GONE);
			} else {
				textViewBlock.setText(block.trim());
				textViewBlock.setVisibility(View.VISIBLE);
			}

			TextView textViewLabel = (TextView) convertView
					.findViewById(R.id.textView_priceLabel);
			// The label follows the type mapped to the current tab. Any tab not mapped to SALE is
			// labelled as rent.
			textViewLabel.setText((types.get(tab) == Type.SALE) ? getString(R.string.myListings_forSale) : getString(R.string.myListings_forRent));

			
			TextView textViewPrice = (TextView) convertView
					.findViewById(R.id.textView_priceValue);
			String price = listing.getAskingPrice();
			
			if(!StringUtil.whetherHasPrice(price)){
				textViewPrice.setText(R.string.viewToOffer);
			}else{
				// The pattern keeps no decimals and groups by thousands, so 1250000 shows as
				// "$1,250,000".
				textViewPrice.setText((StringUtil.isNullOrEmpty(price))? null : new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(price)));
			}

			TextView textViewXValue = (TextView) convertView
					.findViewById(R.id.textView_xValueValue);
			TextView textViewXValueLabel = (TextView) convertView
					.findViewById(R.id.textView_xValueLabel);
			textViewXValue.setText(context.getString(R.string.loading));
			textViewXValue.setVisibility(View.VISIBLE);
			textViewXValueLabel.setVisibility(View.VISIBLE);

			 String value = listing.getxValueCache();

		     // INVISIBLE rather than GONE keeps the label's space, so rows stay aligned whether or
		     // not a value exists. A value of "0" counts as no value.
		     if (StringUtil.isNullOrEmpty(value) || value.equals("0")) {
		    	 textViewXValue.setText(null);
		    	 textViewXValue.setVisibility(View.INVISIBLE);
		    	 textViewXValueLabel.setVisibility(View.INVISIBLE);
		     } else {
		    	 textViewXValue.setText(new DecimalFormat("$###,###,###")
				.format(Double.parseDouble(value)));
		     }

			TextView textViewSize = (TextView) convertView
					.findViewById(R.id.textView_size);
			String subType = listing.getSubtype();
			String builtSize = listing.getBuilt();
			String landSize = listing.getLand();
			String size = "";
			
			// subType is parsed with no empty check, so it must be numeric. Landed units prefer
			// land size and fall back to built size. Other units show built size in both sqft and
			// sqm.
			if(CommonUtil.isLanded(Integer.parseInt(subType))){
				if(StringUtil.isNullOrEmpty(landSize)){
					if(!StringUtil.isNullOrEmpty(builtSize)){
						size = new DecimalFormat("###,###")
							.format(Double.parseDouble(builtSize)) + " "
							+ context.getString(R.string.sqft) + " (" + context.getString(R.string.b) + ")";
					}
				}else{
					size = new DecimalFormat("###,###")
						.format(Double.parseDouble(landSize)) + " "
						+ context.getString(R.string.sqft) + " (" + context.getString(R.string.l) + ")";
				}
			}else{
				if(!StringUtil.isNullOrEmpty(builtSize)){
					size = new DecimalFormat("###,###")
						.format(Double.parseDouble(builtSize)) + " "
						+ context.getString(R.string.sqft) + " / "
						+ new DecimalFormat("###,###")
						.format(StringUtil.sqftToSqm(Double.parseDouble(builtSize))) + " "
						+ context.getString(R.string.sqm);
				}
			}
			
			textViewSize.setText(size);

			TextView textViewBedroom = (TextView) convertView
					.findViewById(R.id.textView_bedroom);
			// As with the value field, a bedroom count of "0" is hidden but still takes up its
			// space.
			if (StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())) {
				textViewBedroom.setVisibility(View.INVISIBLE);
			} else {
				textViewBedroom.setVisibility(View.VISIBLE);
			}
			textViewBedroom.setText(listing.getRooms());


			CheckBox checkBoxSelect = (CheckBox) convertView
					.findViewById(R.id.checkBox_select);
			// Checkboxes appear only while the PDF selection mode is active.
			checkBoxSelect
                    .setVisibility((viewStatus == ViewStatus.PDF_CLICKED) ? View.VISIBLE
                            : View.GONE);
			checkBoxSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Add and remove both check contains first, so listingsSelected never holds
                    // duplicates. This relies on ListingPO equality. refreshViews then lets the
                    // screen react to the new selection.
                    CheckBox checkBox = (CheckBox) v;
                    if (checkBox.isChecked()) {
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
			// The checked state is restored after the listener is attached. setChecked does not
			// fire an OnClickListener, so restoring the state from listingsSelected never changes
			// the selection.
			checkBoxSelect.setChecked(listingsSelected.contains(listing));

			TextView textViewDate = (TextView) convertView
					.findViewById(R.id.textView_date);

			// The expiry date is parsed with the "dd-MMM-yyyy" pattern and shown as "dd MMM yyyy".
			textViewDate.setText(context.getString(R.string.myListings_expiryOn)
					+ " "
					+ DateUtil.convert(
							DateUtil.convert(listing.getDateExp(),
									"dd-MMM-yyyy"),
							"dd MMM yyyy"));


			Button buttonRepost = (Button) convertView
					.findViewById(R.id.button_repost);
			Button buttonCopy = (Button) convertView
					.findViewById(R.id.button_copy);
			// Exclusive listings can only be copied. Other listings can be both reposted and
			// copied.
			if (listing.getExclusive().equals("Yes")) {
				buttonRepost.setVisibility(View.GONE);
				buttonCopy.setVisibility(View.VISIBLE);
				buttonCopy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, SrxCirclesPostEditListingActivity.class);
						i.putExtra("encryptedId", listing.getEncryptedId());
						i.putExtra("copyListingID", listing.getId());
						i.putExtra("listingPO", listing);
						i.putExtra("postCircleListingFromType", "COPY");
						// Started on the enclosing activity with request code 27, which its result
						// handling has to match.
						startActivityForResult(i, 27);
					}
				});
			}else {
				buttonRepost.setVisibility(View.VISIBLE);
				buttonRepost.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickRepost(listing);
					}
				});
				buttonCopy.setVisibility(View.VISIBLE);
				buttonCopy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, SrxCirclesPostEditListingActivity.class);
						i.putExtra("encryptedId", listing.getEncryptedId());
						i.putExtra("copyListingID", listing.getId());
						i.putExtra("listingPO", listing);
						i.putExtra("postCircleListingFromType", "COPY");
						startActivityForResult(i, 27);
					}
				});
			}
			
			TextView textViewRepostDate = (TextView) convertView
					.findViewById(R.id.textView_repostDate);

			if (StringUtil.isNullOrEmpty(listing.getActualDatePosted())) {
				textViewRepostDate.setText(null);
				textViewRepostDate.setVisibility(View.GONE);
			} else {
				String dateTime = context.getString(R.string.myListings_repostedOn)
						+ " "
						+ DateUtil.convert(DateUtil.convert(listing.getActualDatePosted(), "dd-MMM-yyyy"), "dd MMM yyyy");
				if (!StringUtil.isNullOrEmpty(listing.getTimePosted())) {
					// Only the first five characters of the posted time are shown, so "14:30:00"
					// becomes "14:30". The string must be at least five characters long.
					dateTime += ", " + listing.getTimePosted().substring(0, 5);
				}

				textViewRepostDate.setText(dateTime);
				textViewRepostDate.setVisibility(View.VISIBLE);
			}

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            ListingDetailViewActivity.class);
                    intent.putExtra("listingType",
                            listing.getListingType() == null ? "" : listing.getListingType());
                    intent.putExtra("encryptedId", listing.getEncryptedId());
                    String xValue = listing.getxValueCache();
                    // xValue is passed only under the same rule used for display, so the detail
                    // screen never gets an empty value or "0".
                    if(xValue != null && !StringUtil.isNullOrEmpty(xValue) && !"0".equals(xValue)){
                        intent.putExtra("xValue", xValue);
                    }
                    // The detail screen is told it was opened from the expired SRX list. Its
                    // result returns under request code 101.
                    intent.putExtra("fromType", "expiredSrx");
                    ((Activity) context).startActivityForResult(intent,
                            101);
                }
            });
            return convertView;
		}

        public List<ListingPO> getListings(){
            return listings;
        }
	}
}
