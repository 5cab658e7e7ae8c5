/*
 * Screen with a back control and a title that offers two actions: buying a 360 virtual tour top-up
 * through the post editor, or picking an active listing to book one.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

public class book_v_360_virtual_tour_activity extends BaseActivity {

	TextView textviewTitle;

	@Override
	int getRootLayout() {
		return R.layout.activity_book_v_360_virtual_tour_activity;
	}

	@Override
	void getParametersFromIntent() {
	}
	
	@Override
	void setViews() {
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		textviewTitle = (TextView)findViewById(R.id.textView_title);
		textviewTitle.setText(getString(R.string.v360_header));
	}

	public void goToBuyV360 (View v)
	{
		
		Intent i = new Intent(this, SrxCirclesPostEditListingActivity.class);
		// The "V360_TOPUP" extra tells the post editor which flow started it.
		i.putExtra("postCircleListingFromType", "V360_TOPUP");
		startActivity(i);

	}
	
	public void goToBookV360 (View v)
	{

		
		Intent i = new Intent(this, ActiveListingPickerActivity.class);
		startActivity(i);

	}
	
}
