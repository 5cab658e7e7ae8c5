/*
 * Map web view screen that loads the lithosheet page for the base class's postal code and offers a
 * choice of Google Map or OneMap.
 */
package sg.eldaza.mobile.activity;

import android.view.View;

import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.component.MapSelectorDialog;

public class LithosheetActivity extends MapWebViewBaseActivity
{
	String getURL()
	{
		String url = Constants.LITHOSHEET_URL + this.postalCode;
		return url;
	}
	
	public void showSelector(final View v)
	{
		final String[] items = {"Google Map", "OneMap"};
		MapSelectorDialog.show(this, items, this.postalCode, this.projectName);
	}
	
	int getTitleText()
	{
		return R.string.map_lithosheet;
	}
}
