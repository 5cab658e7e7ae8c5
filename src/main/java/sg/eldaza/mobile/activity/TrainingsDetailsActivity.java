/*
 * Shows one training schedule, passed in as an intent extra, as a syllabus section and a schedules
 * section, and registers the user for a chosen schedule. registerTraining builds the prompt,
 * showRegisterConfirmbox asks for confirmation, and startRegisterTraining posts the request on a
 * background thread. That thread fills errorMsg, successMsg and paypalURL, then posts
 * finishRegisterTrainingRun to the UI thread, which acts on the first non-empty one.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.adapter.TrainingsDetailsScheduleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.MobileTrainingSchedulePO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class TrainingsDetailsActivity
  extends BaseActivity
{
  public static final String PARAM_TRAINING_SCHEDULE_ID = "trainingScheduleId";
  public static String ACTION_REGISTER_TRAINING = "registerTraining";
  private MultiSectionsAdapter adapter;
  private ListView listView;
  private MobileTrainingSchedulePO trainingSchedulePO;
  private TextView trainingTitleTV;
  private String paypalURL;
  private String successMsg;
  private String errorMsg;
  
  int getRootLayout()
  {
    return R.layout.trainings_details;
  }
  
  void getParametersFromIntent()
  {
    // setViews dereferences trainingSchedulePO right away, so the screen fails there if this extra
    // is absent.
    this.trainingSchedulePO = ((MobileTrainingSchedulePO)getIntent().getSerializableExtra("MobileTrainingSchedulePO"));
  }
  
  void setViews()
  {
    this.listView = ((ListView)findViewById(R.id.listview_trainingsDetails));
    this.adapter = new MultiSectionsAdapter(this, 100);
    this.listView.setAdapter(this.adapter);
    
    this.trainingTitleTV = ((TextView)findViewById(R.id.textView_trainingTitle));
    this.trainingTitleTV.setText(this.trainingSchedulePO.getTitle());
    
    findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        TrainingsDetailsActivity.this.onBackPressed();
      }
    });
    // Sections are added syllabus first, then schedules, and the adapter is notified once after
    // both are in place.
    populateTrainingSyllabus();
    populateTrainingSchedules();
    this.adapter.notifyDataSetChanged();
  }
  
  private void populateTrainingSyllabus()
  {
    List<HashMap<String, String>> fillMaps = new ArrayList();
    // Builds one map per syllabus line under the single key "description", which from and to bind
    // to TextViewSyllabus in each row.
    for (String syllabus : this.trainingSchedulePO.getSyllabus())
    {
      HashMap<String, String> map = new HashMap();
      map.put("description", syllabus);
      fillMaps.add(map);
    }
    String[] from = { "description" };
    int[] to = { R.id.TextViewSyllabus };
    
    SimpleAdapter projectInfoAdapter = new SimpleAdapter(this, fillMaps, 
      R.layout.trainings_details_syllabus_row, from, to);
    
    this.adapter.updateOrAddSection("Syllabus", 
      new SimpleSectionTitleAdapter(this, "Syllabus"), false, 
      projectInfoAdapter);
  }
  
  private void populateTrainingSchedules()
  {
    this.adapter.updateOrAddSection("Schedules", 
      new SimpleSectionTitleAdapter(this, "Schedule"), false, 
      new TrainingsDetailsScheduleAdapter(this, this.trainingSchedulePO.getSchedules(), this.trainingSchedulePO));
  }
  
  /**
   * Builds the prompt from the title and time; "Basics" with "Mon 10am" gives the prompt text
   * followed by " 'Basics' on Mon 10am".
   */
  public void registerTraining(String trainingTitle, String dateTime, String scheduleId)
  {
    String confirmationMsg = getString(R.string.trainings_registerPromptMsg) + " '" + trainingTitle + "' on " + 
      dateTime;
    showRegisterConfirmbox(getString(R.string.app_name), confirmationMsg, scheduleId);
  }
  
  /**
   * Runs the network post off the UI thread and shows the progress dialog right after starting it.
   * Only the success path posts finishRegisterTrainingRun, which hides the dialog; an exception
   * goes to ExceptionHandler on the background thread instead.
   */
  public void startRegisterTraining(final String scheduleId)
  {
    Runnable viewResult = new Runnable()
    {
      public void run()
      {
        try
        {
          String url = PackageUtil.getBaseUrl(TrainingsDetailsActivity.this) + "/mobile/android/loadSubscriptionPackages.mobile3";
          Map<String, String> parametersMap = TrainingsDetailsActivity.this.populateRequestParameterMap(scheduleId);
          JSONObject json = JSONHTTPPoster.doPost(TrainingsDetailsActivity.this, url, parametersMap);
          
          // Resetting first keeps values from an earlier registration out of this result.
          TrainingsDetailsActivity.this.errorMsg = "";
          TrainingsDetailsActivity.this.successMsg = "";
          TrainingsDetailsActivity.this.paypalURL = "";
          // Each key is optional in the response
          try
          {
            TrainingsDetailsActivity.this.errorMsg = json.getString("Error");
          }
          catch (JSONException e) {}
          try
          {
            TrainingsDetailsActivity.this.successMsg = json.getString("Status");
          }
          catch (JSONException e) {}
          try
          {
            TrainingsDetailsActivity.this.paypalURL = json.getString("url");
          }
          catch (JSONException e) {}
          // The fields are written before posting, so the UI-thread runnable reads this response's
          // values.
          TrainingsDetailsActivity.this.runOnUiThread(TrainingsDetailsActivity.this.finishRegisterTrainingRun);
        }
        catch (Exception e)
        {
          new ExceptionHandler(TrainingsDetailsActivity.this, e).run();
        }
      }
    };
    Thread thread = new Thread(null, viewResult, "MagentoBackground");
    thread.start();
    
    showProgressDialog();
  }
  
  /**
   * Acts on one outcome in priority order: Error, then Status, then url. A response carrying both
   * Status and url shows the Status alert and does not open the url.
   */
  private Runnable finishRegisterTrainingRun = new Runnable()
  {
    public void run()
    {
      TrainingsDetailsActivity.this.adapter.notifyDataSetChanged();
      TrainingsDetailsActivity.this.hideProgressDialog();
      if (!StringUtil.isNullOrEmpty(TrainingsDetailsActivity.this.errorMsg)) {
        TrainingsDetailsActivity.this.showAlertDialog(
          TrainingsDetailsActivity.this.getString(R.string.app_name), 
          TrainingsDetailsActivity.this.errorMsg);
      } else if (!StringUtil.isNullOrEmpty(TrainingsDetailsActivity.this.successMsg)) {
        TrainingsDetailsActivity.this.showAlertDialog(
          TrainingsDetailsActivity.this.getString(R.string.app_name), 
          TrainingsDetailsActivity.this.successMsg);
      } else if (!StringUtil.isNullOrEmpty(TrainingsDetailsActivity.this.paypalURL))
      {
        // An ACTION_VIEW intent hands the URL to whichever app handles it, typically a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(TrainingsDetailsActivity.this.paypalURL));
        TrainingsDetailsActivity.this.startActivity(intent);
      }
    }
  };
  
  private Map<String, String> populateRequestParameterMap(String scheduleId)
  {
    Map<String, String> parametersMap = new HashMap();
    
    // The same endpoint as the list screen is used; this action value is what selects
    // registration.
    parametersMap.put("action", ACTION_REGISTER_TRAINING);
    parametersMap.put("trainingScheduleId", scheduleId);
    
    return parametersMap;
  }
  
  protected void showRegisterConfirmbox(String title, String mymessage, final String scheduleId)
  {
    // Not cancelable, so only the buttons close the dialog. Confirm starts registration and cancel
    // does nothing else.
    new AlertDialog.Builder(this).setMessage(mymessage).setTitle(title).setCancelable(false).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int whichButton)
      {
        TrainingsDetailsActivity.this.startRegisterTraining(scheduleId);
      }
    }).show();
  }
}
