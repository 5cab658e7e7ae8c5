package sg.eldaza.mobile.activity;

import android.os.Bundle;

import com.google.gson.Gson;

import sg.eldaza.mobile.domain.PropertyNewsPO;

/**
 * The xTV list's video screen. XTVActivity plays a video by its YouTube id; the list passes the
 * whole video item as JSON under "videoItem", whose url is that id.
 */
public class XTVVideoActivity extends XTVActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String videoJson = getIntent().getStringExtra("videoItem");
		if (videoJson != null) {
			PropertyNewsPO videoItem = new Gson().fromJson(videoJson, PropertyNewsPO.class);
			getIntent().putExtra("videoID", videoItem.getUrl());
		}
		super.onCreate(savedInstanceState);
	}
}
