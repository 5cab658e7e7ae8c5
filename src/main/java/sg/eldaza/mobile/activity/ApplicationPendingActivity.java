/*
 * An activity that only runs the superclass creation step, setting no layout or views.
 */
package sg.eldaza.mobile.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ApplicationPendingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
