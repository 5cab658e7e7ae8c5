package sg.eldaza.mobile.activity;

/**
 * Full-screen pager of a chat's photos. It is the listing gallery screen; the chat passes its
 * photo list as "photosUrl" and the photo tapped as an int "currentPos" (0 when not found).
 */
public class MyClientChatShowImageActivity extends MyClientProjectListingDetailShowBigImageActivity {

	@Override
	void getParametersFromIntent() {
		getIntent().putExtra("bImageURL", getIntent().getStringArrayListExtra("photosUrl"));
		getIntent().putExtra("currentPos", String.valueOf(getIntent().getIntExtra("currentPos", 0)));
		super.getParametersFromIntent();
	}
}
