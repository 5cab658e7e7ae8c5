/*
 * This deprecated handler opens SrxCirclesPostEditListingActivity with the from-type fixed to
 * "publicTransfer" and the listing attached as a JSON string.
 */
package sg.eldaza.mobile.listener;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.SrxCirclesPostEditListingActivity;
import sg.eldaza.mobile.domain.HomeListingPO;

@Deprecated
public class ShowPostCircleListingOnClickListener implements View.OnClickListener{

	private BaseActivity context;
	private HomeListingPO listingPO;
	public ShowPostCircleListingOnClickListener(BaseActivity context, HomeListingPO listingPO) {
		this.context = context;
		this.listingPO = listingPO;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
		intent.putExtra("postCircleListingFromType", "publicTransfer");
		// Gson serializes the listing to JSON text rather than a Parcelable, so the receiving
		// screen must parse it back into the same field names.
		intent.putExtra("HomeListingPO", new Gson().toJson(listingPO));
		context.startActivity(intent);
	}

	public BaseActivity getContext() {
		return context;
	}

	public void setContext(BaseActivity context) {
		this.context = context;
	}

}
