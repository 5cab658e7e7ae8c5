/*
 * Lists the signed-in user's circle listings, reloading them every time the activity resumes. The
 * request asks for circle listings by user. From the response, "draftListings" is parsed with Gson
 * into a draft section at the top, and "matchingProjectStreetListings2" is handed to the listings
 * layout as project sections. Two buttons open the team listings screen and the post-listing
 * screen. They are hidden while the action bar is open and shown again when it closes. The inner
 * adapter renders each draft row and opens the photo viewer or the draft editor on tap.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ListingResultPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Shows listings in circles
 */
@Deprecated
public class MyCircleListingsProjectListingsActivity extends BaseActivity
		implements ProjectListingsInterface {

	protected static String ACTION_AGENT_CONNECT_FIND_USER_LISTING = "findUserListingsByUserId";
	protected static String ACTION_AGENT_CONNECT_FIND_USER_CIRCLE_LISTING = "findCircleListingsByUserId";

	// Post Request Parameters
	protected static final String PARAM_CIRCLE_ID = "circleId";

	protected static final String PARAM_GROUP_BY_PROJECT_STREET = "groupByProjectStreet";
	protected static final String PARAM_IS_PRIVATE_CIRCLE = "isPrivateOrALGCircle";
	protected static final String PARAM_IS_SRX_CIRCLE = "isSrxCircle";

	// Views
	private ProjectListingsLayout listingLayout;
	private Button submitCircleListingButton;
	private Button teamListingButton;

	@Override
	int getRootLayout() {
		return R.layout.srx_circles_my_project_listings;
	}

	@Override
	void getParametersFromIntent() {}

	@Override
	void setViews() {

		listingLayout = (ProjectListingsLayout) findViewById(R.id.relativeLayout_data);
		// Enable the showDeleteListing flag so that user can delete those posted listings
		listingLayout.setShowDeleteListing(true);

		teamListingButton = (Button) findViewById(R.id.button_myCircleTeamListings);
		teamListingButton.setVisibility(View.VISIBLE);
		teamListingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						MyCircleTeamListingsProjectListingsActivity.class);
				MyCircleListingsProjectListingsActivity.this.startActivity(i);
			}
		});

		submitCircleListingButton = (Button) findViewById(R.id.button_submitCircleListings);
		submitCircleListingButton.setVisibility(View.VISIBLE);
		submitCircleListingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						SrxCirclesPostEditListingActivity.class);
				MyCircleListingsProjectListingsActivity.this.startActivity(i);
			}
		});

		// The activity can start without extras, so they are null-checked first. The flag defaults
		// to false, so the success dialog appears only when a caller sets it.
		if (this.getIntent().getExtras() != null) {
			if (getIntent().getExtras().getBoolean("isPostedCircleListing", false)) {

				showAlertDialog(this.getResources().getString(R.string.app_name),
						"The Circle Listing has been successfully posted.");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		retrieveListings();
	}

	private void retrieveListings() {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";

		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url,
				populateRequestParameterMap(), "matchingProjectStreetListings2",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {

						// Clearing first keeps repeated resumes from stacking duplicate sections.
						listingLayout.clearData();

						// "draftListings" arrives as a JSON string inside the response, so it is
						// read with getString and parsed separately with Gson.
						ListingResultPO result = (new Gson()).fromJson(json
								.getString("draftListings"), ListingResultPO.class);
						// The draft section is added only when there is at least one draft. With
						// three drafts, its title is the draft string followed by " (3)".
						if (result != null && result.getListingPOs() != null
								&& result.getListingPOs().size() != 0) {
							MultiSectionsAdapter adapter = listingLayout.getAdapter();
							adapter.updateOrAddSection(
									"draft",
									new SimpleSectionTitleAdapter(MyCircleListingsProjectListingsActivity.this, getString(R.string.draft) + " ("
											+ result.getListingPOs().size() + ")"),
									false,
									new MyCircleListingsProjectListingsActivity.DraftCircleListingsAdapter(
											MyCircleListingsProjectListingsActivity.this,
											result.getListingPOs()));
						}

						// The draft section is set on the adapter before the project sections are
						// displayed.
						JSONArray categoriesArray = (JSONArray) json
								.get("matchingProjectStreetListings2");
						listingLayout.handleProjectsDisplay(categoriesArray);
					}
				});
		task.execute();
	}

	/**
	 * Sends only the action. The user is not named in the parameters.
	 */
	public Map<String, String> populateRequestParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		String action = ACTION_AGENT_CONNECT_FIND_USER_CIRCLE_LISTING;
		parametersMap.put("action", action);

		return parametersMap;
	}

	@Override
	public void checkAllSectionsProjects(boolean checked) {
		listingLayout.checkAllSectionsProjects(checked);
	}

	@Override
	public void checkAllProjectsInSection(int index, boolean checked) {
		listingLayout.checkAllProjectsInSection(index, checked);
	}

	@Override
	public void addSelectedProject(ProjectPO po) {
		listingLayout.addSelectedProject(po);
	}

	@Override
	public void removeSelectedProject(ProjectPO removePO) {
		listingLayout.removeSelectedProject(removePO);
	}

	@Override
	public void checkSectionHeaderCheckBox(boolean checked, int i) {
		listingLayout.checkSectionHeaderCheckBox(checked, i);
	}

	/**
	 * Hides both navigation buttons so they don't sit over the action bar; hideActionBar makes
	 * them visible again.
	 */
	public void showActionBar(View view) {
		submitCircleListingButton.setVisibility(View.GONE);
		teamListingButton.setVisibility(View.GONE);
		listingLayout.showActionBar(true);
	}

	public void exportPDF(View view) {
		listingLayout.exportPDF(null);
	}

	public void hideActionBar(View view) {
		submitCircleListingButton.setVisibility(View.VISIBLE);
		teamListingButton.setVisibility(View.VISIBLE);
		hideActionButtons();
	}

	private void hideActionButtons() {
		listingLayout.showActionBar(false);
	}

	@Override
	public void sort(int option) {
		listingLayout.sort(option);
	}

	public void goToMyListings(View view) {
		Intent intent = new Intent(this, MyListingProjectListingsActivity.class);
		startActivity(intent);
	}

	public void goToMyExclusives(View view) {
		Intent intent = new Intent(this, MyExclusivesListActivity.class);
		startActivity(intent);
	}

	/**
	 * Row adapter for the draft section. It owns the draft list and its own ImageLoader, created
	 * with the "listing" argument.
	 */
	private class DraftCircleListingsAdapter extends SimpleBaseAdapter {
		private Context context;
		private List<ListingPO> listings;
		private ImageLoader imageLoader;

		public DraftCircleListingsAdapter(Context context, List<ListingPO> listings) {
			this.context = context;
			this.listings = listings;
			this.imageLoader = new ImageLoader(context, "listing");
		}

		@Override
		public int getCount() {
			// A null list counts as empty rather than failing.
			return this.listings == null ? 0 : this.listings.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every field below is rewritten on each bind to avoid
			// showing a previous draft's data.
			if (convertView == null) {
				convertView = View.inflate(this.context,
						R.layout.my_circle_listings_project_listings_row_draft, null);
			}

			// Final so the click listeners created below capture this row's draft. Each bind
			// replaces the listeners on a recycled view.
			final ListingPO listing = this.listings.get(position);

			// Cover photo: relative paths are resolved against the base URL
			ImageView imageViewCover = (ImageView) convertView.findViewById(R.id.imageView_cover);
			// A path such as "/photos/a.jpg" has neither scheme, so it is loaded as the base URL
			// followed by "/photos/a.jpg".
			if (URLUtil.isHttpsUrl(listing.getListingPhoto())
					|| URLUtil.isHttpUrl(listing.getListingPhoto())) {
				imageLoader.DisplayImage(listing.getListingPhoto(), imageViewCover, true);
			} else {
				imageLoader.DisplayImage(PackageUtil.getBaseUrl(this.context)
						+ listing.getListingPhoto(), imageViewCover, true);
			}
			imageViewCover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// open view listing photo page
					Intent intent = new Intent(context, ViewListingPhotoActivity.class);
					// Only address, id, exclusive and the two ALMS fields are copied into the
					// HomeListingPO passed to the photo viewer.
					HomeListingPO homeListing = new HomeListingPO();
					homeListing.setAddress(listing.getAddress());
					homeListing.setId(listing.getId());
					homeListing.setExclusive(listing.getExclusive());
					homeListing.setAlmsListing(listing.getAlmsListing());
					homeListing.setAlmsUniqueListing(listing.getAlmsUniqueListing());
					intent.putExtra("HomeListingPO", homeListing);
					DraftCircleListingsAdapter.this.context.startActivity(intent);
				}
			});

			// Line #1: Name
			TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);
			if (StringUtil.isNullOrEmpty(listing.getName())) {
				// The text is cleared as well as hidden, so a recycled row carries no stale name.
				textViewName.setText(null);
				textViewName.setVisibility(View.GONE);
			} else {
				textViewName.setText(listing.getName());
				textViewName.setVisibility(View.VISIBLE);
			}

			// Line #2: Asking Price + PSF
			TextView textViewPrice = (TextView) convertView.findViewById(R.id.textView_price);
			// Asking price and PSF are joined with two spaces. If the combined result is null or
			// empty, the whole line is hidden.
			String price = StringUtil.combineStrings("  ", listing.getAskingPrice(),
					listing.getPsf());
			if (StringUtil.isNullOrEmpty(price)) {
				textViewPrice.setText(null);
				textViewPrice.setVisibility(View.GONE);
			} else {
				textViewPrice.setVisibility(View.VISIBLE);
				textViewPrice.setText(price);
			}

			// Line #3: Size
			TextView textViewSize = (TextView) convertView.findViewById(R.id.textView_size);
			String size = listing.getSize();
			if (StringUtil.isNullOrEmpty(size)) {
				textViewSize.setText(null);
				textViewSize.setVisibility(View.GONE);
			} else {
				textViewSize.setText(size);
				textViewSize.setVisibility(View.VISIBLE);
			}

			// Line #4: Rooms + Model
			TextView textViewBedroom = (TextView) convertView.findViewById(R.id.textView_bedroom);
			// Rooms and model share one line, using the same two-space join and the same
			// hide-when-empty rule as the price line.
			String bedroom = StringUtil.combineStrings("  ", listing.getRooms(),
					listing.getModel());
			if (StringUtil.isNullOrEmpty(bedroom)) {
				textViewBedroom.setText(null);
				textViewBedroom.setVisibility(View.GONE);
			} else {
				textViewBedroom.setText(bedroom);
				textViewBedroom.setVisibility(View.VISIBLE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// open the draft for editing
					Intent intent = new Intent(DraftCircleListingsAdapter.this.context,
							SrxCirclesPostEditListingActivity.class);
					// The editor receives the source type "draft" and the listing id, so it can
					// load this draft for editing.
					intent.putExtra("postCircleListingFromType", "draft");
					intent.putExtra("id", listing.getId());
					DraftCircleListingsAdapter.this.context.startActivity(intent);
				}
			});

			return convertView;
		}
	}

}
