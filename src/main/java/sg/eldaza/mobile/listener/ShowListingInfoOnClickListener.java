/*
 * Opens ListingNotesActivity for a listing, passing the listing and the fromSearchListing value.
 * Before starting it, this writes "listing note" under the "fromwhere" key of the default shared
 * preferences.
 */
package sg.eldaza.mobile.listener;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.ListingNotesActivity;
import sg.eldaza.mobile.domain.HomeListingPO;

public class ShowListingInfoOnClickListener implements View.OnClickListener{

	private BaseActivity context;
	private HomeListingPO listingPO;
	/**
	 * additionalInfo is reached only through its getter and setter; onClick never reads it.
	 */
	private String additionalInfo;
	private String fromSearchListing;

	public ShowListingInfoOnClickListener(BaseActivity context, HomeListingPO listingPO, String fromSearchListing) {
		this.context = context;
		this.listingPO = listingPO;
		this.fromSearchListing = fromSearchListing;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, ListingNotesActivity.class);

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor e = preferences.edit();
		e.putString("fromwhere", "listing note");
		// apply commits the change to memory at once and writes to disk in the background, so the
		// new value is readable before the activity starts.
		e.apply();
		intent.putExtra("HomeListingPO", listingPO);
		intent.putExtra("fromSearchListing", fromSearchListing);
		// The activity is started with request code 1, so its result returns to this
		// BaseActivity's onActivityResult under that code.
		context.startActivityForResult(intent, 1);
	}


	public BaseActivity getContext() {
		return context;
	}

	public void setContext(BaseActivity context) {
		this.context = context;
	}


	public String getAdditinalInfo() {
		return additionalInfo;
	}


	public void setAdditinalInfo(String additinalInfo) {
		this.additionalInfo = additinalInfo;
	}
}
