/*
 * Click handler that opens GoogleMapActivity for one place, passing the postal code and project
 * name it was built with as intent extras.
 */
package sg.eldaza.mobile.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import sg.eldaza.mobile.activity.GoogleMapActivity;

/**
 * Opens the map of a postal code.
 */
public class GoogleMapOnClickListener implements View.OnClickListener {

	/**
	 * Set once at construction, so each listener always opens the same place, whatever view it is
	 * attached to.
	 */
	private Context context;
	private String postalCode;
	private String projectName;

	public GoogleMapOnClickListener(Context context, String postalCode, String projectName) {
		this.context = context;
		this.postalCode = postalCode;
		this.projectName = projectName;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, GoogleMapActivity.class);
		// GoogleMapActivity must read these same key strings; null values are put in the intent as
		// they are.
		intent.putExtra("postalCode", postalCode);
		intent.putExtra("projectName", projectName);
		context.startActivity(intent);
	}
}
