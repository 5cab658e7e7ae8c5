/*
 * Shows the mortgage application records the server returns for the
 * "retrieveMortgageApplicationByRequestor" action as a searchable, filterable list, and exports
 * them to a CSV file. retrieveMortgageApplicationByRequestor fills two shared lists:
 * mortgagePosAll keeps the full download, and mortgagePos holds whatever is on screen. The inner
 * adapter renders mortgagePos directly rather than keeping a list of its own. Three things rewrite
 * mortgagePos in place and then refresh the adapter: status filtering from the popup built in
 * showFilterBox, month/year filtering from the picker result in onActivityResult, and text search
 * through the adapter's Filter. The export writes mortgagePos as currently narrowed and hands the
 * file to a viewer app, after a storage permission check that can resume through
 * onRequestPermissionsResult.
 */
package sg.eldaza.mobile.activity;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONObject;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PermissionUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.BankPO;
import sg.eldaza.mobile.domain.BankerPO;
import sg.eldaza.mobile.domain.MortgageApplicationPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Implements OnDateSetListener because createDialogWithoutDateField passes this activity to the
 * DatePickerDialog as its date callback.
 */
public class Mortgage_LatestRateActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * mortgagePos is the list the adapter draws, and search, status and date filters overwrite it
     * in place. mortgagePosAll changes only when a download arrives, and status filtering and the
     * date-filter reset copy back from it. Both are created empty in setViews, so nothing may
     * touch them before that runs.
     */
    List<MortgageApplicationPO> mortgagePos, mortgagePosAll;
    ImageView imageViewMortgageEducationScreen;
    TextView textViewRequestRateCount, textViewGenerateCSV;
    ListView listViewLatestRate;
    MortgageLatestRateAdapter adapter;
    EditText editTextSearch;
    private ImageView imageViewArrowFilter;
    private TextView textViewFilterBy;
    /**
     * Status code of the option last picked in the filter popup. It matches the bankerStatus codes
     * the rows display ("1" Open through "7" Aborted), with 0 meaning all, and is passed to
     * filterByStatus as a string.
     */
    private int currentFiltering = 1;
    /**
     * Built once on the first showFilterBox call and reused, so the option listeners and their
     * highlighted state survive between openings.
     */
    private PopupWindow filterWindow;

    @Override
    int getRootLayout() {
        return R.layout.activity_lates_mortgage_rate;
    }

    @Override
    void getParametersFromIntent() {

    }

    @Override
    void setViews() {
        // The title-bar back arrow goes through onBackPressed so it behaves like the system back
        // key.
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        textViewRequestRateCount = (TextView) findViewById(R.id.textViewRequestedRateNumber);
        listViewLatestRate = (ListView) findViewById(R.id.listViewlatestRate);
        imageViewMortgageEducationScreen = (ImageView) findViewById(R.id.imageViewEducationalScreen);
        textViewGenerateCSV = (TextView) findViewById(R.id.titleBarAction);
        editTextSearch = (EditText) findViewById(R.id.editTextSearch);
        textViewFilterBy = (TextView) findViewById(R.id.textViewFilterOptions);
        imageViewArrowFilter = (ImageView) findViewById(R.id.imageViewArrowFilter);
        // Each edit reruns the search through whatever adapter the field holds at that moment. The
        // field is reassigned after a download or a status change, so the lookup happens inside
        // the callback instead of capturing the first adapter.
        editTextSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String searchText = editTextSearch.getText().toString();
                adapter.getFilter().filter(searchText);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // The lists and an empty adapter exist before the download starts, so getCount and the
        // text watcher see non-null lists even if the list draws or the user types before the
        // response arrives.
        mortgagePos = new ArrayList<MortgageApplicationPO>();
        mortgagePosAll = new ArrayList<MortgageApplicationPO>();
        adapter = new MortgageLatestRateAdapter(this, mortgagePos);
        listViewLatestRate.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The first download is started only after every view above has been looked up, because
        // its response handler writes to the count label, the list and the educational image.
        retrieveMortgageApplicationByRequestor();

    }

    private void selectDate() {

        // Builds data for a two-column month/year picker. Month keys are "" followed by "1" to
        // "12" and must stay index-aligned with the mortgage_month_value labels shown beside them,
        // because onActivityResult receives the key, not the label.
        String[] values = getResources().getStringArray(R.array.mortgage_month_value);
        String[] keys = {"", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        List<String> years = new ArrayList<String>();
        // The year column starts with "-", meaning no year chosen, followed by every year from
        // 2016 up to and including the current one. It therefore holds currentyear - 2016 + 2
        // entries, and the same strings serve as both keys and labels.
        years.add("-");
        Calendar calendar = Calendar.getInstance();
        int currentyear = calendar.get(Calendar.YEAR);

        for (int i = 2016; i <= currentyear; i++) {
            years.add(String.valueOf(i));
        }

        String[] yearsArray = new String[years.size()];
        String[] yearsArray1 = years.toArray(yearsArray);
        // Request code 33 routes the picked pair to the date branch of onActivityResult.
        goToDoublePickerActivity(keys, yearsArray1, values, yearsArray1, "Request Date", 33);


    }

    /**
     * Downloads the records with only an action parameter and replaces both lists with the result.
     * It runs at start-up, and again when the find-rate screen returns RESULT_OK under request
     * code 15.
     */
    private void retrieveMortgageApplicationByRequestor() {

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "retrieveMortgageApplicationByRequestor");

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.MORTGAGE_RATE, parameters,
                "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {

                // Gson needs a TypeToken to keep the element type of a generic List, which erasure
                // would otherwise drop, so that it can build MortgageApplicationPO objects.
                Type collectionType = new TypeToken<List<MortgageApplicationPO>>() {
                }.getType();

                // The "result" field carries the list as a JSON string, so it is read with
                // getString and then parsed by Gson as a second step.
                List<MortgageApplicationPO> allMRequest =
                        new Gson().fromJson(json.
                                getString("result"), collectionType);
                // Both lists receive the same elements but remain separate list objects, so later
                // clear() calls on mortgagePos leave the full copy in mortgagePosAll intact.
                mortgagePos.clear();
                mortgagePos.addAll(allMRequest);
                mortgagePosAll.clear();
                mortgagePosAll.addAll(allMRequest);
                // The header count is the full download size; search results and status filters
                // overwrite this label with their own counts.
                textViewRequestRateCount.setText("Requested Rates (" + mortgagePos.size() + ")");


                // A new adapter is created instead of reusing the old one so its search snapshot
                // (mOriginalValues) starts empty and is retaken from the fresh data on the next
                // search. The old adapter's snapshot would still hold the previous download.
                adapter = new MortgageLatestRateAdapter(Mortgage_LatestRateActivity.this, mortgagePos);
                listViewLatestRate.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // With no records, the educational image replaces both the list and the CSV action
                // view; with any records, the reverse.
                if (mortgagePos.size() > 0) {
                    imageViewMortgageEducationScreen.setVisibility(View.GONE);
                    listViewLatestRate.setVisibility(View.VISIBLE);
                    textViewGenerateCSV.setVisibility(View.VISIBLE);
                } else {
                    imageViewMortgageEducationScreen.setVisibility(View.VISIBLE);
                    listViewLatestRate.setVisibility(View.GONE);
                    textViewGenerateCSV.setVisibility(View.GONE);
                }
            }
        }).setCheckResponse(true).setCloseWhenError(true).execute();

    }

    /**
     * Sends the two key arrays and two label arrays to the picker screen as extras, with
     * isMeasurement always false from here. onActivityResult reads the chosen keys back from the
     * "key1" and "key2" extras.
     */
    private void goToDoublePickerActivity(String[] key1, String[] key2, String value1[], String[] value2,
                                          String title, int requestCode) {
        Intent i = new Intent(Mortgage_LatestRateActivity.this, DoublePickerActivity.class);

        i.putExtra("picker1Key", key1);
        i.putExtra("picker2Key", key2);
        i.putExtra("picker1Value", value1);
        i.putExtra("picker2Value", value2);
        i.putExtra("title", title);
        i.putExtra("isMeasurement", false);

        startActivityForResult(i, requestCode);

    }


    /**
     * Shows a DatePickerDialog opened on today's date with its day column hidden, leaving month
     * and year. The dialog is shown before the spinners are looked up so that its content views
     * already exist when findViewById searches for them.
     */
    private DatePickerDialog createDialogWithoutDateField() {

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Passing this as the listener routes the picked date to onDateSet; year, month and day
        // are the current date from Calendar, with month zero-based.
        DatePickerDialog dpd = new DatePickerDialog(this, this, year, month, day);
        DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            }
        };
        dpd.getDatePicker().init(year, month, day, dateChangedListener);
        dpd.show();
        // LOLLIPOP is API 21, so this branch covers API 21 and below, where the spinners are found
        // through the platform's view ids "day", "month" and "year". getIdentifier returns 0 for
        // an unknown id and findViewById may return null; both cases leave that spinner unchanged.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
            if (daySpinnerId != 0) {
                View daySpinner = dpd.findViewById(daySpinnerId);
                if (daySpinner != null) {
                    daySpinner.setVisibility(View.GONE);
                }
            }

            int monthSpinnerId = Resources.getSystem().getIdentifier("month", "id", "android");
            if (monthSpinnerId != 0) {
                View monthSpinner = dpd.findViewById(monthSpinnerId);
                if (monthSpinner != null) {
                    monthSpinner.setVisibility(View.VISIBLE);
                }
            }

            int yearSpinnerId = Resources.getSystem().getIdentifier("year", "id", "android");
            if (yearSpinnerId != 0) {
                View yearSpinner = dpd.findViewById(yearSpinnerId);
                if (yearSpinner != null) {
                    yearSpinner.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            //for API 22 and newer versions
            Field f[] = dpd.getClass().getDeclaredFields();
            // On newer releases the spinners are reached by reflection over the fields that the
            // dialog's runtime class itself declares; getDeclaredFields excludes inherited fields.
            // Two candidate field names are tried per column, and setAccessible lets get() read a
            // field that is not public.
            for (Field field : f) {
                if (field.getName().equals("mDayPicker") || field.getName().equals("mDaySpinner")) {
                    field.setAccessible(true);
                    Object dayPicker = null;
                    try {
                        dayPicker = field.get(dpd);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) dayPicker).setVisibility(View.GONE);
                }

                // Month and year are set visible explicitly, so the only column hidden is the day.
                if (field.getName().equals("mMonthPicker") || field.getName().equals("mMonthSpinner")) {
                    field.setAccessible(true);

                    Object monthPicker = null;

                    try {
                        monthPicker = field.get(dpd);

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                    ((View) monthPicker).setVisibility(View.VISIBLE);
                }

                if (field.getName().equals("mYearPicker") || field.getName().equals("mYearSpinner")) {
                    field.setAccessible(true);

                    Object yearPicker = null;

                    try {
                        yearPicker = field.get(dpd);

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                    ((View) yearPicker).setVisibility(View.VISIBLE);
                }
            }

        }
        return dpd;

    }

    /**
     * Matches the signature a layout android:onClick attribute requires. Request code 15 makes
     * onActivityResult reload the list when the find screen finishes with RESULT_OK.
     */
    public void FindMortgageRate(View v) {
        Intent i = new Intent(Mortgage_LatestRateActivity.this, Mortgage_Find_Mortgage_Activity.class);
        startActivityForResult(i, 15);
    }

    /**
     * Callback for the dialog built in createDialogWithoutDateField. monthOfYear arrives
     * zero-based, the same convention Calendar.MONTH uses, so it can be set without adjustment.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        SimpleDateFormat format = new SimpleDateFormat("MMM-yyyy");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the find-rate screen downloads the whole list again. The shown
        // list is replaced by the full download, so any date or status narrowing on screen is
        // dropped.
        if (requestCode == 15 && resultCode == RESULT_OK) {
            retrieveMortgageApplicationByRequestor();
        } else if (requestCode == 33 && resultCode == RESULT_OK) {

            // key1 is the month key ("" or "1" to "12") and key2 the year key ("-" or a year),
            // taken from the arrays built in selectDate.
            String selectedMonth = data.getStringExtra("key1");
            String selectedYear = data.getStringExtra("key2");
            // A "-" in either column means no date filter, and the else branch below handles that
            // case by restoring the full list.
            if (!("-".equalsIgnoreCase(selectedYear)) && !("-".equalsIgnoreCase(selectedMonth))) {

                // Null or empty values become "0" so that parseInt always gets a number. The blank
                // month key "" from the first picker row takes this path.
                if ("-".equalsIgnoreCase(selectedYear) || StringUtil.isNullOrEmpty(selectedYear)) {
                    selectedYear = "0";
                }
                if ("-".equalsIgnoreCase(selectedMonth) || StringUtil.isNullOrEmpty(selectedMonth)) {
                    selectedMonth = "0";
                }
                List<MortgageApplicationPO> mortgageAppDateFiltered = new ArrayList<MortgageApplicationPO>();
                int selectedYearInt = Integer.parseInt(selectedYear);
                int selectedMonthInt = Integer.parseInt(selectedMonth);
                // Only a positive year together with a positive month filters anything. With
                // either at 0, for example after picking the blank month row, the result list
                // stays empty and the screen then shows no rows.
                if (selectedYearInt > 0 && selectedMonthInt > 0) {

                    Calendar calendarSelected = Calendar.getInstance();
                    calendarSelected.set(Calendar.MONTH, selectedMonthInt);
                    calendarSelected.set(Calendar.YEAR, selectedYearInt);
                    SimpleDateFormat format = new SimpleDateFormat("MMM-yyyy");

                    // Filtering starts from mortgagePos, the rows currently shown, so a date
                    // filter applies on top of any status or search narrowing rather than to the
                    // full download.
                    for (MortgageApplicationPO mop : mortgagePos) {
                        String dateCreated = mop.dateCreate;
                        // dateCreate must match "dd/MM/yyyy hh:mm a". A record that fails to parse
                        // only prints a stack trace and is left out of the result.
                        SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
                        try {
                            Date date = dateformat.parse(dateCreated);
                            System.out.println("created date " + date.toString());
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);
                            int createdYear = cal.get(Calendar.YEAR);
                            int createdMonth = cal.get(Calendar.MONTH);
                            // Calendar.MONTH is zero-based, so one is added before comparing with
                            // the picker's 1-based keys. A record whose MM part is 03 gives
                            // Calendar.MONTH 2, which becomes 3 and matches month key "3".
                            createdMonth = createdMonth + 1;
                            if (createdYear == selectedYearInt && createdMonth == selectedMonthInt) {
                                mortgageAppDateFiltered.add(mop);
                            }
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                // The list is refilled in place and notifyDataSetChanged makes getCount and
                // getView reread mortgagePos.
                mortgagePos.clear();
                mortgagePos.addAll(mortgageAppDateFiltered);
                adapter.notifyDataSetChanged();


            } else {
                // Restores every downloaded record from mortgagePosAll, which also clears any
                // status or search narrowing on screen.
                mortgagePos.clear();
                mortgagePos.addAll(mortgagePosAll);
                adapter.notifyDataSetChanged();
            }

        } else if (requestCode == 512) {
            // Request code 512 is also the code passed to
            // PermissionUtil.showPermissionSettingYesNO in onRequestPermissionsResult. Any result
            // under it, whatever its resultCode, asks the user to start the export again rather
            // than retrying automatically.
            UIUtil.getAlertDialog(this, "Agent Connect", "Please try to generate again").show();
        }

    }

    /**
     * Row adapter over the outer mortgagePos field rather than a list of its own: getCount,
     * getView and publishResults all read or rewrite that field. Every change to mortgagePos must
     * therefore be followed by notifyDataSetChanged or by installing a new adapter.
     */
    private class MortgageLatestRateAdapter extends BaseAdapter implements Filterable {
        ImageLoader bankerImageLoader, banker_bankImageLoader;
        Context appContext;
        /**
         * Snapshot of mortgagePos taken on this adapter's first search. Every later search filters
         * this snapshot, so the rows present at that first search bound what search can show until
         * a new adapter replaces this one.
         */
        private List<MortgageApplicationPO> mOriginalValues;

        /**
         * The passed list is not stored; only the context is kept, to build base URLs for relative
         * image paths. bankerImageLoader draws banker photos as round images, and
         * banker_bankImageLoader draws bank logos.
         */
        public MortgageLatestRateAdapter(Context applicationContext, List<MortgageApplicationPO> mortgageRequests) {
            this.appContext = applicationContext;
            bankerImageLoader = new ImageLoader(applicationContext, "agent");
            banker_bankImageLoader = new ImageLoader(applicationContext, "listing");
        }

        @Override
        public int getCount() {
            // Reads the outer field, so the count follows whatever list mortgagePos holds at the
            // time the list view asks.
            return mortgagePos == null ? 0 : mortgagePos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RateViewHolder holder;
            // Holder pattern: a freshly inflated row looks up its views once and stores them in
            // its tag, and a recycled row reads them back. Binding below must therefore set every
            // view it uses, or the previous row's values stay visible.
            if (convertView == null) {
                holder = new RateViewHolder();
                convertView = View.inflate(Mortgage_LatestRateActivity.this, R.layout.mortgage_latest_rate_row, null);
                holder.textViewClientName = (TextView) convertView.findViewById(R.id.textViewClientName);
                holder.textViewClientPhoneNo = (TextView) convertView.findViewById(R.id.textViewPhoneNo);
                holder.textViewApplicationDescription = (TextView) convertView.findViewById(R.id.textViewApplicationDescription);
                holder.textViewCreatedDate = (TextView) convertView.findViewById(R.id.textViewCreatedDate);
                holder.imageViewBankerPhoto = (ImageView) convertView.findViewById(R.id.imageViewBankerImage);
                holder.imageViewBankerLogo = (ImageView) convertView.findViewById(R.id.imageViewBankLogo);
                holder.textViewBankerName = (TextView) convertView.findViewById(R.id.textViewBankerName);
                holder.textViewBankerPhoneNo = (TextView) convertView.findViewById(R.id.textViewBankerPhoneNo);
                holder.textViewBankertEmail = (TextView) convertView.findViewById(R.id.textviewBankerEmail);
                holder.textviewNotToRevealProfile = (TextView) convertView.findViewById(R.id.textviewNotToRevealProfile);
                holder.imageViewBankLogo = (ImageView) convertView.findViewById(R.id.BankImageLogo);
                holder.layoutBanker = (RelativeLayout) convertView.findViewById(R.id.bankerLayout);
                holder.textViewStatus = (TextView) convertView.findViewById(R.id.textViewStatus);
                convertView.setTag(holder);
            } else {
                holder = (RateViewHolder) convertView.getTag();
            }

            final MortgageApplicationPO po = mortgagePos.get(position);
            // Images are reset to a transparent drawable first because a recycled row may still
            // show another record's photo or logo while the new image loads.
            holder.imageViewBankerLogo.setImageResource(R.drawable.transparent);
            holder.imageViewBankLogo.setImageResource(R.drawable.transparent);
            holder.imageViewBankerPhoto.setImageResource(R.drawable.transparent);
            if (!StringUtil.isNullOrEmpty(po.name)) {
                holder.textViewClientName.setText(po.name);
            } else {
                holder.textViewClientName.setText("");
            }

            if (!StringUtil.isNullOrEmpty(po.contact)) {
                holder.textViewClientPhoneNo.setText(po.contact);
            } else {
                holder.textViewClientPhoneNo.setText("");
            }

            // Builds small-text HTML: type "1" and type "2" pick the IPA and LO string resources,
            // and a non-empty amount is appended in bold. Type "2" with amount "500,000" renders
            // the LO label in small type followed by a bold "500,000". Other or missing types
            // leave only the amount.
            String ApplicationDescription = "";
            if (!StringUtil.isNullOrEmpty(po.applicationType)) {
                if ("1".equalsIgnoreCase(po.applicationType)) {
                    ApplicationDescription = "<small>" + getString(R.string.IPA) + "</small>";
                } else if ("2".equalsIgnoreCase(po.applicationType)) {
                    ApplicationDescription = "<small>" + getString(R.string.LO) + "</small>";
                }

            }

            if (!StringUtil.isNullOrEmpty(po.amount)) {
                ApplicationDescription = ApplicationDescription + " <b>" + po.amount + "</b>";
            }

            // Html.fromHtml turns the small and b tags into styled spans; an empty string simply
            // clears the text.
            holder.textViewApplicationDescription.setText(Html.fromHtml(ApplicationDescription));


            if (!StringUtil.isNullOrEmpty(po.dateCreate)) {
                holder.textViewCreatedDate.setText(po.dateCreate + "");
            } else {
                holder.textViewCreatedDate.setText("");
            }

            // bankerStatus codes "1" to "8" map to fixed labels, and an empty status hides the
            // label altogether.
            if (StringUtil.isNullOrEmpty(po.bankerStatus)) {
                holder.textViewStatus.setVisibility(View.GONE);
            } else {
                holder.textViewStatus.setVisibility(View.VISIBLE);
                if ("1".equalsIgnoreCase(po.bankerStatus)) {
                    holder.textViewStatus.setText("Open");
                } else if ("2".equalsIgnoreCase(po.bankerStatus)) {
                    holder.textViewStatus.setText("Pending Docs");
                } else if ("3".equalsIgnoreCase(po.bankerStatus)) {
                    holder.textViewStatus.setText("Loan Approved");
                } else if ("4".equalsIgnoreCase(po.bankerStatus)) {
                    holder.textViewStatus.setText("Loan Not Approved");
                } else if ("5".equalsIgnoreCase(po.bankerStatus)) {
                    holder.textViewStatus.setText("Client Accepted");
                } else if ("6".equalsIgnoreCase(po.bankerStatus)) {
                    holder.textViewStatus.setText("Client Rejected");
                } else if ("7".equalsIgnoreCase(po.bankerStatus)) {
                    holder.textViewStatus.setText("Aborted");
                } else if ("8".equalsIgnoreCase(po.bankerStatus)) {
                    holder.textViewStatus.setText("Pending Approval");
                }
            }

            BankerPO bankerPo = po.bankerPO;
            if (bankerPo != null) {
                // revealProfileLevel decides how much banker detail the row shows, and a missing
                // value counts as 0. The server value must be a plain integer string for parseInt
                // to succeed.
                String revealProfileLevel = bankerPo.revealProfileLevel;

                int revealProfile = 0;
                if (!StringUtil.isNullOrEmpty(revealProfileLevel)) {
                    revealProfile = Integer.parseInt(revealProfileLevel);
                }

                // Level 1 shows the banker section with photo, name, phone, email and bank logo,
                // and hides the standalone bank logo.
                if (revealProfile == 1) {
                    holder.layoutBanker.setVisibility(View.VISIBLE);
                    holder.imageViewBankLogo.setVisibility(View.GONE);
                    if (!StringUtil.isNullOrEmpty(bankerPo.bankerPhotoUrl)) {
                        // Absolute http or https URLs are loaded as given; anything else is
                        // treated as a path on the app server and prefixed with
                        // PackageUtil.getBaseUrl. Spaces become %20 either way, so "/img/a b.png"
                        // loads the base URL plus "/img/a%20b.png". The same rule is applied to
                        // every image below.
                        if (URLUtil.isHttpUrl(bankerPo.bankerPhotoUrl) || URLUtil.isHttpsUrl(bankerPo.bankerPhotoUrl)) {
                            bankerImageLoader.DisplayRoundImage(bankerPo.bankerPhotoUrl.replace(" ", "%20"), holder.imageViewBankerPhoto, Mortgage_LatestRateActivity.this);
                        } else {
                            bankerImageLoader.DisplayRoundImage(PackageUtil.getBaseUrl(appContext) + bankerPo.bankerPhotoUrl.replace(" ", "%20"), holder.imageViewBankerPhoto, Mortgage_LatestRateActivity.this);
                        }
                    } else {
                        // With no photo URL, any load still pending for this recycled ImageView is
                        // cancelled, so it cannot replace the placeholder background set next.
                        bankerImageLoader.cancelLoadImage(holder.imageViewBankerPhoto);
                        holder.imageViewBankerPhoto.setBackgroundResource(R.drawable.image_banker_placeholder);
                    }

                    if (!StringUtil.isNullOrEmpty(bankerPo.name)) {
                        holder.textViewBankerName.setText(bankerPo.name);
                        holder.textViewBankerName.setVisibility(View.VISIBLE);
                    } else {
                        holder.textViewBankerName.setText("");
                    }

                    if (!StringUtil.isNullOrEmpty(bankerPo.contact)) {
                        holder.textViewBankerPhoneNo.setText(bankerPo.contact);
                    } else {
                        holder.textViewBankerPhoneNo.setText("");
                    }

                    // Level 1 hides the not-to-reveal text and shows the email view explicitly
                    // because a recycled row may last have been bound at level 2, which flips
                    // both.
                    holder.textviewNotToRevealProfile.setVisibility(View.GONE);
                    holder.textViewBankertEmail.setVisibility(View.VISIBLE);
                    if (!StringUtil.isNullOrEmpty(bankerPo.email)) {
                        holder.textViewBankertEmail.setText(bankerPo.email);
                    } else {
                        holder.textViewBankertEmail.setText("");
                    }

                    if (!StringUtil.isNullOrEmpty(bankerPo.bankPhotoUrl)) {

                        if (URLUtil.isHttpUrl(bankerPo.bankPhotoUrl) || URLUtil.isHttpsUrl(bankerPo.bankPhotoUrl)) {
                            // At levels 1 and 2 the bank logo goes into imageViewBankerLogo inside
                            // the banker section while the standalone imageViewBankLogo stays
                            // hidden. The other branches use the standalone view instead.
                            banker_bankImageLoader.DisplayImage(bankerPo.bankPhotoUrl.replace(" ", "%20"), holder.imageViewBankerLogo);
                        } else {
                            banker_bankImageLoader.DisplayImage(PackageUtil.getBaseUrl(appContext) + bankerPo.bankPhotoUrl.replace(" ", "%20"), holder.imageViewBankerLogo);
                        }
                    }


                } else if (revealProfile == 2) {

                    // Level 2 keeps the banker section but blanks name and phone, hides the email
                    // and shows the not-to-reveal text with a placeholder portrait.
                    holder.layoutBanker.setVisibility(View.VISIBLE);
                    holder.imageViewBankLogo.setVisibility(View.GONE);
                    holder.textViewBankerName.setText("");
                    holder.textViewBankertEmail.setVisibility(View.GONE);
                    holder.textviewNotToRevealProfile.setVisibility(View.VISIBLE);
                    holder.imageViewBankerPhoto.setVisibility(View.VISIBLE);
                    holder.textViewBankerPhoneNo.setText("");
                    holder.imageViewBankerPhoto.setBackgroundResource(R.drawable.image_banker_placeholder);

                    if (!StringUtil.isNullOrEmpty(bankerPo.bankPhotoUrl)) {
                        if (URLUtil.isHttpUrl(bankerPo.bankPhotoUrl) || URLUtil.isHttpsUrl(bankerPo.bankPhotoUrl)) {
                            banker_bankImageLoader.DisplayImage(bankerPo.bankPhotoUrl.replace(" ", "%20"), holder.imageViewBankerLogo);
                        } else {
                            banker_bankImageLoader.DisplayImage(PackageUtil.getBaseUrl(appContext) + bankerPo.bankPhotoUrl.replace(" ", "%20"), holder.imageViewBankerLogo);
                        }
                    }
                } else {
                    // Any level other than 1 or 2 hides the banker section and shows only the bank
                    // logo taken from the banker record.
                    holder.layoutBanker.setVisibility(View.GONE);
                    holder.imageViewBankLogo.setVisibility(View.VISIBLE);
                    if (!StringUtil.isNullOrEmpty(bankerPo.bankPhotoUrl)) {
                        if (URLUtil.isHttpUrl(bankerPo.bankPhotoUrl) || URLUtil.isHttpsUrl(bankerPo.bankPhotoUrl)) {
                            banker_bankImageLoader.DisplayImage(bankerPo.bankPhotoUrl.replace(" ", "%20"), holder.imageViewBankLogo);
                        } else {
                            banker_bankImageLoader.DisplayImage(PackageUtil.getBaseUrl(appContext) + bankerPo.bankPhotoUrl.replace(" ", "%20"), holder.imageViewBankLogo);
                        }
                    }
                }
            } else {
                // Without banker details the row falls back to the record's own bankPO logo in the
                // standalone view. With no bankPO either, that view keeps the transparent image
                // set above.
                BankPO bankPO = po.bankPO;
                holder.layoutBanker.setVisibility(View.GONE);
                holder.imageViewBankLogo.setVisibility(View.VISIBLE);
                if (bankPO != null) {
                    if (!StringUtil.isNullOrEmpty(bankPO.logoUrl)) {
                        if (URLUtil.isHttpUrl(bankPO.logoUrl) || URLUtil.isHttpsUrl(bankPO.logoUrl)) {
                            banker_bankImageLoader.DisplayImage(bankPO.logoUrl.replace(" ", "%20"), holder.imageViewBankLogo);
                        } else {
                            banker_bankImageLoader.DisplayImage(PackageUtil.getBaseUrl(appContext) + bankPO.logoUrl.replace(" ", "%20"), holder.imageViewBankLogo);
                        }
                    }
                }
            }

            // A new listener is set on each bind so a recycled row opens the record it currently
            // shows. The record goes to the detail screen as the "mortgagePo" extra, which
            // putExtra accepts only for a Serializable or Parcelable type.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Mortgage_LatestRateActivity.this, Mortgage_BankerDetailActivity.class);
                    i.putExtra("mortgagePo", po);

                    startActivity(i);
                }
            });

            return convertView;
        }


        /**
         * Builds a new Filter on each call; the text watcher and filterByStatus each request one.
         * As with android.widget.Filter, performFiltering runs on a worker thread and
         * publishResults runs on the UI thread.
         */
        public Filter getFilter() {

            Filter filter = new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // Replaces the shared list with the search result and then refreshes the list
                    // and the header count, so after a search the header shows the number of
                    // matches.
                    mortgagePos.clear();
                    // results.values is either the mOriginalValues snapshot or a newly built list,
                    // never mortgagePos itself, so clearing mortgagePos first does not empty the
                    // data about to be copied.
                    List<MortgageApplicationPO> mortgageList = (ArrayList<MortgageApplicationPO>) results.values;
                    mortgagePos.addAll(mortgageList);
                    notifyDataSetChanged();
                    // invalidateViews forces visible rows to rebind as well, alongside the
                    // notifyDataSetChanged call above.
                    listViewLatestRate.invalidateViews();
                    textViewRequestRateCount.setText("Requested Rates (" + mortgagePos.size() + ")");
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<MortgageApplicationPO> FilteredArrList = new ArrayList<MortgageApplicationPO>();

                    // The snapshot is a separate copy. It must not be the mortgagePos object
                    // itself, because publishResults clears mortgagePos before copying results
                    // back into it.
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<MortgageApplicationPO>();
                        mOriginalValues.addAll(mortgagePos);
                    }

                    /********
                     *
                     *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                     *  else does the Filtering and returns FilteredArrList(Filtered)
                     *
                     ********/
                    if (constraint == null || constraint.length() == 0) {

                        // set the Original result to return
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {
                        // The search is case-insensitive prefix matching on client name, client
                        // contact, banker name and banker contact, checked in that order. "AB"
                        // becomes "ab" and matches a client named "Abc Def" but not "Def Abc". The
                        // else-if chain adds a record once even when several fields match.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            MortgageApplicationPO po = mOriginalValues.get(i);
                            String clientName = po.name;
                            String clientContact = po.contact;
                            BankerPO banker = po.bankerPO;
                            // Banker fields default to "" so a record without a banker is matched
                            // on its client fields only.
                            String bankerName = "", bankerContact = "";
                            if (banker != null) {
                                bankerName = banker.name;
                                bankerContact = banker.contact;
                            }
                            if (!StringUtil.isNullOrEmpty(clientName)
                                    && clientName.toLowerCase().startsWith(constraint.toString())) {
                                FilteredArrList.add(mOriginalValues.get(i));
                            } else if (!StringUtil.isNullOrEmpty(clientContact)
                                    && clientContact.toLowerCase().startsWith(constraint.toString())) {
                                FilteredArrList.add(mOriginalValues.get(i));
                            } else if (!StringUtil.isNullOrEmpty(bankerName)
                                    && bankerName.toLowerCase().startsWith(constraint.toString())) {
                                FilteredArrList.add(mOriginalValues.get(i));
                            } else if (!StringUtil.isNullOrEmpty(bankerContact)
                                    && bankerContact.toLowerCase().startsWith(constraint.toString())) {
                                FilteredArrList.add(mOriginalValues.get(i));
                            }
                        }

                        // set the Filtered result to return
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
            return filter;
        }

    }

    /**
     * Also has the layout onClick signature. It writes the CSV at once when storage permission is
     * already granted. Otherwise it asks for permission, and onRequestPermissionsResult writes the
     * file when request code 512 comes back granted.
     */
    public void generateMortgageAppList(View view) {
        if (PermissionUtil.PermissionGrantedForStorage(this)) {
            generateMortgageAppListToCSV();
        } else {
            PermissionUtil.requestStoragePermission(this);
        }

    }

    /**
     * Exports every record in mortgagePos, so the file follows whatever status, date or search
     * filter is on screen, and then asks another app to display the file.
     */
    private void generateMortgageAppListToCSV() {
        String agentName = UserDao.getUserName(this);
        if (StringUtil.isNullOrEmpty(agentName)) {
            agentName = "";
        }
        // The file sits in the app's private files directory and is named after the user. A user
        // name "agent1" gives "RequestedRates_agent1.csv", and a missing name gives
        // "RequestedRates_.csv". FileWriter truncates an existing file of that name, so each
        // export replaces the previous one for the same user.
        String base_DIR = getFilesDir().getAbsolutePath();
        String FILE_NAME = "RequestedRates" + "_" + agentName + ".csv";
        String filePath = base_DIR + File.separator + FILE_NAME;
        File f = new File(filePath);
        // The two property-type arrays are parallel: the key at an index is translated to the
        // value at the same index.
        String[] cdResearchSubTypeMatchKey = getResources().getStringArray(R.array.cdResearchSubTypeKey);
        String[] cdResearchSubTypeMatchValue = getResources().getStringArray(R.array.cdResearchSubTypeValue);
        List<String> propertyTypeValueArrayLists = Arrays.asList(cdResearchSubTypeMatchValue);
        List<String> propertyTypeKeyArrayLists = Arrays.asList(cdResearchSubTypeMatchKey);

        try {
            CSVWriter writer = new CSVWriter(new FileWriter(f));
            List<String[]> data = new ArrayList<String[]>();
            if (mortgagePos != null) {
                // The header has 14 columns, and each data row added below lists its values in the
                // same order, so a change to one needs the same change to the other.
                data.add(new String[]{"IPA/LO", "Bank", "Banker Name", "Banker Mobile", "Banker Email", "Client name", "Mobile no.", "Email", "Property Type",  "Interested Address",
                        "Purchase Price", "Loan Amount", "Package name", "Request Date & Time."});
                for (MortgageApplicationPO po : mortgagePos) {
                    String ipanOrLo = "";
                    if (!StringUtil.isNullOrEmpty(po.applicationType)){
                        if ("1".equalsIgnoreCase(po.applicationType)) {
                            ipanOrLo = "IPA";
                        } else if ("2".equalsIgnoreCase(po.applicationType)) {
                            ipanOrLo = "LO";
                        }
                    }

                    String propertyTypeValue = "";
                    if (!StringUtil.isNullOrEmpty(po.cdResearchSubtype)) {

                            // Subtype "6" with a non-empty model exports the model, lowercased and
                            // then title-cased by WordUtils.capitalize, so "EXECUTIVE CONDO"
                            // becomes "Executive Condo". Any other subtype is looked up in the
                            // parallel arrays and stays "" when the key is absent.
                            if (!StringUtil.isNullOrEmpty(po.model) && "6".equalsIgnoreCase(po.cdResearchSubtype)){
                                propertyTypeValue = WordUtils.capitalize(po.model.toLowerCase());
                            } else {
                                // indexOf returns -1 for an unknown key, which the check below
                                // turns into an empty cell instead of an index error.
                                int propertyTypeKeyIndex = propertyTypeKeyArrayLists.indexOf(po.cdResearchSubtype);
                                if (propertyTypeKeyIndex >= 0) {
                                    propertyTypeValue = propertyTypeValueArrayLists.get(propertyTypeKeyIndex);
                                }
                            }
                    }

                    String packageName = "";
                    if (po.ratePO != null) {
                        packageName = po.ratePO.packageName;
                    }
                    String bankerName = "";
                    String bankerMobile = "";
                    String bankerEmail = "";
                    String bank = "";
                    BankerPO bankerPO = po.bankerPO;
                    BankPO bankPO = po.bankPO;
                    // Banker name, mobile and email are exported only at reveal level 1, the level
                    // at which the list shows them in full; every other level leaves those three
                    // columns blank.
                    if (bankerPO != null) {
                        String revealProfileLevel = bankerPO.revealProfileLevel;
                        int revealProfile = 0;
                        if (!StringUtil.isNullOrEmpty(revealProfileLevel)) {
                            revealProfile = Integer.parseInt(revealProfileLevel);
                        }

                        if (revealProfile == 1) {
                            if (!StringUtil.isNullOrEmpty(bankerPO.name)) {
                                bankerName = bankerPO.name;
                            }
                            if (!StringUtil.isNullOrEmpty(bankerPO.contact)) {
                                bankerMobile = bankerPO.contact;
                            }
                            if (!StringUtil.isNullOrEmpty(bankerPO.email)) {
                                bankerEmail = bankerPO.email;
                            }

                        }
                    }

                    // The bank column comes from bankPO's short name whatever the banker's reveal
                    // level.
                    if (bankPO != null) {
                        bank = bankPO.shortName;
                    }

                    data.add(new String[]{ipanOrLo, bank, bankerName, bankerMobile, bankerEmail, po.name, po.contact, po.email,
                            propertyTypeValue, po.address, po.purchasePrice, po.amount, packageName, po.dateCreate});
                }
            }

            // writeAll writes the header and all rows, and close flushes them to the file, so the
            // file is complete before a viewer is launched.
            writer.writeAll(data);
            writer.close();


            try {
                // Opens the file through a content URI under ACTION_VIEW, first as text/csv. If no
                // app handles that type, ActivityNotFoundException leads to a second attempt
                // below.
                Toast.makeText(this, "Loading CSV file)", Toast.LENGTH_LONG).show();
                // Creating new intent for Intent.ACTION_VIEW
                Intent generic = new Intent();
                generic.setAction(Intent.ACTION_VIEW);
                // Getting URI to CSV File: the file is private, so the viewer reads it through
                // FileContentProvider with a one-off read grant
                Uri generated_Uri = Uri.parse("content://sg.eldaza.mobile.activity/" + f.getAbsolutePath());
                // The read grant flag lets the receiving app open this one URI without holding any
                // storage permission of its own.
                generic.setDataAndType(generated_Uri, "text/csv");
                generic.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                /*
                 * START the new activity.
                 */
                startActivity(generic);
            } catch (ActivityNotFoundException e) {
                // Fallback: the same content URI and read grant under text/plain. If that also has
                // no handler, the exception is only logged.
                Intent generic = new Intent();
                generic.setAction(Intent.ACTION_VIEW);
                Uri excelFileUri = Uri.parse("content://sg.eldaza.mobile.activity/" + f.getAbsolutePath());
                generic.setDataAndType(excelFileUri, "text/plain");
                generic.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(generic);
                } catch (ActivityNotFoundException e2) {
                    e2.printStackTrace();
                }
                /*
                 * Notifying the user
                 */
                Toast.makeText(this, "Sorry, couldn't find anything to open ", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            // IOException covers both creating the FileWriter and writing to it; the user gets a
            // toast and no viewer is launched.
            e.printStackTrace();
            Toast.makeText(this, "Sorry, the CSV file could not be generated", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Caches one row's views so getView looks them up only when a row is first inflated and reuses
     * them on recycled rows.
     */
    private static class RateViewHolder {

        public TextView textViewClientName;
        public TextView textViewClientPhoneNo;
        public TextView textViewApplicationDescription;
        public TextView textViewCreatedDate;
        private ImageView imageViewBankerPhoto;
        private ImageView imageViewBankerLogo;
        private TextView textViewBankerName;
        private TextView textViewBankerPhoneNo;
        private TextView textViewBankertEmail;
        private ImageView imageViewBankLogo;
        private TextView textviewNotToRevealProfile;
        private RelativeLayout layoutBanker;
        private TextView textViewStatus;
        private TextView textViewBankName;


    }

    /**
     * Status "0" or empty shows every downloaded record. Any other value keeps the records from
     * mortgagePosAll whose bankerStatus equals it ignoring case, so records with no status are
     * never kept. Both branches install a new adapter so the search snapshot is retaken from the
     * status-filtered list, then reapply the current search text on top.
     */
    private void filterByStatus(String status) {

        List<MortgageApplicationPO> filteredList = new ArrayList<>();
        if (!StringUtil.isNullOrEmpty(status) && !"0".equalsIgnoreCase(status)) {
            System.out.println("requests  size" + mortgagePosAll.size());
            System.out.println("requests  size status" + status);
            for (MortgageApplicationPO po : mortgagePosAll) {
                if (status.equalsIgnoreCase(po.bankerStatus)) {
                    filteredList.add(po);
                }
            }

            // The status subset comes from mortgagePosAll rather than from the list on screen, so
            // a new status choice replaces an earlier status or date filter instead of narrowing
            // it further.
            mortgagePos.clear();
            mortgagePos.addAll(filteredList);
            adapter = new MortgageLatestRateAdapter(this, mortgagePos);
            listViewLatestRate.setAdapter(adapter);
            // This label briefly shows the status-only count; publishResults overwrites it with
            // the search-filtered count once the asynchronous filter finishes.
            textViewRequestRateCount.setText("Requested Rates (" + mortgagePos.size() + ")");
            // An empty search text makes the filter republish the snapshot, so the list then
            // equals the status subset.
            adapter.getFilter().filter(editTextSearch.getText().toString());

        } else {

            // With "All", the full download is restored and the current search text is applied to
            // it through a fresh adapter.
            mortgagePos.clear();
            mortgagePos.addAll(mortgagePosAll);
            adapter = new MortgageLatestRateAdapter(this, mortgagePos);
            listViewLatestRate.setAdapter(adapter);
            adapter.getFilter().filter(editTextSearch.getText().toString());
            textViewRequestRateCount.setText("Requested Rates (" + mortgagePos.size() + ")");
        }
    }

    /**
     * The first call inflates the option view and builds the popup. Later calls toggle it: a
     * hidden popup is shown and a showing one is dismissed. The arrow image points up while the
     * popup is open and down while it is closed.
     */
    public void showFilterBox(View view) {

        if (filterWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View filterView = layoutInflater.inflate(R.layout.filter_view_layout, null);
            final TextView textViewAll = (TextView) filterView.findViewById(R.id.textViewAll);
            final TextView textViewOpen = (TextView) filterView.findViewById(R.id.textViewOpen);
            final TextView textViewPendingDocs = (TextView) filterView.findViewById(R.id.textViewPendingDocs);
            final TextView textViewLoanApproved = (TextView) filterView.findViewById(R.id.textViewLoanApproved);
            final TextView textViewLoanNotApproved = (TextView) filterView.findViewById(R.id.textViewLoanNotApproved);
            final TextView textViewClientAccepted = (TextView) filterView.findViewById(R.id.textViewClientAccepted);
            final TextView textViewClientRejected = (TextView) filterView.findViewById(R.id.textViewClientRejected);
            final TextView textViewAborted = (TextView) filterView.findViewById(R.id.textViewAborted);
            final ImageView imageViewAll = (ImageView) filterView.findViewById(R.id.imageViewAll);
            final ImageView imageViewOpen = (ImageView) filterView.findViewById(R.id.imageViewOpen);
            final ImageView imageViewPendingDocs = (ImageView) filterView.findViewById(R.id.imageViewPendingDocs);
            final ImageView imageViewLoanApproved = (ImageView) filterView.findViewById(R.id.imageViewLoanApproved);
            final ImageView imageViewLoanNotApproved = (ImageView) filterView.findViewById(R.id.imageViewLoanNotApproved);
            final ImageView imageViewClientAccepted = (ImageView) filterView.findViewById(R.id.imageViewClientAccepted);
            final ImageView imageViewClientRejected = (ImageView) filterView.findViewById(R.id.imageViewClientRejected);
            final ImageView imageViewAborted = (ImageView) filterView.findViewById(R.id.imageViewAborted);
            // Every option follows one pattern: store its status code, set the header label,
            // colour its own text blue and the others black, show only its own check image,
            // filter, reset the arrow and close the popup. "All" uses code 0, which filterByStatus
            // treats as no status filter, and it is the only option that colours the header label
            // blue.
            textViewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentFiltering = 0;
                    textViewFilterBy.setText("All");
                    textViewFilterBy.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
                    textViewAll.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
                    textViewOpen.setTextColor(getResources().getColor(R.color.black));
                    textViewPendingDocs.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanNotApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewClientAccepted.setTextColor(getResources().getColor(R.color.black));
                    textViewClientRejected.setTextColor(getResources().getColor(R.color.black));
                    textViewAborted.setTextColor(getResources().getColor(R.color.black));
                    imageViewAll.setVisibility(View.VISIBLE);
                    imageViewOpen.setVisibility(View.INVISIBLE);
                    imageViewPendingDocs.setVisibility(View.INVISIBLE);
                    imageViewLoanApproved.setVisibility(View.INVISIBLE);
                    imageViewLoanNotApproved.setVisibility(View.INVISIBLE);
                    imageViewClientAccepted.setVisibility(View.INVISIBLE);
                    imageViewClientRejected.setVisibility(View.INVISIBLE);
                    imageViewAborted.setVisibility(View.INVISIBLE);
                    filterByStatus(String.valueOf(currentFiltering));
                    imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_down);
                    filterWindow.dismiss();
                }
            });
            // Open uses code 1, matching bankerStatus "1".
            textViewOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentFiltering = 1;
                    textViewFilterBy.setText("Open");
                    textViewFilterBy.setTextColor(getResources().getColor(R.color.black));
                    textViewOpen.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
                    textViewAll.setTextColor(getResources().getColor(R.color.black));
                    textViewPendingDocs.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanNotApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewClientAccepted.setTextColor(getResources().getColor(R.color.black));
                    textViewClientRejected.setTextColor(getResources().getColor(R.color.black));
                    textViewAborted.setTextColor(getResources().getColor(R.color.black));
                    imageViewAll.setVisibility(View.INVISIBLE);
                    imageViewOpen.setVisibility(View.VISIBLE);
                    imageViewPendingDocs.setVisibility(View.INVISIBLE);
                    imageViewLoanApproved.setVisibility(View.INVISIBLE);
                    imageViewLoanNotApproved.setVisibility(View.INVISIBLE);
                    imageViewClientAccepted.setVisibility(View.INVISIBLE);
                    imageViewClientRejected.setVisibility(View.INVISIBLE);
                    imageViewAborted.setVisibility(View.INVISIBLE);
                    filterByStatus(String.valueOf(currentFiltering));
                    imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_down);
                    filterWindow.dismiss();
                }
            });

            // Pending Docs uses code 2, matching bankerStatus "2".
            textViewPendingDocs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentFiltering = 2;
                    textViewFilterBy.setText("Pending Docs");
                    textViewFilterBy.setTextColor(getResources().getColor(R.color.black));
                    textViewOpen.setTextColor(getResources().getColor(R.color.black));
                    textViewAll.setTextColor(getResources().getColor(R.color.black));
                    textViewPendingDocs.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
                    textViewLoanApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanNotApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewClientAccepted.setTextColor(getResources().getColor(R.color.black));
                    textViewClientRejected.setTextColor(getResources().getColor(R.color.black));
                    textViewAborted.setTextColor(getResources().getColor(R.color.black));
                    imageViewAll.setVisibility(View.INVISIBLE);
                    imageViewOpen.setVisibility(View.INVISIBLE);
                    imageViewPendingDocs.setVisibility(View.VISIBLE);
                    imageViewLoanApproved.setVisibility(View.INVISIBLE);
                    imageViewLoanNotApproved.setVisibility(View.INVISIBLE);
                    imageViewClientAccepted.setVisibility(View.INVISIBLE);
                    imageViewClientRejected.setVisibility(View.INVISIBLE);
                    imageViewAborted.setVisibility(View.INVISIBLE);
                    filterByStatus(String.valueOf(currentFiltering));
                    imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_down);
                    filterWindow.dismiss();
                }
            });

            // Loan Approved uses code 3, matching bankerStatus "3".
            textViewLoanApproved.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentFiltering = 3;
                    textViewFilterBy.setText("Loan Approved");
                    textViewFilterBy.setTextColor(getResources().getColor(R.color.black));
                    textViewOpen.setTextColor(getResources().getColor(R.color.black));
                    textViewAll.setTextColor(getResources().getColor(R.color.black));
                    textViewPendingDocs.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanApproved.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
                    textViewLoanNotApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewClientAccepted.setTextColor(getResources().getColor(R.color.black));
                    textViewClientRejected.setTextColor(getResources().getColor(R.color.black));
                    textViewAborted.setTextColor(getResources().getColor(R.color.black));
                    imageViewAll.setVisibility(View.INVISIBLE);
                    imageViewOpen.setVisibility(View.INVISIBLE);
                    imageViewPendingDocs.setVisibility(View.INVISIBLE);
                    imageViewLoanApproved.setVisibility(View.VISIBLE);
                    imageViewLoanNotApproved.setVisibility(View.INVISIBLE);
                    imageViewClientAccepted.setVisibility(View.INVISIBLE);
                    imageViewClientRejected.setVisibility(View.INVISIBLE);
                    imageViewAborted.setVisibility(View.INVISIBLE);
                    filterByStatus(String.valueOf(currentFiltering));
                    imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_down);
                    filterWindow.dismiss();
                }
            });

            // Loan Not Approved uses code 4, matching bankerStatus "4".
            textViewLoanNotApproved.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentFiltering = 4;
                    textViewFilterBy.setText("Loan Not Approved");
                    textViewFilterBy.setTextColor(getResources().getColor(R.color.black));
                    textViewOpen.setTextColor(getResources().getColor(R.color.black));
                    textViewAll.setTextColor(getResources().getColor(R.color.black));
                    textViewPendingDocs.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanNotApproved.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
                    textViewClientAccepted.setTextColor(getResources().getColor(R.color.black));
                    textViewClientRejected.setTextColor(getResources().getColor(R.color.black));
                    textViewAborted.setTextColor(getResources().getColor(R.color.black));
                    imageViewAll.setVisibility(View.INVISIBLE);
                    imageViewOpen.setVisibility(View.INVISIBLE);
                    imageViewPendingDocs.setVisibility(View.INVISIBLE);
                    imageViewLoanApproved.setVisibility(View.INVISIBLE);
                    imageViewLoanNotApproved.setVisibility(View.VISIBLE);
                    imageViewClientAccepted.setVisibility(View.INVISIBLE);
                    imageViewClientRejected.setVisibility(View.INVISIBLE);
                    imageViewAborted.setVisibility(View.INVISIBLE);
                    filterByStatus(String.valueOf(currentFiltering));
                    imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_down);
                    filterWindow.dismiss();
                }
            });
            // Client Accepted uses code 5, matching bankerStatus "5".
            textViewClientAccepted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentFiltering = 5;
                    textViewFilterBy.setText("Client Accepted");
                    textViewFilterBy.setTextColor(getResources().getColor(R.color.black));
                    textViewAll.setTextColor(getResources().getColor(R.color.black));
                    textViewOpen.setTextColor(getResources().getColor(R.color.black));
                    textViewPendingDocs.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanNotApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewClientAccepted.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
                    textViewClientRejected.setTextColor(getResources().getColor(R.color.black));
                    textViewAborted.setTextColor(getResources().getColor(R.color.black));
                    imageViewAll.setVisibility(View.INVISIBLE);
                    imageViewOpen.setVisibility(View.INVISIBLE);
                    imageViewPendingDocs.setVisibility(View.INVISIBLE);
                    imageViewLoanApproved.setVisibility(View.INVISIBLE);
                    imageViewLoanNotApproved.setVisibility(View.INVISIBLE);
                    imageViewClientAccepted.setVisibility(View.VISIBLE);
                    imageViewClientRejected.setVisibility(View.INVISIBLE);
                    imageViewAborted.setVisibility(View.INVISIBLE);
                    filterByStatus(String.valueOf(currentFiltering));
                    imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_down);
                    filterWindow.dismiss();
                }
            });

            // Client Rejected uses code 6, matching bankerStatus "6".
            textViewClientRejected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentFiltering = 6;
                    textViewFilterBy.setText("Client Rejected");
                    textViewFilterBy.setTextColor(getResources().getColor(R.color.black));
                    textViewAll.setTextColor(getResources().getColor(R.color.black));
                    textViewOpen.setTextColor(getResources().getColor(R.color.black));
                    textViewPendingDocs.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanNotApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewClientAccepted.setTextColor(getResources().getColor(R.color.black));
                    textViewClientRejected.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
                    textViewAborted.setTextColor(getResources().getColor(R.color.black));
                    imageViewAll.setVisibility(View.INVISIBLE);
                    imageViewOpen.setVisibility(View.INVISIBLE);
                    imageViewPendingDocs.setVisibility(View.INVISIBLE);
                    imageViewLoanApproved.setVisibility(View.INVISIBLE);
                    imageViewLoanNotApproved.setVisibility(View.INVISIBLE);
                    imageViewClientAccepted.setVisibility(View.INVISIBLE);
                    imageViewClientRejected.setVisibility(View.VISIBLE);
                    imageViewAborted.setVisibility(View.INVISIBLE);
                    filterByStatus(String.valueOf(currentFiltering));
                    imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_down);
                    filterWindow.dismiss();
                }
            });

            // Aborted uses code 7. No option is built for status "8" (Pending Approval), so those
            // records appear only under All.
            textViewAborted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentFiltering = 7;
                    textViewFilterBy.setText("Aborted");
                    textViewFilterBy.setTextColor(getResources().getColor(R.color.black));
                    textViewAll.setTextColor(getResources().getColor(R.color.black));
                    textViewOpen.setTextColor(getResources().getColor(R.color.black));
                    textViewPendingDocs.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanNotApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewClientAccepted.setTextColor(getResources().getColor(R.color.black));
                    textViewClientRejected.setTextColor(getResources().getColor(R.color.black));
                    textViewAborted.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
                    imageViewAll.setVisibility(View.INVISIBLE);
                    imageViewOpen.setVisibility(View.INVISIBLE);
                    imageViewPendingDocs.setVisibility(View.INVISIBLE);
                    imageViewLoanApproved.setVisibility(View.INVISIBLE);
                    imageViewLoanNotApproved.setVisibility(View.INVISIBLE);
                    imageViewClientAccepted.setVisibility(View.INVISIBLE);
                    imageViewClientRejected.setVisibility(View.INVISIBLE);
                    imageViewAborted.setVisibility(View.VISIBLE);
                    filterByStatus(String.valueOf(currentFiltering));
                    imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_down);
                    filterWindow.dismiss();
                }
            });

            // The popup fills the screen width, and its height is the screen height minus
            // CommonUtil.dp2px(100, this). On a display 1920 pixels high where that call returns
            // 300, the popup is 1620 pixels tall.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int popUpHeigh = height - CommonUtil.dp2px(100, this);

            PopupWindow documentsInfoWindow = new PopupWindow(filterView, ViewGroup.LayoutParams.MATCH_PARENT, popUpHeigh);
            imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_up);
            documentsInfoWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
            documentsInfoWindow.showAsDropDown(view);
            // The window is stored in the field that the option listeners dismiss through; those
            // listeners run only on later taps, by which time the field is set.
            filterWindow = documentsInfoWindow;
        } else if (!filterWindow.isShowing()) {
            // Reopening reuses the same window and listeners, so the highlighted option from the
            // last choice is still shown.
            imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_up);
            filterWindow.showAsDropDown(view);
        } else {
            imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_down);
            filterWindow.dismiss();
        }
    }

    /**
     * For request code 512, a grant writes the CSV straight away, and a denial shows a prompt
     * about storage permission that is passed the same code 512. Other codes are ignored here, and
     * super is called after the switch in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 512:
                if (PermissionUtil.checkPermissionGrantedForStorage(permissions, grantResults)) {
                    // Permission Granted
                    generateMortgageAppListToCSV();
                } else {
                    // Permission Denied
                    PermissionUtil.showPermissionSettingYesNO(Mortgage_LatestRateActivity.this, "Without Storage Permission, file cannot be generated."
                            + "Do you want to allow storage permission?", 512);
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
}
