/*
 * Shows transaction search results in a child ListView, grouped into one section per property type
 * through a MultiSectionsAdapter. The constructor takes the hosting activity from the context, and
 * onLayout finds the ListView among the direct children. handleProjectResult must run after a
 * layout pass; before that listView is null and the failure goes to the ExceptionHandler.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchTransactionsResultProjectAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.domain.AgentConnectPropertyTypeProjectPO;

public class ProjectTransactionsLayout extends RelativeLayout{
    protected static final String RESPONSE_PARAM_TRANSACTION_SUMMARY_PO = "transactionSummaryPO";

    private ListView listView;
    private BaseActivity baseActivity;
    protected MultiSectionsAdapter adapter;

    public ProjectTransactionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout preview tools run in edit mode without a real BaseActivity, where the cast would
        // fail.
        if (!isInEditMode()) {
            baseActivity = (BaseActivity) context;
            adapter = new MultiSectionsAdapter(getContext(), 50);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs on every layout pass; if several children are ListViews, the last one wins.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ListView)
                listView = (ListView) view;
        }
    }

    public void handleProjectResult(List<AgentConnectPropertyTypeProjectPO> transactionProjectPOs) {
        try {
            listView.setAdapter(adapter);
            // The host must be a MyAlertViewAlertsActivity; otherwise the cast throws before any
            // section is added and the handler below reports it.
            listView.setOnItemClickListener((MyAlertViewAlertsActivity) baseActivity);

            for(AgentConnectPropertyTypeProjectPO transactionsPO : transactionProjectPOs) {
                String title = transactionsPO.getPropertyType();
                // The property type string is both the section title and the key given to
                // updateOrAddSection.
                adapter.updateOrAddSection(title, new SimpleSectionTitleAdapter(baseActivity, title), false, new SearchTransactionsResultProjectAdapter(baseActivity, transactionsPO.getProjects(), false));
            }

            adapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            new ExceptionHandler(baseActivity, e).run();
        }
    }

    public MultiSectionsAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * handleProjectResult attaches whichever adapter is held when it is called.
     */
    public void setAdapter(MultiSectionsAdapter adapter) {
        this.adapter = adapter;
    }
}
