/*
 * Shows a promotional screen that reads no intent extras. Its sign-up button opens
 * SignUpSrxVipProgramActivity, and its back image leaves through onBackPressed.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;

public class SrxVipActivity extends BaseActivity {

    @Override
    int getRootLayout() {
        return R.layout.activity_srx_vip;
    }

    @Override
    void getParametersFromIntent() {

    }

    @Override
    void setViews() {


        findViewById(R.id.btnSignUpNow)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Started without a result, so this screen stays underneath on the back
                        // stack.
                        Intent i = new Intent(SrxVipActivity.this,SignUpSrxVipProgramActivity.class);
                        startActivity(i);
                    }
                });
        findViewById(R.id.imageView_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
    }

}
