/*
 * Abstract base for keyword search screens. It gives empty defaults for the BaseActivity hooks and
 * view handlers that open help dialogs. Each handler loads a title and message from string
 * resources and shows them through UIUtil.showHelpDialog. Subclasses must supply navigation to the
 * next screen and to the refine-search panel.
 */
package sg.eldaza.mobile.activity;

import android.view.View;

import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.LocationResultPO;
import sg.eldaza.mobile.domain.SearchCriteriaPO;

public abstract class SearchByKeywordBaseActivity extends BaseActivity {

    /**
     * Subclasses that need a screen layout must override this, since the default returns 0.
     */
    int getRootLayout() {
        return 0;
    };

    void getParametersFromIntent() {
    }

    void setViews() {
    };

    public void showListingTypeHelp(View view) {
        String title = getString(R.string.help_propertySearchCriteriaHelpTitle);
        String msg = getString(R.string.help_propertySearchCriteriaHelpMsg);

        UIUtil.showHelpDialog(this, title, msg);
    }

    public void showActiveSinceHelp(View view) {
        String title = getString(R.string.help_numberOfDaysHelpTitle);
        String msg = getString(R.string.help_numberOfDaysHelpMsg);

        UIUtil.showHelpDialog(this, title, msg);
    }

    public void showCompletionHelp(View view) {
        String title = getString(R.string.help_completionHelpTitle);
        String msg = getString(R.string.help_completionHlpMsg);

        UIUtil.showHelpDialog(this, title, msg);
    }

    public void showRadiusHelp(View view) {
        String title = getString(R.string.help_searchRadiusHelpTitle);
        String msg = getString(R.string.help_searchRadiusHelpMsg);

        UIUtil.showHelpDialog(this, title, msg);
    }

    /**
     * Subclasses decide which activity follows a search, given the earlier location result and the
     * criteria.
     */
    public abstract void goToNextActivity(
            LocationResultPO previouslocationResultPO,
            SearchCriteriaPO searchCriteriaPO);

    public abstract void goToRefineSearchPanel(
            LocationResultPO locationResultPO);
}
