package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

/**
 * ProjectListingsLayout for a client folder: the listings screens it opens also get the folder id,
 * so their actions apply to that folder.
 */
public class ProjectListingsLayoutForClient extends ProjectListingsLayout {

	private String folderId;

	public ProjectListingsLayoutForClient(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	@Override
	protected void putExtraListingParameters(Intent intent) {
		intent.putExtra("folderId", folderId);
	}
}
