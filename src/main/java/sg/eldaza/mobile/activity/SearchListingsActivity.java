/*
 * Starts the project listings result screen with the current search criteria and flags.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.hardware.Sensor;

import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;

public class SearchListingsActivity extends SearchMenuBaseActivity2 {

	@Override
	void goToSearch() {
		this.goToProjectListings(hPO);
	}

	private void goToProjectListings(HomeSearchCriteriaPO po) {
		Intent i = new Intent(this,
				SearchListingsResultProjectListingsActivity.class);
		// The match is an exact string comparison, so the same codes in another order keep their
		// subtypes. On a match, the criteria object is changed in place before being put in the
		// intent.
		if (showCommercial
				&& po.getCdResearchSubTypes().equals("6,7,5,8,10,1,2,3,16,17,4,18,19")) {
			po.setCdResearchSubTypes("11,12,13,14,15,20");
		}
		i.putExtra("SearchCriteria", po);
		i.putExtra("showCommercial", showCommercial);
		i.putExtra("FSBO_Only", FSBO_Only);
		i.putExtra("Show_Search", false);
		startActivity(i);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
