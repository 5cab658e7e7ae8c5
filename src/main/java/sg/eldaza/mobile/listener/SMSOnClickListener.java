/*
 * When tapped, shows a dialog of SMS choices. For a listing it prefills an enquiry message to the
 * seller, then records the contact through a tracking task and a lead-generation task. Without a
 * listing the dialog opens with no recipient or message and nothing is tracked. The message is
 * built from the listing, its agent, and the signed-in user's stored name and agency.
 */
package sg.eldaza.mobile.listener;

import android.content.Context;
import android.view.View;

import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.TrackListingSMSAsyncTask;

/**
 * This is an SMS on-click listener. This will show the SMS choices with a message filled up.
 * It will automatically invoke the TrackListingSMSAsyncTask and leadGenerationTask.
 */
public class SMSOnClickListener implements View.OnClickListener {

    private HomeListingPO listingPO;
    private Context context;
    private Integer position;

    public SMSOnClickListener(Context context, HomeListingPO listingPO, Integer position) {
        this.listingPO = listingPO;
        this.context = context;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (listingPO != null) {
            AgentPO agentPo = listingPO.getAgentPO();
            // These stay empty strings when there is no agent, or when the type is neither S nor
            // R.
            String agentName = "";
            String saleOrRent = "";
            String bedRoom = "";

            if (agentPo != null) {
                agentName = agentPo.getName();
            }

            // Type S or R in any letter case adds (Sale) or (Rent) right after the address, with
            // no space between them.
            if ("S".equalsIgnoreCase(listingPO.getType())) {
                saleOrRent = "(Sale)";
            } else if ("R".equalsIgnoreCase(listingPO.getType())) {
                saleOrRent = "(Rent)";
            }

            if (!StringUtil.isNullOrEmpty(listingPO.getRooms())) {
                // Shortens the room text, so 3 bedroom becomes 3 br; replace is case sensitive, so
                // Bedroom is left as it is.
                bedRoom = listingPO.getRooms().replace("bedroom", "br");
            }

            String loginUserName = UserDao.getUserName(context);
            String agencyName = UserDao.getAgencyName(context);
            // A missing agency name becomes empty so the signature does not end with the text
            // null.
            if (StringUtil.isNullOrEmpty(agencyName)) agencyName = "";

            // Property type, block, address and asking price are joined as returned, without null
            // checks. The listing id has every capital A removed, so A12345 becomes 12345 in the
            // link.
            String message = "Hi " + agentName + ", "
                    + "I am interested in your " + listingPO.getPropertyType() + " " +
                    listingPO.getBlock() + " " + listingPO.getAddress() + saleOrRent + " " + bedRoom + ","
                    + listingPO.getAskingPrice() + " on listings.example/" + listingPO.getId().replace("A", "")
                    + ". Please Sms/Call me back?" + "Rgds," + loginUserName + " " + agencyName;
            SmsChoiceAdapter smsChoiceAdapter = new SmsChoiceAdapter(context, listingPO.getSellerContact(), message);
            new SimpleRowsDialog(context, null, smsChoiceAdapter).show();

        } else {
            // The cast selects the constructor overload that takes a String; the early return
            // skips tracking because there is no listing to track.
            SmsChoiceAdapter smsChoiceAdapter = new SmsChoiceAdapter(context, (String) null);
            new SimpleRowsDialog(context, null, smsChoiceAdapter).show();
            return;
        }
        // Exclusive and circle listings send the encrypted id as the circle listing id, and other
        // listings send it as the listing id, so exactly one of the two is set.
        boolean isExclusive = "Yes".equals(listingPO.getExclusive());
        boolean isCircleListing = "Yes".equals(listingPO.getAlmsUniqueListing()) || "Yes".equals(listingPO.getAlmsListing());
        // Tracking starts right after the dialog is shown, without waiting for the user to pick a
        // choice or send anything.
        new TrackListingSMSAsyncTask(context).execute(listingPO.getId(), String.valueOf(isExclusive),
                String.valueOf(isCircleListing));
        new LeadGenerationTask(context)
                .setCircleListingId(isCircleListing || isExclusive ? listingPO.getEncryptedId() : null)
                .setFeature("1")
                .setFromUserId(UserDao.getUserId(context))
                .setListingId(isCircleListing || isExclusive ? null : listingPO.getEncryptedId())
                .setMedium("1")
                .setPosition(position == null ? null : position.toString())
                .setToUserId(listingPO.getSellerUserId())
                .run();
    }

}
