// Stand-in for the Dropbox Chooser (needs the Dropbox app, absent): launching it picks no file, so
// no result ever reaches the caller.
package com.dropbox.chooser.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.Collections;
import java.util.Map;

public class DbxChooser {

	public enum ResultType {
		DIRECT_LINK
	}

	public DbxChooser(String appKey) {
	}

	public DbxChooser forResultType(ResultType type) {
		return this;
	}

	public void launch(Activity activity, int requestCode) {
		Toast.makeText(activity, "Dropbox is not available", Toast.LENGTH_SHORT).show();
	}

	/** A chosen file as a returned intent describes it: link in the data, no thumbnails. */
	public static class Result {
		private final Uri link;

		public Result(Intent intent) {
			link = intent == null ? null : intent.getData();
		}

		public Uri getLink() {
			return link;
		}

		public Map<String, Uri> getThumbnails() {
			return Collections.emptyMap();
		}
	}
}
