/*
 * Reports a phone call on a listing to the server in the background, fire and forget: the reply is
 * ignored and failures are only logged. The caller passes, in order, the listing id, the exclusive
 * flag and the circle-listing flag as strings, so at least three values are required.
 */
package sg.eldaza.mobile.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

/**
 * This class reports to the server that a listing is being called.
 */
public class TrackListingCalledAsyncTask extends AsyncTask<String, Void, Void> {

    protected final static String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
    protected final static String PARAM_IS_EXCLUSIVE = "isExclusive";
    protected final static String PARAM_IS_CIRCLE_LISTING = "isCircleListing";
    protected static String ACTION_AGENT_CONNECT_TRACK_LISTING_PROPERTY_CALL = "trackListingPropertyCall";
    private Context context;

    public TrackListingCalledAsyncTask(Context ctx) {
        this.context = ctx;
    }

    @Override
    protected Void doInBackground(String... params) {
        String listingPropertyString = params[0];
        String isExclusive = params[1];
        String isCircleListing = params[2];

        HashMap<String, String> parametersMap = new HashMap<String, String>();
        String url = PackageUtil.getBaseUrl(context) + "/mobile/android/login.mobile3";
        parametersMap.put("action", ACTION_AGENT_CONNECT_TRACK_LISTING_PROPERTY_CALL);
        // A leading "A" is stripped before sending, so "A123" is posted as listingPropertyId
        // "123"; ids without it pass through unchanged.
        if (listingPropertyString.startsWith("A")) {
            listingPropertyString = listingPropertyString.substring(1);
        }
        parametersMap.put(PARAM_LISTING_PROPERTY_ID, listingPropertyString);
        parametersMap.put(PARAM_IS_EXCLUSIVE, isExclusive);
        parametersMap.put(PARAM_IS_CIRCLE_LISTING, isCircleListing);
        try {
            JSONHTTPPoster.doPost(context, url, parametersMap);
        } catch (Exception e) {
            // String.valueOf keeps the log call working when the exception carries no message.
            Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        return null;
    }
}
