/*
 * When tapped, this posts a notifyExclusiveListing request for the listing's id with prompt "Yes"
 * through SimpleRequestResponseTask. When handleResponse receives the reply JSON, it copies
 * numAgentsNotified, Success and SuccessSMS into a bundle and opens SendAlertActivity with that
 * bundle and the listing id. The three notify fields just carry those reply values from the JSON
 * into the bundle.
 */
package sg.eldaza.mobile.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.SendAlertActivity;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SendAlertOnClickListener implements View.OnClickListener {
	protected static final String PARAM_PROMPT = "prompt";
	protected static final String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
	protected static String ACTION_AGENT_CONNECT_NOTIFY_EXCLUSIVE_LISTING = "notifyExclusiveListing";
	private HomeListingPO listingPO;
	private String notifyNumAgentsNotified = null;
	private String notifySuccess = null;
	private String notifySuccessSMS = null;
	private BaseActivity context;

	/**
	 * The context is cast here, so passing any Context that is not a BaseActivity throws
	 * ClassCastException at construction.
	 */
	public SendAlertOnClickListener(Context context, HomeListingPO listingPO) {
		this.context = (BaseActivity) context;
		this.listingPO = listingPO;
	}

	@Override
	public void onClick(View v) {
		notifyExclusiveListing();
	}

	private void notifyExclusiveListing() {
		String url = PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_AGENT_CONNECT_NOTIFY_EXCLUSIVE_LISTING);
		parametersMap.put(PARAM_LISTING_PROPERTY_ID, listingPO.getId());
		parametersMap.put(PARAM_PROMPT, "Yes");
		new SimpleRequestResponseTask(context, url, parametersMap, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception {
				// JSONObject.get throws JSONException for a missing key, which leaves
				// handleResponse before any screen opens. Each present value is turned into text
				// with toString.
				notifyNumAgentsNotified = json.get("numAgentsNotified").toString();
				notifySuccess = json.get("Success").toString();
				notifySuccessSMS = json.get("SuccessSMS").toString();

				Intent i = new Intent(context, SendAlertActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("exclusiveListingId", listingPO.getId());
				bundle.putString("numAgentsNotified", notifyNumAgentsNotified);
				bundle.putString("Success", notifySuccess);
				bundle.putString("SuccessSMS", notifySuccessSMS);
				// fromListing is always "YES" from this entry point.
				bundle.putString("fromListing", "YES");

				i.putExtras(bundle);
				context.startActivity(i);
			}
		}).execute();
	}

}
