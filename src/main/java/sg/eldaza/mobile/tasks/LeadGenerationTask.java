/*
 * Collects lead-tracking fields in a map and, when run is called, posts them in the background to
 * the login.mobile3 endpoint. Callers create it with an optional starting map, chain the setters
 * to add fields, and call run last, because run sends whatever the map holds at that moment. run
 * adds the lead source from the current module plus fixed action, platform and subject values, and
 * sends nothing when no module is set.
 */
package sg.eldaza.mobile.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.common.PackageUtil;

public class LeadGenerationTask {

  public static final String USER_ID_DELIMITER = ",";
  public static final int LEAD_SOURCE_X_VALUE = 1;
  public static final int LEAD_SOURCE_LISTING_SEARCH = 2;
  public static final int LEAD_SOURCE_NEW_PROJECT = 3;
  public static final int LEAD_SOURCE_AGENT_SEARCH = 4;
  public static final int LEAD_SOURCE_MY_CLIENTS = 5;
  public static final int LEAD_SOURCE_TRANSACTION_SEARCH = 6;
  public static final int LEAD_SOURCE_MY_ALERTS = 7;

  /**
   * A separate copy filled with putAll, so later changes to the caller's map do not reach the
   * request.
   */
  private final Map<String, String> parameters = new HashMap<String, String>();
  private Context context;

  public LeadGenerationTask(Context context) {
    this(context, null);
  }

  public LeadGenerationTask(Context context, Map<String, String> parameters) {
    this.context = context;
    // A null map simply starts the request with no fields.
    if (parameters != null) {
      this.parameters.putAll(parameters);
    }
  }

  public void run() {
    // With no current module there is no lead source, so the request is skipped and every value
    // set so far is dropped.
    if (BaseActivity.GlobalVariables.currentModule != null) {
      // These puts come after the caller's entries and overwrite any with the same keys.
      parameters.put("leadSource", BaseActivity.GlobalVariables.currentModule.toString());
      parameters.put("action", "leadTracking");
      parameters.put("platform", "2");
      parameters.put("subject", "1"); // Always 1; leads are told apart by 'leadSource'

      // The thread-pool executor lets this request run alongside other AsyncTasks instead of
      // waiting in the default serial queue. The handler only logs, and the flags keep failures
      // quiet with no progress bar.
      new SimpleRequestResponseTask(context,
          PackageUtil.getBaseUrl(context) + "/mobile/android/login.mobile3",
          parameters,
          "result",
          new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
              Log.d(LeadGenerationTask.class.getSimpleName(), "Lead generation successfully");
            }
          })
          .setCloseWhenError(false)
          .setShowProgressBar(false)
          .setSuppressException(true)
          .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  /**
   * Each setter stores one field under a fixed key, replaces any earlier value, and returns this
   * so calls can be chained before run.
   */
  public LeadGenerationTask setToUserId(String toUserId) {
    parameters.put("toUserId", toUserId);
    return this;
  }

  public LeadGenerationTask setFeature(String feature) {
    parameters.put("feature", feature);
    return this;
  }

  public LeadGenerationTask setMedium(String medium) {
    parameters.put("medium", medium);
    return this;
  }

  public LeadGenerationTask setPosition(String position) {
    parameters.put("position", position);
    return this;
  }

  public LeadGenerationTask setListingId(String listingId) {
    parameters.put("listingId", listingId);
    return this;
  }

  public LeadGenerationTask setCircleListingId(String circleListingId) {
    parameters.put("circleListingId", circleListingId);
    return this;
  }

  public LeadGenerationTask setCrunchResearchStreetId(String crunchResearchStreetId) {
    parameters.put("crunchResearchStreetId", crunchResearchStreetId);
    return this;
  }

  public LeadGenerationTask setMarketingCircleNewProjectId(String marketingCircleNewProjectId) {
    parameters.put("marketingCircleNewProjectId", marketingCircleNewProjectId);
    return this;
  }

  public LeadGenerationTask setFromUserId(String fromUserId) {
    parameters.put("fromUserId", fromUserId);
    return this;
  }

  public LeadGenerationTask setMessage(String message) {
    parameters.put("message", message);
    return this;
  }

}
