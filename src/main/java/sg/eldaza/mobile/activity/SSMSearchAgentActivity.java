/*
 * Lets the user search for agents by a typed keyword and pick one from the results. The list view
 * is bound to the adapter inherited from FindAgentBaseActivity, and search hands the keyword and
 * list to the base class. Tapping a row returns the chosen AgentPO to the caller and closes the
 * screen.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.AgentPO;

public class SSMSearchAgentActivity extends FindAgentBaseActivity implements
        AdapterView.OnItemClickListener {

    private final SSMSearchAgentActivity activity = this;
    protected List<AgentPO> agentPOList;
    private EditText searchEditText;
    private ListView listview;

    protected static final String PARAM_NAME = "name";
    protected static final String PARAM_MOBILE = "mobile";

    protected static final String PARAM_SSM_CAPABLE = "ssmCapable";

    protected static String ACTION_AGENT_CONNECT_FIND_AGENT_BY_MOBILE = "findAgentsByMobile";
    protected static String ACTION_AGENT_CONNECT_FIND_AGENT_BY_NAME = "findAgentsByName";


    @Override
    int getRootLayout() {
        return R.layout.ssm_agent_search;
    }

    @Override
    void getParametersFromIntent() {

    }

    @Override
    void setViews() {
        // The base setViews runs first; the list is then bound to the inherited adapter field.
        super.setViews();

        searchEditText = (EditText) findViewById(R.id.editText_searchAgent);

        listview = (ListView) findViewById(R.id.listview_agents);
        listview.setOnItemClickListener(this);
        listview.setAdapter(adapter);
    }


    /**
     * The keyboard is dismissed before the search runs, and the text is passed as is, so an empty
     * field is sent as an empty keyword.
     */
    public void search(View view) {
        UIUtil.removeKeyboard(this, searchEditText);

        String keyword = searchEditText.getText().toString();

        super.search(keyword, listview, false, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent();
        // The row position indexes the same adapter the list shows, so the item is cast to
        // AgentPO.
        AgentPO agentPO = (AgentPO) adapter.getItem(position);

        intent.putExtra("AgentPO", agentPO);
        // The result code is RESULT_FIRST_USER rather than RESULT_OK, so the calling activity must
        // check for that code to read the "AgentPO" extra.
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }

    @Override
    BaseAdapter getTitleAdapter(String title) {
        // The title adapter is stored in the inherited field as well as returned.
        agentTitleAdapter = new SimpleSectionTitleAdapter(this, title);
        return agentTitleAdapter;
    }

}
