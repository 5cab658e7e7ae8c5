/*
 * Shows a training program's syllabus and its schedule slots, and registers the user for a chosen
 * slot. setViews requests the training info, and the response is decoded with Gson into a syllabus
 * list for a SimpleAdapter and schedule rows for the inner adapter. registerTraining asks for
 * confirmation, then startRegisterTraining posts on a background thread and stores the reply in
 * errorMsg, successMsg and paypalURL. Those fields must be written before
 * finishRegisterTrainingRun is posted to the UI thread, because that runnable reads them to decide
 * what to show.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.MobileTrainingSchedulePO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.listener.RegisterTrainingListener;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SignUpSrxVipProgramActivity extends BaseActivity {
	/**
	 * Null until the first training-info response arrives; kept so finishRegisterTrainingRun can
	 * refresh the schedule list.
	 */
	private VIPMortgageRegisterAdapter mortgageAdapter;
	private SimpleAdapter projectInfoAdapter;
	/**
	 * errorMsg, successMsg and paypalURL are written on the background thread in
	 * startRegisterTraining and read on the UI thread by finishRegisterTrainingRun.
	 */
	private String errorMsg;
	private String successMsg;
	private String paypalURL;
	
	@Override
	int getRootLayout() {
		return R.layout.activity_sign_up_srx_vip_program;
	}

	@Override
	void getParametersFromIntent() {
	}

	@Override
	void setViews() {
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SignUpSrxVipProgramActivity.this.onBackPressed();
			}
		});
		
		// The request parameters are fixed, so this screen always loads the same training.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadTrainingSchedule");
		parameters.put("trainingId", "342");

		new SimpleRequestResponseTask(SignUpSrxVipProgramActivity.this, PackageUtil.getBaseUrl(this) + "/mobile/iphone/loadTrainingInfoSrx.mobile3", parameters,
				"trainingInfo", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						JSONObject trainingInfo = json.getJSONObject("trainingInfo");
						// org.json's getJSONObject throws JSONException when the key is missing
						// rather than returning null, so an absent key leaves handleResponse by
						// exception before this check.
						if (trainingInfo != null) {
							Type collectionType = new TypeToken<List<String>>(){}.getType();
							// The syllabus value is JSON text holding an array, decoded here into
							// one string per syllabus line.
							List<String> syllabusList = new Gson().fromJson(trainingInfo.getString("syllabus"), collectionType);
							populateTrainingSyllabus(syllabusList);
							
							Type typeTokenTrainingInfo = new TypeToken<MobileTrainingSchedulePO>(){}.getType();
							// The whole trainingInfo object is mapped onto
							// MobileTrainingSchedulePO; the adapter only reads its title.
							MobileTrainingSchedulePO trainingSchedulePO = new Gson().fromJson(json.getString("trainingInfo"), typeTokenTrainingInfo);
							Type trainingCollectionType = new TypeToken<List<List<String>>>(){}.getType();
							// Each inner list is one schedule row read by position: index 0 is the
							// date text, 3 the free places, 4 the schedule id and 6 the
							// registration status.
							List<List<String>> schedulesList = new Gson().fromJson(trainingInfo.getString("schedules"), trainingCollectionType);
							mortgageAdapter = new VIPMortgageRegisterAdapter(SignUpSrxVipProgramActivity.this, schedulesList, trainingSchedulePO);
							populateTrainingSchedule(mortgageAdapter);
						}
					}
				}).execute();
	}
	
	/**
	 * Builds one map per syllabus line under the key "description", bound to the row's TextView;
	 * for example, two lines give two rows.
	 */
	private void populateTrainingSyllabus(List<String> syllabusList) {
		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		for (String syllabus : syllabusList) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("description", syllabus);
			fillMaps.add(map);
		}

		String[] from = { "description" };
		int[] to = { R.id.TextViewSyllabus };

		projectInfoAdapter = new SimpleAdapter(this, fillMaps,
				R.layout.trainings_details_syllabus_row, from, to);
		
		ListView listViewSyllabus = (ListView) findViewById(R.id.listViewSyllabus);
		listViewSyllabus.setAdapter(projectInfoAdapter);
		projectInfoAdapter.notifyDataSetChanged();
	}
	
	private void populateTrainingSchedule(VIPMortgageRegisterAdapter adapter) {
		if(adapter != null){
			ListView listViewSchedule = (ListView) findViewById(R.id.listViewSchedule);
			listViewSchedule.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	public void registerTraining(String trainingTitle, String dateTime, String scheduleId) {
		// The message is the prompt string, then the title in single quotes, then " on " and the
		// slot's date text.
		String confirmationMsg = getString(R.string.trainings_registerPromptMsg) + " '" + trainingTitle + "' on " + dateTime;
		showRegisterConfirmbox(getString(R.string.app_name), confirmationMsg, scheduleId);
	}
	
	/**
	 * Not cancelable, so only Cancel or Confirm closes it; Confirm starts registration with the
	 * captured scheduleId.
	 */
	private void showRegisterConfirmbox(String title, String mymessage, final String scheduleId) {
		new AlertDialog.Builder(this)
			.setMessage(mymessage)
			.setTitle(title)
			.setCancelable(false)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startRegisterTraining(scheduleId);
					}
				})
			.show();
	}
	
	private Map<String, String> populateRequestParameterMap(String scheduleId) {
		Map<String, String> parametersMap = new HashMap<String, String>();
		// Reuses the action constant defined in TrainingsDetailsActivity.
		parametersMap.put("action", TrainingsDetailsActivity.ACTION_REGISTER_TRAINING);
		parametersMap.put("trainingScheduleId", scheduleId);
		return parametersMap;
	}
	
	private void startRegisterTraining(final String scheduleId) {
		Runnable viewResult = new Runnable() {
			@Override
			public void run() {
				try {
					String url = PackageUtil.getBaseUrl(SignUpSrxVipProgramActivity.this) + "/mobile/android/loadSubscriptionPackages.mobile3";
					Map<String, String> parametersMap = populateRequestParameterMap(scheduleId);
					JSONObject json = JSONHTTPPoster.doPost(SignUpSrxVipProgramActivity.this, url, parametersMap);
					// Reset before parsing so values from an earlier registration never carry
					// over.
					errorMsg = "";
					successMsg = "";
					paypalURL = "";
					// Each key is read in its own try, so a missing key leaves just that field
					// empty without skipping the others.
					try{
						errorMsg = json.getString("Error");
					}catch(JSONException e){}
					
					try{
						successMsg = json.getString("Status");
					}catch(JSONException e){}
					
					try{
						paypalURL = json.getString("url");
					}catch(JSONException e){}
					// Views may only be touched on the main thread, so the result handling is
					// posted there after all three fields are set.
					runOnUiThread(finishRegisterTrainingRun);
				} catch (Exception ex) {
					// On any exception the result runnable is not posted; the exception goes to
					// ExceptionHandler instead.
					new ExceptionHandler(SignUpSrxVipProgramActivity.this, ex).run();
				}
			}
		};
		Thread thread = new Thread(null, viewResult, "MagentoBackground");
		thread.start();
		// The progress dialog is hidden again in finishRegisterTrainingRun.
		showProgressDialog();
	}
	
	/**
	 * Only one outcome is acted on, in the order error, status, then URL; for example, a reply
	 * with both "Status" and "url" only shows the status dialog. The URL is opened with
	 * ACTION_VIEW.
	 */
	private Runnable finishRegisterTrainingRun = new Runnable() {
		@Override
		public void run() {
			if (mortgageAdapter != null)
				mortgageAdapter.notifyDataSetChanged();
			if (projectInfoAdapter != null)
				projectInfoAdapter.notifyDataSetChanged();
			
			hideProgressDialog();
			
			if (!StringUtil.isNullOrEmpty(errorMsg)) {
				AlertDialog alertDialog = UIUtil.getAlertDialog(SignUpSrxVipProgramActivity.this, getString(R.string.app_name), errorMsg);
				alertDialog.show();
			} else if (!StringUtil.isNullOrEmpty(successMsg)) {
				AlertDialog alertDialog = UIUtil.getAlertDialog(SignUpSrxVipProgramActivity.this, getString(R.string.app_name), successMsg);
				alertDialog.show();
			} else if (!StringUtil.isNullOrEmpty(paypalURL)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(paypalURL));
				startActivity(intent);
			}
		}
	};
	
	
	/**
	 * Binds raw schedule rows to slot views; getItem and getItemId return placeholders, so rows
	 * are handled by position only.
	 */
	private class VIPMortgageRegisterAdapter extends BaseAdapter {
		private List<List<String>> schedules;
		private Context context;
		private MobileTrainingSchedulePO trainingSchedulePO;

		public VIPMortgageRegisterAdapter(Context context, List<List<String>> schedules, MobileTrainingSchedulePO trainingSchedulePO) {
			this.context = context;
			this.schedules = schedules;
			this.trainingSchedulePO = trainingSchedulePO;
		}

		@Override
		public int getCount() {
			return schedules.size();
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
			// Inflates only when the ListView has no recycled row to reuse.
			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.mortgage_training_time_slot, parent, false);
			}

			final List<String> schedule = schedules.get(position);

			final TextView dateTimeTV = (TextView) convertView.findViewById(R.id.TextViewDateTime);
			dateTimeTV.setText(schedule.get(0));

			final TextView textViewDayofWeek = (TextView) convertView.findViewById(R.id.textViewDayofWeek);
			
			// populate days of week
			textViewDayofWeek.setText("");
			// The date text must be day, English short month, year and 12-hour time with an AM/PM
			// marker; the weekday format uses the device locale.
			DateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa", Locale.ENGLISH);
			try {
				Date date = format.parse(schedule.get(0));
				SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEEE");
				String daysOfWeek = dayOfWeekFormat.format(date);
				textViewDayofWeek.setText(daysOfWeek);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}

			final Button registerButton = (Button) convertView.findViewById(R.id.btnSignUpNow);
			// The listener is set again on every bind so that a recycled button registers the
			// current row's schedule id (index 4).
			registerButton.setOnClickListener(new RegisterTrainingListener(context, schedule.get(4), trainingSchedulePO.getTitle(), schedule.get(0)));

			final TextView textViewTrainingStatus = (TextView) convertView.findViewById(R.id.textViewTrainingStatus);
			
			// Integer.parseInt throws NumberFormatException if index 3 is not whole-number text.
			int availablePosition = Integer.parseInt(schedule.get(3));
			// A "Registered" status, in any letter case, wins over availability. Otherwise zero
			// free places shows "Full", and any other count, negative included, shows the sign-up
			// button.
			if( "Registered".equalsIgnoreCase(schedule.get(6)) ){
				//REGISTERED
				textViewTrainingStatus.setVisibility(View.VISIBLE);
				textViewTrainingStatus.setText("Registered");
				registerButton.setVisibility(View.GONE);
			}else{
				if (availablePosition == 0) {
					//FULL
					textViewTrainingStatus.setVisibility(View.VISIBLE);
					textViewTrainingStatus.setText("Full");
					registerButton.setVisibility(View.GONE);
				} else {
					//AVAILABLE
					textViewTrainingStatus.setVisibility(View.GONE);
					registerButton.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	}
}
