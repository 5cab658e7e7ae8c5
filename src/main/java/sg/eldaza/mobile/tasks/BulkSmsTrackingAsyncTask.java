/*
 * Builds a request asking the cobroke endpoint to send a bulk SMS about one listing to a set of
 * users. Running it is left to the caller, through the inherited SimpleRequestResponseTask.
 */
package sg.eldaza.mobile.tasks;

import android.content.Context;

import java.util.HashMap;

import sg.eldaza.mobile.common.PackageUtil;

public class BulkSmsTrackingAsyncTask extends SimpleRequestResponseTask {

    public static final String PARAM_APP_NAME = "appName";
    public static final String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
    public static final String PARAM_USER_ID_LIST = "userIds";

    public BulkSmsTrackingAsyncTask(Context ctx,
                                    String listingPropertyIdString,
                                    String userIdsString) {
        super(ctx);

        HashMap<String, String> parametersMap = new HashMap<String, String>();
        String url = PackageUtil.getBaseUrl(ctx) + "/mobile/cobroke/postCobrokeListing2.cobroke";

        // The user ids go out as the single string given; they are not split or checked here.
        parametersMap.put("action", "sendBulkSMS");
        parametersMap.put(PARAM_LISTING_PROPERTY_ID, listingPropertyIdString);
        parametersMap.put(PARAM_USER_ID_LIST, userIdsString);

        // No response key or handler is set. The flags turn off response checking, closing on
        // error and the progress bar, and suppress exceptions.
        setRequiredFields(url, parametersMap, null, null)
                .setCheckResponse(false)
                .setCloseWhenError(false)
                .setShowProgressBar(false)
                .setSuppressException(true);
    }

}
