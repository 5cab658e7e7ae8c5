/*
 * Builds the account screen from a single server request. setViews starts a
 * SimpleRequestResponseTask, and its callback passes the same JSON object to three handlers in a
 * fixed order. The first adds user-info rows and starts a background download of the agent photo.
 * The second adds the account-manager contact rows and wires the email and call buttons, then adds
 * the subscription-type legend and the renewal/upgrade rows. The third adds the package features
 * as headed sections. Each handler finds an existing container by id and appends views built in
 * code. JSON is read with the inherited Jackson mapper, and with Gson for the subscription list.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.KeyValueMap;
import sg.eldaza.mobile.domain.MobileHomeReportSubscriptionItemPO;
import sg.eldaza.mobile.domain.MobileHomeReportSubscriptionPO;
import sg.eldaza.mobile.domain.MobileHomeReportSubscriptionPackageFeaturePO;
import sg.eldaza.mobile.listener.CallOnClickListener;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyAccountActivity extends BaseActivity {

	/**
	 * The only value sent as the "action" parameter of the account request. It is static but not
	 * final, so anything in the package or in a subclass can reassign it.
	 */
	protected static String ACTION_ADVERTISEMENT_LOAD_SUBSCRIPTION_PACKAGES = "loadSubscriptionPackages2";
	private static final String EMAIL_DEFAULT = "customerservice@company.example";
	private static final String TEL_DEFAULT = "60000000";

	/**
	 * Gson fills these private fields by reflection from each entry of the "Subscriptions" array,
	 * so the field names must match the JSON keys exactly.
	 */
	private class SubscriptionPo {
		private String subscriptionType;
		private String subscriptionDesc;
		private String color;
	}

	@Override
	int getRootLayout() {
		return R.layout.my_account;
	}

	@Override
	void getParametersFromIntent() {
	}

	@Override
	void setViews() {
		getMyAccountInformation();
	}

	private void getMyAccountInformation() {
		// The callback gets the whole response object. The "userInfo" argument is handed to the
		// task as-is.
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(
				this,
				PackageUtil.getBaseUrl(this) + "/mobile/android/loadSubscriptionPackages.mobile3",
				populateRequestParameterMap(),
				"userInfo",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						// The handlers run in sequence on the same object. If one throws, for
						// example because its key is absent, the remaining handlers never run and
						// the exception propagates out of handleResponse.
						handleUserInfoDisplay(json);
						handleUserSubscriptionInfo(json);
						handlePackageInfo(json);

					}

				});
		task.execute();
	}

	// display subscription packages
	private void handlePackageInfo(JSONObject json) throws IOException, JsonParseException, JsonMappingException,
			JSONException {

		// json.get throws JSONException when "SubscriptionPackagesInfo" is absent. The cast fails
		// if the value is not an array.
		JSONArray subscriptionPackageArray = (JSONArray) json.get("SubscriptionPackagesInfo");
		LinearLayout packageInfoLayout = (LinearLayout) findViewById(R.id.linearlayout_packageInfo);
		float packageInfoPadding = this.getResources().getDimension(R.dimen.myaccount_packageInfoPadding);
		// Each feature adds a divider, a header, a second divider, and then one row per
		// subfeature. Two features with 3 and 1 subfeatures add 3+3 + 3+1 = 10 views.
		for (int i = 0; i < subscriptionPackageArray.length(); i++) {
			MobileHomeReportSubscriptionPackageFeaturePO feature = this.getJacksonObjMapper().readValue(
					subscriptionPackageArray.getJSONObject(i).toString(),
					MobileHomeReportSubscriptionPackageFeaturePO.class);

			packageInfoLayout.addView(getDividerView());

			packageInfoLayout.addView(createHeaderTextView(feature.getDescription(), packageInfoPadding));

			packageInfoLayout.addView(getDividerView());

			for (String subFeature : feature.getSubfeatures()) {
				packageInfoLayout.addView(createContentTextView(subFeature, packageInfoPadding));
			}

		}

	}

	/**
	 * Full-width header with white text on the section-title colour. The padding is a pixel
	 * dimension truncated to int and applied on all four sides.
	 */
	private TextView createHeaderTextView(String title, float padding) {
		TextView textView = new TextView(this);
		textView.setText(title);
		textView.setTextColor(this.getResources().getColor(R.color.white));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(lp);
		textView.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
		textView.setBackgroundColor(this.getResources().getColor(R.color.sectionTitle_background));
		return textView;
	}

	/**
	 * The height of 1 in LayoutParams is in pixels, so the divider is one physical pixel tall at
	 * any screen density.
	 */
	private View getDividerView() {
		View view = new View(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				1);
		view.setBackgroundColor(this.getResources().getColor(R.color.listViewBackground_blue));
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Same styling as createHeaderTextView but with no background colour, so content rows show the
	 * container's own background.
	 */
	private TextView createContentTextView(String content, float padding) {
		TextView textView = new TextView(this);
		textView.setText(content);
		textView.setTextColor(this.getResources().getColor(R.color.white));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
		textView.setLayoutParams(lp);
		return textView;
	}

	private void handleUserSubscriptionInfo(JSONObject json) throws IOException, JsonParseException,
			JsonMappingException, JSONException {

		// These defaults remain when no account-manager entry has the key "email" or "tel". Keys
		// match case-insensitively, and if a key repeats, the last entry wins.
		String email = EMAIL_DEFAULT;
		String tel = TEL_DEFAULT;
		// Account Manager
		JSONArray accountManagerArray = (JSONArray) json.get("accountManager");
		LinearLayout linearLayoutAccountManagerDetail = (LinearLayout) findViewById(R.id.viewGroup_accountManagerDetail);
		for (int i = 0; i < accountManagerArray.length(); i++) {
			KeyValueMap keyValue = this.getJacksonObjMapper().readValue(accountManagerArray.getJSONObject(i).toString(),
					KeyValueMap.class);

			TextView textView = new TextView(this);
			// Every account-manager entry is shown as "key: value", including the email and tel
			// entries that are also captured below.
			textView.setText(keyValue.getKey() + ": " + keyValue.getValue());
			textView.setTextColor(this.getResources().getColor(R.color.white));
			linearLayoutAccountManagerDetail.addView(textView);
			if (keyValue.getKey().equalsIgnoreCase("email")) {
				email = keyValue.getValue().toString();
			}
			if (keyValue.getKey().equalsIgnoreCase("tel")) {
				tel = keyValue.getValue().toString();
			}

		}
		// The anonymous listener can only capture a final local, so the email decided by the loop
		// is copied here.
		final String emailFinal = email;
		findViewById(R.id.imageView_email).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				email(emailFinal);
			}
		});
		// tel is passed by value, so the call button keeps whatever number the loop settled on.
		findViewById(R.id.imageView_call).setOnClickListener(new CallOnClickListener(this, tel));

		Gson gson = new Gson();
		// The JSONArray's text is re-parsed by Gson. The TypeToken keeps the element type
		// SubscriptionPo, which a plain List.class would lose.
		List<SubscriptionPo> subscriptionPos = gson.fromJson(json.get("Subscriptions").toString(),
				new TypeToken<List<SubscriptionPo>>() {
				}.getType());
		if (null != subscriptionPos && subscriptionPos.size() != 0) {
			LinearLayout linearLayoutSubscriptionTypes1 = (LinearLayout) findViewById(R.id.viewGroup_subscriptionTypes1);
			LinearLayout linearLayoutSubscriptionTypes2 = (LinearLayout) findViewById(R.id.viewGroup_subscriptionTypes2);
			for (int n = 0; n < subscriptionPos.size(); n++) {
				SubscriptionPo po = subscriptionPos.get(n);
				TextView textViewSubscriptionType = new TextView(this);
				// Each legend entry has a fixed width of 150dp converted to pixels, so two of them
				// sit side by side in a row.
				textViewSubscriptionType.setLayoutParams(new LinearLayout.LayoutParams((int) UIUtil.getPxFromDp(this,
						150), LinearLayout.LayoutParams.WRAP_CONTENT));
				// Spaces are added around the description to separate it from the icon and from
				// the next entry.
				textViewSubscriptionType.setText(" " + po.subscriptionDesc + "  ");
				textViewSubscriptionType.setTextColor(this.getResources().getColor(R.color.white));
				textViewSubscriptionType.setCompoundDrawablesWithIntrinsicBounds(
						generateSubscriptionDrawable(po.color), null, null, null);
				// at most two subscription types per row, four in total
				if (n <= 1) {
					linearLayoutSubscriptionTypes1.addView(textViewSubscriptionType);
				} else if (n <= 3) {
					linearLayoutSubscriptionTypes2.addView(textViewSubscriptionType);
				}
			}
		}
		// Unlike "Subscriptions", this object is parsed with Jackson into
		// MobileHomeReportSubscriptionPO.
		String subscriptionPOString = json.get("SubscriptionInfo").toString();
		MobileHomeReportSubscriptionPO subscriptionPO = this.getJacksonObjMapper().readValue(subscriptionPOString,
				MobileHomeReportSubscriptionPO.class);
		List<MobileHomeReportSubscriptionItemPO> items = subscriptionPO.getItems();
		if (null != items && items.size() != 0) {
			LinearLayout linearLayoutRenewalInfo = (LinearLayout) findViewById(R.id.viewGroup_renewalInfo);
			// po is final so the click listener below can read its URL at click time.
			for (final MobileHomeReportSubscriptionItemPO po : items) {
				View row = View.inflate(this, R.layout.my_account_row_subscription_type, null);
				ImageView imageViewIcon = (ImageView) row.findViewById(R.id.imageView_subscriptionTypeIcon);
				// When the colour is null or empty, generateSubscriptionDrawable returns null and
				// the icon stays blank.
				imageViewIcon.setImageDrawable(generateSubscriptionDrawable(po.getColor()));
				TextView textViewDesc = (TextView) row.findViewById(R.id.textView_subscriptionTypeDesc);
				textViewDesc.setText(po.getSubscriptionTypeDescription());
				TextView textViewAction = (TextView) row.findViewById(R.id.textView_subscriptionTypeAction);
				// With isRenewal "yes" and amount "$100", this shows "Renew at $100". With an
				// unrecognised isRenewal, only the amount is shown.
				textViewAction.setText(getPrefix(po.getIsRenewal()) + po.getAmount());
				// The literal amount "call" (any case) makes the action dial the same tel resolved
				// above, instead of opening a URL.
				if (po.getAmount().equalsIgnoreCase("call")) {
					textViewAction.setOnClickListener(new CallOnClickListener(this, tel));
				} else {
					textViewAction.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// An item with no URL gets a listener that does nothing.
							if (!StringUtil.isNullOrEmpty(po.getUrl())) {
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(po.getUrl()));
								startActivity(i);
							}

						}
					});
				}
				linearLayoutRenewalInfo.addView(row);
			}
		}

	}

	/**
	 * Maps "true"/"yes" to a renewal prefix and "false"/"no" to an upgrade prefix, ignoring case.
	 * Null, empty or any other value gives an empty prefix.
	 */
	private String getPrefix(String isRenewal) {
		if (StringUtil.isNullOrEmpty(isRenewal)) {
			return "";
		}
		if (isRenewal.equalsIgnoreCase("true") || isRenewal.equalsIgnoreCase("yes")) {
			return "Renew at ";
		}
		if (isRenewal.equalsIgnoreCase("false") || isRenewal.equalsIgnoreCase("no")) {
			return "Upgrade at ";
		}
		return "";
	}

	// Display UserInfoDisplay
	private void handleUserInfoDisplay(JSONObject json) throws IOException, JsonParseException, JsonMappingException,
			JSONException {
		JSONArray userInfoArray = (JSONArray) json.get("userInfo");

		LinearLayout myaccountLayout = (LinearLayout) findViewById(R.id.LinearLayout_AccountInformation);
		float padding = this.getResources().getDimension(R.dimen.myaccount_padding);
		for (int i = 0; i < userInfoArray.length(); i++) {
			KeyValueMap userInfo = this.getJacksonObjMapper().readValue(userInfoArray.getJSONObject(i).toString(),
					KeyValueMap.class);

			TextView textView = new TextView(this);
			textView.setText(userInfo.getKey() + ": " + userInfo.getValue());
			textView.setTextColor(this.getResources().getColor(R.color.white));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Vertical margins only, using the myaccount_padding dimension truncated to int
			// pixels.
			layoutParams.setMargins(0, (int) padding, 0, (int) padding);
			textView.setLayoutParams(layoutParams);
			myaccountLayout.addView(textView);
		}

		// The field is assigned before the task starts because onPostExecute reads agentImage, not
		// a local variable.
		agentImage = ((ImageView) findViewById(R.id.imageview_agentPhoto));
		String url = PackageUtil.getBaseUrl(this) + "/mobile/iphone/photo.mobile3";
		// The photo request identifies the user by the id stored in UserDao, with type fixed to
		// "A".
		url += "?type=A&userid=" + UserDao.getUserId(this);
		new DownloadImageTask().execute(url);
	}

	/**
	 * doInBackground fetches the bitmap off the main thread. onPostExecute runs on the UI thread,
	 * so it may touch the ImageView directly.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... urls) {
			return ImageUtil.getBitmapFromURL(urls[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			agentImage.setImageBitmap(result);
		}
	}

	private ImageView agentImage;

	// Webservice Method

	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_ADVERTISEMENT_LOAD_SUBSCRIPTION_PACKAGES);
		return parametersMap;
	}

	/**
	 * EXTRA_EMAIL takes an array of recipients, here just one. The "message/rfc822" type limits
	 * the chooser to apps that handle mail.
	 */
	public void email(String email) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		String[] tos = { email };
		intent.putExtra(Intent.EXTRA_EMAIL, tos);
		intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
		intent.setType("message/rfc822");
		startActivity(Intent.createChooser(intent, "Choose Email Client"));
	}

	/**
	 * color is a hex string without the leading "#", which is prepended before parsing.
	 * Color.parseColor throws IllegalArgumentException on text it cannot read. Returns null when
	 * color is null or empty.
	 */
	private Drawable generateSubscriptionDrawable(String color) {
		Drawable drawable = null;
		if (!StringUtil.isNullOrEmpty(color)) {
			GradientDrawable shape = new GradientDrawable();
			int width = (int) UIUtil.getPxFromDp(this, 16);
			shape.setSize(width, width);
			shape.setShape(GradientDrawable.RECTANGLE);
			shape.setColor(Color.parseColor("#" + color));
			// A corner radius of half the 16dp side turns the square into a circle.
			shape.setCornerRadius(width / 2);
			// Each call returns a mutated copy, so drawables used in different rows do not share
			// state.
			drawable = shape.getConstantState().newDrawable().mutate();
		}
		return drawable;
	}

}
