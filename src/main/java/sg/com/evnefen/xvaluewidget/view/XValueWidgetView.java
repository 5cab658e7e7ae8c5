/*
 * Renders a property price widget: it inflates a layout, sends the property's details to a server,
 * and fills three sections from the JSON reply. Those sections are a monthly trend chart with key
 * figures, a list of latest transactions, and grouped amenities with a Google Maps marker. The
 * constructor only wires the seek bar and touch handlers, so populateData must be called
 * afterwards to start the request. Its callback runs the three populate methods in turn and then
 * shows either the scroll view or the no-info screen. The seek bar and chart share state: seek bar
 * moves call chart.popupValues, and the chart is handed this view as its delegate, whose
 * updateSeekBarPosition moves the seek bar.
 */
package sg.com.evnefen.xvaluewidget.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.com.evnefen.xvaluewidget.R;
import sg.com.evnefen.xvaluewidget.XValueWidgetDelegate;
import sg.com.evnefen.xvaluewidget.domain.AmenitiesGroupPO;
import sg.com.evnefen.xvaluewidget.domain.AmenitiesPO;
import sg.com.evnefen.xvaluewidget.domain.KeyValue;
import sg.com.evnefen.xvaluewidget.domain.ListingDetailsPO;
import sg.com.evnefen.xvaluewidget.domain.RentalInfoHolder;
import sg.com.evnefen.xvaluewidget.domain.SaleTransactionHolder;
import sg.com.evnefen.xvaluewidget.domain.TransactionPO;
import sg.com.evnefen.xvaluewidget.domain.TransactionsHolder;
import sg.com.evnefen.xvaluewidget.domain.TrendPO;
import sg.com.evnefen.xvaluewidget.infra.DateUtil;
import sg.com.evnefen.xvaluewidget.infra.SimpleRequestResponseTask;
import sg.com.evnefen.xvaluewidget.infra.StringUtil;

public class XValueWidgetView extends RelativeLayout implements
		XValueWidgetDelegate {

	private static final String URL_LOGO = "http://www.homeprices.example";
	private static final String URL_MRT = "http://homeprices.example/mrt-home-prices";
	private static final String URL_PRI_SCHOOL = "http://homeprices.example/primary-school-home-prices";
	/**
	 * Opened by the info icon's touch listener when a touch on the icon ends.
	 */
	private static final String URL_INFO = "http://www.homeprices.example/portal/index.jsp?showMobile=true"
			+ (StringUtil.isNullOrEmpty("1") ? "" : "&a=1");

	/**
	 * Stays null until populateXTrendChart finds at least one trend entry, which is why the seek
	 * bar listener checks it.
	 */
	XTrendChartView chart;
	SeekBar seekBar;
	/**
	 * inflate with a non-null root attaches the layout to that root and returns the root, so this
	 * is this view itself and its findViewById calls match the plain findViewById calls.
	 */
	View containerView;
	/**
	 * Fetched once from the map fragment; a non-null value means the marker has already been
	 * placed.
	 */
	private GoogleMap map;
	private ObjectMapper mapper;
	/**
	 * Hold the last values passed to the setters below; the setters also change section visibility
	 * directly.
	 */
	private boolean showAmenitiesSection = true;
	private boolean showFigureSection = true;
	private boolean showTrendSection = true;
	/**
	 * Set to true by the response handler when neither the chart nor the transactions were filled;
	 * read through isNoChartAndTransaction.
	 */
	private boolean noChartAndTransaction = false;

	@SuppressWarnings("deprecation")
	public XValueWidgetView(Context context) {
		super(context);

		// Layout Inflator
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// When the inflater service is unavailable nothing is inflated, and containerView, seekBar
		// and every listener below are left unset.
		if (layoutInflater != null) {
			// Inflate xValue content
			this.containerView = layoutInflater.inflate(R.layout.xvalue_main,
					this);

			// Define Seekbar
			this.seekBar = (SeekBar) containerView
					.findViewById(R.id.chart_seekbar);
			// A maximum of 0 keeps the seek bar inert until populateXTrendChart sets it to the
			// number of months minus one.
			this.seekBar.setMax(0);
			this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar,
						int progressValue, boolean fromUser) {
					if (XValueWidgetView.this.chart != null) {
						// The progress value is an index into the month list given to the chart;
						// for 12 months it runs from 0 to 11.
						XValueWidgetView.this.chart.popupValues(progressValue);
					}
				}
			});

			final ScrollView mainScrollView = (ScrollView) findViewById(R.id.scrollView);
			ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);

			// Keeps the scroll view from taking over a drag that starts on this overlay, so the
			// view beneath it gets vertical moves; lifting the finger gives scrolling back to the
			// scroll view.
			transparentImageView.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					// Returning false for DOWN and MOVE leaves those events unconsumed, so they
					// pass on to the views beneath the overlay; UP and every other action are
					// consumed.
					boolean returnBool = false;
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						mainScrollView.requestDisallowInterceptTouchEvent(true);
						break;

					case MotionEvent.ACTION_UP:
						mainScrollView
								.requestDisallowInterceptTouchEvent(false);
						returnBool = true;
						break;

					case MotionEvent.ACTION_MOVE:
						mainScrollView.requestDisallowInterceptTouchEvent(true);
						break;

					default:
						returnBool = true;
					}

					return returnBool;
				}

			});

			ImageView infoIV = (ImageView) containerView
					.findViewById(R.id.infoIV);
			// Consuming every event, including ACTION_DOWN, is what lets the icon receive the
			// later ACTION_UP that opens the page.
			infoIV.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// redirect
					if (event.getAction() == MotionEvent.ACTION_UP) {
						XValueWidgetView.this.goToURL(URL_INFO);
					}
					return true;
				}
			});
		}
	}

	/**
	 * Creates the mapper on first use and reuses it afterwards. Turning off
	 * FAIL_ON_UNKNOWN_PROPERTIES lets server fields that have no matching domain property be
	 * ignored instead of failing deserialization.
	 */
	private ObjectMapper getJacksonObjMapper() {
		if (mapper == null) {
			mapper = new ObjectMapper();
		}
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		return mapper;
	}

	// populate X Value Widget Data
	public void populateData(String postalCode, String cdResearchSubtype,
			String floor, String unitNo, Integer size, String transactionType,
			String tenure) {
		// Passes null listing id and type, which the full overload then leaves out of the request.
		populateData(postalCode, cdResearchSubtype, floor, unitNo, size,
				transactionType, tenure, null, null);
	}

	public void populateData(String postalCode, String cdResearchSubtype,
			String floor, String unitNo, Integer size, String transactionType,
			String tenure, String listingId, String listingType) {
		// Optional values are added only when non-empty. cdResearchSubtype and saleOrRent are
		// always put, even when null, and a null size becomes the string "null" through
		// String.valueOf.
		HashMap<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadXValueTrend");
		if (!StringUtil.isNullOrEmpty(postalCode)) {
			parametersMap.put("postalCode", postalCode);
		}
		parametersMap.put("cdResearchSubtype", cdResearchSubtype);
		parametersMap.put("size", String.valueOf(size));
		parametersMap.put("saleOrRent", transactionType);
		if (!StringUtil.isNullOrEmpty(listingId)) {
			parametersMap.put("listingId", listingId);
		}
		if (!StringUtil.isNullOrEmpty(listingType)) {
			parametersMap.put("listingType", listingType);
		}
		if (!StringUtil.isNullOrEmpty(floor)) {
			parametersMap.put("unitFloor", floor);
		}
		if (!StringUtil.isNullOrEmpty(unitNo)) {
			parametersMap.put("unitNo", unitNo);
		}
		if (!StringUtil.isNullOrEmpty(tenure)) {
			parametersMap.put("tenure", tenure);
		}
		if (!StringUtil.isNullOrEmpty("1")) {
			parametersMap.put("cdAgency", "1");
		}
		String url = "http://www.homeprices.example/mobile/iphone/consumer.mobile3";
		// The callback fills the chart, then the transactions, then the amenities. Each populate
		// method hides its own section when its key is missing from the reply, before the loading
		// screen is removed.
		new SimpleRequestResponseTask(getContext(), url, parametersMap,
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						boolean xTrendPopulated = populateXTrendChart(json);
						boolean transactionPopulated = populateLatestTransactions(
								json, transactionType);
						boolean amenitiesPopulated = populateAmenities(json,
								transactionType);
						containerView.findViewById(R.id.loadingScreen)
								.setVisibility(View.GONE);
						// Any one filled section is enough to show the scroll view; if none is
						// filled, only the no-info screen appears.
						if (xTrendPopulated || transactionPopulated
								|| amenitiesPopulated) {
							containerView.findViewById(R.id.scrollView)
									.setVisibility(View.VISIBLE);
						} else {
							containerView.findViewById(R.id.noInfoScreen)
									.setVisibility(View.VISIBLE);
						}
						if (StringUtil.isNullOrEmpty("1")) {
							containerView.findViewById(
									R.id.marketPriceTitleBar).setVisibility(
									View.GONE);
						}
						if (!xTrendPopulated && !transactionPopulated) {
							setNoChartAndTransaction(true);
						}
					}
				}).setSuppressException(true).execute();
	}

	/**
	 * The view's context must be an Activity that hosts a MapFragment with id mapview. The null
	 * check on map makes a second call do nothing, so only one marker is ever added.
	 */
	private void populateGoogleMap(ListingDetailsPO listingDetailsPO,
			String projectName) {
		if (this.map == null) {
			Activity activity = (Activity) getContext();
			this.map = ((MapFragment) activity.getFragmentManager()
					.findFragmentById(R.id.mapview)).getMap();
			if (this.map != null) {
				zoomToMap(listingDetailsPO, projectName);
			}
		}
	}

	private void zoomToMap(ListingDetailsPO listingDetailsPO, String projectName) {
		// Latitude and longitude arrive as strings; parseDouble throws on null or non-numeric
		// text, and the exception leaves populateAmenities through its throws clause.
		LatLng latlng = new LatLng(Double.parseDouble(listingDetailsPO
				.getLatitude()), Double.parseDouble(listingDetailsPO
				.getLongitude()));
		this.map.addMarker(new MarkerOptions().position(latlng)
				.title(projectName)).showInfoWindow();
		// Zoom level 15 centres the camera closely on the marker.
		this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
	}

	/**
	 * Removes the map fragment when this view leaves the window. commit can throw
	 * IllegalStateException after the activity has saved its state, and any such exception is
	 * swallowed here.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Activity activity = (Activity) getContext();
		MapFragment mapFragment = (MapFragment) activity.getFragmentManager()
				.findFragmentById(R.id.mapview);
		if (mapFragment != null) {
			try {
				activity.getFragmentManager().beginTransaction().remove(mapFragment)
						.commit();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns false and hides the amenities container when the reply has no projectAmenities
	 * object. Otherwise it builds one group view per amenity group, adds links, and places the map
	 * marker.
	 */
	private boolean populateAmenities(JSONObject json, String transactionType)
			throws Exception {
		LinearLayout amenitiesContainer = (LinearLayout) this.containerView
				.findViewById(R.id.amenitiesGroupContainer);
		JSONObject listingDetailsJSON = null;
		try {
			// org.json's get throws when the key is absent, and the cast throws when the value is
			// not an object; both cases are caught and leave the variable null.
			listingDetailsJSON = (JSONObject) json.get("projectAmenities");
		} catch (Exception e) {
		}
		if (listingDetailsJSON == null) {
			amenitiesContainer.setVisibility(View.GONE);
			return false;
		}
		ListingDetailsPO listingDetailsPO = getJacksonObjMapper().readValue(
				listingDetailsJSON.toString(), ListingDetailsPO.class);

		List<AmenitiesGroupPO> amenitiesGroup = listingDetailsPO
				.getPrimaryAmenitiesGroups();
		int counter = 0;
		// Each amenity row reads "name (distance)" inside its category's group view.
		for (AmenitiesGroupPO groupPO : amenitiesGroup) {
			List<AmenitiesPO> amenities = groupPO.getAmenities();
			String category = groupPO.getCategory();

			AmenitiesGroupView groupView = new AmenitiesGroupView(getContext());
			groupView.setAmenitiesGroupText(category);

			for (AmenitiesPO amenitiesPO : amenities) {
				AmenitiesView amenitiesView = new AmenitiesView(getContext());
				amenitiesView.setAmenitiesText(amenitiesPO.getName() + " ("
						+ amenitiesPO.getDistance() + ")");
				groupView.addAmenities(amenitiesView);
			}

			// The first group gets the MRT link and the last group gets the primary school link.
			// With three groups, group 0 gets MRT, group 2 gets the school link and group 1 gets
			// none; with a single group only the MRT link is added, because counter 0 takes the
			// first branch.
			if (counter == 0 || counter == (amenitiesGroup.size() - 1)) {
				AmenitiesLinkView linkView = new AmenitiesLinkView(getContext());

				if (counter == 0) {
					linkView.setLinkText("Check Out MRT Home Prices");
					generateLinkViewOnTouch(linkView, URL_MRT);
				} else {
					linkView.setLinkText("Primary School Home Prices");
					generateLinkViewOnTouch(linkView, URL_PRI_SCHOOL);
				}
				groupView.addLink(linkView);
			}
			counter++;
			amenitiesContainer.addView(groupView);
		}

		// Reads the transactions again only to title the map marker with the value of the first
		// key/value pair. A type other than "S" or "R", or an empty list, leaves the title empty.
		JSONObject transactionJSON = null;
		String projectName = "";
		try {
			transactionJSON = (JSONObject) json.get("transactions");
		} catch (Exception e) {
		}
		if (transactionJSON != null) {
			List<KeyValue> keyValues = null;
			if ("S".equalsIgnoreCase(transactionType)) {
				SaleTransactionHolder saleTransactionHolder = getJacksonObjMapper().readValue(
						transactionJSON.toString(),
						SaleTransactionHolder.class);
				TransactionsHolder transactionHolder = saleTransactionHolder
						.getRecentTransactionPO();
				keyValues = transactionHolder.getTransactionInfo();
			} else if ("R".equalsIgnoreCase(transactionType)) {
				RentalInfoHolder rentalTransactionHolder = getJacksonObjMapper().readValue(
						transactionJSON.toString(), RentalInfoHolder.class);
				keyValues = rentalTransactionHolder.getRentalTransactionPO()
						.getTransactionInfo();
			}
			if (keyValues != null && keyValues.size() > 0) {
				projectName = keyValues.get(0).getValue();
			}
		}

		populateGoogleMap(listingDetailsPO, projectName);
		return true;
	}

	/**
	 * Opens the given URL when the touch ends; consuming every event ensures the ACTION_UP
	 * arrives.
	 */
	private void generateLinkViewOnTouch(final View linkView, final String url) {
		linkView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					goToURL(url);
				}
				return true;
			}
		});
	}

	/**
	 * Builds a month-by-month trend list from the reply's data array, plots it, and fills the key
	 * figures. Returns false and hides the trend section when the array is missing or yields no
	 * usable entry.
	 */
	private boolean populateXTrendChart(JSONObject json) throws Exception {
		// get X Value
		JSONArray dataJSONArray = null;
		try {
			dataJSONArray = (JSONArray) json.get("data");
		} catch (Exception e) {
		}
		if (dataJSONArray == null) {
			containerView.findViewById(R.id.xTrendSection).setVisibility(
					View.GONE);
			return false;
		}

		List<TrendPO> tempTrendPOList = new ArrayList<TrendPO>();
		// Each element is deserialized to a key/value pair and turned into a TrendPO; entries
		// whose TrendPO constructor throws are skipped silently.
		for (int i = 0; i < dataJSONArray.length(); i++) {
			KeyValue keyValuePO = getJacksonObjMapper().readValue(
					dataJSONArray.getJSONObject(i).toString(), KeyValue.class);
			try {
				TrendPO trendPO = new TrendPO(keyValuePO.getKey(),
						keyValuePO.getValue());
				if (trendPO != null) {
					tempTrendPOList.add(trendPO);
				}
			} catch (Exception e) {
			}
		}

		if (tempTrendPOList.isEmpty()) {
			containerView.findViewById(R.id.xTrendSection).setVisibility(
					View.GONE);
			return false;
		}

		// sort date ASC first
		Collections.sort(tempTrendPOList);

		// After the ascending sort, the first and last entries bound the month range to walk.
		Date earliestDate = tempTrendPOList.get(0).getDate();
		Date latestDate = tempTrendPOList.get(tempTrendPOList.size() - 1)
				.getDate();

		List<TrendPO> trendPOList = new ArrayList<TrendPO>();

		TrendPO lowestXValueTrendPO = null;
		TrendPO highestXValueTrendPO = null;

		// Walks from the earliest to the latest month one month at a time. For example, data for
		// January and April yields January, a zero February, a zero March and April: four entries,
		// so the seek bar maximum becomes 3.
		for (Date runningDate = earliestDate; !runningDate.after(latestDate); runningDate = DateUtil
				.addMonth(runningDate, 1)) {
			boolean found = false;

			// Takes the first remaining entry in the same month and removes it, so if two entries
			// share a month only the earlier one in sorted order is used. Removing inside the
			// for-each is only possible because break follows at once; without it the iterator
			// would throw ConcurrentModificationException.
			for (TrendPO po : tempTrendPOList) {
				if (DateUtil.isSameMonthYear(runningDate, po.getDate())) {
					// if found, add the po into list
					trendPOList.add(po);
					// update both highest and lowest trendpo value.
					if (highestXValueTrendPO == null
							|| highestXValueTrendPO.getValue() <= po.getValue()) {
						// The <= and >= comparisons make ties go to the later month. Zero-filled
						// months never reach this code, so they cannot become the lowest value.
						highestXValueTrendPO = po;
					}
					if (lowestXValueTrendPO == null
							|| lowestXValueTrendPO.getValue() >= po.getValue()) {
						lowestXValueTrendPO = po;
					}
					found = true;
					tempTrendPOList.remove(po);
					break;
				}
			}

			// if not found, fill the month with a zero value
			if (found == false) {
				// The filler month is given to the same string-based constructor, with its date
				// formatted as yyyy-MM-dd and a value of "0".
				trendPOList.add(new TrendPO(DateUtil.convert(runningDate,
						"yyyy-MM-dd"), "0"));
			}
		}

		// set max value of seekbar
		this.seekBar.setMax(trendPOList.size() - 1);

		// plot chart
		this.chart = new XTrendChartView(getContext(), this, trendPOList);
		RelativeLayout chartContainer = (RelativeLayout) findViewById(R.id.chartContainer);
		// The chart is added first, then the logo, then the overlay; RelativeLayout draws and
		// hit-tests later children on top, so the overlay covers both.
		chartContainer.addView(this.chart);
		// add logo image into graph view;
		ImageView logoIV = createLogoImageToGraph();
		chartContainer.addView(logoIV);

		ImageView transparentIV = createTransparentImageToGraph();
		chartContainer.addView(transparentIV);

		final ScrollView mainScrollView = (ScrollView) findViewById(R.id.scrollView);
		// Uses the same drag handling as the constructor's overlay, keeping the scroll view from
		// stealing horizontal chart gestures.
		transparentIV.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				boolean returnBool = false;
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					mainScrollView.requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					mainScrollView.requestDisallowInterceptTouchEvent(false);
					returnBool = true;
					break;

				case MotionEvent.ACTION_MOVE:
					mainScrollView.requestDisallowInterceptTouchEvent(true);
					break;

				default:
					returnBool = true;
				}

				return returnBool;
			}

		});

		// populate Key Figure data
		populateKeyFigures(lowestXValueTrendPO, highestXValueTrendPO,
				trendPOList);

		return true;
	}

	/**
	 * Both extreme entries are non-null here, because the first walked month always matches the
	 * earliest real entry. The current value is the last entry, and the change is the last entry
	 * minus the one before it.
	 */
	private void populateKeyFigures(TrendPO lowestXValueTrendPO,
			TrendPO highestXValueTrendPO, List<TrendPO> trendPOList) {
		TextView xValueTV = (TextView) containerView
				.findViewById(R.id.xValueTV);
		TextView day30ChangeTV = (TextView) containerView
				.findViewById(R.id.day30ChangeTV);
		TextView highestXValueTV = (TextView) containerView
				.findViewById(R.id.highestXValueTV);
		TextView lowestXValueTV = (TextView) containerView
				.findViewById(R.id.lowestXValueTV);

		highestXValueTV.setText(StringUtil.formatPriceComma(highestXValueTrendPO
				.getValue().toString())
				+ " ("
				+ DateUtil.convert(highestXValueTrendPO.getDate(), "MMM yyyy")
				+ ")");

		lowestXValueTV.setText(StringUtil.formatPriceComma(lowestXValueTrendPO
				.getValue().toString())
				+ " ("
				+ DateUtil.convert(lowestXValueTrendPO.getDate(), "MMM yyyy")
				+ ")");

		if (trendPOList != null && !trendPOList.isEmpty()) {
			TrendPO currentXValuePO = trendPOList.get(trendPOList.size() - 1);
			xValueTV.setText(StringUtil.formatPriceComma(currentXValuePO
					.getValue().toString()));
			TrendPO lastmthXValuePO = null;
			if (trendPOList.size() > 1) {
				lastmthXValuePO = trendPOList.get(trendPOList.size() - 2);
			}
			// With a single month there is no previous entry, so the change equals the current
			// value. A zero-filled previous month gives the same result; for example, 1200 after a
			// gap shows a change of 1,200.
			int lastMonthValue = lastmthXValuePO == null ? 0 : lastmthXValuePO.getValue();
			int mthChange = currentXValuePO.getValue() - lastMonthValue;
			day30ChangeTV.setText(StringUtil.formatPriceComma(String
					.valueOf(mthChange)));
		} else {
			day30ChangeTV.setText("0");
		}

	}

	/**
	 * Places the logo 10 px from the top-left corner as a square whose side is the smaller of one
	 * fifth of the trend section's measured width and the logo's own measured width. For example,
	 * a 1000 px section caps the side at 200, and a logo that measures 150 px stays 150 by 150.
	 */
	private ImageView createLogoImageToGraph() {
		ImageView logoIV = new ImageView(getContext());
		logoIV.setImageResource(R.drawable.srxlogo);

		logoIV.setX(10);
		logoIV.setY(10);
		logoIV.measure(logoIV.getWidth(), logoIV.getHeight());
		LinearLayout xTrendSection = (LinearLayout) this.containerView
				.findViewById(R.id.xTrendSection);
		xTrendSection.measure(xTrendSection.getWidth(),
				xTrendSection.getHeight());
		int ccWidth = xTrendSection.getMeasuredWidth();
		int logoWidth = ccWidth / 5;

		if (logoWidth > logoIV.getMeasuredWidth()) {
			logoWidth = logoIV.getMeasuredWidth();
		}
		logoIV.setLayoutParams(new RelativeLayout.LayoutParams(logoWidth,
				logoWidth));
		// Tapping the logo opens URL_LOGO on finger lift; it sits under the overlay added after
		// it.
		logoIV.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					goToURL(URL_LOGO);
				}
				return true;
			}
		});

		return logoIV;
	}

	/**
	 * Builds a full-size, see-through view that exists only to catch touches above the chart.
	 */
	private ImageView createTransparentImageToGraph() {
		ImageView transparentIV = new ImageView(getContext());
		transparentIV.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		transparentIV.setBackgroundColor(getContext().getResources().getColor(
				android.R.color.transparent));
		return transparentIV;
	}

	/**
	 * Fills the transactions list: a sale reply uses the recent transaction list, and a rent reply
	 * uses the official rental list, not the rental list used for the marker title. Returns false
	 * only when the transactions object is missing; a missing list or an unknown type still
	 * returns true with no rows.
	 */
	private boolean populateLatestTransactions(JSONObject json,
			String transactionType) throws Exception {
		// get Latest Transactions
		JSONObject transactionJSON = null;
		try {
			transactionJSON = (JSONObject) json.get("transactions");
		} catch (Exception e) {
		}
		if (transactionJSON == null) {
			containerView.findViewById(R.id.transactionSection).setVisibility(
					View.GONE);
			return false;
		}

		List<TransactionPO> transactionPOs = null;
		if ("S".equalsIgnoreCase(transactionType)) {
			SaleTransactionHolder saleTransactionHolder = getJacksonObjMapper().readValue(
					transactionJSON.toString(), SaleTransactionHolder.class);
			TransactionsHolder transactionHolder = saleTransactionHolder
					.getRecentTransactionPO();
			transactionPOs = transactionHolder.getTransactionList();
		} else if ("R".equalsIgnoreCase(transactionType)) {
			RentalInfoHolder rentalTransactionHolder = getJacksonObjMapper().readValue(
					transactionJSON.toString(), RentalInfoHolder.class);
			transactionPOs = rentalTransactionHolder
					.getRentalOfficialTransactionPO().getTransactionList();
		}

		LinearLayout transactionsContainer = (LinearLayout) this.containerView
				.findViewById(R.id.transactionsContainer);
		LayoutInflater layoutInflator = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (transactionPOs != null) {
			TextView latestNumTransTV = (TextView) this.containerView
					.findViewById(R.id.latestNumTranTV);
			// The heading counts the rows that follow; for example, five transactions give "Latest
			// 5 Transactions".
			latestNumTransTV.setText("Latest " + transactionPOs.size()
					+ " Transactions");

			for (TransactionPO transactionPO : transactionPOs) {
				// Each row is inflated without a parent and attached by addView below.
				View transactionView = layoutInflator.inflate(
						R.layout.latest_transaction_view, null);

				TextView addressTV = (TextView) transactionView
						.findViewById(R.id.addressTV);
				TextView priceTV = (TextView) transactionView
						.findViewById(R.id.priceTV);
				TextView sizeTV = (TextView) transactionView
						.findViewById(R.id.sizeTV);
				TextView soldDateTV = (TextView) transactionView
						.findViewById(R.id.soldDateTV);

				addressTV.setText(transactionPO.getAddress());
				// The per-square-foot figure is appended in parentheses only when present, giving
				// "price (psf)" or just the price.
				String psfText = StringUtil.isNullOrEmpty(transactionPO.getPsf()) ? ""
						: " (" + transactionPO.getPsf() + ")";
				priceTV.setText(transactionPO.getPrice() + psfText);
				sizeTV.setText(transactionPO.getSize());
				soldDateTV.setText("Sold on " + transactionPO.getDateSold());

				transactionsContainer.addView(transactionView);
			}
		}
		return true;
	}

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW; it relies on the view's context being
	 * able to start activities, as the Activity casts elsewhere also assume.
	 */
	public void goToURL(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		getContext().startActivity(browserIntent);
	}

	@Override
	public void updateSeekBarPosition(int idx) {
		// Called through the delegate interface. setProgress fires onProgressChanged only when the
		// value changes, and that calls chart.popupValues with the same index.
		seekBar.setProgress(idx);
	}

	public boolean isShowAmenitiesSection() {
		return showAmenitiesSection;
	}

	/**
	 * Changes visibility at once, so calling it after a response can show a section that the
	 * populate step had hidden.
	 */
	public void setShowAmenitiesSection(boolean showAmenitiesSection) {
		this.showAmenitiesSection = showAmenitiesSection;
		this.containerView.findViewById(R.id.amenitiesSection).setVisibility(
				showAmenitiesSection ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows or hides the trend section at once, overriding the GONE set by populateXTrendChart
	 * when there was no data.
	 */
	public void setShowXTrendSection(boolean showTrendSection) {
		this.showTrendSection = showTrendSection;
		this.containerView.findViewById(R.id.xTrendSection).setVisibility(
				showTrendSection ? View.VISIBLE : View.GONE);
	}

	public boolean isNoChartAndTransaction() {
		return noChartAndTransaction;
	}

	/**
	 * Private; only the response handler sets it, and only ever to true.
	 */
	private void setNoChartAndTransaction(boolean noChartAndTransaction) {
		this.noChartAndTransaction = noChartAndTransaction;
	}
}
