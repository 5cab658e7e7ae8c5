/*
 * Fragment that lists completed valuation requests of type "C" ten at a time in a load-more list,
 * and has a button that opens the new-request screen. Building the view resets paging, binds the
 * adapter to the shared list and fetches page 1. Each time the list reaches its end while more
 * pages are allowed, pageNo goes up and the next page is fetched. The loadMore flag both allows
 * paging and marks whether a non-empty page has been shown, which decides whether a response
 * replaces or extends the list.
 */
package sg.eldaza.mobile.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SRXValuationRequestActivity;
import sg.eldaza.mobile.adapter.ValuationRequestAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.SrxValuationRequestPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class PastRequestFragment extends Fragment {
    ListView pastvaluationRequestListView;
    ViewGroup viewGroupPastNoRequest;
    /**
     * List shared with the adapter, changed in place and then announced with notifyDataSetChanged.
     */
    ArrayList<SrxValuationRequestPO> srxValuationRequestPOs = new ArrayList<SrxValuationRequestPO>();

    ValuationRequestAdapter pastRequestAdapter;
    Button btnBuySRXValuation;

    /**
     * 1-based page number sent as "page".
     */
    int pageNo = 1;
    /**
     * False until a non-empty page arrives, then true until an empty page comes back.
     */
    Boolean loadMore = true;

    /**
     * Request code passed to startActivityForResult for the new-request screen.
     */
    private static int CREATE_NEW_X_VALUE_REQUEST = 13;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_past_request, container, false);

        // The view can be created again for the same fragment instance, so the paging state and
        // list are reset here.
        pageNo = 1;
        loadMore=false;
        srxValuationRequestPOs.clear();

        pastvaluationRequestListView = (ListView) v.findViewById(R.id.listViewPastRequest);
        viewGroupPastNoRequest = (ViewGroup) v.findViewById(R.id.noRequestLayout);
        pastRequestAdapter = new ValuationRequestAdapter(getActivity(), srxValuationRequestPOs);
        pastvaluationRequestListView.setAdapter(pastRequestAdapter);

        ((LoadMoreListView) pastvaluationRequestListView).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            public void onLoadMore() {
                // Do the work to load more items
                // at the end of ListView
                if (loadMore) {
                    pageNo++;
                    refreshViews();
                } else {
                    ((LoadMoreListView) pastvaluationRequestListView).onLoadMoreComplete();
                }
            }
        });

        btnBuySRXValuation = (Button) v.findViewById(R.id.btnRequestNew);
        btnBuySRXValuation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), SRXValuationRequestActivity.class), CREATE_NEW_X_VALUE_REQUEST);
            }
        });

        refreshViews();

        return v;
    }

    /**
     * Fetches page pageNo with 10 items per page, using the loadSrxValuationRequests action and
     * type "C".
     */
    private void refreshViews() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "loadSrxValuationRequests");
        parameters.put("type", "C");
        parameters.put("page", String.valueOf(pageNo));
        parameters.put("perPage", "10");

        new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/common/sveMobile.agent",
                parameters, "",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        ((LoadMoreListView) pastvaluationRequestListView).onLoadMoreComplete();
                        // Results sit under completedValuations.results, and getString gives their
                        // JSON text for Gson to turn into a typed list.
                        JSONObject jsonSale = json.getJSONObject("completedValuations");
                        Type collectionType = new TypeToken<List<SrxValuationRequestPO>>() {
                        }.getType();
                        List<SrxValuationRequestPO> requestsAll = (List<SrxValuationRequestPO>) new Gson().fromJson(jsonSale.getString("results"), collectionType);
                        // An empty page with loadMore true means earlier pages exist, so paging
                        // stops with a "no more" toast; with loadMore false nothing was shown, so
                        // the empty-state layout appears.
                        if (requestsAll == null || requestsAll.size() == 0) {
                            if (loadMore) {
                                loadMore = false;
                                UIUtil.showToast(getActivity(), getString(R.string.noMoreResult));
                            } else {
                                UIUtil.showToast(getActivity(), getString(R.string.noResult));
                                viewGroupPastNoRequest.setVisibility(View.VISIBLE);
                            }

                        } else {
                            pastvaluationRequestListView.setVisibility(View.VISIBLE);
                            viewGroupPastNoRequest.setVisibility(View.GONE);
                            // The first non-empty page clears any old items and turns paging on;
                            // for example, page 1 with 10 items sets loadMore to true, and page 2
                            // is then appended.
                            if (!loadMore) {
                                srxValuationRequestPOs.clear();
                                loadMore = true;
                            }
                            srxValuationRequestPOs.addAll(requestsAll);
                            pastRequestAdapter.notifyDataSetChanged();
                        }
                    }
                }
        ) {
            // Cancellation and failure both end the load-more indicator, so the list does not stay
            // in its loading state.
            @Override
            protected void onCancelled(Void result) {
                ((LoadMoreListView) pastvaluationRequestListView).onLoadMoreComplete();
                super.onCancelled(result);
            }

            @Override
            protected void actionOnFailure() {
                ((LoadMoreListView) pastvaluationRequestListView).onLoadMoreComplete();
                super.actionOnFailure();
            }
        }.setCloseWhenError(false).setCheckResponse(false).execute();

    }
}
