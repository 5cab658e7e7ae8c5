/*
 * Downloads SMS conversations from the cobroke endpoint, merges them into the local
 * SSMConversationDao store and saves a date in the activity's preferences. doInBackground opens
 * the preferences first, because populateRequestParameterMap reads them while building the
 * request. It then parses each returned item with the activity's Jackson mapper, keeps the locally
 * stored last-load date and writes the conversation back. The context must be a BaseActivity,
 * since both the preferences and the mapper come from it.
 */
package sg.eldaza.mobile.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.domain.SsmConversationPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class LoadSSMConversationsAsyncTask extends AsyncTask<String, Void, Void> {

    protected static final String PREF_PARAM_DATE_LAST_LOAD = "dateLastLoad";

    protected static final String PARAM_APP_NAME = "appName";
    protected static final String PARAM_MOBILE = "mobile";
    protected static final String PARAM_INCLUDE_BLAST = "includeBlast";
    protected static final String PARAM_IS_CACHE_ENABLED = "isCacheEnabled";
    protected static final String PARAM_DATE_LAST_LOAD = "dateLastLoad";

    protected static String ACTION_LOAD_SSM_CONVERSATIONS = "loadSsmConversations";
    protected static String ACTION_AGENT_CONNECT_BLACKLIST_AGENT = "blackListAgent";
    protected static String ACTION_HIDE_SSM_CONVERSATION = "hideSsmConversation";

    protected static String ITEM_CONVERSATION_ID = "conversationId";

    private List<SsmConversationPO> ssmConversationList;
    private SharedPreferences pref;

    /**
     * Holds only the conversations from this response, while ssmConversationList holds everything
     * in the local store after the merge.
     */
    List<SsmConversationPO> ssmConversationsListServerSide;

    private Context context;

    public LoadSSMConversationsAsyncTask(Context ctx) {
        super();
        this.context = ctx;
    }

    @Override
    protected Void doInBackground(String... args) {

        String url = PackageUtil.getBaseUrl(this.context) + "/mobile/cobroke/postCobrokeListing2.cobroke";
        // Must be set before populateRequestParameterMap runs below, since that method reads from
        // it; getPreferences returns the activity's own preference file.
        pref = ((BaseActivity)this.context).getPreferences(Context.MODE_MULTI_PROCESS);

        try {

            JSONObject json = JSONHTTPPoster.doPost(this.context, url, populateRequestParameterMap());
            // Items are read from the Success key; a missing key or a non-array value throws and
            // ends the task in the catch below.
            JSONArray data = (JSONArray)json.get("Success");

            SSMConversationDao conversationdb = new SSMConversationDao(this.context);

            // An empty array skips the store entirely, leaving ssmConversationList as it was.
            if(data.length() > 0) {
                conversationdb.open();
                try {

                ssmConversationsListServerSide = new ArrayList<SsmConversationPO>();

                for(int x = 0; x < data.length(); x++) {
                    SsmConversationPO convoPO = ((BaseActivity)context).getJacksonObjMapper()
                            .readValue(data.getJSONObject(x).toString(), SsmConversationPO.class);
                    // Copies the stored message last-load date onto the fresh object, so writing
                    // it back keeps that value; a conversation not yet stored keeps what the
                    // server sent.
                    SsmConversationPO storedConversation = conversationdb.getSsmConversationById(convoPO.getConversationId());
                    if (storedConversation != null)
                        convoPO.setMessageDateLastLoad(storedConversation.getMessageDateLastLoad());
                    ssmConversationsListServerSide.add(convoPO);
                    conversationdb.addSsmConversation(convoPO);
                }

                // Second pass repeats the lookup and the write for each conversation after all of
                // them have been written once.
                for (SsmConversationPO conv : ssmConversationsListServerSide){
                    SsmConversationPO existingConversation = conversationdb.getSsmConversationById(conv.getConversationId());
                    if (existingConversation!= null)
                        conv.setMessageDateLastLoad(existingConversation.getMessageDateLastLoad());
                    
                    conversationdb.addSsmConversation(conv);
                }
                ssmConversationList = conversationdb.getAllSsmConversations();
                } finally {
                    // Closed in finally, so the store is released even when parsing or a write
                    // throws.
                    conversationdb.close();
                }
            }
            // Saves the dateSent of the first conversation in the full stored list as
            // dateLastLoad; when that list is null or empty, the lookup throws and the preference
            // is left unchanged.
            String value = ssmConversationList.get(0).getDateSent();
            pref.edit().putString(PREF_PARAM_DATE_LAST_LOAD, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private Map<String, String> populateRequestParameterMap() {
        Map<String, String> parametersMap = new HashMap<String, String>();

        //set default action for loading all sms conversations
        parametersMap.put("action", ACTION_LOAD_SSM_CONVERSATIONS);
        parametersMap.put(PARAM_INCLUDE_BLAST, "true");
        parametersMap.put(PARAM_IS_CACHE_ENABLED, "true");

        String dateLastLoad = pref.getString(PREF_PARAM_DATE_LAST_LOAD, null);
        // dateLastLoad is sent only when a saved date exists and ssmConversationList already has
        // entries on this instance; otherwise the request carries no date.
        if (!StringUtil.isNullOrEmpty(dateLastLoad) && ssmConversationList != null && ssmConversationList.size() > 0)
            parametersMap.put(PARAM_DATE_LAST_LOAD, dateLastLoad);

        return parametersMap;
    }
}
