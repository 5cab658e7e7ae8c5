/*
 * Shows the contact details of a chat partner and lets the user call, text or email them, open the
 * shared media gallery, or delete the conversation. getParametersFromIntent reads the extras into
 * fields, and setViews binds those fields to views and listeners, so the extras must be read
 * before setViews runs. Deleting removes the local message and conversation rows first. It then
 * posts a delete request to the server, whose success callback returns RESULT_OK to the caller and
 * closes the screen.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundImageView;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.SSMMessageDao;
import sg.eldaza.mobile.dialog.ContactDialog;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SSMMessageChatInfoActivity extends BaseActivity {
	private SSMConversationDao conversationdb;
	private SSMMessageDao messagedb;
	private Context context = this;
	private SSMMessageChatInfoActivity activity = this;
	private String name, phone, email, conversationId,lastseen;
	private List<PhotoPO> photos;

	@Override
	int getRootLayout() {
		return R.layout.ssm_message_chat_info;
	}

	@Override
	void getParametersFromIntent() {
		// Any missing extra is null; setViews guards email, photos and conversationId, while name,
		// phone and lastseen are shown as given.
		name = getIntent().getStringExtra("name");
		phone = getIntent().getStringExtra("phone");
		email = getIntent().getStringExtra("email");
		conversationId = getIntent().getStringExtra("conversationId");
		lastseen = getIntent().getStringExtra("lastseen");
		// The TypeToken keeps the generic element type for Gson. If the "photos" extra is absent,
		// Gson returns null for a null string, which setViews treats as no media.
		photos = new Gson().fromJson(getIntent().getStringExtra("photos"),
				new TypeToken<List<PhotoPO>>() {
				}.getType());
	}

	@Override
	void setViews() {
		TextView textViewTitle = (TextView) findViewById(R.id.titleTextView);
		textViewTitle.setText("Chat Info");

		TextView txtLastSeenTitle = (TextView) findViewById(R.id.textView_ssmMessageLastSeen);
		txtLastSeenTitle.setVisibility(View.GONE);

		ImageView imageAgentPhoto = (ImageView) findViewById(R.id.imageView_ssmAgentPhoto);
		imageAgentPhoto.setVisibility(View.GONE);

		TextView txtName = (TextView) findViewById(R.id.textView_ssmChatAgentName);
		txtName.setText(name);
		TextView txtPhone = (TextView) findViewById(R.id.textView_ssmChatAgentPhoneNum);
		txtPhone.setText(phone);
		TextView txtLastSeen = (TextView) findViewById(R.id.textView_ssmChatLastSeen);
		txtLastSeen.setText(lastseen);
		TextView txtPhotoNum = (TextView)findViewById(R.id.textView_ssmMediaNumber);
		ImageView imageMediaArrow = (ImageView)findViewById(R.id.imageView_ssmSharedMediaRightArrow);

		// Set pic
		byte[] byteArray = getIntent().getByteArrayExtra("image");
		// The launching intent must supply an "image" byte array. The whole array is decoded from
		// offset 0.
		Bitmap bmp = BitmapFactory
				.decodeByteArray(byteArray, 0, byteArray.length);

		ImageView imageAgent = (ImageView) findViewById(R.id.imageView_ssmChatAgentPhoto);
		imageAgent.setImageBitmap(bmp);

		// for call onclick
		OnClickListener clickCall = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactDialog.generateCallDialog(context, name, phone).show();
			}
		};

		AutoChangeBackgroundImageView imageCall = (AutoChangeBackgroundImageView) findViewById(R.id.imageView_ssmCallIcon);
		imageCall.setOnClickListener(clickCall);

		TextView textviewCall = (TextView) findViewById(R.id.textview_ssmChatInfoCall);
		textviewCall.setOnClickListener(clickCall);

		// for sms onclick
		OnClickListener clickSms = new OnClickListener() {

			@Override
			public void onClick(View v) {
				ContactDialog.generateSmsDialog(context, name, phone, "")
						.show();
			}

		};

		AutoChangeBackgroundImageView imageSms = (AutoChangeBackgroundImageView) findViewById(R.id.imageView_ssmSmsIcon);
		imageSms.setOnClickListener(clickSms);

		TextView textviewSms = (TextView) findViewById(R.id.textview_ssmChatInfoSms);
		textviewSms.setOnClickListener(clickSms);

		// for email onclick
		OnClickListener clickEmail = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The null check comes first so that only a non-null address is validated.
				// Otherwise the user only gets a toast.
				if (email != null && StringUtil.isValidEmail(email)) {
					ContactDialog.generateEmailDialog(context, name, email, "",
							"").show();
				} else {
					Toast.makeText(context, "Email not available",
							Toast.LENGTH_SHORT).show();
				}
			}

		};

		AutoChangeBackgroundImageView imageEmail = (AutoChangeBackgroundImageView) findViewById(R.id.imageView_ssmEmailIcon);
		imageEmail.setOnClickListener(clickEmail);

		TextView textviewEmail = (TextView) findViewById(R.id.textview_ssmChatInfoEmail);
		textviewEmail.setOnClickListener(clickEmail);

		RelativeLayout layoutViewAgentCv = (RelativeLayout) findViewById(R.id.relativeLayout_ssmViewAgentCv);
		layoutViewAgentCv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "Coming soon: View Agent CV",
						Toast.LENGTH_SHORT).show();
			}
		});

		// Both DAOs are created here and are used only by deleteFromConversationDB, which runs
		// after the confirmation dialog.
		conversationdb = new SSMConversationDao(this);
		messagedb = new SSMMessageDao(this);

		RelativeLayout layoutDelete = (RelativeLayout) findViewById(R.id.relativeLayout_ssmDeleteAndExit);
		layoutDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The negative button has no listener, so "No" just dismisses the dialog; only
				// "Yes" reaches deleteConversation.
				new AlertDialog.Builder(context)
						.setMessage(R.string.ssm_chat_delete_warning)
						.setNegativeButton(R.string.no, null)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										deleteConversation();
									}
								}).create().show();

			}

		});
		
		
		// With 3 photos the counter shows "3" and tapping the row opens the gallery. With a null
		// or empty list it shows "No media", hides the arrow and attaches no click listener.
		if (photos != null && photos.size() > 0){
			txtPhotoNum.setText(Integer.toString(photos.size()));
			
			RelativeLayout layoutSharedMedia = (RelativeLayout) findViewById(R.id.relativeLayout_ssmSharedMedia);
			layoutSharedMedia.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(activity,
							SSMPhotoGalleryActivity.class);
					intent.putExtra("name", name);
					// Photos travel between activities as a JSON string, which
					// SSMPhotoGalleryActivity parses back with the same TypeToken.
					intent.putExtra("photos", new Gson().toJson(photos));
					startActivity(intent);

				}
			});
		}
		else
		{
			txtPhotoNum.setText("No media");
			imageMediaArrow.setVisibility(View.GONE);
		}

		LinearLayout layoutDeleteAndExit = (LinearLayout) findViewById(R.id.linearLayout_ssmDeleteAndExit);
		// With no conversation id the delete section is hidden, so deleteConversation cannot be
		// reached with a null id.
		if (conversationId == null) {
			layoutDeleteAndExit.setVisibility(View.GONE);
		}
	}

	/**
	 * Local rows are deleted before the request is sent, so they are already gone whatever the
	 * server answers.
	 */
	private void deleteConversation() {

		// delete in DB first
		deleteFromConversationDB();

		// connect server
		String url = PackageUtil.getBaseUrl(activity)
				+ "/mobile/cobroke/postCobrokeListing3.cobroke";

		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_DELETE_AND_LEAVE_SSM);

		// Converting to Json Format
		List<String> id = new ArrayList<String>();
		// The request expects a JSON array even for one id, so a single id "42" is sent as ["42"].
		id.add(conversationId);
		parametersMap.put("conversationIds", (new JSONArray(id)).toString());
		parametersMap.put("appName", "Cobroke");

		// The callback sets RESULT_OK so the launching activity can react to the deletion, then
		// shows a toast and finishes.
		new SimpleRequestResponseTask(context, url, parametersMap,
				"Success", true,
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject resultJson) throws Exception {
						
						setResult(RESULT_OK);
						Toast.makeText(context,
								R.string.ssm_messageDeletedSuccessfully,
								Toast.LENGTH_SHORT).show();

						finish();
					}
				}).execute();
	}

	// delete from database
	private void deleteFromConversationDB() {

		// Messages are deleted before their conversation. Each DAO is opened just for its own call
		// and closed right after.
		messagedb.open();
		messagedb.deleteSsmMessagesByConversationId(conversationId);
		messagedb.close();

		conversationdb.open();
		conversationdb.deleteSsmConversationById(conversationId);
		conversationdb.close();
	}

	// group activity parameter
	protected static final String ACTION_DELETE_AND_LEAVE_SSM = "deleteLeaveSSM";
	/**
	 * These hold the same strings as the literal keys used in deleteConversation.
	 */
	protected static final String PARAM_CONVERSATION_IDS = "conversationIds";
	protected static final String PARAM_APP_NAME = "appName";
}
