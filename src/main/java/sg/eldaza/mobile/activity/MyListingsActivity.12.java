package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.VirtualTourPO;

public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {

	private String tab;

	private ViewStatus viewStatus;
	private SortableAdapter adapter;
	private Map<String, Type> types;
	private boolean refresh = true;
	
	/**
	 * This list is shared by all adapters and holds the listings picked in PDF_CLICKED mode.
	 */
	private final List<ListingPO> listingsSelected = new ArrayList<ListingPO>();

	private ImageLoader mImageLoader;
	
	private class TransactionSrxRowAdapter extends SimpleBaseAdapter {

		private Context context;
		private List<ListingPO> listings;

		public TransactionSrxRowAdapter(Context context, List<ListingPO> listings) {
			this.context = context;
			this.listings = listings;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows.
			return listings == null ? 0 : listings.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view below must be set or reset on each bind, or a row
			// keeps the state of the listing it showed before.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.my_listings_transaction_srx_row, null);
			}
			
			final ListingPO listing = listings.get(position);

			TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);
			textViewName.setText(listing.getProjectName());

			String listingHeader = listing.getListingHeader();
			TextView textViewListingHeader = (TextView) convertView.findViewById(R.id.textView_listingHeader);
			textViewListingHeader.setText(listingHeader);
			textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);
			
			NetworkImageView imageViewPhoto = (NetworkImageView) convertView.findViewById(R.id.imageView_photo);
			VirtualTourPO virtualTour = listing.getVirtualTour();
			ImageView imgVirtualIcon = (ImageView) convertView.findViewById(R.id.img360Photo);
			if(virtualTour!=null){
				if(!StringUtil.isNullOrEmpty(virtualTour.getUrl())){
					//360 vt photo
					imageViewPhoto.setImageUrl(virtualTour.getThumbnailUrl(), mImageLoader);
					imgVirtualIcon.setVisibility(View.VISIBLE);
				}else{
					// A null Boolean is treated as not uploaded. Checking for null first avoids a
					// NullPointerException on unboxing.
					if (listing.getIsUserUploadedListingPhoto()!=null && listing.getIsUserUploadedListingPhoto()) {
						if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
							// The stored path is appended to the base URL, with spaces encoded as
							// %20 to form a valid URL.
							imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
						}
					} else {
						imageViewPhoto.setImageResource(R.drawable.upload_photo);
					}
					imgVirtualIcon.setVisibility(View.GONE);
				}
			}else{
				imgVirtualIcon.setVisibility(View.GONE);
				if(listing.getIsUserUploadedListingPhoto()!=null && listing.getIsUserUploadedListingPhoto()){
					if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
						imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
					}
				}else{
					imageViewPhoto.setImageResource(R.drawable.upload_photo);
				}
			}
				

			ImageView imageViewTag = (ImageView) convertView.findViewById(R.id.imageView_tag);
			// Only "r", ignoring case, shows the rented tag. Any other type, including null, shows
			// sold.
			if ("r".equalsIgnoreCase(listing.getType())) {
				imageViewTag.setImageResource(R.drawable.tag_transaction_rented);
			} else {
				imageViewTag.setImageResource(R.drawable.tag_transaction_sold);
			}

			TextView textViewPropertyType = (TextView) convertView.findViewById(R.id.textView_propertyType);
			textViewPropertyType.setText(listing.getPropertyType());

			TextView textViewTag = (TextView) convertView.findViewById(R.id.textView_tag);
			String exclusive = listing.getExclusive();
			// The tag is visible only when the value is "Yes", ignoring case.
			textViewTag.setVisibility(StringUtil.isNullOrEmpty(exclusive) || !exclusive.equalsIgnoreCase("Yes") ? View.GONE : View.VISIBLE);

			TextView textViewBlock = (TextView) convertView.findViewById(R.id.textView_block);

			String block = "";
			
			if (!StringUtil.isNullOrEmpty(listing.getBlock())) {
				// The subtype must be numeric, because a non-numeric value throws
				// NumberFormatException. An empty subtype or a non-landed one gets the "blk"
				// label; a landed one gets "hse".
				block += getString(StringUtil.isNullOrEmpty(listing.getSubtype()) || !CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())) ? R.string.blk : R.string.hse) + " " + listing.getBlock();
			}

			// The unit is added only when both floor and number exist, e.g. floor "05" and number
			// "12" give " #05-12".
			if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber())) {
				block += " #" + listing.getUnitFloor() + "-" + listing.getUnitNumber();
			}

			if (StringUtil.isNullOrEmpty(block)) {
				textViewBlock.setText(null);
				textViewBlock.setVisibility(View.GONE);
			} else {
				// The trim drops the leading space left when there is a unit but no block.
				textViewBlock.setText(block.trim());
				textViewBlock.setVisibility(View.VISIBLE);
			}

			TextView textViewLabel = (TextView) convertView.findViewById(R.id.textView_priceLabel);
			// The label follows the tab's type, not the listing's type. A tab missing from the map
			// gives the rent label.
			textViewLabel.setText(types.get(tab) == Type.SALE ? getString(R.string.myListings_forSale) : getString(R.string.myListings_forRent));

			TextView textViewPrice = (TextView) convertView.findViewById(R.id.textView_priceValue);
			String price = listing.getAskingPrice();
			if (!StringUtil.whetherHasPrice(price)) {
				textViewPrice.setText(R.string.viewToOffer);
			} else {
				// The pattern groups thousands and drops decimals, e.g. 1250000 formats as
				// "$1,250,000".
				textViewPrice.setText(StringUtil.isNullOrEmpty(price) ? null : new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(price)));
			}

			TextView textViewXValue = (TextView) convertView.findViewById(R.id.textView_xValueValue);
			TextView textViewXValueLabel = (TextView) convertView.findViewById(R.id.textView_xValueLabel);
			
			// Reset to "loading" and visible first, so a recycled row never keeps another
			// listing's value or hidden state.
			textViewXValue.setText(context.getString(R.string.loading));
			textViewXValue.setVisibility(View.VISIBLE);
			textViewXValueLabel.setVisibility(View.VISIBLE);
			
			String value = listing.getxValueCache();
			// A cached value of "0" counts as no value. Both views use INVISIBLE rather than GONE,
			// so the row keeps its layout.
			if (!StringUtil.isNullOrEmpty(value) && !value.equals("0")) {
				textViewXValue.setText(new DecimalFormat("$###,###,###").format(Double.parseDouble(value)));
			} else {
				textViewXValue.setText(null);
				textViewXValue.setVisibility(View.INVISIBLE);
				textViewXValueLabel.setVisibility(View.INVISIBLE);
			}

			TextView textViewSize = (TextView) convertView.findViewById(R.id.textView_size);
			String subType = listing.getSubtype();
			String builtSize = listing.getBuilt();
			String landSize = listing.getLand();
			String size = "";

			// Landed homes show land size, falling back to built size. Other homes show built size
			// in both sqft and sqm. "###,###" rounds to whole units, e.g. 1234.6 gives "1,235".
			if (!StringUtil.isNullOrEmpty(subType) && CommonUtil.isLanded(Integer.parseInt(subType))) {
				if (StringUtil.isNullOrEmpty(landSize)) {
					if (!StringUtil.isNullOrEmpty(builtSize)) {
						size = new DecimalFormat("###,###").format(Double.parseDouble(builtSize)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.b) + ")";
					}
				} else {
					size = new DecimalFormat("###,###").format(Double.parseDouble(landSize)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.l) + ")";
				}
			} else {
				if (!StringUtil.isNullOrEmpty(builtSize)) {
					size = new DecimalFormat("###,###").format(Double.parseDouble(builtSize)) + " " + context.getString(R.string.sqft) + " / " +
							new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(builtSize))) + " " + context.getString(R.string.sqm);
				}
			}

			textViewSize.setText(size);

			TextView textViewBedroom = (TextView) convertView.findViewById(R.id.textView_bedroom);
			
			// Bedrooms are hidden when the count is empty or "0".
			if (StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())) {
				textViewBedroom.setVisibility(View.GONE);
			} else {
				textViewBedroom.setVisibility(View.VISIBLE);
			}
			
			textViewBedroom.setText(listing.getRooms());

			Button btnCopy = (Button) convertView.findViewById(R.id.btnCopy);
			btnCopy.setVisibility(View.VISIBLE);
			btnCopy.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(context, SrxCirclesPostEditListingActivity.class);
					i.putExtra("encryptedId", listing.getEncryptedId());
					i.putExtra("copyListingID", listing.getId());
					i.putExtra("listingPO", listing);
					i.putExtra("postCircleListingFromType", "COPY");
					startActivityForResult(i, 27);
				}
			});
			
			Button buttonRepost = (Button) convertView.findViewById(R.id.button_repost);
			buttonRepost.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickRepost(listing);
				}
			});
			// Transaction rows never show repost, so it is hidden on every bind, even though its
			// listener is still attached.
			buttonRepost.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ListingDetailViewActivity.class);

					// A null listing type is sent as "" and a missing display flag as "0", so the
					// receiver always gets a non-null string.
					intent.putExtra("listingType", listing.getListingType() == null ? "" : listing.getListingType());
					intent.putExtra("encryptedId", listing.getEncryptedId());

					String showXValue = listing.getxValueDisplayInd();
					if (StringUtil.isNullOrEmpty(showXValue)) {
						showXValue = "0";
					}
					intent.putExtra("showXValue", showXValue);

					intent.putExtra("xValue", listing.getxValueCache());

					intent.putExtra("fromType", "transactionSrx");

					refresh = false;

					((Activity) context).startActivityForResult(intent, 101);
				}
			});

			return convertView;
		}

		public List<ListingPO> getListings() {
			return listings;
		}

	}

	private class ActiveSrxTitleAdapter extends SimpleBaseAdapter {

		private Context context;

		private String title;

		public ActiveSrxTitleAdapter(Context context, String title) {
			this.context = context;
			this.title = title;
		}

		@Override
		public int getCount() {
			// This adapter always supplies exactly one header row.
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.my_listings_active_srx_title, null);
			}

			TextView textViewTitle = (TextView) convertView.findViewById(R.id.textView_title);
			textViewTitle.setText(title);
			// The title and the select-all box appear only in PDF_CLICKED mode.
			textViewTitle.setVisibility(viewStatus == ViewStatus.PDF_CLICKED ? View.VISIBLE : View.GONE);

			final CheckBox checkBoxAll = (CheckBox) convertView.findViewById(R.id.checkBox_select_title);
			if (adapter != null && adapter.findSection(tab + "srx") != null) {
				// The "srx" section's content adapter must be an ActiveSrxRowAdapter, or this cast
				// throws.
				final List<ListingPO> listingsAll = ((ActiveSrxRowAdapter) adapter.findSection(tab + "srx").getContentAdapter()).getListings();
				checkBoxAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox) v;
						if (checkBox.isChecked()) {
							// Select-all replaces the whole selection instead of adding to it, so
							// no listing is selected twice.
							listingsSelected.clear();
							listingsSelected.addAll(listingsAll);
						} else {
							listingsSelected.clear();
						}
						// This redraws every row, so the per-row checkboxes match the new
						// selection.
						adapter.notifyDataSetChanged();
					}
				});
				// Only the sizes are compared, not which listings are selected.
				checkBoxAll.setChecked(listingsAll != null && listingsAll.size() == listingsSelected.size());
				checkBoxAll.setVisibility(listingsAll == null || listingsAll.size() == 0 || viewStatus != ViewStatus.PDF_CLICKED ? View.GONE : View.VISIBLE);
			} else {
				checkBoxAll.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	private enum Type {
		SALE, RENT
	}

	/**
	 * The selection controls are shown only in PDF_CLICKED.
	 */
	private enum ViewStatus {
		DEFAULT, PDF_CLICKED
	}

}
