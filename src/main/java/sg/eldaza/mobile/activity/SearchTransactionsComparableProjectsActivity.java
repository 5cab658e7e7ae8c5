/*
 * Shows a list of comparable projects handed in through the intent as a JSON array string, instead
 * of asking the server. loadProject hides the sale and rental options, reads each array element
 * into a ProjectPO, puts the list into transactionsMap under a single key and shows it. A tap on a
 * project opens ComparableTransactionFromProjectActivity.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.domain.ProjectPO;

public class SearchTransactionsComparableProjectsActivity extends SearchTransactionsResultProjectsActivity implements
                AdapterView.OnItemClickListener {

    /** JSON String */
    private String data;

    @Override
    void getParametersFromIntent() {
        data = getIntent().getStringExtra("comparableProject");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        Object obj = adapter.getItem(position);
        if (obj instanceof ProjectPO) {
            ProjectPO po = (ProjectPO) adapter.getItem(position);
            Intent intent = new Intent(this, ComparableTransactionFromProjectActivity.class);
            intent.putExtra("ProjectPO", po);
            startActivity(intent);
        }

    }

    @Override
    void loadProject() {
        // Only a project list is shown here, so the sale and rental transaction options are
        // hidden.
        viewSalesTransactionsTV.setVisibility(View.GONE);
        viewRentalTransactionsTV.setVisibility(View.GONE);
        t2.setTitle(getString(R.string.searchresultsalestransactionsinfo_comparableProjects));

        try {
            JsonNode node = getJacksonObjMapper().readTree(data);
            List<ProjectPO> projectList = new ArrayList<ProjectPO>();
            // For a JSON array, size() is its element count and get(i) gives each element in
            // order.
            for (int i = 0; i < node.size(); i++) {
                ProjectPO projectPO = getJacksonObjMapper().readValue(node.get(i), ProjectPO.class);
                projectList.add(projectPO);
            }

            // The key is the projects string followed by the count, so three parsed projects give
            // a key ending in " (3)".
            transactionsMap.put(getString(R.string.projects) + " (" + projectList.size() + ")", projectList);

            handleProjectResult(true);
        } catch (IOException e) {
            // A parse failure runs the handler right away on the current thread instead of posting
            // it.
            new ExceptionHandler(this, e).run();
        }
    }
}
