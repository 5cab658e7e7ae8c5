/*
 * Opens the photo management screen for one listing when a view is tapped, passing the listing id
 * and the property name as extras.
 */
package sg.eldaza.mobile.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.ManagePhotoActivity;

public class OpenSavePhotoPageOnClickListener implements View.OnClickListener{
	private BaseActivity context;
	protected String listingId;
	private String propertyName;
	
	public OpenSavePhotoPageOnClickListener(Context context, String listingId, String propertyName) {
		// The cast happens at construction, so a context that is not a BaseActivity throws a
		// ClassCastException there and not on click.
		this.context = (BaseActivity) context;
		this.listingId = listingId;
		this.propertyName = propertyName;
	}

	@Override
	public void onClick(View v) {
		Intent newIntent = new Intent(context, ManagePhotoActivity.class);
		Bundle extras = new Bundle();
		extras.putString("listingId", this.listingId);
		// The property name is stored under the extra key projectName.
		extras.putString("projectName", this.propertyName);
		newIntent.putExtras(extras);
		
		this.context.startActivity(newIntent);
	}	
}
