package sg.eldaza.mobile.activity;

import android.text.Html;
import android.widget.TextView;

/**
 * How booking a print classified works, opened from the print classifieds screen (once by itself,
 * then from its guide link).
 */
public class ClassifiedInfoGuide extends BaseActivity {

	@Override
	int getRootLayout() {
		return R.layout.classified_info_guide;
	}

	@Override
	void getParametersFromIntent() {
	}

	@Override
	void setViews() {
		textViewTitleGlobal.setText(R.string.classifiedInfoGuide_title);
		((TextView) findViewById(R.id.textView_classifiedInfoGuide))
				.setText(Html.fromHtml(getString(R.string.classifiedInfoGuide_text)));
	}
}
