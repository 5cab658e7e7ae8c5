/*
 * Plain screen that only shows its layout, with no intent parameters or view setup.
 */
package sg.eldaza.mobile.activity;

import sg.eldaza.mobile.R;

public class HomeClosingActivity extends BaseActivity {

	@Override
	int getRootLayout() {
		return R.layout.activity_home_closing;
	}

	@Override
	void getParametersFromIntent() {
	}

	@Override
	void setViews() {
	}
}
