/*
 * Runs an in-place panel for changing one client appointment's status. The constructor wires the
 * update and cancel buttons, hides the normal content, shows the status panel and builds one
 * tappable row for each state the appointment offers. A row tap writes that state's id into the
 * appointment object, so apptPO.getStatus() is the shared selection that saveStatus later reads.
 * Rows with ids "F", "" and "R" carry day, hour and minute wheels held in fields. saveStatus turns
 * the selected state's wheels into a "dd MMM yy HH:mm" string, serialises the appointment and
 * sends it with SimpleRequestResponseTask; on response it closes the panel and asks the fragment
 * to refresh.
 */
package sg.eldaza.mobile.fragment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.NPMProjectInformationActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.DayArrayAdapter;
import sg.eldaza.mobile.component.NumericWheelAdapter;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.component.WheelView;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.mobile.domain.NewProjectAppointmentPO;
import sg.eldaza.mobile.domain.NewProjectAppointmentStatusPO;
import sg.eldaza.mobile.domain.NewProjectClientPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class NPMUpdateAppointmentStatusHelper {
    /**
     * Root view that holds both the normal content and the status panel; every findViewById in
     * this class searches from it.
     */
    private View containerView;
    private NPMBaseFragment fragment;
    private NPMProjectInformationActivity activity;
    /**
     * Taken from the activity at construction; only its encrypted id is used, as a request
     * parameter when saving.
     */
    private MarketingCircleNewProjectProfilePO projectPO;
    /**
     * Changed in place: row taps set its status, saveStatus may set its appointment or reminder
     * date, and then the whole object is serialised into the request.
     */
    private NewProjectAppointmentPO apptPO;
    private NewProjectClientPO clientPO;
    
    /* Update status screen */
    protected View previousSelectedStatusView = null;
    /**
     * Each wheel triple is assigned only when setUpStatusPopUp builds a row with id "F", "" or "R"
     * respectively; until then the fields are null.
     */
    protected WheelView pfuStatusDayWheel;
    protected WheelView pfuStatusHoursWheel;
    protected WheelView pfuStatusMinsWheel;
    /**
     * Enables or disables the "F" wheels, and saveStatus only sends a follow-up date while it is
     * ticked.
     */
    protected CheckBox pfuCheckBox;
    protected WheelView pendingStatusDayWheel;
    protected WheelView pendingStatusHoursWheel;
    protected WheelView pendingStatusMinsWheel;
    protected WheelView reminderStatusDayWheel;
    protected WheelView reminderStatusHoursWheel;
    protected WheelView reminderStatusMinsWheel;
    protected TextView updateStatusTV;
    protected TextView cancelStatusTV;
    protected EditText statusRemarkEditText;
    
    /**
     * Fields must be set before initUpdateStatusScreen and showUpdateStatus run, because both read
     * them; constructing the helper therefore opens the panel at once.
     */
    public NPMUpdateAppointmentStatusHelper(View containerView, NPMBaseFragment fragment, NPMProjectInformationActivity activity, NewProjectAppointmentPO apptPO, NewProjectClientPO clientPO) {
        this.containerView = containerView;
        this.fragment = fragment;
        this.activity = activity;
        this.projectPO = activity.getProjectPO();
        this.apptPO = apptPO;
        this.clientPO = clientPO;
        
        initUpdateStatusScreen();
        showUpdateStatus();
    }

    /**
     * Update sends the status through saveStatus; cancel only restores the normal view and sends
     * nothing, leaving any status a row tap already wrote into apptPO as it is.
     */
    private void initUpdateStatusScreen() {
        updateStatusTV = (TextView) containerView.findViewById(R.id.textView_updateStatus);
        updateStatusTV.setOnTouchListener(new OnTouchEffectInterface() {

            @Override
            public void doAction(View v) {
                saveStatus();
            }

        });

        cancelStatusTV = (TextView) containerView.findViewById(R.id.textView_cancelStatus);
        cancelStatusTV.setOnTouchListener(new OnTouchEffectInterface() {

            @Override
            public void doAction(View v) {
                closeStatusPopUp();
            }

        });
    }
    
    private void showUpdateStatus()  {
        doShowUpdateStatusPopup();
    }
    
    /**
     * The title is formatted with the client's name, and the remark box is prefilled from the
     * appointment's existing remarks.
     */
    private void doShowUpdateStatusPopup() {
        containerView.findViewById(R.id.relativelayout_content).setVisibility(View.GONE);
        RelativeLayout statusContainer = (RelativeLayout) containerView.findViewById(R.id.relativeLayout_statusContent);
        statusContainer.setVisibility(View.VISIBLE);

        TextView updateStatusTitleTV = (TextView) statusContainer.findViewById(R.id.textView_statusTitle);
        updateStatusTitleTV.setText(activity.getString(R.string.npm_clientManagement_updateStatusTitle, clientPO.getName()));

        statusRemarkEditText = (EditText) containerView.findViewById(R.id.editText_statusRemark);
        statusRemarkEditText.setText(apptPO.getRemarks());

        setUpStatusPopUp();
    }
    
    private void setUpStatusPopUp() {
        LinearLayout container = (LinearLayout) containerView.findViewById(R.id.linearLayout_status);
        // Clearing first means the rows are rebuilt from scratch rather than appended to any
        // earlier ones.
        container.removeAllViews();
        
        final List<NewProjectAppointmentStatusPO> availableStates = apptPO.getAvailableStates();
        
        for (int i = 0; i < availableStates.size(); i++) {
            final NewProjectAppointmentStatusPO statusPO = availableStates.get(i);

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View statusView = inflater.inflate(R.layout.npm_status_row, null);
            TextView statusTV = (TextView) statusView.findViewById(R.id.textView_status);
            statusTV.setText(statusPO.getDesc());
            
            // Marks the row matching the current status as selected when the panel opens; if
            // several rows matched, the last one would become previousSelectedStatusView.
            if (apptPO.getStatus().equals(statusPO.getId())) {
                // The following line is for selection support
                TextView selectedTV = (TextView) statusView.findViewById(R.id.textView_selected);
                selectedTV.setVisibility(View.VISIBLE);
                previousSelectedStatusView = statusView;
            }
            
            // Only these three ids get wheels; every other row has just its label and selection
            // marker.
            if ("".equals(statusPO.getId()) || "F".equals(statusPO.getId()) || "R".equals(statusPO.getId())) {
                final LinearLayout dateLayout = (LinearLayout) statusView.findViewById(R.id.linearlayout_pickers);

                // Each row gets its own adapters: hours 0 to 23, minutes 0 to 59 zero-padded by
                // "%02d", so minute 5 shows as "05".
                NumericWheelAdapter hourAdapter = new NumericWheelAdapter(activity, 0, 23);
                hourAdapter.setItemResource(R.layout.wheel_text_item);
                hourAdapter.setItemTextResource(R.id.text);
                
                NumericWheelAdapter minAdapter = new NumericWheelAdapter(activity, 0, 59, "%02d");
                minAdapter.setItemResource(R.layout.wheel_text_item);
                minAdapter.setItemTextResource(R.id.text);

                // The "F" wheels start at the current hour and minute; no setCurrentItem call is
                // made for the day wheel.
                if ("F".equals(statusPO.getId())) {
                    Calendar todayCal = Calendar.getInstance();

                    pfuStatusHoursWheel = (WheelView) statusView.findViewById(R.id.statusHour);
                    pfuStatusMinsWheel = (WheelView) statusView.findViewById(R.id.statusMins);
                    pfuStatusDayWheel = (WheelView) statusView.findViewById(R.id.statusDay);

                    pfuStatusHoursWheel.setViewAdapter(hourAdapter);
                    pfuStatusMinsWheel.setViewAdapter(minAdapter);
                    pfuStatusDayWheel.setViewAdapter(new DayArrayAdapter(activity, todayCal));

                    pfuStatusHoursWheel.setCurrentItem(todayCal.get(Calendar.HOUR_OF_DAY)); // We are starting by today
                    pfuStatusMinsWheel.setCurrentItem(todayCal.get(Calendar.MINUTE)); // We are starting by today

                    // When the appointment is already "F", its follow-up row and pickers are
                    // visible as soon as the panel opens.
                    if ("F".equals(apptPO.getStatus())) {
                        statusView.findViewById(R.id.linearlayout_followUpRow).setVisibility(View.VISIBLE);
                        dateLayout.setVisibility(View.VISIBLE);
                    }

                    pfuCheckBox = (CheckBox) statusView.findViewById(R.id.checkbox_followUpRow);
                    pfuCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            enableDateWheel(isChecked, pfuStatusMinsWheel, pfuStatusHoursWheel, pfuStatusDayWheel);
                        }
                    });

                    // The wheels start disabled, and the listener above only fires when the
                    // checkbox changes, so ticking it is what enables them.
                    enableDateWheel(false, pfuStatusMinsWheel, pfuStatusHoursWheel, pfuStatusDayWheel);
                } else if ("".equals(statusPO.getId())) {
                    pendingStatusHoursWheel = (WheelView) statusView.findViewById(R.id.statusHour);
                    pendingStatusMinsWheel = (WheelView) statusView.findViewById(R.id.statusMins);
                    pendingStatusDayWheel = (WheelView) statusView.findViewById(R.id.statusDay);

                    pendingStatusHoursWheel.setViewAdapter(hourAdapter);
                    pendingStatusMinsWheel.setViewAdapter(minAdapter);

                    // The "" wheels are preset from the stored appointment date, parsed with the
                    // same pattern saveStatus writes.
                    Date apptDate = DateUtil.convert(apptPO.getDateAppointment(), "dd MMM yy HH:mm");

                    Calendar apptCal = Calendar.getInstance();
                    Calendar todayCalendar = Calendar.getInstance();

                    apptCal.setTime(apptDate);

                    pendingStatusDayWheel.setViewAdapter(new DayArrayAdapter(activity, todayCalendar));

                    pendingStatusHoursWheel.setCurrentItem(apptCal.get(Calendar.HOUR_OF_DAY));
                    pendingStatusMinsWheel.setCurrentItem(apptCal.get(Calendar.MINUTE));

                    // The day index comes from DateUtil.differenceInDays(today, appointment);
                    // saveStatus adds the selected index as days to today, so leaving the wheels
                    // untouched sends back the same day.
                    int difference = DateUtil.differenceInDays(todayCalendar, apptCal);
                    pendingStatusDayWheel.setCurrentItem(difference);

                    if ("".equals(apptPO.getStatus())) {
                        dateLayout.setVisibility(View.VISIBLE);
                    }
                } else if ("R".equals(statusPO.getId())) {
                    reminderStatusHoursWheel = (WheelView) statusView.findViewById(R.id.statusHour);
                    reminderStatusMinsWheel = (WheelView) statusView.findViewById(R.id.statusMins);
                    reminderStatusDayWheel = (WheelView) statusView.findViewById(R.id.statusDay);

                    reminderStatusHoursWheel.setViewAdapter(hourAdapter);
                    reminderStatusMinsWheel.setViewAdapter(minAdapter);

                    Calendar apptCal = Calendar.getInstance();
                    Calendar todayCalendar = Calendar.getInstance();

                    // With no stored reminder date, apptCal stays at the current time, so the
                    // wheels show the current hour and minute and the day index is taken between
                    // two calendars built a moment apart.
                    if (!StringUtil.isNullOrEmpty(apptPO.getDateReminder())) {
                        Date apptDate = DateUtil.convert(apptPO.getDateReminder(), "dd MMM yy HH:mm");
                        apptCal.setTime(apptDate);
                    }

                    reminderStatusDayWheel.setViewAdapter(new DayArrayAdapter(activity, todayCalendar));

                    reminderStatusHoursWheel.setCurrentItem(apptCal.get(Calendar.HOUR_OF_DAY));
                    reminderStatusMinsWheel.setCurrentItem(apptCal.get(Calendar.MINUTE));

                    int difference = DateUtil.differenceInDays(todayCalendar, apptCal);
                    reminderStatusDayWheel.setCurrentItem(difference);

                    // Pickers are shown up front only when the appointment is already a reminder
                    if ("R".equals(apptPO.getStatus())) {
                        dateLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            // A tap hides the previous row's marker, pickers and follow-up row, then marks this
            // row. Tapping the already selected row hides its parts and shows them again in the
            // same handler.
            statusView.setOnTouchListener(new OnTouchEffectInterface() {

                public void doAction(View v) {
                    if (previousSelectedStatusView != null) {
                        previousSelectedStatusView.findViewById(R.id.textView_selected).setVisibility(View.INVISIBLE);
                        previousSelectedStatusView.findViewById(R.id.linearlayout_pickers).setVisibility(View.GONE);
                        previousSelectedStatusView.findViewById(R.id.linearlayout_followUpRow).setVisibility(View.GONE);
                    }

                    // selection support
                    TextView selectedTV = (TextView) statusView.findViewById(R.id.textView_selected);
                    selectedTV.setVisibility(View.VISIBLE);
                    previousSelectedStatusView = statusView;

                    // Pickers appear for all three wheel-bearing ids, but the follow-up row only
                    // for "F".
                    if ("F".equals(statusPO.getId()) || "".equals(statusPO.getId()) || "R".equals(statusPO.getId())) {
                        LinearLayout pickerLayout = (LinearLayout) statusView.findViewById(R.id.linearlayout_pickers);
                        pickerLayout.setVisibility(View.VISIBLE);
                    }

                    if ("F".equals(statusPO.getId())) {
                        statusView.findViewById(R.id.linearlayout_followUpRow).setVisibility(View.VISIBLE);
                    }

                    // The only place the selection reaches the model; saveStatus chooses its
                    // branch from this value.
                    apptPO.setStatus(statusPO.getId());
                }

            });

            container.addView(statusView);
        }
    }
    
    /**
     * Switches all three wheels together; only the "F" wheels are ever passed in.
     */
    private void enableDateWheel(boolean enabled, WheelView statusMinsWheel, WheelView statusHoursWheel, WheelView statusDayWheel) {
        statusMinsWheel.setEnabled(enabled);
        statusHoursWheel.setEnabled(enabled);
        statusDayWheel.setEnabled(enabled);
    }
    
    /**
     * The status holds one value, so at most one of the three date branches below runs. Each
     * builds now plus the day index in days, then sets hour and minute from the wheels; the
     * seconds keep their current value but the pattern drops them. Example: day item 2, hour 14,
     * minute 5 gives two days from today at 14:05.
     */
    private void saveStatus() {
        String remark = statusRemarkEditText.getText().toString();
        // Stays "" unless the status is "F" and the checkbox is ticked, and is sent either way.
        String followUpDate = "";

        if ("F".equalsIgnoreCase(apptPO.getStatus()) && pfuCheckBox.isChecked()) {
            Calendar pfuCal = Calendar.getInstance();
            pfuCal.add(Calendar.DATE, pfuStatusDayWheel.getCurrentItem());
            pfuCal.set(Calendar.HOUR_OF_DAY, pfuStatusHoursWheel.getCurrentItem());
            pfuCal.set(Calendar.MINUTE, pfuStatusMinsWheel.getCurrentItem());

            followUpDate = DateUtil.convert(pfuCal.getTime(), "dd MMM yy HH:mm");
        }

        // Status "" rewrites the appointment date and "R" the reminder date; "F" leaves apptPO's
        // dates alone and sends its date as a separate parameter.
        if ("".equalsIgnoreCase(apptPO.getStatus())) {
            Calendar pendingCal = Calendar.getInstance();
            pendingCal.add(Calendar.DATE, pendingStatusDayWheel.getCurrentItem());
            pendingCal.set(Calendar.HOUR_OF_DAY, pendingStatusHoursWheel.getCurrentItem());
            pendingCal.set(Calendar.MINUTE, pendingStatusMinsWheel.getCurrentItem());

            apptPO.setDateAppointment(DateUtil.convert(pendingCal.getTime(), "dd MMM yy HH:mm"));
        }

        if ("R".equalsIgnoreCase(apptPO.getStatus())) {
            Calendar pendingCal = Calendar.getInstance();
            pendingCal.add(Calendar.DATE, reminderStatusDayWheel.getCurrentItem());
            pendingCal.set(Calendar.HOUR_OF_DAY, reminderStatusHoursWheel.getCurrentItem());
            pendingCal.set(Calendar.MINUTE, reminderStatusMinsWheel.getCurrentItem());

            apptPO.setDateReminder(DateUtil.convert(pendingCal.getTime(), "dd MMM yy HH:mm"));
        }

        // The parameter map is built before the task exists, so a serialisation failure means no
        // request is sent; the exception is only logged and the panel stays open.
        String url = PackageUtil.getBaseUrl(activity) + "/mobile/ipad/loadNewProject.mobile4";
        try {
            new SimpleRequestResponseTask(activity, url, populateSaveStatusParameterMap(remark, followUpDate), "pendingAppts",
                    new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        // On response the panel closes first, then the fragment reloads with
                        // refresh(true).
                        public void handleResponse(JSONObject json) throws Exception {
                            closeStatusPopUp();
                            fragment.refresh(true);
                        }
                    }).execute();
        } catch (Exception e) {
            Log.e("Error updating appointment status", e.getMessage());
        }
    }
    
    /**
     * Hides the keyboard, then swaps visibility back so the normal content shows and the status
     * panel is gone.
     */
    private void closeStatusPopUp() {
        UIUtil.hideKeyboard(activity);
        containerView.findViewById(R.id.relativelayout_content).setVisibility(View.VISIBLE);
        ((RelativeLayout) containerView.findViewById(R.id.relativeLayout_statusContent)).setVisibility(View.GONE);
    }
    
    /**
     * Sends the action name, the project's encrypted id, the user's email, the whole appointment
     * as JSON through the activity's Jackson mapper (including the status and any date set in
     * saveStatus), the remark text and the follow-up date, which may be "". Throws if
     * serialisation fails.
     */
    private Map<String, String> populateSaveStatusParameterMap(String remark, String followUpDate) throws Exception {
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "updateClientAppointment");
        parametersMap.put("newProjectId", projectPO.getEncryptedId());
        parametersMap.put("username", UserDao.getUserEmail(activity));

        parametersMap.put("appt", activity.getJacksonObjMapper().writeValueAsString(apptPO));
        parametersMap.put("remarks", remark);
        parametersMap.put("followupApptDate", followUpDate);

        return parametersMap;
    }
    
    
}
