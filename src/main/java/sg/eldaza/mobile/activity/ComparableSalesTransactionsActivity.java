/*
 * Displays a transaction listing from a TransactionsHolder passed as a JSON string in the
 * TransactionHolder extra, parsing it with the base class mapper instead of loading it from the
 * server; any parse or display error goes to ExceptionHandler.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;

import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.domain.TransactionsHolder;

public class ComparableSalesTransactionsActivity extends TransactionListingBaseActivity
{
    private String data;

    @Override
    void getParametersFromIntent()
    {
        Intent intent = getIntent();
        data = intent.getExtras().getString( "TransactionHolder" );
    }

    @Override
    void getData()
    {
        try
        {
            transactionHolder = getJacksonObjMapper().readValue( data, TransactionsHolder.class );
            populateDisplay( true, false );
        }
        catch ( Exception exception )
        {
            new ExceptionHandler( this, exception ).run();
        }
    }
}
