/*
 * Web map activity that shows the OneMap page for the inherited postalCode and offers a selector
 * to switch to another map view.
 */
package sg.eldaza.mobile.activity;

import android.view.View;

import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.component.MapSelectorDialog;

/**
 * OneMap activity.
 *
 */
public class OneMapActivity extends MapWebViewBaseActivity {

    @Override
    String getURL() {
        return Constants.ONE_MAP_URL + postalCode;
    }

    @Override
    public void showSelector(View view) {
        // Lists only the two alternatives to this map and passes on the current postal code and
        // project name.
        String[] items = { "Google Map", "Lithosheet"};
        MapSelectorDialog.show(this, items, postalCode, projectName);
    }

    @Override
    int getTitleText() {
        return R.string.map_oneMap;
    }

}
