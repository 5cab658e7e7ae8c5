/*
 * Loads and displays the transactions for one project. The ProjectPO comes from the intent, and
 * its id is posted to the search endpoint with the loadProjectTransactions action. The
 * transactionPO object in the response is parsed into a TransactionsHolder and shown.
 */
package sg.eldaza.mobile.activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.TransactionsHolder;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ComparableTransactionFromProjectActivity extends TransactionListingBaseActivity
{
    private static final String PARAM_ID = "id";
    public static final String PARAM_SALE_OR_RENT = "sale";
    public static String ACTION_LOAD_PROJECT_TRANSACTIONS = "loadProjectTransactions";
    private ProjectPO projectPO;

    @Override
    void getParametersFromIntent()
    {
        projectPO = (ProjectPO) getIntent().getSerializableExtra( "ProjectPO" );
    }

    /**
     * Needs projectPO to be set by getParametersFromIntent first, since the parameter map reads
     * its id.
     */
    @Override
    void getData()
    {
        SimpleRequestResponseTask task = new SimpleRequestResponseTask( this,
                PackageUtil.getBaseUrl( this ) + "/mobile/android/search.mobile3",
                populateRequestParameterMap(),
                "transactionPO",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
                {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void handleResponse( JSONObject json ) throws Exception
                    {
                        // The transactionPO object is turned back into a string so the Jackson
                        // mapper can read it into a TransactionsHolder.
                        JSONObject transactionPODataObject = (JSONObject) json.get( "transactionPO" );
                        transactionHolder = getJacksonObjMapper().readValue( transactionPODataObject.toString(), TransactionsHolder.class );
                        populateDisplay( true, false );
                    }
                } );
        task.execute();
    }

    private Map<String, String> populateRequestParameterMap()
    {
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put( "action", ACTION_LOAD_PROJECT_TRANSACTIONS );
        parametersMap.put( PARAM_ID, projectPO.getId() );
        // The sale parameter is fixed at YES for every request from this screen.
        parametersMap.put( PARAM_SALE_OR_RENT, "YES" );
        return parametersMap;
    }
}
