/*
 * Shows the four declaration checkboxes of an application form, keeps three of them mutually
 * exclusive, and saves the choice to the server. onCreateView takes the ApplicationPO held by the
 * host IPAApplicationFormActivity, or builds a fresh one linked to the first portfolio consent,
 * and re-checks the box that matches its stored option. Both buttons call
 * addUpdateMortgageApplication, which posts the object as JSON and hands the server's returned
 * copy back to the activity. The activity then either finishes with that copy or moves on to the
 * review step.
 */
package sg.eldaza.mobile.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.IPAApplicationFormActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * The fragment must be hosted by IPAApplicationFormActivity, because every activity access casts
 * to it.
 */
public class MASDeclarationFragment extends Fragment {

	/**
	 * Stands apart from the three exclusive options below; it counts toward the Next check but
	 * never sets mas632Option.
	 */
	CheckBox chkDate;
	CheckBox chkCreditFacilities;
	CheckBox chkResidentialProperties;
	CheckBox chkCreditAndPropertyRepayment;
	
	/**
	 * Only the first element is used, as the consent a new application is linked to.
	 */
	private List<ClientPortfolioConsentPO> portfolioConsentsList;
	private ClientPortfolioItemPO portfolioItemPO;
	private ApplicationPO applicationPO;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden on entry; the screen has only checkboxes and buttons.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		ViewGroup container2 = (ViewGroup) inflater.inflate(R.layout.fragment_masdeclaration, container, false);

		chkDate = (CheckBox)container2.findViewById(R.id.chkOnOrAfterDate);
		chkCreditFacilities = (CheckBox)container2.findViewById(R.id.chkCreditFacility);
		chkResidentialProperties = (CheckBox)container2.findViewById(R.id.chkResidentialProperty);
		chkCreditAndPropertyRepayment = (CheckBox)container2.findViewById(R.id.chkCreditAndResidentialProperty);

		// The three MAS 632 options are mutually exclusive: checking one unchecks the others
		chkCreditFacilities.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener acts only on a check, so the setChecked(false) calls it makes fire
				// the other listeners with false, which do nothing, and no loop arises.
				if(isChecked) {
					chkResidentialProperties.setChecked(!isChecked);
					chkCreditAndPropertyRepayment.setChecked(!isChecked);
				}
			}
		});
		chkResidentialProperties.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					chkCreditFacilities.setChecked(!isChecked);
					chkCreditAndPropertyRepayment.setChecked(!isChecked);
				}
			}
		});
		chkCreditAndPropertyRepayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					chkCreditFacilities.setChecked(!isChecked);
					chkResidentialProperties.setChecked(!isChecked);
				}
			}
		});

		// Next requires at least one of the four boxes, while Save goes through unchecked.
		container2.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( chkDate.isChecked() || chkCreditAndPropertyRepayment.isChecked() || 
						chkResidentialProperties.isChecked() || chkCreditFacilities.isChecked()) {
					addUpdateMortgageApplication(false);
				} else {
					UIUtil.getAlertDialog(getActivity(), "Agent Connect", "Please read and check one of these").show();
				}
			}
		});
		container2.findViewById(R.id.btnSaveAndExist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addUpdateMortgageApplication(true);
			}
		});

		// The three lookups must come after the listeners are set, so the restore step below
		// unchecks the other options through them.
		applicationPO =  ((IPAApplicationFormActivity)getActivity()).getApplicationPO();
		portfolioConsentsList = ((IPAApplicationFormActivity)getActivity()).getPortfolioConsentsList();
		portfolioItemPO = ((IPAApplicationFormActivity)getActivity()).getClientPortfolioItemPO();
		// A missing object and one with id 0 (not yet saved) are both replaced by a new
		// ApplicationPO with an empty applicants list and the activity's current application type.
		if(applicationPO == null) {
			applicationPO = new ApplicationPO();
			applicationPO.applicants = new ArrayList<>();
			// portfolioItemPO is read only when a consent exists, so the consent id and the
			// portfolio item id are linked together or not at all.
			if(portfolioConsentsList!=null && portfolioConsentsList.size()>0){
				ClientPortfolioConsentPO contestPO = portfolioConsentsList.get(0);
				applicationPO.clientPortfolioConsentId =contestPO.id;
				applicationPO.clientPortfolioItemId = portfolioItemPO.id;
			}
			applicationPO.applicationType = ((IPAApplicationFormActivity)getActivity()).getCURRENT_APPLICATION_TYPE();
		} else if(applicationPO.id == 0) {
			applicationPO = new ApplicationPO();
			applicationPO.applicants = new ArrayList<>();
			if(portfolioConsentsList!=null && portfolioConsentsList.size()>0){
				ClientPortfolioConsentPO contestPO = portfolioConsentsList.get(0);
				applicationPO.clientPortfolioConsentId =contestPO.id;
				applicationPO.clientPortfolioItemId = portfolioItemPO.id;
			}
			applicationPO.applicationType = ((IPAApplicationFormActivity)getActivity()).getCURRENT_APPLICATION_TYPE();
		}

		if (applicationPO != null) {
			// Options map as 1 = credit facilities, 2 = residential properties, 3 = both; any
			// other value, such as 0 on a new object, leaves every box unchecked.
			if (applicationPO.mas632Option == 1) chkCreditFacilities.setChecked(true);
			else if (applicationPO.mas632Option == 2) chkResidentialProperties.setChecked(true);
			else if (applicationPO.mas632Option == 3) chkCreditAndPropertyRepayment.setChecked(true);
		}
		
		return container2;
	}

	/**
	 * exist is true for the save-and-exit button, which closes the activity after saving; false
	 * continues to the review step.
	 */
	private void addUpdateMortgageApplication(final boolean exist) {
		// The activity's object is preferred, so a copy already stored by an earlier response is
		// updated in place; the fragment's own object is used only when the activity has none.
		ApplicationPO applicationPO =  ((IPAApplicationFormActivity)getActivity()).getApplicationPO();
		if (applicationPO == null) applicationPO = this.applicationPO;
		applicationPO.mas632Ind = true;
		// If only chkDate is checked, or nothing is checked on the save path, mas632Option keeps
		// whatever value it already had.
		if(chkCreditFacilities.isChecked()) applicationPO.mas632Option=1;
		else if(chkResidentialProperties.isChecked()) applicationPO.mas632Option=2;
		else if(chkCreditAndPropertyRepayment.isChecked()) applicationPO.mas632Option=3;

		final Map<String, String> parameters = new HashMap<>();
		parameters.put("action", "addUpdateMortgageApplication");
		parameters.put("application", new Gson().toJson(applicationPO));
		// Every request from this screen is a save, never a final submission.
		parameters.put("isSubmission", String.valueOf(false));
		new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/mortgage.cobroke", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				// A response without a result key changes nothing, so the screen stays open.
				if(json.has("result")) {
					Type returnType = new TypeToken<ApplicationPO>() {}.getType();
					// The returned object replaces the activity's copy, so later steps and later
					// saves see the server-assigned fields.
					ApplicationPO appPO = new Gson().fromJson(json.getString("result"), returnType);
					Intent retIntent = new Intent();
					retIntent.putExtra("APPLICATION_PO", appPO);
					((IPAApplicationFormActivity)getActivity()).setApplicationPO(appPO);
					if(exist) {
						// The caller receives the saved object in the APPLICATION_PO extra
						// together with RESULT_OK.
						getActivity().setResult(Activity.RESULT_OK, retIntent);getActivity().finish();
					} else {
						((IPAApplicationFormActivity)getActivity()).getReviewAndSignFragment();
					}
				}
			}
		}).execute();
	}

}
