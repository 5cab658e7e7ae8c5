package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Feedback screen for the user enables user to share their feedback about the
 * application with us.
 * 
 * User can rate the app by clicking rate us button. It will navigate to google
 * play page for the app.
 * 
 * User can email us with this app by clicking on the email button, Question
 * related to the app can be sent with this message. (ie. about search, property
 * details etc.,).
 * 
 * 
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private TextView aboutUsTextView;
	private TextView rateUsTextView;
	private TextView facebookTextView;
	private Button rateUsButton;
	private Button emailUsButton;
	private ImageView facebookButton;
	private LinearLayout rateUsLayout;
	private String displayMsg;
	/**
	 * Sent as the "action" parameter, so the server returns the feedback display setting.
	 */
	private static String ACTION_ADVERTISEMENT_LOAD_FEEDBACK = "loadFeedback";

	@Override
	int getRootLayout() {
		return R.layout.feedback_layout;
	}

	@Override
	void getParametersFromIntent() {
		// No Need to implementation :: This screen has no previous screen data
	}

	@Override
	void setViews() {
		emailUsButton = (Button) findViewById(R.id.ButtonEmailUs);
		rateUsButton = (Button) findViewById(R.id.ButtonRateUs);
		facebookButton = (ImageView) findViewById(R.id.ButtonLikeUs);
		aboutUsTextView = (TextView) findViewById(R.id.TextViewAboutUs);
		rateUsTextView = (TextView) findViewById(R.id.TextViewLikeUs);
		facebookTextView = (TextView) findViewById(R.id.TextViewFacebook);
		rateUsLayout = (LinearLayout) findViewById(R.id.LinearLayoutRateUs);
		emailUsButton.setOnClickListener(this);
		rateUsButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);

		// The back image behaves like the system back key.
		findViewById(R.id.imageView_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		// Call Api
		getFeedbackMsg();
	}

	/**
	 * Asks the server whether the full feedback options are shown. Only the exact value "Yes"
	 * shows email, Facebook and about-us. Anything else leaves just the rate-us option, centred.
	 */
	private void getFeedbackMsg() {
		String url = PackageUtil.getBaseUrl(this)
				+ "/mobile/android/loadSubscriptionPackages.mobile3";

		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_ADVERTISEMENT_LOAD_FEEDBACK);
		new SimpleRequestResponseTask(this, url, parametersMap, "display",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json)
							throws Exception {
						// getString throws if the key is absent. handleResponse declares
						// Exception, so such a failure goes back to the task.
						displayMsg = json.getString("display");

						// The literal comes first, so a null value falls to the else branch. The
						// comparison is case-sensitive, so "yes" also hides the options.
						if ("Yes".equals(displayMsg)) {
							emailUsButton.setVisibility(View.VISIBLE);
							facebookButton.setVisibility(View.VISIBLE);
							aboutUsTextView.setVisibility(View.VISIBLE);
							facebookTextView.setVisibility(View.VISIBLE);
						} else {
							emailUsButton.setVisibility(View.GONE);
							facebookButton.setVisibility(View.GONE);
							aboutUsTextView.setVisibility(View.GONE);
							facebookTextView.setVisibility(View.GONE);
							rateUsTextView
									.setText(R.string.feedback_likeOurApplication);
							// setPadding takes raw pixels, so this gap varies in size across
							// screen densities.
							rateUsTextView.setPadding(0, 50, 0, 0);
							rateUsTextView.setGravity(Gravity.CENTER_HORIZONTAL);
							rateUsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
						}

					}
				}).execute();

	}

	/**
	 * Email button opens the email chooser, rate button navigates to the google
	 * play page and the facebook button opens the facebook page.
	 */
	@Override
	public void onClick(View v) {

		// Email, rate and Facebook buttons share this listener and are told apart by view id. Any
		// other id does nothing.
		if (v.getId() == R.id.ButtonEmailUs) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			String[] tos = { Constants.FEEDBACK_EMAIL };
			intent.putExtra(Intent.EXTRA_EMAIL, tos);
			intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
			// The message/rfc822 type limits the chooser to email apps. EXTRA_EMAIL must be a
			// String array, even for one address.
			intent.setType("message/rfc822");
			startActivity(Intent.createChooser(intent, "Choose Email Client"));
		} else if (v.getId() == R.id.ButtonRateUs) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(PackageUtil.getPlayStoreUrl(this)));
			startActivity(intent);
		} else if (v.getId() == R.id.ButtonLikeUs) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(Constants.FACEBOOK_LINK));
			startActivity(intent);
		}
	}

}
