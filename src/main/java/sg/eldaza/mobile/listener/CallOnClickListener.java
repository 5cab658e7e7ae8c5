/*
 * Places a phone call when a view is tapped, dialling either a listing's seller contact or a
 * number given at construction. For a listing it first records the contact by running a
 * lead-generation task and starting a call-tracking async task. Both happen before the permission
 * check, so they run even when this click places no call. Without CALL_PHONE permission the click
 * only requests the permission and does not start the call.
 */
package sg.eldaza.mobile.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.TrackListingCalledAsyncTask;

/**
 * This is a call on-click listener. This places a phone call to the number, asking for the call permission first if needed.
 * It will automatically invoke the leadGenerationTask and TrackListingCalledAsyncTask.
 */
public class CallOnClickListener implements View.OnClickListener {

    /**
     * listingPO is null only when the number constructor was used; position is optional and is
     * sent as text when present.
     */
    private HomeListingPO listingPO;
    private Context context;
    private Integer position;
    private String number;

    public CallOnClickListener(Context context, HomeListingPO listingPO) {
        this.listingPO = listingPO;
        this.context = context;
    }

    public CallOnClickListener(Context context, HomeListingPO listingPO, Integer position) {
        this.listingPO = listingPO;
        this.context = context;
        this.position = position;
    }

    public CallOnClickListener(Context context, String number) {
        this.number = number;
        this.context = context;
    }


    @Override
    public void onClick(View v) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        if (listingPO != null) {
            boolean isExclusive = "Yes".equals(listingPO.getExclusive());
            // A listing is a circle listing when either of its two flags is the string Yes.
            // Exclusive or circle listings send the encrypted id as the circle listing id and
            // leave the listing id null, other listings do the reverse, so exactly one of the two
            // is set.
            boolean isCircleListing = "Yes".equals(listingPO.getAlmsUniqueListing()) || "Yes".equals(listingPO.getAlmsListing());
            new LeadGenerationTask(context)
                    .setCircleListingId(isCircleListing || isExclusive ? listingPO.getEncryptedId() : null)
                    .setFeature("1")
                    .setFromUserId(UserDao.getUserId(context))
                    .setListingId(isCircleListing || isExclusive ? null : listingPO.getEncryptedId())
                    .setMedium("3")
                    .setPosition(position != null ? position.toString() : null)
                    .setToUserId(listingPO.getSellerUserId())
                    .run();
            // The two flags are passed as the strings true or false.
            new TrackListingCalledAsyncTask(context).execute(listingPO.getId(), String.valueOf(isExclusive), String.valueOf(isCircleListing));
            callIntent.setData(Uri.parse("tel:" + listingPO.getSellerContact()));
        } else {
            callIntent.setData(Uri.parse("tel:" + number));
        }
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // The context must be an Activity for this cast; the request code comes back to that
            // activity with the permission result.
            ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.CALL_PHONE}, 131313);
        } else {
            context.startActivity(callIntent);
        }
    }

}
