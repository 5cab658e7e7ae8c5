/*
 * Builds the detail screen for one new project, read from the inherited projectPO. onCreateView
 * fills the text rows, the feature list and the bedroom table, adds a map marker, and wires
 * slide-in map and more-info panels. Header photos are either taken from the activity's cached
 * splash array or fetched in parallel by one download task per photo; each task stores its
 * drawable at its own index, and the first onPostExecute that sees every slot counted starts the
 * cyclic transition and caches the array on the activity. Tapping the header opens the photo
 * gallery. The email button shows a popup whose client list is fetched only when the popup is
 * first built, and tapping a client adds their address to a comma-separated field.
 */
package sg.eldaza.mobile.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.adapter.NPMProjDetailEmailClientAdapter;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.CyclicTransitionProjectDetailsPhotoDrawable;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.component.PhotoGalleryRelativeLayout;
import sg.eldaza.mobile.component.ProjectDetailsEmailPopupLayout;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.NewProjectBedroomsPO;
import sg.eldaza.mobile.domain.NewProjectClientPO;
import sg.eldaza.mobile.domain.NewProjectFeaturePO;
import sg.eldaza.mobile.domain.NewProjectPhotoPO;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class NPMProjectDetailsFragment extends NPMBaseFragment {
	/**
	 * Created only in startSplashAnimation, so it stays null until every photo is available.
	 */
	private CyclicTransitionProjectDetailsPhotoDrawable splashTransition;
	/**
	 * Stays null until setUpGoogleMap finds both the map fragment and its map; once set, later
	 * setUpGoogleMap calls do nothing.
	 */
	private GoogleMap map;
	private View projectInformationView;
	private ImageView splashImageView;
	private ProjectDetailsEmailPopupLayout emailPopupLayout;
	private NPMProjDetailEmailClientAdapter emailClientAdapter;
	private ListView emailClientListView;
	private ImageView npmBgIV;
	private LinearLayout popUpClient;
	private TextView viewMapTV, mapBackTV, viewMoreInfoTV, viewMoreInfoBackTV;
	private RelativeLayout mapsRelativeLayout, moreInfoRelativeLayout;
	private LinearLayout mainContentLinearLayout;
	private Animation inAnimation, outAnimation;
	/**
	 * One slot per project photo, indexed by that photo's position in projectPhotos, so download
	 * finish order does not change display order.
	 */
	private Drawable[] splashArray;
	/**
	 * The spinner drawable shown while photos load; it is stopped before the transition replaces
	 * it.
	 */
	private AnimationDrawable loadingAnimation;
	/**
	 * Same order as splashArray; handed to the gallery when the header is tapped.
	 */
	private Bitmap[] photoBitmaps;
	private List<NewProjectPhotoPO> projectPhotos;
	/**
	 * Kept only so onDestroyView can cancel every download that may still be running.
	 */
	private List<AsyncTask> downloadTasks;
	private PhotoGalleryRelativeLayout galleryLayout;
	/**
	 * Number of drawables stored so far; it is compared with projectPhotos.size() to detect that
	 * every slot is filled. A task cancelled before its download never increments it.
	 */
	private int counter = 0;
	/**
	 * Stops the transition from being started a second time if more than one onPostExecute sees
	 * the full count.
	 */
	private boolean splashStarted = false;

	/**
	 * Outer instance for anonymous callbacks, where this would refer to the callback object.
	 */
	private NPMProjectDetailsFragment fragment = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		projectInformationView = inflater.inflate(R.layout.npm_project_details, container, false);

		splashImageView = (ImageView) projectInformationView.findViewById(R.id.imageview_splash);
		splashImageView.setImageResource(R.drawable.image_loading_small);
		// The cast requires image_loading_small to be an animation-list drawable. The spinner is
		// centred at its own size until startSplashAnimation switches the view to fill its parent.
		loadingAnimation = (AnimationDrawable) splashImageView.getDrawable();
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		splashImageView.setLayoutParams(param);
		loadingAnimation.start();

		galleryLayout = (PhotoGalleryRelativeLayout) projectInformationView.findViewById(R.id.relativeLayout_photoGallery);
		galleryLayout.setFragment(this);

		// In Animation
		inAnimation = AnimationUtils.makeInAnimation(activity, false);
		// Shared by the more-info panel; the map panel builds its own in-animation on each tap.
		inAnimation.setDuration(500);
		// Out Animation
		outAnimation = AnimationUtils.makeOutAnimation(activity, true);
		outAnimation.setDuration(500);

		npmBgIV = (ImageView) projectInformationView.findViewById(R.id.imageView_npmBg);

		// Must run before the lookups below only in the sense that it reads projectPO directly; it
		// sets no field used later in this method.
		populateDetails(projectInformationView);

		mapsRelativeLayout = (RelativeLayout) projectInformationView.findViewById(R.id.relativelayout_maps);
		mainContentLinearLayout = (LinearLayout) projectInformationView.findViewById(R.id.linearlayout_content);

		moreInfoRelativeLayout = (RelativeLayout) projectInformationView.findViewById(R.id.relativelayout_moreInfo);

		projectPhotos = projectPO.getPhotos();

		downloadTasks = new ArrayList<AsyncTask>();
		// A non-null array means an earlier screen in the same activity already downloaded the
		// photos, so no download starts and the transition begins at once.
		splashArray = activity.getSplashArray();

		if (splashArray == null) {
			// With an empty photo list no task is created, so counter never changes and nothing
			// here starts the transition.
			splashArray = new Drawable[projectPhotos.size()];
			counter = 0;
			splashStarted = false;

			int pos = 0;
			for (NewProjectPhotoPO photo : projectPhotos) {
				// THREAD_POOL_EXECUTOR runs the downloads concurrently instead of one after
				// another. pos goes with each task, so photo 2 lands in slot 2 even if it finishes
				// first.
				downloadTasks.add(new DownloadProjectPhotoAsyncTask(pos, photo.getUrl()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
				pos++;
			}
		}
		else {
			startSplashAnimation();
		}

		viewMapTV = (TextView) projectInformationView.findViewById(R.id.textView_viewMap);
		viewMapTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				Animation inAnimation = AnimationUtils.makeInAnimation(activity, false);
				inAnimation.setDuration(500);
				mapsRelativeLayout.startAnimation(inAnimation);
				mapsRelativeLayout.setVisibility(View.VISIBLE);
				// The 450 ms delay is slightly shorter than the 500 ms slide, so the main content
				// disappears just before the panel finishes covering it.
				handleTextViewVisibility(mainContentLinearLayout, View.GONE);
			}
		});

		mapBackTV = (TextView) projectInformationView.findViewById(R.id.textView_mapBack);
		mapBackTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				mapsRelativeLayout.startAnimation(outAnimation);
				mapsRelativeLayout.setVisibility(View.GONE);
				handleTextViewVisibility(mainContentLinearLayout, View.VISIBLE);
			}
		});

		viewMoreInfoTV = (TextView) projectInformationView.findViewById(R.id.textView_viewMoreInfo);
		viewMoreInfoTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				moreInfoRelativeLayout.setAnimation(inAnimation);
				moreInfoRelativeLayout.startAnimation(inAnimation);
				moreInfoRelativeLayout.setVisibility(View.VISIBLE);
				handleTextViewVisibility(mainContentLinearLayout, View.GONE);

				// Records a lead event each time the more-info panel opens, tied to the current
				// user and the project's encrypted id.
				new LeadGenerationTask(getActivity()).setFromUserId(UserDao.getUserId(getActivity())).setFeature("3").setMarketingCircleNewProjectId(projectPO.getEncryptedId())
						.setMedium("5").run();
			}
		});

		viewMoreInfoBackTV = (TextView) projectInformationView.findViewById(R.id.textView_moreInfoBack);
		viewMoreInfoBackTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				moreInfoRelativeLayout.setAnimation(outAnimation);
				moreInfoRelativeLayout.startAnimation(outAnimation);
				moreInfoRelativeLayout.setVisibility(View.GONE);
				handleTextViewVisibility(mainContentLinearLayout, View.VISIBLE);
			}
		});

		setUpGoogleMap();

		projectInformationView.findViewById(R.id.npm_sendEmail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUpdatePopup();
			}
		});
		// Only the exact string "Yes" shows the button; every other value hides it.
		if (projectPO.getCanSendEmail().equals("Yes")) {
			projectInformationView.findViewById(R.id.npm_sendEmail).setVisibility(View.VISIBLE);
		}
		else {
			projectInformationView.findViewById(R.id.npm_sendEmail).setVisibility(View.GONE);
		}

		return projectInformationView;
	}

	public void hideEmailPopup() {
		// Undoes doShowUpdatePopup: the main root becomes visible again and the popup is hidden.
		projectInformationView.findViewById(R.id.relativeLayout_root).setVisibility(View.VISIBLE);
		emailPopupLayout.setVisibility(View.GONE);
	}

	private void handleTextViewVisibility(final View view, final int visibility) {
		// A Handler built with no arguments uses the calling thread's looper, so this must be
		// called from a thread that has one, as the UI touch callbacks do.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(visibility);
			}
		}, 450);
	}

	private void setUpGoogleMap() {
		System.out.println("is Google Map Set up");
		if (map == null) {
			MapFragment mapFragment = (((MapFragment) getFragmentManager().findFragmentById(R.id.mapFragment)));
			System.out.println("mapFragment " + mapFragment);
			if (mapFragment != null) {
				// getMap can return null while the map is not ready; in that case no marker is
				// added, and a later call may try again because map stays null.
				map = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
				if (map != null) {
					zoomToMap();
				}
				else {
					System.out.println("map is null");
				}
			}
			else {
				System.out.println("MapFragment is null");

			}

		}
	}

	private void zoomToMap() {
		// Coordinates are stored as strings; a value that is not a number makes parseDouble throw
		// NumberFormatException. The camera opens centred on the marker at zoom 15.
		LatLng latlng = new LatLng(Double.parseDouble(projectPO.getLatitude()), Double.parseDouble(projectPO.getLongitude()));
		map.addMarker(new MarkerOptions().position(latlng).title(projectPO.getProjectName()));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
	}

	private void populateDetails(View view) {
		populatePageTitle(view, getString(R.string.menu_projectDetails));

		((TextView) view.findViewById(R.id.textView_tagline)).setText(projectPO.getTagline());
		((TextView) view.findViewById(R.id.textView_projectDescription)).setText(projectPO.getDescription());

		// Each call hides its whole row when the value is null or empty, so only fields with data
		// appear. The property-type row shows the project name.
		populateProjectInformation(view, R.id.textView_propertyType, projectPO.getProjectName(), R.id.linearlayout_propertyType);
		populateProjectInformation(view, R.id.textView_developer, projectPO.getDeveloper(), R.id.linearlayout_developer);
		populateProjectInformation(view, R.id.textView_totalUnits, projectPO.getTotalUnits(), R.id.linearlayout_totalUnits);
		populateProjectInformation(view, R.id.textView_top, projectPO.getTopDate(), R.id.linearlayout_top);
		// formatContact returns null only when both parts are empty, which hides the row. For
		// example, name "Sales" and contact "6123" gives "Sales(6123)", while a null name with
		// contact "6123" gives "null(6123)" through string concatenation.
		populateProjectInformation(view, R.id.textView_contactNo, formatContact(projectPO.getContactName(), projectPO.getContact()), R.id.linearlayout_contactNo);
		populateProjectInformation(view, R.id.textView_contactNo2, formatContact(projectPO.getContactName2(), projectPO.getContact2()), R.id.linearlayout_contactNo2);
		populateProjectInformation(view, R.id.textView_contactNo3, formatContact(projectPO.getContactName3(), projectPO.getContact3()), R.id.linearlayout_contactNo3);
		populateProjectInformation(view, R.id.textView_completionDate, projectPO.getCompletionDate(), R.id.linearlayout_completionDate);
		populateProjectInformation(view, R.id.textView_landlot, projectPO.getLandlot(), R.id.linearlayout_landlot);
		populateProjectInformation(view, R.id.textView_landArea, projectPO.getLandAreaSqm(), R.id.linearlayout_landArea);
		populateProjectInformation(view, R.id.textView_plotRatio, projectPO.getPlotRatio(), R.id.linearlayout_plotRatio);
		populateProjectInformation(view, R.id.textView_mukim, projectPO.getMukim(), R.id.linearlayout_mukim);
		populateProjectInformation(view, R.id.textView_tenure, projectPO.getTenureName(), R.id.linearlayout_tenure);

		populateProjectFeature(view);
		populateBedroomType(view);
	}

	private void populateBedroomType(View view) {
		LinearLayout bedroomContainer = (LinearLayout) view.findViewById(R.id.linearlayout_bedroomContainer);

		List<NewProjectBedroomsPO> roomTypes = projectPO.getRoomTypes();

		// Hides the label together with the table so that no empty heading is left.
		if (roomTypes == null || roomTypes.isEmpty()) {
			bedroomContainer.setVisibility(View.GONE);
			view.findViewById(R.id.textView_bedroomLabel).setVisibility(View.GONE);
			return;
		}

		for (NewProjectBedroomsPO bedroomPO : roomTypes) {
			// Each room type gets its own horizontal row with three cells: type, size range and
			// unit count.
			LinearLayout newRow = createNewBedroomRow();
			bedroomContainer.addView(newRow);

			newRow.addView(createBedroomTypeTextView(bedroomPO.getBedrooms()));
			// The size cell joins the minimum and maximum, for example 50 and 80 become "50 - 80".
			newRow.addView(createBedroomSizeTextView(bedroomPO.getBedroomMinSize() + " - " + bedroomPO.getBedroomMaxSize()));
			newRow.addView(createBedroomNumTextView(bedroomPO.getBedroomNumberOfUnits()));

		}
	}

	private LinearLayout createNewBedroomRow() {
		LinearLayout containerRow = new LinearLayout(getActivity());
		containerRow.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// getDimension returns pixels as a float; the cast drops any fraction.
		float marginTop = getResources().getDimension(R.dimen.npm_projectDetailsBedroomRow_marginTop);
		params.setMargins(0, (int) marginTop, 0, 0);
		containerRow.setLayoutParams(params);

		return containerRow;
	}

	private TextView createBedroomNumTextView(String text) {
		TextView textView = new TextView(getActivity());

		// TableRow.LayoutParams extends LinearLayout.LayoutParams, so a width of 0 with weight 1
		// lets the three cells split the row width equally.
		TableRow.LayoutParams params = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		float marginLeft = getResources().getDimension(R.dimen.npm_projectDetailsBedroomRow_margin);
		params.setMargins((int) marginLeft, 0, 0, 0);
		textView.setLayoutParams(params);

		generateBedroomTextViewProperty(text, textView);
		return textView;
	}

	private TextView createBedroomTypeTextView(String text) {
		TextView textView = new TextView(getActivity());

		TableRow.LayoutParams params = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		float marginRight = getResources().getDimension(R.dimen.npm_projectDetailsBedroomRow_margin);
		// The type cell has a right margin and the count cell a left margin, which leaves gaps
		// around the middle size cell.
		params.setMargins(0, 0, (int) marginRight, 0);
		textView.setLayoutParams(params);

		generateBedroomTextViewProperty(text, textView);
		return textView;
	}

	private TextView createBedroomSizeTextView(String text) {
		TextView textView = new TextView(getActivity());

		TableRow.LayoutParams params = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		textView.setLayoutParams(params);

		generateBedroomTextViewProperty(text, textView);
		return textView;
	}

	private void generateBedroomTextViewProperty(String text, TextView textView) {
		// All three bedroom cells share these colours and centring, so the table looks the same
		// whatever the cell.
		textView.setBackgroundColor(activity.getResources().getColor(R.color.white));
		textView.setTextColor(activity.getResources().getColor(R.color.black));

		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
	}

	private void populateProjectFeature(View view) {
		LinearLayout container = (LinearLayout) view.findViewById(R.id.linearlayout_features);

		List<NewProjectFeaturePO> features = projectPO.getFeatures();

		LayoutInflater inflater = activity.getLayoutInflater();
		ViewGroup projectVG = null;
		TextView tv;

		for (NewProjectFeaturePO feature : features) {
			// Each feature inflates its own row, added to the container in list order; inflating
			// with a null root means the parent is supplied only by addView.
			projectVG = (ViewGroup) inflater.inflate(R.layout.npm_project_details_feature, null);
			tv = (TextView) projectVG.findViewById(R.id.textView_feature);
			tv.setText(feature.getFeature());
			container.addView(projectVG);
		}
	}

	private String formatContact(String name, String contact) {
		if (StringUtil.isNullOrEmpty(name) && StringUtil.isNullOrEmpty(contact)) {
			return null;
		}
		return name + "(" + contact + ")";
	}

	private void populateProjectInformation(View view, int textviewId, String text, int linearlayoutId) {
		// Hides the row container, not only the text view, so the label for an empty value
		// disappears too.
		if (StringUtil.isNullOrEmpty(text)) {
			view.findViewById(linearlayoutId).setVisibility(View.GONE);
		}
		else {
			((TextView) view.findViewById(textviewId)).setText(text);
		}
	}

	// Called from the download tasks' background threads
	private synchronized void addSplashImageToArray(Drawable drawable, int pos) {
		// Synchronized on the fragment so that concurrent tasks writing different slots do not
		// lose counter increments.
		splashArray[pos] =
				drawable;
		counter++;
	}

	private void startSplashAnimation() {
		// Replaces the centred spinner with a full-size, stretched view that holds the cyclic
		// transition.
		loadingAnimation.stop();
		splashImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		splashImageView.setLayoutParams(param);

		splashTransition = new CyclicTransitionProjectDetailsPhotoDrawable(splashArray, this);
		splashImageView.setBackgroundResource(0);
		splashImageView.setImageDrawable(splashTransition);

		// Every slot is cast to BitmapDrawable here, so all slots must be filled with that type
		// before this runs.
		photoBitmaps = new Bitmap[splashArray.length];
		// This local counter shadows the field of the same name; the download count is left
		// unchanged.
		int counter = 0;
		for (Drawable drawable : splashArray) {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			photoBitmaps[counter++] = bd.getBitmap();
		}

		splashImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery reads its photos from a static field on PhotoGalleryRelativeLayout,
				// so it is set just before the gallery is shown.
				PhotoGalleryRelativeLayout.photos = photoBitmaps;
				projectInformationView.findViewById(R.id.relativeLayout_root).setVisibility(View.GONE);
				npmBgIV.setVisibility(View.GONE);
				galleryLayout.show(true);
				galleryLayout.showGallery();
				galleryLayout.setDescription("");
			}
		});

		// Starts cycling the drawables in splashArray with the two timing arguments given.
		splashTransition.startTransition(3000, 5000);
	}

	@Override
	public void showMainScreen(boolean show) {
		if (show) {
			projectInformationView.findViewById(R.id.relativeLayout_root).setVisibility(View.VISIBLE);
			npmBgIV.setVisibility(View.VISIBLE);
		}
		else {
			projectInformationView.findViewById(R.id.relativeLayout_root).setVisibility(View.VISIBLE);
			npmBgIV.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing the map fragment by its id keeps a later onCreateView from finding a leftover
		// one. Any exception from commit, such as a commit after the state is saved, is ignored.
		MapFragment f = (MapFragment) getFragmentManager().findFragmentById(R.id.mapFragment);
		if (f != null) {
			try {
				getFragmentManager().beginTransaction().remove(f).commit();
			}
			catch (Exception e) {
			}
		}

		for (AsyncTask task : downloadTasks) {
			// cancel(true) interrupts running downloads, and onPostExecute is not called for
			// cancelled tasks, so a transition cannot start on a destroyed view.
			task.cancel(true);
		}

		recycleViews(projectInformationView);
	}

	public void showUpdatePopup() {
		if (blurBitMap != null) {
			blurBitMap = null;
		}
		// The screenshot is kept in the inherited blurBitMap, and a second screenshot is taken for
		// the call below.
		blurBitMap = getScreenShot(activity, projectInformationView);
		doShowUpdatePopup(getScreenShot(activity, projectInformationView));
	}

	private void doShowUpdatePopup(Bitmap blurBitMap) {
		// The popup is inflated and attached only once. Later calls just show it again, so the
		// client list request is made only on the first show.
		if (emailPopupLayout == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			emailPopupLayout = (ProjectDetailsEmailPopupLayout) inflater.inflate(R.layout.project_details_email, null);
			emailPopupLayout.init(this, projectPO);
			emailPopupLayout.setProjectPO(projectPO);
			FrameLayout screenFrame = (FrameLayout) projectInformationView.findViewById(R.id.frameLayout_screen);
			screenFrame.addView(emailPopupLayout);
			emailClientListView = (ListView) emailPopupLayout.findViewById(R.id.listView_clients);

			loadEmailClientListView();
		}

		// The main root is hidden while the popup is visible; hideEmailPopup reverses both
		// changes.
		projectInformationView.findViewById(R.id.relativeLayout_root).setVisibility(View.GONE);
		emailPopupLayout.setVisibility(View.VISIBLE);
		emailPopupLayout.findViewById(R.id.relativeLayout_emailPopup).setVisibility(View.VISIBLE);
	}

	public void emailClient(NewProjectClientPO clientPO) {
		EditText emailAdd = (EditText) emailPopupLayout.findViewById(R.id.editText_emailAdd);
		// An empty field gets the address directly. Otherwise a comma is added first unless the
		// text already ends with one: "A" plus client B gives "A,B", and "A," also gives "A,B".
		if (emailAdd.getText().toString().isEmpty())

		{
			// Clearing and then appending leaves the cursor after the inserted address.
			emailAdd.setText("");
			emailAdd.append(clientPO.getEmail());
		}

		else {
			String emailLst;

			// Only reached when the text is non-empty, so length() - 1 is at least 0.
			if (emailAdd.getText().subSequence(emailAdd.getText().length() - 1, emailAdd.getText().length()).toString().equals(",")) {
				emailLst = clientPO.getEmail();
			}
			else {
				emailLst = "," + clientPO.getEmail();
			}
			emailAdd.append(emailLst);
		}
	}

	private class DownloadProjectPhotoAsyncTask extends AsyncTask<Void, Void, Void> {
		private String url;
		private int pos;

		public DownloadProjectPhotoAsyncTask(int pos, String url) {
			this.pos = pos;
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Checked once before downloading; a task cancelled during the download still stores
			// its drawable and counts it.
			if (!isCancelled()) {
				// The photo is requested at 320 by 320, and the result goes to this task's own
				// slot.
				Drawable drawable = ImageUtil.getBitmapDrawableFromURL(activity, url, 320, 320);
				addSplashImageToArray(drawable, this.pos);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread after each task. Only the task that sees every
			// photo counted starts the transition and caches the array on the activity for later
			// screens.
			if (counter == projectPhotos.size() && !splashStarted) {
				splashStarted = true;
				loadingAnimation.stop();
				startSplashAnimation();
				activity.setSplashArray(splashArray);
			}
		}
	}

	private void loadEmailClientListView() {
		final List<NewProjectClientPO> clients = new ArrayList<NewProjectClientPO>();

		// Asks the server for this project's clients on behalf of the signed-in user's email.
		String url = PackageUtil.getBaseUrl(getActivity()) + "/mobile/ipad/loadNewProject.mobile4";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadClients");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserDao.getUserEmail(activity));

		SimpleRequestResponseTask task = new SimpleRequestResponseTask(activity, url, parametersMap, "clients", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json)
					throws Exception {
				JSONArray clientArray = json.getJSONArray("clients");
				for (int i = 0; i < clientArray.length(); i++) {
					JSONObject clientObj = clientArray.getJSONObject(i);
					NewProjectClientPO clientPO = activity.getJacksonObjMapper().readValue(clientObj.toString(), NewProjectClientPO.class);
					// Clients without an email are dropped, since tapping a client only supplies
					// its address.
					if (!StringUtil.isNullOrEmpty(clientPO.getEmail())) {
						clients.add(clientPO);
					}
				}
				// The first response creates the adapter and binds it to the list; any later
				// response swaps in the new list and refreshes it.
				if (emailClientAdapter == null) {
					emailClientAdapter = new NPMProjDetailEmailClientAdapter(activity, clients, fragment);
					emailClientListView.setAdapter(emailClientAdapter);
				}
				else {
					emailClientAdapter.setClients(clients);
					emailClientAdapter.notifyDataSetChanged();
				}
			}
		});
		task.setCloseWhenError(false);
		task.execute();
	}
}
