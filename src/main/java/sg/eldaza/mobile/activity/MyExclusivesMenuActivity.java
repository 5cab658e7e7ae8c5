/*
 * Menu with four buttons that each open MyExclusivesAgreementActivity for a new form of type "5",
 * "6", "7" or "8", using request code 1. When that screen returns RESULT_OK, this menu passes
 * RESULT_OK on to its own caller and closes, so a completed form also leaves the menu.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;

public class MyExclusivesMenuActivity extends BaseActivity {
    @Override
    int getRootLayout() {
        return R.layout.my_exclusives_menu;
    }

    @Override
    void getParametersFromIntent() {
    }

    @Override
    void setViews() {
        // Clears the shared title text that BaseActivity provides.
        textViewTitleGlobal.setText(null);

        findViewById( R.id.imageView_back ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        } );
    }

    public void goToForm5Activity(View view) {
        goToActivity("5");
    }

    public void goToForm6Activity(View view) {
        goToActivity("6");
    }

    public void goToForm7Activity(View view) {
        goToActivity("7");
    }

    public void goToForm8Activity(View view) {
        goToActivity("8");
    }

    /**
     * The form type travels as a string extra, and "fromType" is always "new" from this menu.
     */
    private void goToActivity(String form) {
        Intent intent = new Intent(getApplicationContext(), MyExclusivesAgreementActivity.class);
        intent.putExtra("formType", form);
        intent.putExtra("fromType", "new");
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is handled; a cancelled or other result leaves the menu open.
        if(requestCode == 1) {
            if(resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
