/*
 * When tapped, this records a lead through LeadGenerationTask and then opens the SSM message
 * screen for one recipient: the agent, or else the listing's seller. If a listing is given, it
 * first tags the listing's remarks and posts the listing to the server on a worker thread. Only
 * after that post returns does it open the message screen on the UI thread. Without a listing it
 * opens the screen straight away. onClick fills the agents and listings fields, and updateRemark,
 * populateUpdateSSMParamters and goToComposeSSM then read them, so those fields must be set before
 * the later steps run.
 */
package sg.eldaza.mobile.listener;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.SSMMessageActivity;
import sg.eldaza.mobile.common.DomainObjectsToJsonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.SsmConversationPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.LeadGenerationTask;

public class SSMOnClickListener implements View.OnClickListener{
	private static final String PARAM_APP_NAME = "appName";

	private static final String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";

	protected static String ACTION_AGENT_CONNECT_TRACK_BULK_SSM = "sendBulkSSMTracking";

	private BaseActivity context;
	private AgentPO agentPO;
	private HomeListingPO listingPO;
	private Integer position;

	private boolean isSsmTrackingMode = false;

	// Default List is EMPTY List
	private List<HomeListingPO> listings = new ArrayList<HomeListingPO>();
	/**
	 * These are the recipients handed to the message screen. The field is null until the first
	 * click, because only onClick assigns it.
	 */
	private ArrayList<AgentPO> agents;

	/**
	 * agentPO and listingPO may each be null. position is optional and is only forwarded to the
	 * lead task as text.
	 */
	public SSMOnClickListener(BaseActivity context, AgentPO agentPO, HomeListingPO listingPO, Integer position) {
		this.context = context;
		this.agentPO = agentPO;
		this.listingPO = listingPO;
		this.position=position;
	}

	@Override
	public void onClick(View v) {
		try {
			String feature=null;
			// The feature code depends only on whether a listing is present.
			if (listingPO == null) {
				feature = "4";
			} else {
				feature = "1";
			}

			String toUserId = null;
			// The recipient is chosen in this order: the agent's user id, then the listing
			// seller's id, then null when neither object is given.
			if (agentPO == null) {
				if (listingPO == null) {
					toUserId = null;
				} else {
					toUserId = listingPO.getSellerUserId();
				}
			} else {
				toUserId = agentPO.getUserId();
			}
			String listingId = null;
			String circleListingId=null;
			if (listingPO != null) {
				// A flag counts only when it equals "Yes" exactly. Null, empty or differently
				// cased values such as "yes" read as false.
				boolean isExclusive = !StringUtil.isNullOrEmpty(listingPO.getExclusive()) && "Yes".equals(listingPO.getExclusive());
				boolean isCircleListing = 
						(!StringUtil.isNullOrEmpty(listingPO.getAlmsUniqueListing()) && "Yes".equals(listingPO.getAlmsUniqueListing())
						|| !StringUtil.isNullOrEmpty(listingPO.getAlmsListing()) && "Yes".equals(listingPO.getAlmsListing()));
				// The encrypted id goes into exactly one of the two ids. For example, an exclusive
				// listing gives circleListingId = encrypted id and listingId = null, while a
				// listing with no flags set gives the reverse.
				if(!isCircleListing && !isExclusive)
					circleListingId=null;
				else
					circleListingId=listingPO.getEncryptedId();
				if(!isExclusive && !isCircleListing)
					listingId=listingPO.getEncryptedId();
				else
					listingId=null;
			}
			// The lead is recorded before any navigation. position is sent as its string form, or
			// null when it was not supplied.
			new LeadGenerationTask(context).setCircleListingId(circleListingId).setFeature(feature)
			.setFromUserId(UserDao.getUserId(context)).setListingId(listingId).setMedium("4").setPosition((position!=null)?position.toString():null).setToUserId(toUserId).run();

			// Rebuilt on every click, so goToComposeSSM sees at most a single entry.
			agents = new ArrayList<AgentPO>();
			if (agentPO != null) {
				agents.add(agentPO);
			} else if (listingPO != null) {
				// Without an agent the listing's seller is the recipient, as for the lead above.
				AgentPO seller = new AgentPO();
				seller.setUserId(listingPO.getSellerUserId());
				seller.setName(listingPO.getSellerName());
				seller.setContactNumber(listingPO.getSellerContact());
				agents.add(seller);
			}

			// With a listing, navigation waits for the remark update. listings is replaced by a
			// one-item list, so the posted JSON carries only this listing.
			if (listingPO != null) {
				listings = new ArrayList<HomeListingPO>();
				listings.add(listingPO);
				updateRemark();
			} else{

				// With no listing there is nothing to post, so compose opens immediately. If the
				// agent is also null, agents is empty and the screen gets an empty AgentPOList.
				goToComposeSSM();
			}
		} catch (Exception e) {
			// Any exception thrown while building the lead or starting navigation is logged and
			// dropped, so nothing visible happens.
			Log.e("Error", "Failed to invoke call", e);
		}
	}

	/**
	 * The remarks are changed and the progress dialog is shown on the calling thread. The network
	 * post runs on a new thread. On success, the dialog is hidden and compose opens via
	 * runOnUiThread. On failure, the exception goes to ExceptionHandler on the UI thread and
	 * compose is not opened here.
	 */
	private void updateRemark(){
		// This runs before the thread starts, so the changed remarks are already on the object
		// when populateUpdateSSMParamters serializes listings.
		addRemarksToPO(listingPO);
		context.showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postCobrokeListing2.cobroke";
					Map<String, String> parametersMap =  populateUpdateSSMParamters();

					JSONHTTPPoster.doPost(context, url, parametersMap);

					// The post completes on the worker thread, so the dialog and activity work
					// must be sent back to the main thread.
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							context.hideProgressDialog();
							goToComposeSSM();
						}
					});

				} catch (final Exception e) {
					context.runOnUiThread(new ExceptionHandler(context, e));
				}
			}
		}).start();
	}

	/**
	 * Sets the global current menu to "ssm". With exactly one recipient that already has a stored
	 * conversation, it opens that conversation by id, type and last-load date. Otherwise it passes
	 * the whole agents list.
	 */
	private void goToComposeSSM() {
		BaseActivity.GlobalVariables.currentMenu = "ssm";
		if(agents.size()==1){
			// The DAO is opened just for this single lookup and closed before any activity starts.
			SSMConversationDao ssmConversationDao=new SSMConversationDao(context);
			ssmConversationDao.open();
			AgentPO agentPO=agents.get(0);
			SsmConversationPO conversationPO = ssmConversationDao.getSsmConversationByUserId(agentPO.getUserId());
			ssmConversationDao.close();
			if(conversationPO!=null){
				Intent i = new Intent(context, SSMMessageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("conversationId", conversationPO.getConversationId());
				bundle.putString("conversationType", conversationPO.getType());
				bundle.putString("dateLastLoad", conversationPO.getMessageDateLastLoad());
				i.putExtras(bundle);
				context.startActivity(i);	
				return;
			}

		}
		Intent intent = new Intent(context, SSMMessageActivity.class);
		// Because agents is declared as ArrayList, this uses the Serializable overload of
		// putExtra.
		intent.putExtra("AgentPOList", agents);
		context.startActivity(intent);
	}

	/**
	 * Builds the POST body from the tracking action, the listings list turned into a JSON array
	 * string, and the fixed app name "Cobroke".
	 */
	private Map<String, String> populateUpdateSSMParamters() throws Exception {
		Map<String, String> parametersMap = new HashMap<String, String>();

		parametersMap.put("action", ACTION_AGENT_CONNECT_TRACK_BULK_SSM);
		parametersMap.put(PARAM_LISTING_PROPERTY_ID, DomainObjectsToJsonUtil.convertHomeListingListToJsonArray(listings).toString());
		parametersMap.put(PARAM_APP_NAME, "Cobroke");

		return parametersMap;
	}

	/**
	 * Appends a fixed marker to the remarks unless they already contain "SSM", so repeated clicks
	 * do not stack it. Null remarks become the marker alone.
	 */
	private void addRemarksToPO(HomeListingPO homePO){
		String remarks=homePO.getRemarks();

		if(remarks==null){
			homePO.setRemarks(" \ufffdSSMed.");
		}else if(!remarks.contains("SSM")){
			homePO.setRemarks(homePO.getRemarks()+" \ufffdSSMed.");
		}
	}
}
