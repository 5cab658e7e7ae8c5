/*
 * Shows a paged list of valuation requests awaiting payment, fetched ten at a time from the
 * server's loadSrxValuationRequests action. onCreateView builds the list, resets paging and asks
 * for page one. Scrolling to the end triggers onLoadMore, which raises pageNo and fetches the next
 * page, but only while loadMore is true. The response handler uses loadMore both as "page one has
 * been shown" and as "more pages may exist". The delete and cancel buttons toggle the adapter's
 * edit mode and swap which of the two is visible.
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
import android.widget.RelativeLayout;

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

public class CurrentRequestFragment extends Fragment {
	/**
	 * Request codes for startActivityForResult; only CREATE_NEW_X_VALUE_REQUEST is used in this
	 * class, and onActivityResult here just forwards to the superclass.
	 */
	public static int CREATE_NEW_X_VALUE_REQUEST = 13;
	public static int UPLOAD_PHOTOS_FOR_VALUATION = 10;
	public static int UPDATE_X_VALUE_REQUEST = 54;
	public static int MAKE_PAYMENT_FOR_REQUEST = 19;
	ValuationRequestAdapter currentRequestAdapter;
	/**
	 * Passed to the adapter at construction and changed in place, so every clear or addAll is
	 * followed by notifyDataSetChanged.
	 */
	ArrayList<SrxValuationRequestPO> srxValuationRequestPOs = new ArrayList<SrxValuationRequestPO>();
	Button btnBuySRXValuation, btnDelete, btnCancel;
	RelativeLayout noRequestLayout;
	int pageNo = 1;
	/**
	 * False until a non-empty page arrives; while false, onLoadMore does nothing and the next
	 * non-empty response replaces the list instead of appending.
	 */
	Boolean loadMore = true;

	ListView currentRequestListView;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// reset paging to the first page
		pageNo = 1;
		// False blocks onLoadMore until the first page returns and makes the handler clear any
		// stale items before adding.
		loadMore = false;

		srxValuationRequestPOs.clear();
		View v = inflater.inflate(R.layout.fragment_current_request, container, false);
		currentRequestListView = (ListView) v.findViewById(R.id.listViewCurrentRequest);
		noRequestLayout = (RelativeLayout) v.findViewById(R.id.noRequestLayout);
		currentRequestAdapter = new ValuationRequestAdapter(getActivity(), srxValuationRequestPOs, this);
		currentRequestListView.setAdapter(currentRequestAdapter);
		((LoadMoreListView) currentRequestListView).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (loadMore) {
					// For example, after page 1 is shown, this requests page 2 and its items are
					// appended below.
					pageNo += 1;
					refreshViews();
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

		btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnDelete = (Button) v.findViewById(R.id.btnDelete);

		// Switch the list into edit mode for deleting pending valuations
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnCancel.setVisibility(View.VISIBLE);
				currentRequestAdapter.setEditMode(true);
				currentRequestAdapter.notifyDataSetChanged();
				btnDelete.setVisibility(View.GONE);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnDelete.setVisibility(View.VISIBLE);
				currentRequestAdapter.setEditMode(false);
				currentRequestAdapter.notifyDataSetChanged();
				btnCancel.setVisibility(View.GONE);
			}
		});

		refreshViews();

		return v;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Same reset as onCreateView, but notifies the adapter first so the emptied list is drawn
	 * before the new page arrives.
	 */
	public void refreshAllViews() {
		pageNo = 1;
		loadMore = false;
		srxValuationRequestPOs.clear();
		currentRequestAdapter.notifyDataSetChanged();
		refreshViews();
	}

	private void refreshViews() {
		// Get Current Pending Valuation
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadSrxValuationRequests");
		parameters.put("type", "B");
		parameters.put("page", String.valueOf(pageNo));
		// Page size is fixed at 10 items.
		parameters.put("perPage", "10");

		new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/common/sveMobile.agent", parameters, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception {
				((LoadMoreListView) currentRequestListView).onLoadMoreComplete();

				// Expects an awaitingPayment object whose results field holds a JSON array string,
				// which Gson turns into request objects.
				JSONObject jsonSale = json.getJSONObject("awaitingPayment");
				Type collectionType = new TypeToken<List<SrxValuationRequestPO>>() {
				}.getType();
				List<SrxValuationRequestPO> requestsAll = new Gson().fromJson(jsonSale.getString("results"), collectionType);

				if (requestsAll != null && requestsAll.size() != 0) {
					// show result
					noRequestLayout.setVisibility(View.GONE);
					currentRequestListView.setVisibility(View.VISIBLE);

					// First page after a reset: drop anything left from earlier loads and allow
					// further paging.
					if (!loadMore) {
						srxValuationRequestPOs.clear();
						loadMore = true;
					}
					srxValuationRequestPOs.addAll(requestsAll);
					currentRequestAdapter.notifyDataSetChanged();

				} else if (loadMore) {
					loadMore = false;
					UIUtil.showToast(getActivity(), getString(R.string.noMoreResult));

				} else {
					// there is no other results, show "no match result layout"
					UIUtil.showToast(getActivity(), getString(R.string.noResult));
					noRequestLayout.setVisibility(View.VISIBLE);
				}
			}
		}) {

			// Ending the load state on cancel and on failure lets a later scroll retry the same
			// page, since pageNo was already raised.
			@Override
			protected void onCancelled(Void result) {
				((LoadMoreListView) currentRequestListView).onLoadMoreComplete();
				super.onCancelled(result);
			}

			@Override
			protected void actionOnFailure() {
				((LoadMoreListView) currentRequestListView).onLoadMoreComplete();
				super.actionOnFailure();
			}
		}.setCloseWhenError(false).setCheckResponse(false).execute();
	}

}
