/*
 * Fragment that shows a project's duty roster. It first fetches the full roster from the server
 * and lists the duty members, and tapping a member switches to a month calendar marking that
 * member's duty and attendance days. onCreateView wires the views and starts loadFullDutyRoster,
 * whose asynchronous response fills memberList, dutyList and the first and last roster months
 * through populateMemberNameList. onItemClick picks the member and the opening month and then
 * calls populateCalenderByMonth. The arrows shift the shared currentMonth and currentYear with
 * addMonthToCurrentMonth and redraw. The arrows rely on onItemClick having run first, since they
 * read selectedMemberPO and currentMonth.
 */
package sg.eldaza.mobile.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.NewProjectDutyMemberPO;
import sg.eldaza.mobile.domain.NewProjectDutyPO;
import sg.eldaza.mobile.domain.NewProjectMemberPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class NPMDutyRosterFragment extends NPMBaseFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Root of the inflated layout; every later lookup searches inside it, and onDestroyView hands
	 * it to recycleViews.
	 */
	private View dutyRosterView;

	private ListView namesListView;

	private LinearLayout calendarContainer;

	/**
	 * Filled in the same order as the adapter rows, so a clicked list position indexes it
	 * directly; stays null until the roster response arrives.
	 */
	private List<NewProjectMemberPO> memberList = null;

	private List<NewProjectDutyPO> dutyList;

	/**
	 * Month shown in the calendar, as a full month name that parses with the "MMMM" pattern,
	 * paired with currentYear as a year string.
	 */
	private String currentMonth;

	private String currentYear;

	/**
	 * lastMonth/lastYear and startMonth/startYear come from the last and first entries of dutyList
	 * and are compared as strings to hide the arrows at the roster's ends.
	 */
	private String lastMonth;

	private String lastYear;

	private String startMonth;

	private String startYear;

	private ImageView prevMonthArrow;

	private ImageView nextMonthArrow;

	/**
	 * Each of the three maps is keyed by weekday number, with 1 for the Sunday views up to 7 for
	 * Saturday. They find the text, image or container cell of a given weekday inside one inflated
	 * week row.
	 */
	private static Map<Integer, Integer> DAY_OF_WEEK_TEXTVIEW_ID_MAP = new HashMap<Integer, Integer>();

	private static Map<Integer, Integer> DAY_OF_WEEK_IMAGEVIEW_ID_MAP;

	private static Map<Integer, Integer> DAY_OF_WEEK_RELATIVELAYOUT_ID_MAP;

	private NewProjectMemberPO selectedMemberPO;

	static {
		DAY_OF_WEEK_TEXTVIEW_ID_MAP.put(1, R.id.textView_sun);
		DAY_OF_WEEK_TEXTVIEW_ID_MAP.put(2, R.id.textView_mon);
		DAY_OF_WEEK_TEXTVIEW_ID_MAP.put(3, R.id.textView_tue);
		DAY_OF_WEEK_TEXTVIEW_ID_MAP.put(4, R.id.textView_wed);
		DAY_OF_WEEK_TEXTVIEW_ID_MAP.put(5, R.id.textView_thu);
		DAY_OF_WEEK_TEXTVIEW_ID_MAP.put(6, R.id.textView_fri);
		DAY_OF_WEEK_TEXTVIEW_ID_MAP.put(7, R.id.textView_sat);

		DAY_OF_WEEK_IMAGEVIEW_ID_MAP = new HashMap<Integer, Integer>();
		DAY_OF_WEEK_IMAGEVIEW_ID_MAP.put(1, R.id.imageView_dutySun);
		DAY_OF_WEEK_IMAGEVIEW_ID_MAP.put(2, R.id.imageView_dutyMon);
		DAY_OF_WEEK_IMAGEVIEW_ID_MAP.put(3, R.id.imageView_dutyTue);
		DAY_OF_WEEK_IMAGEVIEW_ID_MAP.put(4, R.id.imageView_dutyWed);
		DAY_OF_WEEK_IMAGEVIEW_ID_MAP.put(5, R.id.imageView_dutyThu);
		DAY_OF_WEEK_IMAGEVIEW_ID_MAP.put(6, R.id.imageView_dutyFri);
		DAY_OF_WEEK_IMAGEVIEW_ID_MAP.put(7, R.id.imageView_dutySat);

		DAY_OF_WEEK_RELATIVELAYOUT_ID_MAP = new HashMap<Integer, Integer>();
		DAY_OF_WEEK_RELATIVELAYOUT_ID_MAP.put(1, R.id.relativeLayout_sun);
		DAY_OF_WEEK_RELATIVELAYOUT_ID_MAP.put(2, R.id.relativeLayout_mon);
		DAY_OF_WEEK_RELATIVELAYOUT_ID_MAP.put(3, R.id.relativeLayout_tue);
		DAY_OF_WEEK_RELATIVELAYOUT_ID_MAP.put(4, R.id.relativeLayout_wed);
		DAY_OF_WEEK_RELATIVELAYOUT_ID_MAP.put(5, R.id.relativeLayout_thu);
		DAY_OF_WEEK_RELATIVELAYOUT_ID_MAP.put(6, R.id.relativeLayout_fri);
		DAY_OF_WEEK_RELATIVELAYOUT_ID_MAP.put(7, R.id.relativeLayout_sat);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		recycleViews(dutyRosterView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dutyRosterView = inflater.inflate(R.layout.npm_duty_roster, container,
				false);

		prevMonthArrow = (ImageView) dutyRosterView
				.findViewById(R.id.imageView_prevMonthArrow);
		nextMonthArrow = (ImageView) dutyRosterView
				.findViewById(R.id.imageView_nextMonthArrow);

		prevMonthArrow.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				addMonthToCurrentMonth(-1);
				populateCalenderByMonth(currentMonth, currentYear,
						selectedMemberPO);
			}
		});

		nextMonthArrow.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				addMonthToCurrentMonth(1);
				populateCalenderByMonth(currentMonth, currentYear,
						selectedMemberPO);
			}
		});

		populatePageTitle(dutyRosterView,
				getString(R.string.menu_dutyRoster));

		namesListView = (ListView) dutyRosterView
				.findViewById(R.id.listView_names);
		namesListView.setOnItemClickListener(this);

		calendarContainer = (LinearLayout) dutyRosterView
				.findViewById(R.id.linearlayout_calendarContainer);

		// Consumes every touch on the top bar so it does not fall through to the views beneath it.
		dutyRosterView.findViewById(R.id.linearlayout_topBar)
				.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});

		// The request runs as soon as the view is built; the names list stays empty until the
		// response is handled.
		loadFullDutyRoster();

		TextView backTV = (TextView) dutyRosterView
				.findViewById(R.id.textView_back);
		backTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				// Returns from the calendar to the names list without clearing the selected member
				// or month.
				showCalender(false);
			}
		});

		return dutyRosterView;
	}

	/**
	 * Parses the first day of the shown month, shifts it by amt months and writes the result back.
	 * Date.getMonth is 0-based and goes to DateUtil.getMonthLongLabel, and Date.getYear counts
	 * from 1900, hence the addition. Example: December with amt 1 becomes January of the following
	 * year.
	 */
	private void addMonthToCurrentMonth(int amt) {
		Date currentMonthDate = DateUtil.convert("01-" + currentMonth + "-"
				+ currentYear, "dd-MMMM-yyyy");
		Date prevMonthDate = DateUtil.addMonth(currentMonthDate, amt);
		currentMonth = DateUtil.getMonthLongLabel(prevMonthDate.getMonth());
		currentYear = (prevMonthDate.getYear() + 1900) + "";
	}

	private void loadFullDutyRoster() {
		String url = PackageUtil.getBaseUrl(getActivity())
				+ "/mobile/ipad/loadNewProject.mobile4";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "getFullRoster");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserDao.getUserEmail(activity));

		// The response JSON is passed straight to populateMemberNameList.
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(
				activity, url, parametersMap, "dutyDays",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						populateMemberNameList(json);
					}
				});
		task.setCloseWhenError(false);
		task.execute();
	}

	/**
	 * Parses allDutyMembers into memberList and a one-column adapter, then dutyDays into dutyList.
	 * Any exception, such as a missing key or a null registration number, lands in the catch and
	 * shows an alert; the names adapter may already be set by then.
	 */
	private void populateMemberNameList(JSONObject json) {
		try {
			JSONArray dutyMembersJS = (JSONArray) json.get("allDutyMembers");
			memberList = new ArrayList<NewProjectMemberPO>();
			List<Map<String, ?>> memberInfoList = new LinkedList<Map<String, ?>>();
			for (int i = 0; i < dutyMembersJS.length(); i++) {
				JSONObject memberObj = dutyMembersJS.getJSONObject(i);
				NewProjectMemberPO po = activity.getJacksonObjMapper()
						.readValue(memberObj.toString(),
								NewProjectMemberPO.class);
				memberList.add(po);
				Map<String, String> item = new HashMap<String, String>();
				System.out.println("getCeaRegNo " + po.getCeaRegNo());
				System.out.println("getname " + po.getName());
				String ceaRegNo = "";
				// A member with an empty registration number shows no parentheses. Example: the
				// third member, named Tan, with number R1 is labelled "3\t Tan(R1)".
				if (!(po.getCeaRegNo().isEmpty()))
					ceaRegNo = "(" + po.getCeaRegNo() + ")";
				item.put("name", (i + 1) + "\t " + po.getName() + ceaRegNo);
				memberInfoList.add(item);
			}
			SimpleAdapter sAdapter = new SimpleAdapter(activity,
					memberInfoList, R.layout.npm_duty_roster_name_row,
					new String[] { "name" },
					new int[] { R.id.textView_agentName });
			namesListView.setAdapter(sAdapter);

			JSONArray dutyDaysJS = (JSONArray) json.get("dutyDays");
			dutyList = new ArrayList<NewProjectDutyPO>();
			for (int i = 0; i < dutyDaysJS.length(); i++) {
				JSONObject dutyObj = dutyDaysJS.getJSONObject(i);
				NewProjectDutyPO dutyPO = activity.getJacksonObjMapper()
						.readValue(dutyObj.toString(), NewProjectDutyPO.class);
				dutyList.add(dutyPO);
			}

			// The first and last records become the navigation bounds, so these are correct only
			// if the server sends the records in date order. An empty dutyDays array makes get(0)
			// throw, which reaches the alert.
			NewProjectDutyPO startDutyPO = dutyList.get(0);
			startMonth = startDutyPO.getMonth();
			startYear = startDutyPO.getYear();

			NewProjectDutyPO lastDutyPO = dutyList.get(dutyList.size() - 1);
			lastMonth = lastDutyPO.getMonth();
			lastYear = lastDutyPO.getYear();

		} catch (Exception e) {
			e.printStackTrace();
			UIUtil.getAlertDialog(activity, "Alert",
					"Unexpected Error Occurred. Please Try Again");
		}
	}

	/**
	 * Arrows are reset to visible on every redraw and then hidden only at the matching bound, so
	 * moving away from a bound restores them.
	 */
	private void populateCalenderByMonth(String month, String year,
			NewProjectMemberPO selectedMemberPO) {

		prevMonthArrow.setVisibility(View.VISIBLE);
		nextMonthArrow.setVisibility(View.VISIBLE);

		if (month.equals(startMonth) && year.equals(startYear)) {
			prevMonthArrow.setVisibility(View.GONE);
		}
		if (month.equals(lastMonth) && year.equals(lastYear)) {
			nextMonthArrow.setVisibility(View.GONE);
		}

		String memberId = selectedMemberPO.getId();

		LinearLayout monthContainer = (LinearLayout) dutyRosterView
				.findViewById(R.id.linearlayout_month);
		monthContainer.removeAllViews();

		TextView selectedAgentNameTV = (TextView) dutyRosterView
				.findViewById(R.id.textView_selectedAgentName);
		selectedAgentNameTV.setText(selectedMemberPO.getName());

		TextView monthTV = (TextView) dutyRosterView
				.findViewById(R.id.textView_month);
		monthTV.setText(month + " " + year);

		Date startDate = DateUtil.convert("01-" + month + "-" + year,
				"dd-MMMM-yyyy");
		// The day count is the distance between the first of this month and the first of the next,
		// so a 30-day month runs the loop with i from 1 to 30.
		Date endDate = DateUtil.addMonth(startDate, 1);
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startDate);
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(endDate);

		int differenceInDays = DateUtil.differenceInDays(startCal, endCal);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View weekView = null;
		LinearLayout weekContainer = null;
		Date currentDate = startDate;
		float margin = getResources().getDimension(
				R.dimen.npm_dutyRoster_calMargin);
		float height = getResources().getDimension(
				R.dimen.npm_dutyRoster_calHeight);
		int dutydayCount = 0;

		// Week rows start on weekday 2, the Monday cells, and end on weekday 1, Sunday. A row is
		// inflated when a Monday is reached and is added to monthContainer after a Sunday or after
		// the last day.
		for (int i = 1; i <= differenceInDays; i++) {

			int currentDayOfWeek = DateUtil.getDayOfWeek(currentDate);

			// A month that does not begin on a Monday gets a row whose leading cells show the
			// previous month's last days.
			if (i == 1 && currentDayOfWeek != 2) {
				// for selected month
				// padding for previous month
				weekView = inflater.inflate(R.layout.npm_duty_roster_days_row,
						null);
				weekContainer = (LinearLayout) weekView
						.findViewById(R.id.linearLayout_weekContainer);

				handlePrevMonthCalendar(weekView, weekContainer,
						currentDayOfWeek, startDate);
			}

			if (currentDayOfWeek == 2 || weekContainer == null) {
				weekView = inflater.inflate(R.layout.npm_duty_roster_days_row,
						null);
				weekContainer = (LinearLayout) weekView
						.findViewById(R.id.linearLayout_weekContainer);
			}

			TextView dayTV = (TextView) weekContainer
					.findViewById(DAY_OF_WEEK_TEXTVIEW_ID_MAP
							.get(currentDayOfWeek));
			dayTV.setText(i + "");

			boolean found = false;

			for (NewProjectDutyPO dutyDayPO : dutyList) {
				// The date text is cut one character before "(", dropping the separator before the
				// bracket. Example: "5 (Mon)" gives "5", which is joined with the record's month
				// and year and parsed for exact Date equality with currentDate.
				String dayOfMonth = dutyDayPO.getDate().substring(0,
						dutyDayPO.getDate().indexOf("(") - 1);
				String dateStr = dayOfMonth + "-" + dutyDayPO.getMonth() + "-"
						+ dutyDayPO.getYear();
				Date dutyDate = DateUtil.convert(dateStr, "dd-MMMM-yyyy");
				if (dutyDate.equals(currentDate)) {

					// Peak days are matched case-insensitively and get a dark background with a
					// red day number, whichever member is shown.
					if ("Yes".equalsIgnoreCase(dutyDayPO.getPeak())) {
						RelativeLayout dayContainer = (RelativeLayout) weekContainer
								.findViewById(DAY_OF_WEEK_RELATIVELAYOUT_ID_MAP
										.get(currentDayOfWeek));
						dayContainer.setBackgroundColor(getResources()
								.getColor(R.color.blackTransparent95));
						dayTV.setTextColor(getResources().getColor(R.color.red));
					}

					List<NewProjectDutyMemberPO> dutyMembers = dutyDayPO
							.getDutyMembers();
					for (NewProjectDutyMemberPO dutyMemberPO : dutyMembers) {
						if (dutyMemberPO.getId().equals(memberId)) {
							List<Integer> imageResList = new ArrayList<Integer>();
							// Duty and attendance match "Yes" case-sensitively. A duty adds the
							// circle and counts toward the total, and attendance adds the mark,
							// which LayerDrawable draws over the circle.
							if ("Yes".equals(dutyMemberPO.getDuty())) {
								imageResList.add(R.drawable.circle);
								dutydayCount = dutydayCount+1;
							}
							if ("Yes".equals(dutyMemberPO.getAttendance())) {
								imageResList.add(R.drawable.mark);
							}

							if (imageResList != null && !imageResList.isEmpty()) {
								Resources r = getResources();
								Drawable[] layers = new Drawable[imageResList
										.size()];
								for (int c = 0; c < imageResList.size(); c++) {
									layers[c] = r
											.getDrawable(imageResList.get(c));
								}
								LayerDrawable layerDrawable = new LayerDrawable(
										layers);
								ImageView dutyIV = (ImageView) weekContainer
										.findViewById(DAY_OF_WEEK_IMAGEVIEW_ID_MAP
												.get(currentDayOfWeek));
								dutyIV.setImageDrawable(layerDrawable);
							}
							found = true;
							break;
						}
					}
					// The scan stops only when the member appears on that date; a date record
					// without the member lets the scan continue through later records.
					if (found) {
						break;
					}
				}
			}
			// The total is rewritten on every day, so after the loop it holds the count for the
			// whole month.
			TextView textView_totalDutyDays = (TextView) dutyRosterView
					.findViewById(R.id.textView_totalDutyDays);
			System.out.println("dutydayCount"+dutydayCount);
			textView_totalDutyDays.setText(Integer.toString(dutydayCount));

			if (currentDayOfWeek == 1 || i == differenceInDays) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, (int) height);
				params.setMargins(0, (int) margin, 0, 0);
				weekView.setLayoutParams(params);

				monthContainer.addView(weekView);
			}
			// A month ending before Sunday has its last row padded with the next month's first
			// days.
			if (i == differenceInDays && currentDayOfWeek != 1) {
				handleNextMonthCalendar(weekContainer, currentDayOfWeek);
			}
			currentDate = DateUtil.addDay(currentDate, 1);
		}

	}

	/**
	 * Fills the cells after the last day. Example: a Thursday (5) end gives 8 - 5 = 3 cells, so
	 * Friday, Saturday and Sunday (wrapping from 7 to key 1) are labelled 1, 2 and 3 in gray.
	 */
	private void handleNextMonthCalendar(LinearLayout weekContainer,
			int currentDayOfWeek) {
		// for next month
		// padding for next month
		int tempDayOfWeekCounter = currentDayOfWeek;
		int nextMonthDayCounter = 1;
		int daysToAdd = 8 - tempDayOfWeekCounter;

		for (int c = 0; c < daysToAdd; c++) {
			TextView dayTV = (TextView) weekContainer
					.findViewById(DAY_OF_WEEK_TEXTVIEW_ID_MAP
							.get((tempDayOfWeekCounter == 7) ? 1
									: ++tempDayOfWeekCounter));
			dayTV.setText(nextMonthDayCounter++ + "");
			dayTV.setTextColor(getResources().getColor(R.color.gray));
		}
	}

	/**
	 * Fills the cells before the first day, from the day just before it backwards. Sunday is
	 * treated as 8 so that all six weekdays precede it. Example: a Wednesday (4) start gives 2
	 * cells: Tuesday gets the previous month's last day and Monday the day before that.
	 */
	private void handlePrevMonthCalendar(View weekView,
			LinearLayout weekContainer, int currentDayOfWeek, Date startDate) {
		// for prev month
		// padding for previous month
		int tempDayOfWeekCounter = (currentDayOfWeek == 1) ? 8
				: currentDayOfWeek;
		int daysToAdd = tempDayOfWeekCounter - 2;
		// Stepping one day back from the first of the month gives the previous month's last day of
		// month, such as 31 or 28.
		int lastDayOfPrevMonth = DateUtil.addDay(startDate, -1).getDate();

		for (int c = 0; c < daysToAdd; c++) {
			TextView dayTV = (TextView) weekContainer
					.findViewById(DAY_OF_WEEK_TEXTVIEW_ID_MAP
							.get(--tempDayOfWeekCounter));
			dayTV.setText(lastDayOfPrevMonth-- + "");
			dayTV.setTextColor(getResources().getColor(R.color.gray));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position maps straight to memberList because the adapter rows were built in the same
		// order.
		NewProjectMemberPO memberPO = memberList.get(position);
		memberPO.getDuty();
		// With no duty records the calendar does not open at all.
		if (dutyList == null || dutyList.isEmpty()) {
			return;
		}
		NewProjectDutyPO dutyPO = dutyList.get(0);
		// The calendar always opens at the month of the first duty record, whatever month was
		// shown before.
		currentMonth = dutyPO.getMonth();
		currentYear = dutyPO.getYear();

		showCalender(true);
		// Set before drawing because the arrow listeners reuse it for later months.
		selectedMemberPO = memberPO;
		populateCalenderByMonth(currentMonth, currentYear, selectedMemberPO);
	}

	/**
	 * Shows either the names list or the calendar, never both.
	 */
	private void showCalender(boolean show) {
		namesListView.setVisibility(show ? View.GONE : View.VISIBLE);
		calendarContainer.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
