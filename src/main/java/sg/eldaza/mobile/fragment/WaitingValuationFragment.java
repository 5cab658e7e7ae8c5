/*
 * Shows the valuation requests awaiting valuation as a list that loads further pages as the user
 * scrolls. onCreateView resets the paging state and fetches page 1. The load-more listener fetches
 * the next page, but only while loadMore is true. handleResponse replaces the rows on the first
 * filled page and appends them on later pages. The button opens the request screen for a new
 * request.
 */
package sg.eldaza.mobile.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

/**
 * Lists paid valuation requests awaiting valuation (type "A") ten per page, like its sibling tabs
 * CurrentRequestFragment (type "B") and PastRequestFragment (type "C").
 */
public class WaitingValuationFragment extends Fragment {

	private static final int CREATE_NEW_X_VALUE_REQUEST = 13;

	private LoadMoreListView listViewWaiting;
	private View viewGroupNoRequest;
	private final ArrayList<SrxValuationRequestPO> srxValuationRequestPOs = new ArrayList<SrxValuationRequestPO>();
	private ValuationRequestAdapter adapter;
	/**
	 * One-based page sent as "page". It only grows; a fresh view resets it to 1.
	 */
	private int pageNo = 1;
	/**
	 * False until a filled page arrives; the first empty page after that sets it false again,
	 * which ends paging.
	 */
	private boolean loadMore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_waiting_valuation, container, false);
		// Fields outlive the view, so a recreated view must start again from page 1 with an empty
		// list.
		pageNo = 1;
		loadMore = false;
		srxValuationRequestPOs.clear();

		listViewWaiting = (LoadMoreListView) v.findViewById(R.id.listViewWaitingRequest);
		viewGroupNoRequest = v.findViewById(R.id.noRequestLayout);
		adapter = new ValuationRequestAdapter(getActivity(), srxValuationRequestPOs);
		listViewWaiting.setAdapter(adapter);
		listViewWaiting.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {
				if (loadMore) {
					pageNo++;
					refreshViews();
				} else {
					listViewWaiting.onLoadMoreComplete();
				}
			}
		});
		v.findViewById(R.id.btnRequestNew).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), SRXValuationRequestActivity.class), CREATE_NEW_X_VALUE_REQUEST);
			}
		});
		refreshViews();
		return v;
	}

	private void refreshViews() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadSrxValuationRequests");
		parameters.put("type", "A");
		parameters.put("page", String.valueOf(pageNo));
		parameters.put("perPage", "10");

		new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/common/sveMobile.agent",
				parameters, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				// Ended first, so the footer stops even when parsing below throws.
				listViewWaiting.onLoadMoreComplete();
				JSONObject jsonWaiting = json.getJSONObject("awaitingValuation");
				Type collectionType = new TypeToken<List<SrxValuationRequestPO>>() {
				}.getType();
				List<SrxValuationRequestPO> requests = new Gson().fromJson(jsonWaiting.getString("results"), collectionType);
				// Example: pages 1 and 2 were filled and page 3 comes back empty. loadMore is
				// true, so it becomes false and only a toast shows, keeping the 20 rows. An empty
				// page 1 shows the no-request panel instead.
				if (requests == null || requests.size() == 0) {
					if (loadMore) {
						loadMore = false;
						UIUtil.showToast(getActivity(), getString(R.string.noMoreResult));
					} else {
						UIUtil.showToast(getActivity(), getString(R.string.noResult));
						viewGroupNoRequest.setVisibility(View.VISIBLE);
					}
				} else {
					listViewWaiting.setVisibility(View.VISIBLE);
					viewGroupNoRequest.setVisibility(View.GONE);
					// First filled page: drop any earlier rows, then allow paging.
					if (!loadMore) {
						srxValuationRequestPOs.clear();
						loadMore = true;
					}
					srxValuationRequestPOs.addAll(requests);
					adapter.notifyDataSetChanged();
				}
			}
		}) {
			@Override
			protected void actionOnFailure() {
				// A failed request must also end the footer's loading state.
				listViewWaiting.onLoadMoreComplete();
				super.actionOnFailure();
			}
		}.setCloseWhenError(false).setCheckResponse(false).execute();
	}
}
