/*
 * Fetches the messages of one SSM conversation off the main thread and hands them to the calling
 * screen. doInBackground builds a form POST from the three activity parameters (user id,
 * conversation id, conversation type), picks the action from the type, and stores the parsed JSON
 * reply in the finalResult field. onPostExecute then reads that shared field on the main thread,
 * maps each array entry to an SsmMessagesPO and passes the list to the activity. The context must
 * be an SSMMessageActivity, since both the mapper and the receiver of the list come from it.
 */
package sg.eldaza.mobile.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.SSMMessageActivity;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.ActivityParamVO;
import sg.eldaza.mobile.domain.SsmMessagesPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

/**
 * 
 * SSM Message Retrieval.
 * 
 */
public class SSMMessageRetrievalAsynTask extends AsyncTask<ActivityParamVO, Void, Context> {
    public static final String PARAM_USER_ID = "userId";
    public static final String PARAM_CONVERSATION_ID = "conversationId";

    public static String ACTION_LOAD_SSM_BLAST = "loadSsmBlast";
    public static String ACTION_LOAD_SSM_MESSAGE = "loadSsmMessages";

    private JSONObject finalResult;
    private Context context;

    private String conversationType;

    @Override
    protected void onPostExecute(Context context) {
        this.context = context;
        // A failed or thrown post leaves finalResult null, so nothing is delivered and the screen
        // is left as it was.
        if (finalResult == null)
            return;
        boolean hasError = false;
        // Any value under "Error" marks the reply as failed; getString throws JSONException only
        // when the key is absent, which is the normal success path.
        try {
            finalResult.getString("Error");
            hasError = true;
        } catch (JSONException e) {
            // no error entry in the response
        }
        if (!hasError) {
            try {
                JSONArray data;
                // One-to-many replies carry the list under "messageList"; every other type reads
                // "successMessage", which must hold a JSONArray or the cast throws into the catch
                // below.
                if (conversationType.equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY))
                    data = finalResult.getJSONArray("messageList");
                else {
                    data = (JSONArray) finalResult.get("successMessage");
                }
                List<SsmMessagesPO> ssmMessageList = new ArrayList<SsmMessagesPO>();
                for (int i = 0; i < data.length(); i++) {

                    // Each entry is turned back into text and parsed by the activity's Jackson
                    // mapper, so the reply's field names must match SsmMessagesPO.
                    SsmMessagesPO messagePO = ((SSMMessageActivity) context).getJacksonObjMapper().readValue(
                            data.getJSONObject(i).toString(), SsmMessagesPO.class);
                    ssmMessageList.add(messagePO);
                }
                ((SSMMessageActivity) context).populateMessageInfo(ssmMessageList);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    @Override
    protected Context doInBackground(ActivityParamVO... params) {
        ActivityParamVO activityParam = params[0];
        context = activityParam.getCurrentContext();

        final String url = PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postCobrokeListing2.cobroke";
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put(PARAM_USER_ID, activityParam.getParams()[0]);
        parametersMap.put(PARAM_CONVERSATION_ID, activityParam.getParams()[1]);
        // The type is kept in a field because onPostExecute needs it to pick the reply key, which
        // must agree with the action chosen below.
        conversationType = activityParam.getParams()[2].toString();

        if (conversationType.equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY))
            parametersMap.put("action", ACTION_LOAD_SSM_BLAST);
        else
            parametersMap.put("action", ACTION_LOAD_SSM_MESSAGE);
        try {
            finalResult = JSONHTTPPoster.doPost(context, url, parametersMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activityParam.getCurrentContext();
    }
}
