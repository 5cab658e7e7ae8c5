package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the valuation report PDF at the "reportPdfUrl" extra in the device's PDF viewer. With no
 * viewer for the address, it goes to any app that opens it (the browser downloads it). It has no
 * screen of its own and closes at once.
 */
public class MyPdfViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri reportUri = Uri.parse(getIntent().getStringExtra("reportPdfUrl"));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(reportUri, "application/pdf");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, reportUri));
		}
		finish();
	}
}
