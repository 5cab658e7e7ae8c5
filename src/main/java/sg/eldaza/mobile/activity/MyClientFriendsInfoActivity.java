/*
 * Shows details of one shortlist: its owner, its created and modified dates, and its non-agent
 * friends, each marked Shared or Unshared. The shortlist id and encrypted user id come from the
 * intent and are sent with action getNotesInfo. The response handler fills the three text views
 * and sets a simple list adapter over the friend labels.
 */
package sg.eldaza.mobile.activity;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.FriendsInfoPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyClientFriendsInfoActivity extends BaseActivity {

    private String encryptedUserId;
    private String shortListId;
    private TextView textViewOwner;
    private TextView textViewDateCreated;
    private TextView textViewDateModified;
    private ListView listView;
    /**
     * This list is only appended to, never cleared, so a second response would add its names after
     * the first set.
     */
    private ArrayList<String> listFriendNames = new ArrayList<String>();


    @Override
    int getRootLayout() {
        return R.layout.my_client_friends_info;
    }

    @Override
    void getParametersFromIntent() {
        shortListId = getIntent().getStringExtra("shortListId");
        encryptedUserId = getIntent().getStringExtra("encryptedUserId");
    }

    @Override
    void setViews() {
        textViewTitleGlobal.setText("Info");
        textViewOwner= (TextView) findViewById(R.id.labelStartedByName);
        textViewDateCreated= (TextView) findViewById(R.id.labelDatedCreatedDate);
        textViewDateModified= (TextView) findViewById(R.id.labelDateModifiedDate);
        listView = (ListView) findViewById(R.id.listview_friends);
        retrieveFrindInfo();
    }

    private void retrieveFrindInfo() {
        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";

        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "getNotesInfo");
        parametersMap.put("encryptedUserId", encryptedUserId);
        parametersMap.put("shortlistId", shortListId);

        new SimpleRequestResponseTask(this, url, parametersMap, "owner", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {
               String ownerName=jsonObject.getString("owner");
                String dateCreated=jsonObject.getString("dateCreated");
                String dateModified=jsonObject.getString("dateModified");
                // The TypeToken keeps the generic List<FriendsInfoPO> type, which Gson needs to
                // parse the "nonAgentFriends" string into typed objects instead of plain maps.
                Type collectionType = new TypeToken<List<FriendsInfoPO>>() {}.getType();
                List<FriendsInfoPO> friendInfo = new Gson().fromJson(jsonObject.getString("nonAgentFriends"), collectionType);
                for (int i = 0; i < friendInfo.size(); i++)  {
                    // Only the exact string "true" counts as shared; for example a friend named A
                    // with "true" becomes "A (Shared)", and any other value gives "A (Unshared)".
                    if(friendInfo.get(i).getShortlistShared().equals("true")) {
                        listFriendNames.add(friendInfo.get(i).getName()+" (Shared)");
                    } else {
                        listFriendNames.add(friendInfo.get(i).getName()+" (Unshared)");
                    }
                }
                textViewOwner.setText(ownerName);
                textViewDateCreated.setText(dateCreated);
                textViewDateModified.setText(dateModified);
                listView.setAdapter(new ArrayAdapter<String>(MyClientFriendsInfoActivity.this, android.R.layout.simple_list_item_1, listFriendNames));
            }
        }).execute();
    }

}
