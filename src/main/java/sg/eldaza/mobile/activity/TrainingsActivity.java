/*
 * Lists training schedules. setViews attaches an adapter to a list the activity owns and then
 * requests the data. The response handler refills that same list from the "TrainingInfo" array,
 * mapping each element with the activity's Jackson mapper, and notifies the adapter.
 */
package sg.eldaza.mobile.activity;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.TrainingsAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.MobileTrainingSchedulePO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class TrainingsActivity
  extends BaseActivity
{
  /**
   * Action name sent with the request; the endpoint uses it to choose which data to return.
   */
  protected static String ACTION_ADVERTISEMENT_LOAD_TRAINING_INFO = "loadTrainingInfo";
  private TrainingsAdapter adapter;
  private ListView listView;
  /**
   * The adapter keeps this same instance, so the list is only changed in place with clear and add
   * and never reassigned.
   */
  private List<MobileTrainingSchedulePO> mobileTrainingSchedulePOList = new ArrayList();
  
  int getRootLayout()
  {
    return R.layout.trainings;
  }
  
  void getParametersFromIntent() {}
  
  void setViews()
  {
    this.listView = ((ListView)findViewById(R.id.listview_trainings));
    this.adapter = new TrainingsAdapter(this, this.mobileTrainingSchedulePOList);
    this.listView.setAdapter(this.adapter);
    
    // The adapter is attached before the request, so the list starts empty and fills when the
    // response arrives.
    getTrainingsInformation();
    
    findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        TrainingsActivity.this.onBackPressed();
      }
    });
  }
  
  private void getTrainingsInformation()
  {
    new SimpleRequestResponseTask(this, 
      PackageUtil.getBaseUrl(this) + "/mobile/android/loadSubscriptionPackages.mobile3", 
      populateRequestParameterMap(), "TrainingInfo", 
      new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
      {
        public void handleResponse(JSONObject json)
          throws Exception
        {
          // The cast requires "TrainingInfo" to be a JSON array; org.json's get throws
          // JSONException if the key is missing.
          JSONArray schedulePOArray = (JSONArray)json.get("TrainingInfo");
          
          // Clearing before adding means a repeated response replaces the rows instead of
          // appending to them.
          TrainingsActivity.this.mobileTrainingSchedulePOList.clear();
          for (int i = 0; i < schedulePOArray.length(); i++)
          {
            MobileTrainingSchedulePO po = TrainingsActivity.this.getJacksonObjMapper().readValue(
              schedulePOArray.getJSONObject(i).toString(), MobileTrainingSchedulePO.class);
            
            TrainingsActivity.this.mobileTrainingSchedulePOList.add(po);
          }
          TrainingsActivity.this.adapter.notifyDataSetChanged();
        }
      }).execute();
  }
  
  private Map<String, String> populateRequestParameterMap()
  {
    Map<String, String> parametersMap = new HashMap();
    
    parametersMap.put("action", ACTION_ADVERTISEMENT_LOAD_TRAINING_INFO);
    
    return parametersMap;
  }
}
