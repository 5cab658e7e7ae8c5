/*
 * A screen that offers two ways to get a valuation report. One picks an existing entry through
 * XValuePlusActivity; the other creates a new request through NewSrxValuationRequestActivity. Each
 * is started for a result. The result is preset to cancelled. This activity reports RESULT_OK and
 * finishes only when a child returns RESULT_OK. Layout and view setup come through the
 * BaseActivity hooks it overrides.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SRXValuationRequestActivity extends BaseActivity {
    /**
     * Request codes that let onActivityResult tell the two child screens apart.
     */
    static final int REQUEST_CODE_CHOOSE_EXISTING = 11;
    static final int REQUEST_CODE_CREATE_NEW = 12;
    private final List<View> pages = new ArrayList<View>();
    private ImageView imageViewBack;
    private TextView textViewTitle;
    private ViewGroup viewGroup_chooseExisting;
    private ViewGroup viewGroup_createNewOne;

    @Override
    int getRootLayout() {
        return R.layout.activity_srxvaluation_request;
    }

    @Override
    void getParametersFromIntent() {
        // Presets a cancelled result, so leaving by back or any other path reports RESULT_CANCELED
        // to the caller.
        setResult(RESULT_CANCELED);
    }

    @Override
    void setViews() {
        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        // The back arrow behaves like the system back button.
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        textViewTitle = (TextView) findViewById(R.id.textView_title);
        textViewTitle.setText("SRX Valuation Report");

        viewGroup_chooseExisting = (ViewGroup) findViewById(R.id.relativeLayout_existingLayout);
        viewGroup_createNewOne = (ViewGroup) findViewById(R.id.relativeLayoutNewRequest);
        viewGroup_chooseExisting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SRXValuationRequestActivity.this,
                        XValuePlusActivity.class);
                i.putExtra("FROM_TYPE",
                        XValuePlusActivity.FROM_TYPE_REQUEST_SRX_VALUATION);
                startActivityForResult(i, REQUEST_CODE_CHOOSE_EXISTING);

            }
        });
        viewGroup_createNewOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SRXValuationRequestActivity.this,
                        NewSrxValuationRequestActivity.class);
                i.putExtra("FROM TYPE", "VALUATION_REQUEST");
                startActivityForResult(i, REQUEST_CODE_CREATE_NEW);
            }
        });
    }

    /**
     * Both request codes are handled the same way. A non-OK result from a child leaves this screen
     * open with the cancelled result still set.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHOOSE_EXISTING) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_CODE_CREATE_NEW) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
