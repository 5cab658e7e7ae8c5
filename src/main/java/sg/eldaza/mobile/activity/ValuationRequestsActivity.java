/*
 * Lists the agent's valuation requests from the server five at a time, in a pull-to-refresh list
 * whose last row loads the next page. The list, the normal or delete view state, the load-more
 * flag and the selected request id are fields that ValuationRequestsAdapter reads back through
 * AdapterInterface. refreshListView either replaces the list with the first page or appends the
 * next one, depending on the load-more flag; refreshBottomBar shows the delete or cancel button to
 * match the view state. After a new request is created elsewhere, the id "0" marks it for
 * selection, and the first row of the next reload becomes the selected one. Deleting asks for
 * confirmation, calls the server, then removes the row locally by id.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.adapter.ValuationRequestsAdapter;
import sg.eldaza.mobile.aspect.AuthenticationAspect;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.component.ViewState;
import sg.eldaza.mobile.domain.ValuationRequestPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ValuationRequestsActivity extends BaseActivity implements ValuationRequestsAdapter.AdapterInterface {

    private PullToRefreshListView listViewRequests;

    /**
     * Request code for creating a new request; only a RESULT_OK with this code triggers the
     * reload-and-select path.
     */
    private static final int ACTIVITY_FOR_RESULT_NEW_INDICATIVE = 1;

    /**
     * Holds two sections in order: the request rows, then a single load-more row.
     */
    private MultiSectionsAdapter2 adapter;

    private Button buttonNew;
    private Button buttonDelete;
    private Button buttonCancel;

    /**
     * NORMAL or DELETE; the row adapter reads it through getViewState to decide how rows are
     * drawn.
     */
    private ViewState viewState = ViewState.NORMAL;
    /**
     * True only while the next reload should append a page; pull-to-refresh, cancel-to-normal
     * paths and a new creation reset it to false.
     */
    private boolean loadMore = false;
    /**
     * Final so the row adapter, which was given this same list, keeps seeing each clear, add and
     * remove.
     */
    private final List<ValuationRequestPo> requests = new ArrayList<ValuationRequestPo>();

    /**
     * Id of the row to scroll to after a reload; "0" means the newly created request, and null
     * means no selection.
     */
    private String requestIdSelected;

    @Override
    int getRootLayout() {
        return R.layout.valuation_requests;
    }

    @Override
    void getParametersFromIntent() {
    }

    @Override
    void setViews() {
        textViewTitleGlobal.setText(R.string.valuationRequests_title);

        this.listViewRequests = (PullToRefreshListView) this.findViewById(R.id.listView_requests);
        // Pull-to-refresh leaves delete mode and reloads from the first page, replacing the list.
        this.listViewRequests.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                viewState = ViewState.NORMAL;
                loadMore = false;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                refreshDynamicViews();
            }
        });

        adapter = new MultiSectionsAdapter2(this);
        adapter.updateOrAddSection("requests", null, false, new ValuationRequestsAdapter(this, requests, this));
        // The load-more row sets the append flag, so the next fetch starts after the rows already
        // shown.
        adapter.updateOrAddSection("loadMore", null, false, new LoadMoreAdapter(this, new LoadMoreListener() {
            @Override
            public void loadMore() {
                loadMore = true;
                refreshDynamicViews();
            }
        }));
        this.listViewRequests.setAdapter(adapter);

        this.buttonNew = (Button) this.findViewById(R.id.button_new);
        this.buttonNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ValuationRequestsActivity.this, NewIndicativeValuationActivity.class), ACTIVITY_FOR_RESULT_NEW_INDICATIVE);
            }
        });

        this.buttonDelete = (Button) this.findViewById(R.id.button_delete);
        this.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redrawing the rows lets the adapter switch them to delete mode; the bottom bar
                // then swaps delete for cancel.
                viewState = ViewState.DELETE;
                adapter.notifyDataSetChanged();
                refreshBottomBar();
            }
        });

        this.buttonCancel = (Button) this.findViewById(R.id.button_cancel);
        this.buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewState = ViewState.NORMAL;
                adapter.notifyDataSetChanged();
                refreshBottomBar();
            }
        });

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        refreshDynamicViews();
    }

    @AuthenticationAspect.RequireAuthenticationClient
    private void refreshDynamicViews() {
        refreshListView();
        refreshBottomBar();
    }

    private void refreshListView() {
        // The flag is copied at send time, so the response is handled in the mode it was requested
        // in even if the field changes before it arrives.
        final boolean loadMoreRequested = loadMore;
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("limit", "5"); // 5 items per page
        if (loadMore) {
            // The offset is the count already loaded; for example, with 10 rows shown startIdx is
            // "10" and the server is asked for the next 5.
            parameters.put("startIdx", "" + requests.size());
        }

        new SimpleRequestResponseTask(
                this,
                PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=getRequests",
                parameters,
                "data",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        // Stops the pull-to-refresh spinner before parsing, so it ends even if
                        // parsing throws.
                        listViewRequests.onRefreshComplete();

                        Type collectionType = new TypeToken<List<ValuationRequestPo>>() { }.getType();
                        String dataJSONStr = json.getString("data");

                        List<ValuationRequestPo> requestsAll = new Gson().fromJson(dataJSONStr, collectionType);
                        // An empty or missing page leaves the current rows untouched and only
                        // shows a toast, worded by whether it was a load-more or a full reload.
                        if (requestsAll == null || requestsAll.size() == 0) {
                            if (loadMoreRequested) {
                                UIUtil.showToast(ValuationRequestsActivity.this, getString(R.string.noMoreResult));
                            } else {
                                UIUtil.showToast(ValuationRequestsActivity.this, getString(R.string.noResult));
                            }
                        } else {
                            // A full reload replaces the rows; a load-more appends to them.
                            if (!loadMoreRequested) {
                                requests.clear();
                            }

                            requests.addAll(requestsAll);
                            adapter.notifyDataSetChanged();
                            
                            // A selected id of "0" means a request was just created: select the first one
                            if (!StringUtil.isNullOrEmpty(requestIdSelected) && requestIdSelected.equals("0") && requests.size() > 0) {
                                requestIdSelected = requests.get(0).getId();
                            }
                            // Returns -1 when no id is selected or the id is not in the loaded
                            // rows; in that case the scroll position is left as it is.
                            int positionSelected = getIndexFromRequestsByValuationId(requestIdSelected, requests);
                            if (positionSelected != -1) {
                                listViewRequests.getRefreshableView().setSelection(positionSelected);
                            }
                        }
                    }
                }
        ) {
            @Override
            protected void actionOnFailure() {
                super.actionOnFailure();
                listViewRequests.onRefreshComplete();
            }
        }
        .setCloseWhenError(false)
        .setResponseCheckingSituation(1)
        .execute();
    }
    
    /**
     * Linear scan that returns the index of the first row whose id equals the given one; a null or
     * empty id or a null list gives -1.
     */
    private int getIndexFromRequestsByValuationId(String valuationIdSelected, List<ValuationRequestPo> requests) {
        if (!StringUtil.isNullOrEmpty(valuationIdSelected) && requests != null) {
            for (int i = 0; i < requests.size(); i++) {
                ValuationRequestPo request = requests.get(i);
                if (request.getId().equals(valuationIdSelected)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void refreshBottomBar() {
        // Exactly one of delete and cancel is visible: delete in normal mode, cancel in delete
        // mode.
        buttonDelete.setVisibility(viewState == ViewState.NORMAL ? View.VISIBLE : View.GONE);
        buttonCancel.setVisibility(viewState == ViewState.NORMAL ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == ACTIVITY_FOR_RESULT_NEW_INDICATIVE) {
            // The "0" marker is swapped for the first row's id once the reloaded list arrives.
            requestIdSelected = "0";

            viewState = ViewState.NORMAL;
            loadMore = false;
            adapter.notifyDataSetChanged();
            refreshDynamicViews();
        }
    }

    /**
     * Called by the load-more row when it is tapped.
     */
    public static interface LoadMoreListener {
        public void loadMore();
    }

    /**
     * Single-row adapter for the load-more section; its click listener is set again on each
     * getView because convertView may be a reused row.
     */
    public static class LoadMoreAdapter extends SimpleBaseAdapter {

        private Context context;
        private LoadMoreListener listener;

        public LoadMoreAdapter(Context context, LoadMoreListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // Always one row, so the load-more entry is shown even after the server has no more
            // pages.
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.valuation_requests_row_load_more, null);
            }

            TextView textViewLoadMore = (TextView) convertView.findViewById(R.id.textView_loadMore);
            if (textViewLoadMore != null) {
                textViewLoadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.loadMore();
                    }
                });
            }

            return convertView;
        }
    }

    /**
     * Called by the row adapter in delete mode; nothing is removed locally until the server call
     * succeeds.
     */
    @AuthenticationAspect.RequireAuthenticationClient
    @Override
    public void onDeleteRequest(final String id) {
        UIUtil.getAlertDialogBuilder(this)
                .setMessage(R.string.areYouSureToDelete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> parameters = new HashMap<String, String>();
                        parameters.put("id", id);

                        new SimpleRequestResponseTask(
                                ValuationRequestsActivity.this,
                                PackageUtil.getBaseUrl(ValuationRequestsActivity.this) + "/common/sveMobile.agent?action=deleteRequest",
                                parameters,
                                "result",
                                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                                    @Override
                                    public void handleResponse(JSONObject json) throws Exception {
                                        // The row is looked up again by id because the list may
                                        // have changed while the request was running; if the row
                                        // is already gone, the list is only redrawn.
                                        int position = getIndexFromRequestsByValuationId(id, requests);
                                        if (position != -1) {
                                            requests.remove(position);
                                        }
                                        
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                        )
                        .setCloseWhenError(false)
                        .setResponseCheckingSituation(1)
                        .execute();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public String getRequestIdSelected() {
        return requestIdSelected;
    }

    @Override
    public void clearRequestIdSelected() {
        // Lets the row adapter drop the selection, so later reloads do not scroll to that row
        // again.
        requestIdSelected = null;
    }

}
