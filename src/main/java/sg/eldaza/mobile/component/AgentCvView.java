/*
 * Shows an agent's profile as a tabbed view: a header with contact details and a public profile
 * link, then one of three sections for general information, current listings or past transactions.
 * initialize or reload fetches the agent record and optional CV from the server into agentInfo and
 * srxAgentCvPo. Listings, transactions and x-values are fetched only when their tab, a region
 * count or a view-all link is tapped. Each request runs through SimpleRequestResponseTask and
 * continues in a callback, so redraws follow the data they draw. Shared fields hold the selected
 * tab, the sale/rent choice per section, the district or HDB town filter and the fetched lists,
 * and each section's refresh method hides that section unless its tab is selected.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.ViewAgentCvActivity;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ListingResultPO2;
import sg.eldaza.mobile.domain.SrxAgentCvPO;
import sg.eldaza.mobile.domain.SrxAgentCvTestimonialPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Built from layout XML through the two-argument constructor; it shows no data until initialize or
 * reload finishes its first request.
 */
public class AgentCvView extends RelativeLayout {
	
	/**
	 * Inflates agent_cv_view into this layout and caches every child view that the refresh methods
	 * later update. It then sets the starting state.
	 */
	public AgentCvView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// A single loader serves the agent photo, testimonial photos and listing thumbnails.
		imageLoader = new ImageLoader(getContext());
		
		// Attaches the inflated children to this RelativeLayout; every findViewById below depends
		// on this having run first.
		View.inflate(context, R.layout.agent_cv_view, this);
		
		viewGroupAgentInfoContainer = (ViewGroup)findViewById(R.id.viewGroup_agentInfoContainer);
		imageViewAgentPhoto = (ImageView)findViewById(R.id.imageView_agentPhoto);
		textViewName = (TextView)findViewById(R.id.textView_name);
		textViewAppointment = (TextView)findViewById(R.id.textView_appointment);
		textViewEmail = (TextView)findViewById(R.id.textView_email);
		textViewPhoneNumber = (TextView)findViewById(R.id.textView_phoneNumber);
		textViewCeaNo = (TextView)findViewById(R.id.textView_ceaNo);
		textViewAgencyName = (TextView)findViewById(R.id.textView_agencyName);
		textViewPublicUrl = (TextView)findViewById(R.id.textView_publicUrl);
		
		viewGroupSectionTabContainer = (ViewGroup)findViewById(R.id.viewGroup_sectionBarContainer);
		textViewGeneralInfoTab = (TextView)findViewById(R.id.textView_generalInfoTab);
		textViewCurrentListingTab = (TextView)findViewById(R.id.textView_currentListingTab);
		textViewTrackRecordsTab = (TextView)findViewById(R.id.textView_trackRecordsTab);
		
		viewGroupGeneralInfoContainer = (ViewGroup)findViewById(R.id.viewGroup_generalInfoContainer);
		viewGroupTestimonialContainer = (ViewGroup)findViewById(R.id.viewGroup_testimonialContainer);
		viewGroupTestimonials = (ViewGroup)findViewById(R.id.viewGroup_testimonials);
		viewGroupCredentialAwardsContainer = (ViewGroup)findViewById(R.id.viewGroup_credentialAwardsContainer);
		textViewCredentialAwards = (TextView)findViewById(R.id.textView_credentialAwards);
		viewGroupWhoAmIContainer = (ViewGroup)findViewById(R.id.viewGroup_whoAmIContainer);
		textViewWhoAmI = (TextView)findViewById(R.id.textView_whoAmI);
		viewGroupAreaSpecializationContainer = (ViewGroup)findViewById(R.id.viewGroup_areaSpecializationContainer);
		textViewAreaSpecialization = (TextView)findViewById(R.id.textView_areaSpecialization);
		viewGroupRegionsCoveredVerifiedContainer = (ViewGroup)findViewById(R.id.viewGroup_regionsCoveredVerifiedContainer);
		viewGroupRegionsCoveredVerified = (ViewGroup)findViewById(R.id.viewGroup_regionsCoveredVerified);
		viewGroupRegionsCoveredContainer = (ViewGroup)findViewById(R.id.viewGroup_regionsCoveredContainer);
		viewGroupRegionsCovered = (ViewGroup)findViewById(R.id.viewGroup_regionsCovered);
		viewGroupHdbEstateCoveredVerifiedContainer = (ViewGroup)findViewById(R.id.viewGroup_hdbEstateCoveredVerifiedContainer);
		viewGroupHdbEstateCoveredVerified = (ViewGroup)findViewById(R.id.viewGroup_hdbEstateCoveredVerified);
		viewGroupHdbEstateCoveredContainer = (ViewGroup)findViewById(R.id.viewGroup_hdbEstateCoveredContainer);
		viewGroupHdbEstateCovered = (ViewGroup)findViewById(R.id.viewGroup_hdbEstateCovered);
		viewGroupTrainingsContainer = (ViewGroup)findViewById(R.id.viewGroup_trainingsContainer);
		textViewTrainingsAttended = (TextView)findViewById(R.id.textView_trainingsAttended);
		
		viewGroupCurrentListingContainer = (ViewGroup)findViewById(R.id.viewGroup_currentListingContainer);
		imageViewListingSale = (ImageView)findViewById(R.id.imageView_listingSale);
		textViewListingSale = (TextView)findViewById(R.id.textView_listingSale);
		imageViewListingRent = (ImageView)findViewById(R.id.imageView_listingRent);
		textViewListingRent = (TextView)findViewById(R.id.textView_listingRent);
		textViewListingLocationName = (TextView)findViewById(R.id.textView_listingLocationName);
		textViewListingViewAll = (TextView)findViewById(R.id.textView_listingViewAll);
		viewGroupListingRowsContainer = (ViewGroup)findViewById(R.id.viewGroup_listingRowsContainer);
		
		viewGroupTrackRecordsContainer = (ViewGroup)findViewById(R.id.viewGroup_trackRecordsContainer);
		imageViewTransactionSale = (ImageView)findViewById(R.id.imageView_transactionSale);
		textViewTransactionSale = (TextView)findViewById(R.id.textView_transactionSale);
		imageViewTransactionRent = (ImageView)findViewById(R.id.imageView_transactionRent);
		textViewTransactionRent = (TextView)findViewById(R.id.textView_transactionRent);
		textViewTransactionLocationName = (TextView)findViewById(R.id.textView_transactionLocationName);
		textViewTransactionViewAll = (TextView)findViewById(R.id.textView_transactionViewAll);
		viewGroupTransactionRowsContainer = (ViewGroup)findViewById(R.id.viewGroup_transactionRowsContainer);
		
		// These defaults decide what the first refreshViews shows: the general section, with the
		// sale side picked when listings or transactions are first opened.
		sectionTab = SectionTab.GENERAL_INFORMATION;
		saleOrRentListing = SaleOrRent.SALE;
		saleOrRentTransaction = SaleOrRent.SALE;
	}
	
	/**
	 * Returns an empty string until the agent record has loaded, and afterwards whatever name the
	 * server sent, which may itself be null.
	 */
	public String getAgentName(){
		
		return agentInfo != null ? agentInfo.getName() : "";
	}
	
	/**
	 * Gives the photo path exactly as loaded, without the base URL that refreshAgentInfo prepends;
	 * empty before loading.
	 */
	public String getAgentPhoto(){
		
		return agentInfo != null ? agentInfo.getPhoto() : "";
	}
	
	/**
	 * Fetches agent and CV, redraws every section, then notifies the caller; callback must not be
	 * null because it is called without a check.
	 */
	public void initialize(final ViewAgentCvActivity.AfterAgencyLoadLoadedListener callback){

		this.loadAgentInfoAndCv(new AfterDataLoadedListener() {
			@Override
			public void afterDataLoaded() {

				refreshViews();
				callback.afterDataLoaded();
			}
		});
	}

	/**
	 * Refetches agent and CV but keeps the selected tab and filter, redrawing only what that tab
	 * needs. On the listings and track-records tabs, that tab's data is fetched again with the
	 * current district or HDB town filter before redrawing.
	 */
	public void reload(final ViewAgentCvActivity.AfterAgencyLoadLoadedListener callback){
		
		this.loadAgentInfoAndCv(new AfterDataLoadedListener() {
			@Override
			public void afterDataLoaded() {

				// General information needs only the agent and CV data just fetched, so it redraws
				// at once.
				if(sectionTab == SectionTab.GENERAL_INFORMATION){
					refreshAgentInfo();
					refreshSectionBar();
					refreshGeneralInfo();
				}else if(sectionTab == SectionTab.CURRENT_LISTING){
					// Listings are reloaded with the current filter; x-values are requested only
					// after the rows exist, so refreshXValues has rows to update.
					loadListings(new AfterDataLoadedListener() {
						@Override
						public void afterDataLoaded() {
							refreshAgentInfo();
							refreshSectionBar();
							refreshCurrentListing();
							loadXValue(new AfterDataLoadedListener() {
								@Override
								public void afterDataLoaded() {
									refreshXValues();
								}
							});
						}
					});
				}else if(sectionTab == SectionTab.TRACK_RECORDS){
					loadTransactions(new AfterDataLoadedListener() {
						@Override
						public void afterDataLoaded() {
							refreshAgentInfo();
							refreshSectionBar();
							refreshTrackRecords();
						}
					});
				}
				
				// The caller is notified right after the tab-specific request is started, so on
				// the listings and track-records tabs this runs before those rows are redrawn.
				callback.afterDataLoaded();
			}
		});
	}

	/**
	 * Requests the agent record with no parameters; the handler overwrites agentInfo and
	 * srxAgentCvPo and then calls back, so earlier values are replaced only when a response
	 * arrives.
	 */
	private void loadAgentInfoAndCv(final AfterDataLoadedListener callback){
		
		new SimpleRequestResponseTask(
				getContext(), 
				PackageUtil.getBaseUrl(getContext()) + "/srx/agent/loadUserAgentWithCv/redefinedSearch.srx", 
				null, 
				"result", 
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject response) throws Exception {
						
						 // The whole result object is mapped onto AgentInfo, with Gson matching
						 // JSON keys to its field names and skipping keys it has no field for.
						 agentInfo = new Gson().fromJson(
								response.getString("result"), AgentInfo.class);
						// The CV is nested under agentCvPO. When that key is missing, optString
						// gives an empty string, which Gson turns into null. hasAgentCv then
						// reports false and the track-records tab stays hidden.
						srxAgentCvPo = new Gson().fromJson(
								response.getJSONObject("result").optString("agentCvPO"), 
								SrxAgentCvPO.class);
						 
						 callback.afterDataLoaded();
					}
				}
		).setCloseWhenError(false).execute();
	}
	
	/**
	 * Fetches the agent's active listings, narrowed by district or hdbTown when one is set, and
	 * splits them into listingsSale and listingsRent.
	 */
	private void loadListings(final AfterDataLoadedListener callback){
		
		new SimpleRequestResponseTask(
				getContext(), 
				PackageUtil.getBaseUrl(getContext()) + "/srx/listing/findActiveAndTransactedListingsByUserId/redefinedSearch.srx", 
				new HashMapStringChain().fill("district", district).fill("hdbTown", hdbTown), 
				"activeListings", 
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject response) throws Exception {
						
						// A response without activeListings leaves both lists as they were, but
						// the callback below still runs, so the view redraws the earlier data.
						if(response != null && response.has("activeListings")){
								
							List<ListingResultPO2> listingsResult = new Gson().fromJson(
									response.getString("activeListings"), 
									new TypeToken<List<ListingResultPO2>>(){}.getType());
							if(listingsResult != null){
								for(ListingResultPO2 po : listingsResult){
									
									// A group typed sale, in any letter case, becomes the sale
									// list, and every other type becomes the rent list; a later
									// group of the same kind replaces an earlier one.
									if("sale".equalsIgnoreCase(po.getType())){
										listingsSale = po.getListingPOs();
									}else{
										listingsRent = po.getListingPOs();
									}
								}
							}
						}
						callback.afterDataLoaded();
					}
				}
		).setCloseWhenError(false).execute();
	}
	
	/**
	 * Fetches past transactions as listing objects, sending districtId and hdbTownId as the
	 * filter. It fills transactionsSale and transactionsRent the same way loadListings fills its
	 * lists.
	 */
	private void loadTransactions(final AfterDataLoadedListener callback){
		
		new SimpleRequestResponseTask(
				getContext(), 
				PackageUtil.getBaseUrl(getContext()) + "/mobile/cobroke/postCobrokeListing2.cobroke", 
				new HashMapStringChain().fill("districtId", district).fill("hdbTownId", hdbTown).fill("action", "loadTransactionsAsListingPO"), 
				"listings", 
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject response) throws Exception {
						
						// Without a listings key, the transaction lists keep their earlier
						// contents and the callback still runs.
						if(response != null && response.has("listings")){
								
							List<ListingResultPO2> transactionResult = new Gson().fromJson(
									response.getString("listings"), 
									new TypeToken<List<ListingResultPO2>>(){}.getType());
							if(transactionResult != null){
								for(ListingResultPO2 po : transactionResult){
									
									if("sale".equalsIgnoreCase(po.getType())){
										transactionsSale = po.getListingPOs();
									}else{
										transactionsRent = po.getListingPOs();
									}
								}
							}
						}
						callback.afterDataLoaded();
					}
				}
		).setCloseWhenError(false).execute();
	}
	
	/**
	 * Requests x-values for every listing in both current lists and merges them into the xValues
	 * cache, then calls back so rows already on screen can be updated.
	 */
	private void loadXValue(final AfterDataLoadedListener callback){

		// Any earlier x-value task is cancelled before a new one is built, so xValueTask only ever
		// holds the latest request.
		if(xValueTask != null){
			xValueTask.cancel(true);
		}
		
		// Ids are sent with an A prefix, sale listings first; for listing ids 12 and 34 the list
		// becomes A12, A34.
		List<String> ids = new ArrayList<String>();
		if(listingsSale != null){
			for(ListingPO po : listingsSale){
				ids.add("A" + po.getId());
			}
		}
		
		if(listingsRent != null){
			for(ListingPO po : listingsRent){
				ids.add("A" + po.getId());
			}
		}
		
		// With no listings, no request is made and the callback is not called, so refreshXValues
		// does not run in that case.
		if(ids.size() > 0){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("listingType","V");
			map.put("ids",ids);
			
			Map<String, String> parameters = new HashMap<String, String>();
			// entries is a JSON array holding one object, e.g.
			// [{"listingType":"V","ids":["A12","A34"]}]; the answer for type V is read back from
			// result.V below.
			parameters.put("entries",new Gson().toJson(new Map[]{map}));
			
			xValueTask = new SimpleRequestResponseTask(
				getContext(), 
				PackageUtil.getBaseUrl(getContext()) + "/srx/listing/loadXValues/redefinedSearch.srx", 
				parameters, 
				"result", 
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject response) throws Exception {

						// The result object must carry a V key holding an array of x-value
						// objects; getJSONObject and getString throw if either is missing.
						List<XValuePo> xValuePos = new Gson().fromJson(
								response.getJSONObject("result").getString("V"), 
								new TypeToken<List<XValuePo>>(){}.getType());
						
						if(xValuePos != null){
							for(XValuePo po : xValuePos){
								if(po != null && !StringUtil.isNullOrEmpty(po.getLisingId())){
									// The first value cached for a listing id wins; later
									// responses for the same id are ignored, and this class never
									// clears the cache.
									if(!xValues.containsKey(po.getLisingId())){
										xValues.put(po.getLisingId(), po);
									}
								}
							}
						}
						callback.afterDataLoaded();
					}
				});
			xValueTask.setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true);
			xValueTask.execute();
		}
	}
	
	/**
	 * Redraws the header, tab bar and all three sections. Each section method hides itself unless
	 * its tab is selected, so this call is how a tab change shows exactly one section.
	 */
	private void refreshViews(){
		
		refreshAgentInfo();
		refreshSectionBar();
		refreshGeneralInfo();
		refreshCurrentListing();
		refreshTrackRecords();
	}
	
	/**
	 * Fills the header from agentInfo and srxAgentCvPo, hiding each line whose value is empty; the
	 * whole header stays hidden until agentInfo exists.
	 */
	private void refreshAgentInfo(){
		
		viewGroupAgentInfoContainer.setVisibility(agentInfo == null ? View.GONE : View.VISIBLE);
		if(agentInfo != null){
			if(StringUtil.isNullOrEmpty(agentInfo.getPhoto())){
				// When there is no photo, the loader is told to cancel for this image view instead
				// of loading anything.
				imageLoader.cancelLoadImage(imageViewAgentPhoto);
			}else{
				// The photo is a server path joined to the base URL, with spaces encoded; e.g.
				// /p/a b.jpg becomes the base URL followed by /p/a%20b.jpg.
				imageLoader.DisplayImage(
					(PackageUtil.getBaseUrl(getContext()) + agentInfo.getPhoto()).replaceAll(" ", "%20"), 
					imageViewAgentPhoto);
			}
			textViewName.setText(agentInfo.getName());
		
			String appointment = null;
			// The appointment is taken only from the CV, not from AgentInfo's own appointment
			// field, so it stays hidden when no CV was loaded.
			if(srxAgentCvPo != null && !StringUtil.isNullOrEmpty(srxAgentCvPo.getAppointment())){
				appointment = srxAgentCvPo.getAppointment();
			}
			if(StringUtil.isNullOrEmpty(appointment)){
				textViewAppointment.setVisibility(View.GONE);
			}else{
				textViewAppointment.setVisibility(View.VISIBLE);
			}
			textViewAppointment.setText(appointment);
			
			String email = agentInfo.getEmail();
			if(StringUtil.isNullOrEmpty(email)){
				textViewEmail.setText(null);
				textViewEmail.setVisibility(View.GONE);
			}else{
				textViewEmail.setText(email);
				textViewEmail.setVisibility(View.VISIBLE);
			}
			
			String number = agentInfo.getMobile();
			if(StringUtil.isNullOrEmpty(number)){
				textViewPhoneNumber.setText(null);
				textViewPhoneNumber.setVisibility(View.GONE);
			}else{
				// The number is split after its fourth character, e.g. 12345678 shows as 1234
				// 5678; it needs at least four characters or substring throws.
				textViewPhoneNumber.setText(number.substring(0, 4) + " " + number.substring(4));
				textViewPhoneNumber.setVisibility(View.VISIBLE);
			}
	
			
			// Reads the cea string resource, a space, then the registration number; the value
			// stays null when there is no number, which hides the line.
			String cea = StringUtil.isNullOrEmpty(agentInfo.getCeaRegNo()) ? null : 
					getContext().getString(R.string.cea) + " " + 
					agentInfo.getCeaRegNo();
			
			if(StringUtil.isNullOrEmpty(cea)){
				textViewCeaNo.setVisibility(View.GONE);
			}else{
				textViewCeaNo.setVisibility(View.VISIBLE);
			}
			textViewCeaNo.setText(cea);
			
			if(StringUtil.isNullOrEmpty(agentInfo.getAgencyName())){
				textViewAgencyName.setVisibility(View.GONE);
			}else{
				textViewAgencyName.setVisibility(View.VISIBLE);
			}
			textViewAgencyName.setText(agentInfo.getAgencyName());
			// The link is held in a final variable so the click listener below opens exactly the
			// text shown.
			final String linkFinal;
			{
				String link;
				// Without a CV, the path joins the stored user id and the agent name lowercased
				// with every character outside a-z and 0-9 removed, e.g. Ab Cd-1 becomes abcd1;
				// getName must not be null here. With a CV, the server's publicProfileUrl is used
				// as the path.
				if(srxAgentCvPo == null){
					link = "http://www.propertyportal.example/agent/" + 
							UserDao.getUserId(getContext()) + "/" + 
							agentInfo.getName().toLowerCase().replaceAll("[^a-z0-9]", "");
				}else{
					link = "http://www.propertyportal.example/" + srxAgentCvPo.getPublicProfileUrl();
				}
				linkFinal = link;
			}
			// Wrapping the link in u tags and parsing it with Html.fromHtml underlines the link
			// text.
			textViewPublicUrl.setText(Html.fromHtml("<u>" + linkFinal + "</u>"));
			textViewPublicUrl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Hands the link to whatever app handles ACTION_VIEW for it.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(linkFinal));
					getContext().startActivity(intent);
				}
			});
		}
	}

	/**
	 * Sets each tab's visibility, color and click listener, with the first color marking the
	 * selected tab. Listeners are replaced on every call, so each refresh binds them again.
	 */
	private void refreshSectionBar(){
		
		viewGroupSectionTabContainer.setVisibility(View.VISIBLE);

		textViewGeneralInfoTab.setVisibility(View.VISIBLE);
		textViewGeneralInfoTab.setBackgroundColor(Color.parseColor(sectionTab == SectionTab.GENERAL_INFORMATION ? "#006699" : "#6097F9"));
		textViewGeneralInfoTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Switching back to general information needs no new request; the data loaded with
				// the agent is redrawn.
				if(sectionTab != SectionTab.GENERAL_INFORMATION){
					sectionTab = SectionTab.GENERAL_INFORMATION;
					refreshViews();
				}
			}
		});
		
		// The listings tab is hidden only when a CV exists and turns listings off, so it stays
		// visible when no CV was loaded.
		textViewCurrentListingTab.setVisibility(srxAgentCvPo != null && !srxAgentCvPo.isShowListings() ? View.GONE : View.VISIBLE);
		textViewCurrentListingTab.setBackgroundColor(Color.parseColor(sectionTab == SectionTab.CURRENT_LISTING ? "#006699" : "#6097F9"));
		textViewCurrentListingTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(sectionTab != SectionTab.CURRENT_LISTING){
					// Opening this tab clears any region filter, so it starts with all listings;
					// x-values are requested after the rows are drawn.
					sectionTab = SectionTab.CURRENT_LISTING;
					district = null;
					hdbTown = null;
					loadListings(new AfterDataLoadedListener() {
						@Override
						public void afterDataLoaded() {
							refreshViews();
							loadXValue(new AfterDataLoadedListener() {
								@Override
								public void afterDataLoaded() {
									refreshXValues();
								}
							});
						}
					});
				}
			}
		});
		
		// Track records need a CV that enables transactions, so with no CV this tab is hidden.
		textViewTrackRecordsTab.setVisibility(srxAgentCvPo == null || !srxAgentCvPo.isShowTransactions() ? View.GONE : View.VISIBLE);
		textViewTrackRecordsTab.setBackgroundColor(Color.parseColor(sectionTab == SectionTab.TRACK_RECORDS ? "#006699" : "#6097F9"));
		textViewTrackRecordsTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(sectionTab != SectionTab.TRACK_RECORDS){
					// Clears the filter and loads all transactions before redrawing; no x-values
					// are fetched for transaction rows.
					sectionTab = SectionTab.TRACK_RECORDS;
					district = null;
					hdbTown = null;
					loadTransactions(new AfterDataLoadedListener() {
						@Override
						public void afterDataLoaded() {
							refreshViews();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Shows the general section only while its tab is selected and rebuilds its parts from the CV
	 * and agentInfo. agentInfo must be loaded, since the district and HDB counts read it without a
	 * null check.
	 */
	private void refreshGeneralInfo(){
		
		if(sectionTab == SectionTab.GENERAL_INFORMATION){
			viewGroupGeneralInfoContainer.setVisibility(View.VISIBLE);
		}else{
			viewGroupGeneralInfoContainer.setVisibility(View.GONE);
		}
		
		if(sectionTab == SectionTab.GENERAL_INFORMATION){
		
			// Testimonial rows are removed and rebuilt on every refresh, so repeated calls do not
			// stack duplicates.
			if(srxAgentCvPo != null && 
					srxAgentCvPo.getTestimonials() != null && 
							srxAgentCvPo.getTestimonials().size() != 0){
				
				viewGroupTestimonialContainer.setVisibility(View.VISIBLE);
				viewGroupTestimonials.removeAllViews();
				List<SrxAgentCvTestimonialPO> testimonials = this.srxAgentCvPo.getTestimonials();
				for(final SrxAgentCvTestimonialPO testimonial : testimonials){
					
					View testimonialView = this.createTesimonialRowView(testimonial);
					viewGroupTestimonials.addView(testimonialView);
				}
			}else{
				viewGroupTestimonialContainer.setVisibility(View.GONE);
			}
			
			if(srxAgentCvPo != null && !StringUtil.isNullOrEmpty(srxAgentCvPo.getCredentialAwards())){
				viewGroupCredentialAwardsContainer.setVisibility(View.VISIBLE);
				textViewCredentialAwards.setText(srxAgentCvPo.getCredentialAwards());
			}else{
				viewGroupCredentialAwardsContainer.setVisibility(View.GONE);
			}
			
			if(srxAgentCvPo != null && !StringUtil.isNullOrEmpty(srxAgentCvPo.getAboutMe())){
				viewGroupWhoAmIContainer.setVisibility(View.VISIBLE);
				textViewWhoAmI.setText(srxAgentCvPo.getAboutMe());
			}else{
				viewGroupWhoAmIContainer.setVisibility(View.GONE);
			}
			
			if(srxAgentCvPo == null || 
					srxAgentCvPo.getAreaSpecializationsCovered() == null || 
						srxAgentCvPo.getAreaSpecializationsCovered().length == 0){
				viewGroupAreaSpecializationContainer.setVisibility(View.GONE);
			}else{
				viewGroupAreaSpecializationContainer.setVisibility(View.VISIBLE);
			
				// Area keys are turned into labels through the parallel key and label arrays and
				// joined with newlines, e.g. keys a and b give label(a), a newline, then label(b).
				String areaString = "";
				String[] areas = srxAgentCvPo.getAreaSpecializationsCovered();
				for(String area : areas){
					String areaLabel = this.findLabelByKeyFromArrayResource(
							R.array.editAgentCv_areaOfSpecializationLabel, 
							R.array.editAgentCv_areaOfSpecializationKey, area);
					if(StringUtil.isNullOrEmpty(areaString)){
						areaString = areaString + areaLabel;
					}else{
						areaString = areaString + "\n" + areaLabel;
					}
				}
				
				textViewAreaSpecialization.setText(areaString);
			}

			// Each entry is "key|sold|rented|activeSale|activeRent"
			String[] numbersOfTransactionsListingsForRegions = this.agentInfo.getNumTransactedAndActiveListingsByDistrictsCovered();
			List<String> regionsCoveredTransaction = new ArrayList<String>();
			List<String> regionsCoveredListings = new ArrayList<String>();
			// An entry goes to the transaction list when sold or rented is nonzero, and to the
			// listings list when either active count is nonzero, so one entry can land in both.
			// E.g. k|0|2|3|0 goes to both and k|0|0|0|0 to neither. Each entry needs at least five
			// fields or the indexing throws.
			if(numbersOfTransactionsListingsForRegions != null && numbersOfTransactionsListingsForRegions.length != 0){
				for(int n=0; n<numbersOfTransactionsListingsForRegions.length; n++){
					String numbers = numbersOfTransactionsListingsForRegions[n];
					String[] numbersArray = numbers.split("\\|");
					if(!"0".equals(numbersArray[1]) || !"0".equals(numbersArray[2])){
						
						regionsCoveredTransaction.add(numbers);
					}
					if(!"0".equals(numbersArray[3]) || !"0".equals(numbersArray[4])){
						
						regionsCoveredListings.add(numbers);
					}
				}
			}
			// Verified counts need a CV with transactions shown; plain listing counts are hidden
			// only when a CV turns listings off.
			if(regionsCoveredTransaction.size() == 0 || srxAgentCvPo == null || !srxAgentCvPo.isShowTransactions()){
				viewGroupRegionsCoveredVerifiedContainer.setVisibility(View.GONE);
			}else{
				viewGroupRegionsCoveredVerifiedContainer.setVisibility(View.VISIBLE);
				viewGroupRegionsCoveredVerified.removeAllViews();
				for(String value : regionsCoveredTransaction){
					View row = createRegionsCoveredVerifiedRowView(value);
					viewGroupRegionsCoveredVerified.addView(row);
				}
			}
			if(regionsCoveredListings.size() == 0 || (srxAgentCvPo != null && !srxAgentCvPo.isShowListings())){
				viewGroupRegionsCoveredContainer.setVisibility(View.GONE);
			}else{
				viewGroupRegionsCoveredContainer.setVisibility(View.VISIBLE);
				viewGroupRegionsCovered.removeAllViews();
				for(String value : regionsCoveredListings){
					View row = createRegionsCoveredRowView(value);
					viewGroupRegionsCovered.addView(row);
				}
			}
			
			// HDB town counts use the same format and the same rules as the district counts above.
			String[] numbersOfTransactionsListingsForHdb = this.agentInfo.getNumTransactedAndActiveListingsByHdbTownsCovered();
			List<String> hdbCoveredTransaction = new ArrayList<String>();
			List<String> hdbCoveredListings = new ArrayList<String>();
			if(numbersOfTransactionsListingsForHdb != null && numbersOfTransactionsListingsForHdb.length != 0){
				for(int n=0; n<numbersOfTransactionsListingsForHdb.length; n++){
					String numbers = numbersOfTransactionsListingsForHdb[n];
					String[] numbersArray = numbers.split("\\|");
					if(!"0".equals(numbersArray[1]) || !"0".equals(numbersArray[2])){
						
						hdbCoveredTransaction.add(numbers);
					}
					if(!"0".equals(numbersArray[3]) || !"0".equals(numbersArray[4])){
						
						hdbCoveredListings.add(numbers);
					}
				}
			}
			if(hdbCoveredTransaction.size() == 0 || srxAgentCvPo == null || !srxAgentCvPo.isShowTransactions()){
				viewGroupHdbEstateCoveredVerifiedContainer.setVisibility(View.GONE);
			}else{
				viewGroupHdbEstateCoveredVerifiedContainer.setVisibility(View.VISIBLE);
				viewGroupHdbEstateCoveredVerified.removeAllViews();
				for(String value : hdbCoveredTransaction){
					View row = createHdbEstateCoveredVerifiedRowView(value);
					viewGroupHdbEstateCoveredVerified.addView(row);
				}
			}
			if(hdbCoveredListings.size() == 0 || (srxAgentCvPo != null && !srxAgentCvPo.isShowListings())){
				viewGroupHdbEstateCoveredContainer.setVisibility(View.GONE);
			}else{
				viewGroupHdbEstateCoveredContainer.setVisibility(View.VISIBLE);
				viewGroupHdbEstateCovered.removeAllViews();
				for(String value : hdbCoveredListings){
					View row = createHdbEstateCoveredRowView(value);
					viewGroupHdbEstateCovered.addView(row);
				}
			}
			
			// Hidden first so it stays hidden when there is no training string or it holds no 1.
			viewGroupTrainingsContainer.setVisibility(View.GONE);
			// Training string is a comma separated list of flags, "1" meaning attended
			if(agentInfo != null && !StringUtil.isNullOrEmpty(agentInfo.getTrainingString()) && agentInfo.getTrainingString().contains("1")){
				// Flag n maps to entry n of the trainings array, and flags beyond the array are
				// skipped; e.g. 0,1,1 lists entries 1 and 2 separated by a blank line.
				String[] trainings = agentInfo.getTrainingString().split(",");
				
				viewGroupTrainingsContainer.setVisibility(View.VISIBLE);
				String value = "";
				for(int n=0; n<trainings.length; n++){
					 if("1".equals(trainings[n]) && n < getResources().getStringArray(R.array.trainings).length){
						 if(StringUtil.isNullOrEmpty(value)){
							 value = value + getContext().getResources().getStringArray(R.array.trainings)[n];
						 }else{
							 value = value + "\n\n" + getContext().getResources().getStringArray(R.array.trainings)[n];
						 }
					 }
				}
				
				textViewTrainingsAttended.setText(value);
			}
		}
	}
	
	/**
	 * Builds a row for an HDB town with active listings: the sold and rented views are hidden, and
	 * only nonzero active counts show and can be tapped. The town key must be in the HDB key
	 * array, since its index picks the label directly.
	 */
	private View createHdbEstateCoveredRowView(final String value){

		View row = View.inflate(getContext(), R.layout.agent_cv_regions_covered_verified_row, null);
		
		final String[] values = value.split("\\|");
		
		TextView textViewName = (TextView)row.findViewById(R.id.textView_name);
		textViewName.setText(
				this.getContext().getResources().getStringArray(R.array.editAgentCv_hdbEstateLabel)[
				     	StringUtil.findIndexFromList(
				     			Arrays.asList(
				     					this.getContext().getResources().getStringArray(R.array.editAgentCv_hdbEstateKey)), 
				     					values[0])]);
		
		TextView textView1 = (TextView)row.findViewById(R.id.textView_1);
		textView1.setVisibility(View.GONE);
		
		TextView textView2 = (TextView)row.findViewById(R.id.textView_2);
		textView2.setVisibility(View.GONE);
		
		TextView textView3 = (TextView)row.findViewById(R.id.textView_3);
		if("0".equals(values[3])){
			textView3.setVisibility(View.GONE);
		}else{
			textView3.setText(values[3] + " " + getContext().getString(R.string.activeSale));
			// Tapping filters by this town and clears any district, reloads listings, then
			// switches to the listings tab on the sale side. refreshGeneralInfo then hides the
			// general section, because the tab has changed by that point.
			textView3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					district = null;
					hdbTown = values[0];
					loadListings(new AfterDataLoadedListener() {
						@Override
						public void afterDataLoaded() {
							sectionTab = SectionTab.CURRENT_LISTING;
							saleOrRentListing = SaleOrRent.SALE;
							refreshSectionBar();
							refreshGeneralInfo();
							refreshCurrentListing();
						}
					});
				}
			});
		}
		
		TextView textView4 = (TextView)row.findViewById(R.id.textView_4);
		if("0".equals(values[4])){
			textView4.setVisibility(View.GONE);
		}else{
			textView4.setText(values[4] + " " + getContext().getString(R.string.activeRent));
			// Same as the sale count, but picks the rent side.
			textView4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					district = null;
					hdbTown = values[0];
					loadListings(new AfterDataLoadedListener() {
						@Override
						public void afterDataLoaded() {
							sectionTab = SectionTab.CURRENT_LISTING;
							saleOrRentListing = SaleOrRent.RENT;
							refreshSectionBar();
							refreshGeneralInfo();
							refreshCurrentListing();
						}
					});
				}
			});
		}
		
		return row;
	}
	
	/**
	 * Builds an HDB town row with all four counts. Sold and rented lead to the track-records tab
	 * and active counts to the listings tab, each filtered to this town. A key of 0 leaves the
	 * name blank instead of looking it up.
	 */
	private View createHdbEstateCoveredVerifiedRowView(final String value){

		View row = View.inflate(getContext(), R.layout.agent_cv_regions_covered_verified_row, null);
		
		final String[] values = value.split("\\|");
		
		TextView textViewName = (TextView)row.findViewById(R.id.textView_name);
		if(!"0".equalsIgnoreCase(values[0])){
			textViewName.setText(
					this.getContext().getResources().getStringArray(R.array.editAgentCv_hdbEstateLabel)[
					     	StringUtil.findIndexFromList(
					     			Arrays.asList(
					     					this.getContext().getResources().getStringArray(R.array.editAgentCv_hdbEstateKey)), 
					     					values[0])]);
		}
		
		TextView textView1 = (TextView)row.findViewById(R.id.textView_1);
		if("0".equals(values[1])){
			textView1.setVisibility(View.GONE);
		}else{
			textView1.setText(values[1] + " " + getContext().getString(R.string.sold));
			// Reloads transactions for this town, then switches to track records on the sold side;
			// the tab and sale/rent choice are set only after the data arrives.
			textView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					district = null;
					hdbTown = values[0];
					loadTransactions(new AfterDataLoadedListener() {
						@Override
						public void afterDataLoaded() {
							sectionTab = SectionTab.TRACK_RECORDS;
							saleOrRentTransaction = SaleOrRent.SALE;
							refreshSectionBar();
							refreshGeneralInfo();
							refreshTrackRecords();
						}
					});
				}
			});
		}
		
		TextView textView2 = (TextView)row.findViewById(R.id.textView_2);
		if("0".equals(values[2])){
			textView2.setVisibility(View.GONE);
		}else{
			textView2.setText(values[2] + " " + getContext().getString(R.string.rented));
			textView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					district = null;
					hdbTown = values[0];
					loadTransactions(new AfterDataLoadedListener() {
						@Override
						public void afterDataLoaded() {
							sectionTab = SectionTab.TRACK_RECORDS;
							saleOrRentTransaction = SaleOrRent.RENT;
							refreshSectionBar();
							refreshGeneralInfo();
							refreshTrackRecords();
						}
					});
				}
			});
		}
		
		TextView textView3 = (TextView)row.findViewById(R.id.textView_3);
		if("0".equals(values[3])){
			textView3.setVisibility(View.GONE);
		}else{
			textView3.setText(values[3] + " " + getContext().getString(R.string.activeSale));
			textView3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					district = null;
					hdbTown = values[0];
					loadListings(new AfterDataLoadedListener() {
						@Override
						public void afterDataLoaded() {
							sectionTab = SectionTab.CURRENT_LISTING;
							saleOrRentListing = SaleOrRent.SALE;
							refreshSectionBar();
							refreshGeneralInfo();
							refreshCurrentListing();
						}
					});
				}
			});
		}
		
		TextView textView4 = (TextView)row.findViewById(R.id.textView_4);
		if("0".equals(values[4])){
			textView4.setVisibility(View.GONE);
		}else{
			textView4.setText(values[4] + " " + getContext().getString(R.string.activeRent));
			textView4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					district = null;
					hdbTown = values[0];
					loadListings(new AfterDataLoadedListener() {
						@Override
						public void afterDataLoaded() {
							sectionTab = SectionTab.CURRENT_LISTING;
							saleOrRentListing = SaleOrRent.RENT;
							refreshSectionBar();
							refreshGeneralInfo();
							refreshCurrentListing();
						}
					});
				}
			});
		}
		
		return row;
	}
	
	/**
	 * District version of createHdbEstateCoveredRowView: a tap sets district and clears hdbTown,
	 * so the request filters by district, and labels come from the district arrays.
	 */
	private View createRegionsCoveredRowView(final String value){

		View row = View.inflate(getContext(), R.layout.agent_cv_regions_covered_verified_row, null);
		
		final String[] values = value.split("\\|");
		
		TextView textViewName = (TextView)row.findViewById(R.id.textView_name);
		textViewName.setText(
				this.getContext().getResources().getStringArray(R.array.editAgentCv_districtLabel)[
				     	StringUtil.findIndexFromList(
				     			Arrays.asList(
				     					this.getContext().getResources().getStringArray(R.array.editAgentCv_districtKey)), 
				     					values[0])]);
		
		TextView textView1 = (TextView)row.findViewById(R.id.textView_1);
		textView1.setVisibility(View.GONE);
		
		TextView textView2 = (TextView)row.findViewById(R.id.textView_2);
		textView2.setVisibility(View.GONE);
		
		TextView textView3 = (TextView)row.findViewById(R.id.textView_3);
		if("0".equals(values[3])){
			textView3.setVisibility(View.GONE);
		}else{
			textView3.setText(values[3] + " " + getContext().getString(R.string.activeSale));
			textView3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					district = values[0];
					hdbTown = null;
					loadListings(new AfterDataLoadedListener() {
						@Override
						public void afterDataLoaded() {
							sectionTab = SectionTab.CURRENT_LISTING;
							saleOrRentListing = SaleOrRent.SALE;
							refreshSectionBar();
							refreshGeneralInfo();
							refreshCurrentListing();
						}
					});
				}
			});
		}
		
		TextView textView4 = (TextView)row.findViewById(R.id.textView_4);
		if("0".equals(values[4])){
			textView4.setVisibility(View.GONE);
		}else{
			textView4.setText(values[4] + " " + getContext().getString(R.string.activeRent));
			textView4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					district = values[0];
					hdbTown = null;
					loadListings(new AfterDataLoadedListener() {
						@Override
						public void afterDataLoaded() {
							sectionTab = SectionTab.CURRENT_LISTING;
							saleOrRentListing = SaleOrRent.RENT;
							refreshSectionBar();
							refreshGeneralInfo();
							refreshCurrentListing();
						}
					});
				}
			});
		}
		
		return row;
	}
	
	/**
	 * District version of createHdbEstateCoveredVerifiedRowView: each tap sets district and clears
	 * hdbTown before loading.
	 */
	private View createRegionsCoveredVerifiedRowView(final String value){

		View row = View.inflate(getContext(), R.layout.agent_cv_regions_covered_verified_row, null);
		
		final String[] values = value.split("\\|");
		
		TextView textViewName = (TextView)row.findViewById(R.id.textView_name);
		textViewName.setText(
				this.getContext().getResources().getStringArray(R.array.editAgentCv_districtLabel)[
				     	StringUtil.findIndexFromList(
				     			Arrays.asList(
				     					this.getContext().getResources().getStringArray(R.array.editAgentCv_districtKey)), 
				     					values[0])]);
		
		TextView textView1 = (TextView)row.findViewById(R.id.textView_1);
		if("0".equals(values[1])){
			textView1.setVisibility(View.GONE);
		}else{
			textView1.setText(values[1] + " " + getContext().getString(R.string.sold));
			textView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					district = values[0];
					hdbTown = null;
					loadTransactions(new AfterDataLoadedListener() {
						@Override
						public void afterDataLoaded() {
							sectionTab = SectionTab.TRACK_RECORDS;
							saleOrRentTransaction = SaleOrRent.SALE;
							refreshSectionBar();
							refreshGeneralInfo();
							refreshTrackRecords();
						}
					});
				}
			});
		}
		
		TextView textView2 = (TextView)row.findViewById(R.id.textView_2);
		if("0".equals(values[2])){
			textView2.setVisibility(View.GONE);
		}else{
			textView2.setText(values[2] + " " + getContext().getString(R.string.rented));
			textView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					district = values[0];
					hdbTown = null;
					loadTransactions(new AfterDataLoadedListener() {
						@Override
						public void afterDataLoaded() {
							sectionTab = SectionTab.TRACK_RECORDS;
							saleOrRentTransaction = SaleOrRent.RENT;
							refreshSectionBar();
							refreshGeneralInfo();
							refreshTrackRecords();
						}
					});
				}
			});
		}
		
		TextView textView3 = (TextView)row.findViewById(R.id.textView_3);
		if("0".equals(values[3])){
			textView3.setVisibility(View.GONE);
		}else{
			textView3.setText(values[3] + " " + getContext().getString(R.string.activeSale));
			textView3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					district = values[0];
					hdbTown = null;
					loadListings(new AfterDataLoadedListener() {
						@Override
						public void afterDataLoaded() {
							sectionTab = SectionTab.CURRENT_LISTING;
							saleOrRentListing = SaleOrRent.SALE;
							refreshSectionBar();
							refreshGeneralInfo();
							refreshCurrentListing();
						}
					});
				}
			});
		}
		
		TextView textView4 = (TextView)row.findViewById(R.id.textView_4);
		if("0".equals(values[4])){
			textView4.setVisibility(View.GONE);
		}else{
			textView4.setText(values[4] + " " + getContext().getString(R.string.activeRent));
			textView4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					district = values[0];
					hdbTown = null;
					loadListings(new AfterDataLoadedListener() {
						@Override
						public void afterDataLoaded() {
							sectionTab = SectionTab.CURRENT_LISTING;
							saleOrRentListing = SaleOrRent.RENT;
							refreshSectionBar();
							refreshGeneralInfo();
							refreshCurrentListing();
						}
					});
				}
			});
		}
		
		return row;
	}
	
	/**
	 * Testimonial row: the photo URL is loaded as given without the base URL, and the client name
	 * gets a leading dash.
	 */
	private View createTesimonialRowView(final SrxAgentCvTestimonialPO testimonial){

		View row = View.inflate(getContext(), R.layout.agent_cv_testimonial_row, null);
		
		ImageView imageViewPhoto = (ImageView)row.findViewById(R.id.imageView_photo);
		if(!StringUtil.isNullOrEmpty(testimonial.getPhotoUrl())){
			imageLoader.DisplayImage(testimonial.getPhotoUrl(), imageViewPhoto);
		}
		
		TextView textViewTestimonial = (TextView)row.findViewById(R.id.textView_testimonial);
		textViewTestimonial.setText(testimonial.getTestimonial());
		
		TextView textViewName = (TextView)row.findViewById(R.id.textView_name);
		textViewName.setText("- " + testimonial.getClientName());

		return row;
	}
	
	/**
	 * Draws the listings section when its tab is selected and listings are allowed, which means
	 * either no CV or a CV that shows them; otherwise it only hides the section.
	 */
	private void refreshCurrentListing(){
		
		if(sectionTab == SectionTab.CURRENT_LISTING && 
				(srxAgentCvPo == null || (srxAgentCvPo != null && srxAgentCvPo.isShowListings()))){
			viewGroupCurrentListingContainer.setVisibility(View.VISIBLE);
		}else{
			viewGroupCurrentListingContainer.setVisibility(View.GONE);
		}
		
		if(sectionTab == SectionTab.CURRENT_LISTING && 
				(srxAgentCvPo == null || (srxAgentCvPo != null && srxAgentCvPo.isShowListings()))){
		
			// Toggling between sale and rent only redraws from the lists already in memory; no
			// request is made.
			View.OnClickListener onClickListenerSale = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(saleOrRentListing != SaleOrRent.SALE){
						saleOrRentListing = SaleOrRent.SALE;
						refreshCurrentListing();
					}
				}
			};
			imageViewListingSale.setOnClickListener(onClickListenerSale);
			imageViewListingSale.setImageResource(saleOrRentListing == SaleOrRent.SALE ? 
					R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
			textViewListingSale.setOnClickListener(onClickListenerSale);
			int resultSale = (this.listingsSale == null) ? 0 : this.listingsSale.size();
			// Counts come from the loaded lists, e.g. 3 sale listings show as the sale label
			// followed by (3); a null list counts as 0.
			textViewListingSale.setText(getContext().getString(R.string.sale) + " (" + resultSale + ")");

			View.OnClickListener onClickListenerRent = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(saleOrRentListing != SaleOrRent.RENT){
						saleOrRentListing = SaleOrRent.RENT;
						refreshCurrentListing();
					}
				}
			};
			imageViewListingRent.setOnClickListener(onClickListenerRent);
			imageViewListingRent.setImageResource(saleOrRentListing == SaleOrRent.RENT ? 
					R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
			textViewListingRent.setOnClickListener(onClickListenerRent);
			int resultRent = (this.listingsRent == null) ? 0 : this.listingsRent.size();
			textViewListingRent.setText(getContext().getString(R.string.rent) + " (" + resultRent + ")");
			
			// The location label's parent is toggled so the whole location row disappears when no
			// filter is set.
			final View viewLocationNameContainer = (View)textViewListingLocationName.getParent();
			if(StringUtil.isNullOrEmpty(district) && StringUtil.isNullOrEmpty(hdbTown)){
				viewLocationNameContainer.setVisibility(View.GONE);
			}else{
				viewLocationNameContainer.setVisibility(View.VISIBLE);
			}
			String locationName = null;
			// District wins when both are set, though the row click handlers only ever set one of
			// them.
			if(!StringUtil.isNullOrEmpty(district)){
				locationName = this.getContext().getResources().getStringArray(R.array.editAgentCv_districtLabel)[
				               	StringUtil.findIndexFromList(
				               			Arrays.asList(
				               					this.getContext().getResources().getStringArray(R.array.editAgentCv_districtKey)), 
				               					district)];
			}else if(!StringUtil.isNullOrEmpty(hdbTown)){
				locationName = this.getContext().getResources().getStringArray(R.array.editAgentCv_hdbEstateLabel)[
				               	StringUtil.findIndexFromList(
				               			Arrays.asList(
				               					this.getContext().getResources().getStringArray(R.array.editAgentCv_hdbEstateKey)), 
				               					hdbTown)];
			}
			textViewListingLocationName.setText(locationName);
			// View all drops the filter, reloads, and then redraws only this section;
			// createListingRowView still fills x-values from the cache.
			textViewListingViewAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					district = null;
					hdbTown = null;
					loadListings(new AfterDataLoadedListener() {
						@Override
						public void afterDataLoaded() {
							refreshCurrentListing();
						}
					});
				}
			});
			
			// Old rows are cleared first. Each row is followed by a divider inflated straight into
			// the container, so the children alternate between row and divider.
			viewGroupListingRowsContainer.removeAllViews();
			List<ListingPO> listings = saleOrRentListing == SaleOrRent.SALE ? listingsSale : listingsRent;
			if(listings != null){
				for(final ListingPO listing : listings){
					View row = createListingRowView(listing);
					viewGroupListingRowsContainer.addView(row);
					
					View.inflate(getContext(), R.layout.divider_horizontal_blue, viewGroupListingRowsContainer);
				}
			}
		}
	}
	
	/**
	 * Builds one listing row from a ListingPO, reading saleOrRentListing for its price label and
	 * the xValues cache for its x-value.
	 */
	private View createListingRowView(final ListingPO listing){
		
		View row = View.inflate(getContext(), R.layout.agent_cv_listing_row, null);

		TextView textViewName = (TextView)row.findViewById(R.id.textView_name);
		textViewName.setText(listing.getName());
		String listingHeader = listing.getListingHeader();
		TextView textViewListingHeader = (TextView)row.findViewById(R.id.textView_listingHeader);
		textViewListingHeader.setText(listingHeader);
		textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);
	
		final VirtualTourPO vtPO = listing.getVirtualTour();
		ImageView imageViewPhoto = (ImageView)row.findViewById(R.id.imageView_photo);
		ImageView imageView360 = (ImageView)row.findViewById(R.id.img360Photo);
		// A virtual tour with a URL shows its thumbnail and a 360 button that opens the tour;
		// otherwise the listing photo is used and the button is hidden.
		if(vtPO != null){
			if(!StringUtil.isNullOrEmpty(vtPO.getUrl())){
				imageLoader.DisplayImage(vtPO.getThumbnailUrl(), imageViewPhoto);
				imageView360.setVisibility(View.VISIBLE);
				imageView360.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(Intent.ACTION_VIEW);
				    	intent.setData(Uri.parse(vtPO.getUrl()));
				    	getContext().startActivity(intent);
					}
				});
			}else{
				imageView360.setVisibility(View.GONE);
				
				if(!StringUtil.isNullOrEmpty(listing.getListingPhoto())){
					// Absolute photo URLs are used as they are; anything else is treated as a
					// server path and joined to the base URL, with spaces encoded in both cases.
					if(URLUtil.isValidUrl(listing.getListingPhoto())){
						imageLoader.DisplayImage(
								listing.getListingPhoto().replaceAll(" ", "%20"), 
								imageViewPhoto);
					}else{
						imageLoader.DisplayImage(
								PackageUtil.getBaseUrl(getContext()) + listing.getListingPhoto().replaceAll(" ", "%20"), 
								imageViewPhoto);
					}
				}else{
					imageLoader.cancelLoadImage(imageViewPhoto);
				}
			}
		}else if(!StringUtil.isNullOrEmpty(listing.getListingPhoto())){
			if(URLUtil.isValidUrl(listing.getListingPhoto())){
				imageLoader.DisplayImage(
						listing.getListingPhoto().replaceAll(" ", "%20"), 
						imageViewPhoto);
			}else{
				imageLoader.DisplayImage(
						PackageUtil.getBaseUrl(getContext()) + listing.getListingPhoto().replaceAll(" ", "%20"), 
						imageViewPhoto);
			}
			imageView360.setVisibility(View.GONE);
		}else{
			imageLoader.cancelLoadImage(imageViewPhoto);
			imageView360.setVisibility(View.GONE);
		}
		
		TextView textViewTag = (TextView)row.findViewById(R.id.textView_tag);
		String exclusive = listing.getExclusive();
		// The exclusive tag shows only when the value equals Yes, ignoring case.
		textViewTag.setVisibility((!StringUtil.isNullOrEmpty(exclusive) && exclusive.equalsIgnoreCase("Yes")) ? View.VISIBLE : View.GONE);
		
		TextView textViewBlock = (TextView)row.findViewById(R.id.textView_block);
		String block = "";
		if(!StringUtil.isNullOrEmpty(listing.getBlock())){
			// Landed subtypes prefix the block with the hse string and others with blk, and a
			// non-empty subtype must parse as an integer. Block 12, floor 05, unit 34 gives the
			// prefix text, then 12 #05-34.
			block = block + 
					getContext().getString(
							(!StringUtil.isNullOrEmpty(listing.getSubtype()) && 
									CommonUtil.isLanded(Integer.parseInt(listing.getSubtype()))) ? 
											R.string.hse : R.string.blk) + 
							" " + listing.getBlock();
		}
		if(!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber())){
			block = block + 
					" #" + 
					listing.getUnitFloor() + 
					"-" + listing.getUnitNumber();
		}
		// trim removes the leading space left when only the unit part is present, e.g. #05-34.
		if(StringUtil.isNullOrEmpty(block)){
			textViewBlock.setText(null);
			textViewBlock.setVisibility(View.GONE);
		}else{
			textViewBlock.setText(block.trim());
			textViewBlock.setVisibility(View.VISIBLE);
		}
		
		TextView textViewLabel = (TextView)row.findViewById(R.id.textView_priceLabel);
		textViewLabel.setText(saleOrRentListing == SaleOrRent.SALE ? 
				getContext().getString(R.string.myListings_forSale) : 
				getContext().getString(R.string.myListings_forRent));
		
		TextView textViewPrice = (TextView)row.findViewById(R.id.textView_priceValue);
		String price = listing.getAskingPrice();
		// When whetherHasPrice rejects the price, the view-to-offer text is shown instead.
		// Otherwise the price is formatted with grouping, e.g. a parsed 1250000 shows as
		// $1,250,000.
		if(!StringUtil.whetherHasPrice(price)){
			textViewPrice.setText(R.string.viewToOffer);
		}else{
			textViewPrice.setText(StringUtil.isNullOrEmpty(price) ? 
					null : 
					new DecimalFormat("$###,###,###").format(
							StringUtil.parseSimpleMoneyString(price)));
		}
		
		TextView textViewXValue = (TextView)row.findViewById(R.id.textView_xValueValue);
		TextView textViewXValueLabel = (TextView)row.findViewById(R.id.textView_xValueLabel);
		// Both x-value views start hidden and show only for a cached value that is non-empty and
		// not 0, e.g. 980000 shows as $980,000.
		textViewXValue.setVisibility(View.GONE);
		textViewXValueLabel.setVisibility(View.GONE);
		XValuePo xValue = xValues.get(listing.getId());
		if(xValue != null){					
			String value = xValue.getxValue();
			if(!StringUtil.isNullOrEmpty(value) && !value.equals("0")){
				textViewXValue.setText(new DecimalFormat("$###,###,###").format(Double.parseDouble(value)));
				textViewXValue.setVisibility(View.VISIBLE);
				textViewXValueLabel.setVisibility(View.VISIBLE);
			}
		}
		{
			// Kept on the row so refreshXValues can fill in values loaded later
			XValueViewHolder viewHolder = new XValueViewHolder();
			viewHolder.listingId = listing.getId();
			viewHolder.textViewXValueLabel = textViewXValueLabel;
			viewHolder.textViewXValueValue = textViewXValue;
			row.setTag(viewHolder);
		}
		
		TextView textViewSize = (TextView)row.findViewById(R.id.textView_size);
		{
			String subType = listing.getSubtype();
			String builtSize = listing.getBuilt();
			String landSize = listing.getLand();
			String size = "";
			// A non-empty subtype must parse as an integer here. A
			// landed unit shows its land size when present and otherwise its built size, each
			// tagged with its label. For other units, e.g. a built size of 1000, the text reads
			// "1,000 sqft / " followed by the converted sqm figure.
			if(!StringUtil.isNullOrEmpty(subType) && CommonUtil.isLanded(Integer.parseInt(subType))){
				// A landed unit with no land size falls back to its built size, which must then
				// parse as a number; e.g. 3200 shows as 3,200 followed by the sqft text.
				if(StringUtil.isNullOrEmpty(landSize)){
					size =  new DecimalFormat("###,###").format(Double.parseDouble(builtSize)) + 
							" " + 
							getContext().getString(R.string.sqft) + 
							" (" + getContext().getString(R.string.b) + ")";
				}else{
					size =  new DecimalFormat("###,###").format(Double.parseDouble(landSize)) + 
							" " + 
							getContext().getString(R.string.sqft) + 
							" (" + getContext().getString(R.string.l) + ")";
				}
			}else if(!StringUtil.isNullOrEmpty(builtSize)){
				size =  new DecimalFormat("###,###").format(Double.parseDouble(builtSize)) + 
						" " + getContext().getString(R.string.sqft) + " / " + 
						new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(builtSize))) + " " + getContext().getString(R.string.sqm);
			}
			textViewSize.setText(size);
		}
		
		TextView textViewBedroom = (TextView)row.findViewById(R.id.textView_bedroom);
		{
			// The room count is shown as raw text and hidden when empty or exactly 0.
			if(StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())){
				textViewBedroom.setVisibility(View.GONE);
			}else{
				textViewBedroom.setVisibility(View.VISIBLE);
			}
			textViewBedroom.setText(listing.getRooms());
		}
		
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Opens the listing details with an empty listingType when none is set, and passes
				// the cached x-value only when it is non-empty and not 0.
				Intent intent = new Intent(getContext(), sg.eldaza.mobile.activity.ListingDetailViewActivity.class);
				intent.putExtra("listingType", listing.getListingType() == null ? "" : listing.getListingType());
				intent.putExtra("encryptedId", listing.getEncryptedId());
				final XValuePo xValue = xValues.get(listing.getId());
				if(xValue != null && !StringUtil.isNullOrEmpty(xValue.xValue) && !"0".equals(xValue.xValue)){
					intent.putExtra("xValue", xValue.xValue);
				}
				intent.putExtra("fromType", "agentCvListing");
				getContext().startActivity(intent);
			}
		});
		
		return row;
	}
	
	/**
	 * Draws the track-records section only when its tab is selected and a CV enables transactions;
	 * otherwise it only hides the section. It mirrors refreshCurrentListing, but reads the
	 * transaction lists.
	 */
	private void refreshTrackRecords(){
		
		if(sectionTab == SectionTab.TRACK_RECORDS && 
				srxAgentCvPo != null && srxAgentCvPo.isShowTransactions()){
			viewGroupTrackRecordsContainer.setVisibility(View.VISIBLE);
		}else{
			viewGroupTrackRecordsContainer.setVisibility(View.GONE);
		}
		
		if(sectionTab == SectionTab.TRACK_RECORDS && 
				srxAgentCvPo != null && srxAgentCvPo.isShowTransactions()){
		
			View.OnClickListener onClickListenerSale = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(saleOrRentTransaction != SaleOrRent.SALE){
						saleOrRentTransaction = SaleOrRent.SALE;
						refreshTrackRecords();
					}
				}
			};
			imageViewTransactionSale.setOnClickListener(onClickListenerSale);
			imageViewTransactionSale.setImageResource(saleOrRentTransaction == SaleOrRent.SALE ? 
					R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
			textViewTransactionSale.setOnClickListener(onClickListenerSale);
			int resultSale = (this.transactionsSale == null) ? 0 : this.transactionsSale.size();
			textViewTransactionSale.setText(getContext().getString(R.string.sale) + " (" + resultSale + ")");
			
			View.OnClickListener onClickListenerRent = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(saleOrRentTransaction != SaleOrRent.RENT){
						saleOrRentTransaction = SaleOrRent.RENT;
						refreshTrackRecords();
					}
				}
			};
			imageViewTransactionRent.setOnClickListener(onClickListenerRent);
			imageViewTransactionRent.setImageResource(saleOrRentTransaction == SaleOrRent.RENT ? 
					R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
			textViewTransactionRent.setOnClickListener(onClickListenerRent);
			int resultRent = (this.transactionsRent == null) ? 0 : this.transactionsRent.size();
			textViewTransactionRent.setText(getContext().getString(R.string.rent) + " (" + resultRent + ")");
			
			final View viewLocationNameContainer = (View)textViewTransactionLocationName.getParent();
			if(StringUtil.isNullOrEmpty(district) && StringUtil.isNullOrEmpty(hdbTown)){
				viewLocationNameContainer.setVisibility(View.GONE);
			}else{
				viewLocationNameContainer.setVisibility(View.VISIBLE);
			}
			String locationName = null;
			if(!StringUtil.isNullOrEmpty(district)){
				locationName = this.getContext().getResources().getStringArray(R.array.editAgentCv_districtLabel)[
				              	StringUtil.findIndexFromList(
				              			Arrays.asList(
				              					this.getContext().getResources().getStringArray(R.array.editAgentCv_districtKey)), 
				              					district)];
			}else if(!StringUtil.isNullOrEmpty(hdbTown)){
				locationName = this.getContext().getResources().getStringArray(R.array.editAgentCv_hdbEstateLabel)[
				               	StringUtil.findIndexFromList(
				               			Arrays.asList(
				               					this.getContext().getResources().getStringArray(R.array.editAgentCv_hdbEstateKey)), 
				               					hdbTown)];
			}
			textViewTransactionLocationName.setText(locationName);
			// View all clears the filter, reloads transactions and redraws only this section.
			textViewTransactionViewAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					district = null;
					hdbTown = null;
					loadTransactions(new AfterDataLoadedListener() {
						@Override
						public void afterDataLoaded() {
							refreshTrackRecords();
						}
					});
				}
			});
			
			viewGroupTransactionRowsContainer.removeAllViews();
			List<ListingPO> listings = saleOrRentTransaction == SaleOrRent.SALE ? transactionsSale : transactionsRent;
			if(listings != null){
				for(final ListingPO listing : listings){
					// The current sale/rent choice is passed in, and it only picks the sold or
					// rented tag image.
					View row = createTransactionRowView(listing, this.saleOrRentTransaction);
					viewGroupTransactionRowsContainer.addView(row);
					
					View.inflate(getContext(), R.layout.divider_horizontal_blue, viewGroupTransactionRowsContainer);
				}
			}
		}
	}
	
	/**
	 * Builds one transaction row. Unlike listing rows, it keeps the price, price label and x-value
	 * views hidden and sets no tag, so refreshXValues never changes it.
	 */
	private View createTransactionRowView(final ListingPO listing, final SaleOrRent saleorRent){
		
		View row = View.inflate(getContext(), R.layout.agent_cv_transaction_row, null);

		TextView textViewName = (TextView)row.findViewById(R.id.textView_name);
		textViewName.setText(listing.getName());
		String listingHeader = listing.getListingHeader();
		TextView textViewListingHeader = (TextView)row.findViewById(R.id.textView_listingHeader);
		textViewListingHeader.setText(listingHeader);
		textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);
		
		ImageView imageViewPhoto = (ImageView)row.findViewById(R.id.imageView_photo);
		
		final VirtualTourPO vtPO = listing.getVirtualTour();
		ImageView imageView360 = (ImageView)row.findViewById(R.id.img360Photo);
		
		if(vtPO != null){
			if(!StringUtil.isNullOrEmpty(vtPO.getUrl())){
				imageLoader.DisplayImage(vtPO.getThumbnailUrl(), imageViewPhoto);
				imageView360.setVisibility(View.VISIBLE);
				imageView360.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(Intent.ACTION_VIEW);
				    	intent.setData(Uri.parse(vtPO.getUrl()));
				    	getContext().startActivity(intent);
					}
				});
			}else{
				imageView360.setVisibility(View.GONE);
				
				// In transaction rows the photo is passed to the loader as given, with spaces
				// encoded, and no base URL is joined.
				if(!StringUtil.isNullOrEmpty(listing.getListingPhoto())){
					imageLoader.DisplayImage(
							listing.getListingPhoto().replaceAll(" ", "%20"),
							imageViewPhoto);
				}else{
					imageLoader.cancelLoadImage(imageViewPhoto);
				}
			}
		}else if(!StringUtil.isNullOrEmpty(listing.getListingPhoto())){
			imageLoader.DisplayImage(
					listing.getListingPhoto().replaceAll(" ", "%20"),
					imageViewPhoto);
			imageView360.setVisibility(View.GONE);
		}else{
			imageLoader.cancelLoadImage(imageViewPhoto);
			imageView360.setVisibility(View.GONE);
		}
		
		ImageView imageViewTag = (ImageView)row.findViewById(R.id.imageView_tag);
		if(saleorRent == SaleOrRent.RENT){
			imageViewTag.setImageResource(R.drawable.tag_transaction_rented);
		}else{
			imageViewTag.setImageResource(R.drawable.tag_transaction_sold);
		}
		
		TextView textViewTag = (TextView)row.findViewById(R.id.textView_tag);
		String exclusive = listing.getExclusive();
		textViewTag.setVisibility((!StringUtil.isNullOrEmpty(exclusive) && exclusive.equalsIgnoreCase("Yes")) ? View.VISIBLE : View.GONE);
		
		TextView textViewBlock = (TextView)row.findViewById(R.id.textView_block);
		String block = "";
		if(!StringUtil.isNullOrEmpty(listing.getBlock())){
			block = block + 
					getContext().getString(
							(!StringUtil.isNullOrEmpty(listing.getSubtype()) && 
									CommonUtil.isLanded(Integer.parseInt(listing.getSubtype()))) ? 
											R.string.hse : R.string.blk) + 
							" " + listing.getBlock();
		}
		if(!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber())){
			block = block + 
					" #" + 
					listing.getUnitFloor() + 
					"-" + listing.getUnitNumber();
		}
		if(StringUtil.isNullOrEmpty(block)){
			textViewBlock.setText(null);
			textViewBlock.setVisibility(View.GONE);
		}else{
			textViewBlock.setText(block.trim());
			textViewBlock.setVisibility(View.VISIBLE);
		}
		
		TextView textViewLabel = (TextView)row.findViewById(R.id.textView_priceLabel);
		// The label reads the saleOrRentTransaction field rather than the saleorRent parameter,
		// and it is hidden right after.
		textViewLabel.setText(saleOrRentTransaction == SaleOrRent.SALE ? 
				getContext().getString(R.string.myListings_forSale) : 
				getContext().getString(R.string.myListings_forRent));
		textViewLabel.setVisibility(View.GONE);
		
		TextView textViewPrice = (TextView)row.findViewById(R.id.textView_priceValue);
		String price = listing.getAskingPrice();
		if(!StringUtil.whetherHasPrice(price)){
			textViewPrice.setText(R.string.viewToOffer);
		}else{
			textViewPrice.setText(StringUtil.isNullOrEmpty(price) ? 
					null : 
					new DecimalFormat("$###,###,###").format(
							StringUtil.parseSimpleMoneyString(price)));
		}
		textViewPrice.setVisibility(View.GONE);
		
		TextView textViewXValue = (TextView)row.findViewById(R.id.textView_xValueValue);
		TextView textViewXValueLabel = (TextView)row.findViewById(R.id.textView_xValueLabel);
		textViewXValue.setText(getContext().getString(R.string.loading));
		textViewXValue.setVisibility(View.GONE);
		textViewXValueLabel.setVisibility(View.GONE);
		
		TextView textViewSize = (TextView)row.findViewById(R.id.textView_size);
		{
			// Size is shown as the server sends it, unlike listing rows, which format built and
			// land sizes.
			String size = listing.getSize();
			textViewSize.setText(size);
			textViewSize.setVisibility(StringUtil.isNullOrEmpty(size) ? View.GONE : View.VISIBLE);
		}
		
		TextView textViewBedroom = (TextView)row.findViewById(R.id.textView_bedroom);
		{
			if(StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())){
				textViewBedroom.setVisibility(View.GONE);
			}else{
				textViewBedroom.setVisibility(View.VISIBLE);
			}
			textViewBedroom.setText(listing.getRooms());
		}
		
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A transaction with no encrypted id has no listing to open, so the user gets a
				// toast and an alert with the same message instead.
				if(StringUtil.isNullOrEmpty(listing.getEncryptedId())){
					sg.eldaza.mobile.common.UIUtil.showToast(
							getContext(), 
							getContext().getString(R.string.viewAgentCv_noMatchingListingForThisTransaction));
					sg.eldaza.mobile.common.UIUtil.getAlertDialog(
							getContext(), 
							"Agent Connect ", 
							getContext().getString(R.string.viewAgentCv_noMatchingListingForThisTransaction)).show();
				}else{
					Intent intent = new Intent(getContext(), sg.eldaza.mobile.activity.ListingDetailViewActivity.class);
					intent.putExtra("listingType", listing.getListingType() == null ? "" : listing.getListingType());
					intent.putExtra("encryptedId", listing.getEncryptedId());
					intent.putExtra("fromType", "agentCvTransaction");
					getContext().startActivity(intent);
				}
			}
		});
		
		return row;
	}
	
	/**
	 * Finds key in the key array and returns the label at the same index in the label array, so
	 * both arrays must be in the same order. Returns null when key is null or not found.
	 */
	private String findLabelByKeyFromArrayResource(int labelArrayId, int keyArrayId, String key){
		
		String label = null;
		if(key != null){
			int index = StringUtil.findIndexFromList(Arrays.asList(
					getResources().getStringArray(keyArrayId)), key);
			if(index != -1){
				label = getResources().getStringArray(labelArrayId)[index]; 
			}
		}
		return label;
	}
	
	/**
	 * Fills x-values into listing rows already on screen once loadXValue returns, and does nothing
	 * on other tabs. Children without a tag, such as the dividers, are skipped.
	 */
	private void refreshXValues(){
		
		ViewGroup rowsContainer = null;
		if(sectionTab == SectionTab.CURRENT_LISTING){
			rowsContainer = viewGroupListingRowsContainer;
		}
		
		if(rowsContainer != null){
			int length = rowsContainer.getChildCount();
			for(int n=0; n<length; n++){
				View row = rowsContainer.getChildAt(n);
				Object tag = row.getTag();
				if(tag != null){
					XValueViewHolder viewHolder = (XValueViewHolder)tag;
					XValuePo xValue = xValues.get(viewHolder.listingId);
					if(xValue != null){
						String value = xValue.getxValue();
						// Rows whose value is missing, empty or 0 keep their views hidden, as
						// createListingRowView left them.
						if(!StringUtil.isNullOrEmpty(value) && !value.equals("0")){
							viewHolder.textViewXValueValue.setText(
									new DecimalFormat("$###,###,###").format(Double.parseDouble(value)));
							viewHolder.textViewXValueValue.setVisibility(View.VISIBLE);
							viewHolder.textViewXValueLabel.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}
	
	/**
	 * True once a CV was parsed from the last agent load.
	 */
	public boolean hasAgentCv(){
		
		return this.srxAgentCvPo != null;
	}
	
	/**
	 * The selected section; the refresh methods compare against it to decide what is visible.
	 */
	private enum SectionTab {
		GENERAL_INFORMATION,
		CURRENT_LISTING,
		TRACK_RECORDS
	}
	
	/**
	 * The choice, kept for each section, between its sale list and its rent list.
	 */
	private enum SaleOrRent {
		SALE,
		RENT
	}
	
	/**
	 * Continuation that runs after a request's handler has stored its data.
	 */
	public static interface AfterDataLoadedListener {

		public void afterDataLoaded();
	}
	
	/**
	 * Gson target for the agent record; field names must match the JSON keys, since Gson maps
	 * fields by name.
	 */
	public static class AgentInfo {

		private String agency;
		private String agencyName;
		private String[] listingDistrictsCovered;
		private String[] listingHdbTownsCovered;
		private String ceaRegNo;
		private String mobile;
		private String name;
		private String email;
		private String appointment;
		private String photo;
		private Integer userId;
		/**
		 * Entries use the pipe format that refreshGeneralInfo splits.
		 */
		private String[] numTransactedAndActiveListingsByDistrictsCovered;
		private String[] numTransactedAndActiveListingsByHdbTownsCovered;
		/**
		 * Read only by refreshGeneralInfo to list attended trainings.
		 */
		private String trainingString;
		
		public String getTrainingString() {
			return trainingString;
		}
		public void setTrainingString(String trainingString) {
			this.trainingString = trainingString;
		}
		
		public String[] getListingDistrictsCovered() {
			return listingDistrictsCovered;
		}
		public void setListingDistrictsCovered(String[] listingDistrictsCovered) {
			this.listingDistrictsCovered = listingDistrictsCovered;
		}
		
		public String[] getListingHdbTownsCovered() {
			return listingHdbTownsCovered;
		}
		public void setListingHdbTownsCovered(String[] listingHdbTownsCovered) {
			this.listingHdbTownsCovered = listingHdbTownsCovered;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getCeaRegNo() {
			return ceaRegNo;
		}
		public void setCeaRegNo(String ceaRegNo) {
			this.ceaRegNo = ceaRegNo;
		}
		public String getMobile() {
			return mobile;
		}
		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
		public String getAgency() {
			return agency;
		}
		public void setAgency(String agency) {
			this.agency = agency;
		}
		public String getEmail() {
			return email;
		}
		public void setEmail(String email) {
			this.email = email;
		}
		public String getPhoto() {
			return photo;
		}
		public void setPhoto(String photo) {
			this.photo = photo;
		}
		public Integer getUserId() {
			return userId;
		}
		public void setUserId(Integer userId) {
			this.userId = userId;
		}
		public String getAgencyName() {
			return agencyName;
		}
		public void setAgencyName(String agencyName) {
			this.agencyName = agencyName;
		}
		public String getAppointment() {
			return appointment;
		}
		public void setAppointment(String appointment) {
			this.appointment = appointment;
		}
		public String[] getNumTransactedAndActiveListingsByDistrictsCovered() {
			return numTransactedAndActiveListingsByDistrictsCovered;
		}
		public void setNumTransactedAndActiveListingsByDistrictsCovered(
				String[] numTransactedAndActiveListingsByDistrictsCovered) {
			this.numTransactedAndActiveListingsByDistrictsCovered = numTransactedAndActiveListingsByDistrictsCovered;
		}
		public String[] getNumTransactedAndActiveListingsByHdbTownsCovered() {
			return numTransactedAndActiveListingsByHdbTownsCovered;
		}
		public void setNumTransactedAndActiveListingsByHdbTownsCovered(
				String[] numTransactedAndActiveListingsByHdbTownsCovered) {
			this.numTransactedAndActiveListingsByHdbTownsCovered = numTransactedAndActiveListingsByHdbTownsCovered;
		}
	}
	
	/**
	 * Gson target for one x-value entry; lisingId, spelled as it stands, is the key under which
	 * the value is cached.
	 */
	private class XValuePo {
		
		private String xValue;
		private String lisingId;
		public String getLisingId() {
			return lisingId;
		}
		public void setLisingId(String lisingId) {
			this.lisingId = lisingId;
		}
		public String getxValue() {
			return xValue;
		}
		public void setxValue(String xValue) {
			this.xValue = xValue;
		}
	}
	
	/**
	 * Holds the listing id and the two x-value views of one listing row.
	 */
	private class XValueViewHolder {
		private String listingId;
		private TextView textViewXValueLabel;
		private TextView textViewXValueValue;
	}
	
	private TextView textViewPublicUrl;
	private TextView textViewCeaNo;
	private TextView textViewAgencyName;
	private TextView textViewName;
	private TextView textViewAppointment;
	private TextView textViewEmail;
	private TextView textViewPhoneNumber;
	private ImageView imageViewAgentPhoto;
	
	private ViewGroup viewGroupGeneralInfoContainer;
	private ViewGroup viewGroupTestimonialContainer;
	private ViewGroup viewGroupTestimonials;

	private ViewGroup viewGroupCurrentListingContainer;
	private ViewGroup viewGroupListingRowsContainer;
	private ImageView imageViewListingSale;
	private TextView textViewListingSale;
	private ImageView imageViewListingRent;
	private TextView textViewListingRent;
	private TextView textViewListingLocationName;
	private TextView textViewListingViewAll;
	
	private ViewGroup viewGroupCredentialAwardsContainer;
	private ViewGroup viewGroupWhoAmIContainer;
	private ViewGroup viewGroupAreaSpecializationContainer;
	private ViewGroup viewGroupHdbEstateCoveredContainer;
	private ViewGroup viewGroupHdbEstateCovered;
	private ViewGroup viewGroupHdbEstateCoveredVerifiedContainer;
	private ViewGroup viewGroupHdbEstateCoveredVerified;
	private ViewGroup viewGroupRegionsCoveredContainer;
	private ViewGroup viewGroupRegionsCovered;
	private ViewGroup viewGroupRegionsCoveredVerifiedContainer;
	private ViewGroup viewGroupRegionsCoveredVerified;
	private TextView textViewAreaSpecialization;
	private TextView textViewWhoAmI;
	private TextView textViewCredentialAwards;
	
	private ViewGroup viewGroupTrainingsContainer;
	private TextView textViewTrainingsAttended;
	
	private ViewGroup viewGroupSectionTabContainer;
	private TextView textViewGeneralInfoTab;
	private TextView textViewCurrentListingTab;
	private TextView textViewTrackRecordsTab;
	/**
	 * Starts as general information and changes on tab taps and count taps.
	 */
	private SectionTab sectionTab;
	
	private ViewGroup viewGroupAgentInfoContainer;
	
	/**
	 * The most recent x-value request, kept so the next loadXValue can cancel it.
	 */
	private SimpleRequestResponseTask xValueTask;
	/**
	 * Region filter sent with listing and transaction requests. Count taps set one and clear the
	 * other; taps on the listings or track-records tab and view all clear both.
	 */
	private String district;
	private String hdbTown;
	/**
	 * Lists from the last listing load; each stays null until a load returns a group of that type.
	 */
	private List<ListingPO> listingsSale;
	private List<ListingPO> listingsRent;
	/**
	 * Which listing list is drawn; it also picks the price label in listing rows.
	 */
	private SaleOrRent saleOrRentListing;
	
	/**
	 * Lists from the last transaction load, split by type like the listing lists.
	 */
	private List<ListingPO> transactionsSale;
	private List<ListingPO> transactionsRent;
	private SaleOrRent saleOrRentTransaction;
	
	private ViewGroup viewGroupTrackRecordsContainer;
	private ImageView imageViewTransactionSale;
	private TextView textViewTransactionSale;
	private ImageView imageViewTransactionRent;
	private TextView textViewTransactionRent;
	private TextView textViewTransactionLocationName;
	private TextView textViewTransactionViewAll;
	private ViewGroup viewGroupTransactionRowsContainer;
	
	/**
	 * Replaced by each agent load and read by the header and the general section.
	 */
	private AgentInfo agentInfo;
	private SrxAgentCvPO srxAgentCvPo;
	
	private ImageLoader imageLoader;
	
	/**
	 * x-value cache keyed by listing id; entries are only ever added, never replaced, and they
	 * persist across reloads.
	 */
	private final Map<String, XValuePo> xValues = new HashMap<String, XValuePo>();
}
