/*
 * Shows rental transactions that arrive as a JSON string in the launching intent.
 * getParametersFromIntent reads that string, the room-rental flag and an optional project name.
 * getData then parses the string into a TransactionsHolder and renders it, so getData needs
 * getParametersFromIntent to have run first.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.os.Bundle;

import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.domain.TransactionsHolder;

/**
 * This activity is used to display the rental transactions details
 */
public class RentalTransactionsActivity extends TransactionListingBaseActivity {

    private String data;
    private boolean showRoomRental;
    @Override
    void getParametersFromIntent() {
        Intent intent = getIntent();
        data = intent.getExtras().getString("TransactionHolder");
        showRoomRental = intent.getExtras().getBoolean("showRoomRental");
        // the intent may carry a project name
        Bundle extras = getIntent().getExtras();
        if (!(null == extras) && extras.containsKey("ProjectName")) {
            projectName = getIntent().getExtras().getString("ProjectName");
            System.out.println("project name *" + projectName);
        }
    }

    @Override
    void getData() {
        try {
            // A parse or display failure is passed to ExceptionHandler instead of being thrown.
            transactionHolder = getJacksonObjMapper().readValue(data, TransactionsHolder.class);
            populateDisplay2(false, showRoomRental);
        } catch (Exception e) {
            new ExceptionHandler(this, e).run();
        }
    }
}
