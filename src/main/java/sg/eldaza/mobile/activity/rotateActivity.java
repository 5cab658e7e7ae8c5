/*
 * Screen that only inflates the activity_rotate layout; it reads no extras and wires no views.
 */
package sg.eldaza.mobile.activity;

public class rotateActivity extends BaseActivity {

    @Override
    int getRootLayout() {
        return R.layout.activity_rotate;
    }

    @Override
    void getParametersFromIntent() {

    }

    @Override
    void setViews() {

    }
}
