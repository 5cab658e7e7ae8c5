/*
 * Collects a signature and returns it to the caller. Done asks SignatureCaptureView for the
 * encoded image string. A non-empty string is returned with RESULT_OK together with an isSigned
 * flag.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.view.SignatureCaptureView;

public class SignForm extends BaseActivity {

	SignatureCaptureView signatureView;

	@Override
	int getRootLayout() {
		return R.layout.activity_sign_form;
	}

	@Override
	void getParametersFromIntent() {

	}

	@Override
	void setViews() {
		signatureView = (SignatureCaptureView) findViewById(R.id.SignatureCaptureView);
		
		Button btnDone = (Button) findViewById(R.id.buttonDone);
		
		btnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String encodedImageInStr = signatureView.saveSignature();
				
				// If no image string comes back, the form closes with RESULT_CANCELED and no
				// extras.
				if (!StringUtil.isNullOrEmpty(encodedImageInStr)) {
					
					Intent i = new Intent();
					i.putExtra("encodedImageInString", encodedImageInStr);
					i.putExtra("isSigned", true);
					setResult(RESULT_OK, i);
					
					SignForm.this.finish();
				} else {
					setResult(RESULT_CANCELED);
					SignForm.this.finish();
				}
			}
		});
	}
	
}
