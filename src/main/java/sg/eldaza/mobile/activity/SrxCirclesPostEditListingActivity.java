/*
 * Chooses what the screen does from the mode extra, fills the form from an intent object or a
 * server load, and saves it with createUpdateALMSListing. listingId and encryptedId are shared
 * state: they come from the extras or listingPO, may be filled by the load, and are replaced by
 * the save reply before being returned or passed on. Photo editing loads the listing's photos and
 * hands them to PhotoEditingActivity, while the virtual tour modes hide the form and use the tour
 * endpoint. Photos can only be edited once a listing id exists.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Creates or edits a listing. "postCircleListingFromType" picks the mode: CREATE (new),
 * draft / update (edit the given listing), COPY (new listing filled from another),
 * createPrintClassifieds (new, then returns to the classified flow with RESULT_FIRST_USER),
 * MEDIA_EDIT (goes straight to the photo editor), V360_TOPUP / V360_BOOK (virtual tour credits and
 * booking), publicTransfer (new, filled from a HomeListingPO JSON). No type is a new circle
 * listing, whose photos are then managed in ManagePhotoActivity.
 * A saved listing returns encryptedId, listingID, xValue and isUpdated to the caller.
 */
public class SrxCirclesPostEditListingActivity extends BaseActivity {

	/**
	 * Request code for PhotoEditingActivity; onActivityResult acts on it only in MEDIA_EDIT mode.
	 */
	private static final int REQUEST_EDIT_PHOTOS = 1;
	/**
	 * Endpoints used below: the ALMS one saves, C2 loads listing details and photos, and C3
	 * handles virtual tours.
	 */
	private static final String URL_ALMS = "/mobile/cobroke/postAlmsServices.cobroke";
	private static final String URL_C2 = "/mobile/cobroke/postCobrokeListing2.cobroke";
	private static final String URL_C3 = "/mobile/cobroke/postCobrokeListing3.cobroke";

	/**
	 * Null means a new circle listing, which save sends on to ManagePhotoActivity.
	 */
	private String fromType;
	private String listingId;
	private String encryptedId;
	private ListingPO listingPO;
	private HomeListingPO homeListingPO;

	private EditText editTextPostalCode, editTextAddress, editTextBlock, editTextUnitFloor, editTextUnitNumber,
			editTextPropertyType, editTextAskingPrice, editTextSize, editTextRooms, editTextBathroom, editTextHeader;
	private RadioButton radioButtonSale, radioButtonRent;
	private TextView textViewV360;

	@Override
	int getRootLayout() {
		return R.layout.srx_circles_post_edit_listing;
	}

	@Override
	void getParametersFromIntent() {
		Intent intent = getIntent();
		fromType = intent.getStringExtra("postCircleListingFromType");
		listingId = intent.getStringExtra("id");
		encryptedId = intent.getStringExtra("encryptedId");
		if (intent.hasExtra("listingPO")) {
			listingPO = (ListingPO) intent.getSerializableExtra("listingPO");
		}
		if (intent.hasExtra("HomeListingPO")) {
			homeListingPO = new Gson().fromJson(intent.getStringExtra("HomeListingPO"), HomeListingPO.class);
		}
		// Ids given explicitly as extras win; listingPO only fills in those that are null or
		// empty.
		if (listingPO != null) {
			if (StringUtil.isNullOrEmpty(listingId)) {
				listingId = listingPO.getId();
			}
			if (StringUtil.isNullOrEmpty(encryptedId)) {
				encryptedId = listingPO.getEncryptedId();
			}
		}
	}

	@Override
	void setViews() {
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		editTextPostalCode = (EditText) findViewById(R.id.editText_postalCode);
		editTextAddress = (EditText) findViewById(R.id.editText_address);
		editTextBlock = (EditText) findViewById(R.id.editText_block);
		editTextUnitFloor = (EditText) findViewById(R.id.editText_unitFloor);
		editTextUnitNumber = (EditText) findViewById(R.id.editText_unitNumber);
		editTextPropertyType = (EditText) findViewById(R.id.editText_propertyType);
		editTextAskingPrice = (EditText) findViewById(R.id.editText_askingPrice);
		editTextSize = (EditText) findViewById(R.id.editText_size);
		editTextRooms = (EditText) findViewById(R.id.editText_rooms);
		editTextBathroom = (EditText) findViewById(R.id.editText_bathroom);
		editTextHeader = (EditText) findViewById(R.id.editText_listingHeader);
		radioButtonSale = (RadioButton) findViewById(R.id.radioButton_sale);
		radioButtonRent = (RadioButton) findViewById(R.id.radioButton_rent);
		textViewV360 = (TextView) findViewById(R.id.textView_v360);

		findViewById(R.id.button_saveDraft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(false);
			}
		});
		findViewById(R.id.button_post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(true);
			}
		});
		findViewById(R.id.button_photos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPhotosAndEdit();
			}
		});

		// Branch order matters: MEDIA_EDIT goes straight to photos even when a listingPO was
		// passed, listingPO wins over homeListingPO, and with nothing to fill from the form stays
		// blank.
		if ("MEDIA_EDIT".equals(fromType)) {
			loadPhotosAndEdit();
		} else if ("V360_TOPUP".equals(fromType) || "V360_BOOK".equals(fromType)) {
			findViewById(R.id.linearLayout_form).setVisibility(View.GONE);
			findViewById(R.id.linearLayout_v360).setVisibility(View.VISIBLE);
			findViewById(R.id.button_v360).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestVirtualTour();
				}
			});
			loadVirtualTourDetails();
		} else if (listingPO != null) {
			fillForm(listingPO);
		} else if (homeListingPO != null) {
			fillForm(homeListingPO);
		} else if (!StringUtil.isNullOrEmpty(encryptedId) || !StringUtil.isNullOrEmpty(listingId)) {
			loadListing();
		}
	}

	/** A copy or a transfer is a new listing, so its ids are never sent back. */
	private boolean isNewListing() {
		// Null counts as new, so both the circle flow and the create-like modes save without an
		// encryptedId.
		return fromType == null || "CREATE".equals(fromType) || "COPY".equals(fromType)
				|| "createPrintClassifieds".equals(fromType) || "publicTransfer".equals(fromType);
	}

	private void loadListing() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadFullListingDetails");
		// The encrypted id is preferred, and the plain listingId is sent under the same key only
		// when no encrypted id is held.
		parameters.put("encryptedListingRefId", StringUtil.isNullOrEmpty(encryptedId) ? listingId : encryptedId);
		parameters.put("refType", "A");
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + URL_C2, parameters, "listing", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				// The listing sits at listing.listingDetailPO.listingPO as a JSON string, which
				// Gson parses again.
				JSONObject jsonListingDetail = json.getJSONObject("listing").getJSONObject("listingDetailPO");
				listingPO = new Gson().fromJson(jsonListingDetail.getString("listingPO"), ListingPO.class);
				// Only fills a missing encryptedId and never replaces one already held.
				if (StringUtil.isNullOrEmpty(encryptedId)) {
					encryptedId = listingPO.getEncryptedId();
				}
				fillForm(listingPO);
			}
		}).execute();
	}

	private void fillForm(ListingPO po) {
		editTextPostalCode.setText(po.getPostalCode());
		editTextAddress.setText(po.getAddress());
		editTextBlock.setText(po.getBlock());
		editTextUnitFloor.setText(po.getUnitFloor());
		editTextUnitNumber.setText(po.getUnitNumber());
		editTextPropertyType.setText(po.getPropertyType());
		editTextAskingPrice.setText(po.getAskingPrice());
		editTextSize.setText(po.getSize());
		editTextRooms.setText(po.getRooms());
		editTextBathroom.setText(po.getBathroom());
		editTextHeader.setText(po.getListingHeader());
		// "R" in any case means rent; any other value, including null, selects sale.
		setSale(!"R".equalsIgnoreCase(po.getType()));
	}

	/**
	 * HomeListingPO sets no unit floor, unit number, bathroom or header, so those fields keep
	 * whatever they hold.
	 */
	private void fillForm(HomeListingPO po) {
		editTextPostalCode.setText(po.getPostalCode());
		editTextAddress.setText(po.getAddress());
		editTextBlock.setText(po.getBlock());
		editTextPropertyType.setText(po.getPropertyType());
		editTextAskingPrice.setText(po.getAskingPrice());
		editTextSize.setText(po.getSize());
		editTextRooms.setText(po.getRooms());
		setSale(!"R".equalsIgnoreCase(po.getType()));
	}

	private void setSale(boolean sale) {
		radioButtonSale.setChecked(sale);
		radioButtonRent.setChecked(!sale);
	}

	/**
	 * post=false keeps the listing as a draft. The reply's id (and encryptedId when sent back)
	 * name the saved listing.
	 */
	private void save(final boolean post) {
		// Only postal code and price are required; because of the trim, text that is all spaces
		// counts as empty.
		final String postalCode = editTextPostalCode.getText().toString().trim();
		final String price = editTextAskingPrice.getText().toString().trim();
		if (StringUtil.isNullOrEmpty(postalCode) || StringUtil.isNullOrEmpty(price)) {
			UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.postEditListing_required)).show();
			return;
		}
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "createUpdateALMSListing");
		// A copy or transfer that arrived with the source listing's encryptedId still saves
		// without it.
		if (!isNewListing() && !StringUtil.isNullOrEmpty(encryptedId)) {
			parameters.put("encryptedId", encryptedId);
		}
		// Sale is sent whenever rent is not checked.
		parameters.put("listingType", radioButtonRent.isChecked() ? "R" : "S");
		parameters.put("postalCode", postalCode);
		parameters.put("address", editTextAddress.getText().toString().trim());
		parameters.put("block", editTextBlock.getText().toString().trim());
		parameters.put("unitFloor", editTextUnitFloor.getText().toString().trim());
		parameters.put("unitNumber", editTextUnitNumber.getText().toString().trim());
		parameters.put("propertyType", editTextPropertyType.getText().toString().trim());
		parameters.put("listedPrice", price);
		parameters.put("size", editTextSize.getText().toString().trim());
		parameters.put("rooms", editTextRooms.getText().toString().trim());
		parameters.put("bathroom", editTextBathroom.getText().toString().trim());
		parameters.put("listingHeader", editTextHeader.getText().toString().trim());
		parameters.put("post", String.valueOf(post));
		parameters.put("finaliseChanges", "true");
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + URL_ALMS, parameters, "id", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				// The reply's id replaces listingId, so a copy now refers to the new listing.
				listingId = json.getString("id");
				if (json.has("encryptedId")) {
					encryptedId = json.getString("encryptedId");
				} else if (isNewListing()) {
					encryptedId = null;
				}
				String xValue = json.has("xValue") ? json.getString("xValue") : null;
				// Only a null type takes this path; CREATE returns a result to its caller like the
				// other modes.
				if (fromType == null) {
					// A new circle listing goes on to its photos.
					Intent intent = new Intent(SrxCirclesPostEditListingActivity.this, ManagePhotoActivity.class);
					intent.putExtra("listingId", listingId);
					intent.putExtra("projectName", editTextAddress.getText().toString().trim());
					intent.putExtra("isFromCreateNewCircleListing", "YES");
					startActivity(intent);
					finish();
					return;
				}
				Intent data = new Intent();
				data.putExtra("encryptedId", encryptedId);
				data.putExtra("listingID", listingId);
				data.putExtra("xValue", xValue);
				data.putExtra("isUpdated", true);
				// The classified flow tells this result apart by RESULT_FIRST_USER; every other
				// mode gets RESULT_OK.
				setResult("createPrintClassifieds".equals(fromType) ? RESULT_FIRST_USER : RESULT_OK, data);
				finish();
			}
		}).execute();
	}

	private String getPrefixedListingId() {
		// "123" becomes "A123", while any id that already contains an "A" anywhere is sent
		// unchanged.
		return listingId.contains("A") ? listingId : "A" + listingId;
	}

	private void loadPhotosAndEdit() {
		// A COPY still holds the source listing's id until it is saved, and saving closes this
		// screen, so in COPY mode photos are always refused here.
		if (StringUtil.isNullOrEmpty(listingId) || "COPY".equals(fromType)) {
			UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.postEditListing_saveFirst)).show();
			return;
		}
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadListingPhotos");
		parameters.put("listingPropertyId", getPrefixedListingId());
		parameters.put("almsListing", "Yes");
		parameters.put("exclusive", "No");
		parameters.put("isIncludeOneMapPhoto", "false");
		parameters.put("isIncludeProjectPhotos", "true");
		parameters.put("isIncludeProjectPhotosHidden", "true");
		parameters.put("isMapOrStreetView", "false");
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + URL_C2, parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				Type collectionType = new TypeToken<List<PhotoPO>>() {
				}.getType();
				List<PhotoPO> photos = new Gson().fromJson(json.getJSONObject("data").getString("listingImageLinks"), collectionType);
				ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
				if (photos != null) {
					for (PhotoPO photo : photos) {
						// Project photos are requested but left out, so the editor only gets the
						// listing's own photos.
						if (!photo.projectPhoto) {
							imageItems.add(new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "", true));
						}
					}
				}
				Intent intent = new Intent(SrxCirclesPostEditListingActivity.this, PhotoEditingActivity.class);
				intent.putExtra("imageItems", imageItems);
				intent.putExtra("listingID", listingId);
				intent.putExtra("selectedIndex", 0);
				startActivityForResult(intent, REQUEST_EDIT_PHOTOS);
			}
		}).execute();
	}

	private void loadVirtualTourDetails() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "getListingVirtualTourDetails");
		// listingId is optional here; without it the request goes out with the action alone.
		if (!StringUtil.isNullOrEmpty(listingId)) {
			parameters.put("listingId", listingId);
		}
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + URL_C3, parameters, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				// A reply with no credits shows "0".
				String credits = json.has("credits") ? json.getString("credits") : "0";
				textViewV360.setText(getString(R.string.postEditListing_v360Credits, credits));
			}
		}).execute();
	}

	/** V360_BOOK books a tour for the listing; V360_TOPUP asks for more tour credits. */
	private void requestVirtualTour() {
		Map<String, String> parameters = new HashMap<String, String>();
		// Only booking names the listing; a top-up is sent with the action alone.
		if ("V360_BOOK".equals(fromType)) {
			parameters.put("action", "requestListingVirtualTour");
			parameters.put("listingId", listingId);
		} else {
			parameters.put("action", "topUpVirtualTourCredits");
		}
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + URL_C3, parameters, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				Intent data = new Intent();
				data.putExtra("listingID", listingId);
				data.putExtra("isUpdated", true);
				// The result is set before the dialog, so it is already in place whenever the
				// screen finishes.
				setResult(RESULT_OK, data);
				UIUtil.getAlertDialogAndClose(SrxCirclesPostEditListingActivity.this, null, getString(R.string.postEditListing_v360Sent)).show();
			}
		}).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// In MEDIA_EDIT the screen exists only for the photo editor, so it closes with RESULT_OK
		// either way, and isUpdated reports whether the editor itself returned RESULT_OK.
		if (requestCode == REQUEST_EDIT_PHOTOS && "MEDIA_EDIT".equals(fromType)) {
			Intent result = new Intent();
			result.putExtra("isUpdated", resultCode == RESULT_OK);
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
