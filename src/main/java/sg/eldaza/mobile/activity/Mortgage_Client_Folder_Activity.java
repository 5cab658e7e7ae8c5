/*
 * Shows a searchable, paged list of client portfolios fetched from the server's client endpoint,
 * and lets the user switch into a delete mode to remove portfolios along with their locally stored
 * documents. setViews wires the search box, back button, load-more list and footer buttons, then
 * fires the first fetch. findClientPortfolios either replaces or appends to the shared
 * clientPortfolioPOList, which the inner adapter renders row by row. Edit mode is kept both in the
 * activity flag and on each item, so rows know whether to show their delete button. Any activity
 * result triggers a refetch from index 0, and a registration result that carries a consent form
 * first creates a portfolio item and opens the financing screen.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.domain.MortgageApplicationDocumentPO;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class Mortgage_Client_Folder_Activity extends BaseActivity
{
    /**
     * Request code for the client registration screen; onActivityResult matches it to decide
     * whether to read the returned consent form.
     */
    private static int REGISTER_MORTGAGE = 7;

    /* Views */
    EditText editTextSearchView;
    /**
     * Cancel bar shown only in edit mode; the delete and cancel buttons swap it with the footer.
     */
    View viewLayoutCancel;
    View viewLayoutFooter;
    LoadMoreListView listViewClientFolder;

    /* Adapters */
    ClientFolderAdapter clientFolderAdapter;
    /**
     * Backing list shared by the adapter, the paging offset (its size) and the delete callback,
     * which removes rows from it.
     */
    List<ClientPortfolioPO> clientPortfolioPOList;
    /**
     * Besides the button swap, this flag blocks paging and is stamped onto newly fetched items.
     */
    private boolean isInEditMode = false;

    @Override
    int getRootLayout()
    {
        return R.layout.mortgage_client_folder_layout;
    }

    @Override
    void getParametersFromIntent()
    {
    }

    @Override
    void setViews()
    {
        editTextSearchView = (EditText) findViewById(R.id.editTextSearch);
        editTextSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // Only the keyboard's search action starts a search; returning false for other
                // actions leaves their default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        viewLayoutCancel = findViewById(R.id.layout_inEditMode);
        viewLayoutFooter = findViewById(R.id.layout_footer);

        listViewClientFolder = (LoadMoreListView) findViewById(R.id.listViewClients);
        listViewClientFolder.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                // The offset is the current list size, so after 50 rows the next page asks for
                // startIndex 50. In edit mode no page is fetched, but onLoadMoreComplete is still
                // called to end the list's loading state.
                if (!isInEditMode)
                    findClientPortfolios(editTextSearchView.getText().toString(), clientPortfolioPOList.size());
                else
                    listViewClientFolder.onLoadMoreComplete();
            }
        });

        // List and adapter must exist before the first fetch below, because the response callback
        // and getCount both read them.
        clientPortfolioPOList = new ArrayList<>();
        clientFolderAdapter = new ClientFolderAdapter();
        listViewClientFolder.setAdapter(clientFolderAdapter);
        clientFolderAdapter.notifyDataSetChanged();
        final Button btnAddNewClient = (Button) findViewById(R.id.btnAddClient);
        btnAddNewClient.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(Mortgage_Client_Folder_Activity.this, RegisterMortgageClientActivity.class);
                startActivityForResult(i, REGISTER_MORTGAGE);
            }
        });
        Button btnDeleteClient = (Button) findViewById(R.id.btnDeleteClient);
        btnDeleteClient.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Marks every row already loaded; rows fetched later pick up the flag inside
                // findClientPortfolios.
                if (clientPortfolioPOList != null)
                {
                    for (ClientPortfolioPO po : clientPortfolioPOList)
                    {
                        po.isInEditMode = true;
                    }
                }
                clientFolderAdapter.notifyDataSetChanged();
                viewLayoutFooter.setVisibility(View.GONE);
                viewLayoutCancel.setVisibility(View.VISIBLE);
                isInEditMode = true;
            }
        });
        Button btnCancelEditMode = (Button) findViewById(R.id.btnCancel);
        btnCancelEditMode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (clientPortfolioPOList != null)
                {
                    for (ClientPortfolioPO po : clientPortfolioPOList)
                    {
                        po.isInEditMode = false;
                    }
                }
                clientFolderAdapter.notifyDataSetChanged();
                viewLayoutFooter.setVisibility(View.VISIBLE);
                viewLayoutCancel.setVisibility(View.GONE);
                isInEditMode = false;
            }
        });

        /* Prefill with top results*/
        findClientPortfolios(editTextSearchView.getText().toString(), clientPortfolioPOList.size());
    }

    /**
     * Always starts at index 0, so the response replaces the list instead of appending to it.
     */
    private void performSearch()
    {
        String searchText = editTextSearchView.getText().toString();
		/* Search function */
        findClientPortfolios(searchText, 0);
    }

    /**
     * Asks the server to delete the portfolio; local cleanup happens only in the callback and only
     * when the response has a "result" key, so a failed call leaves the row, the document rows and
     * the files untouched.
     */
    private void deleteClientPortfolio(final String clientPortfolioId, final ClientPortfolioPO clientPortfolioPO)
    {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "deleteClientPortfolio");
        parameters.put("portfolioId", clientPortfolioId);
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/client.cobroke", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                if (json.has("result")) {
                    // Delete uploaded document
                    MortgageAppDataSource mortgageAppSource = new MortgageAppDataSource(Mortgage_Client_Folder_Activity.this);
                    MortgageAppDataSource dataSource = new MortgageAppDataSource(Mortgage_Client_Folder_Activity.this);
                    dataSource.open();
                    // Documents are selected with the same portfolio id string that was sent to
                    // the server; each document row is then deleted by its numeric id, and its
                    // file only when a url is set.
                    List<MortgageApplicationDocumentPO> documentsList = dataSource.selectMortgageDocumentsByPortfolioItemId(clientPortfolioId);
                    if (documentsList != null && documentsList.size() > 0) {
                        for (MortgageApplicationDocumentPO po : documentsList) {
                            dataSource.deleteDocument(String.valueOf(po.id));
                            if (!StringUtil.isNullOrEmpty(po.url)) {
                                deleteFile(new File(po.url));
                            }
                        }
                    }
                    dataSource.close();
                    // Removes the row object that the adapter's delete button captured, then
                    // redraws the list.
                    clientPortfolioPOList.remove(clientPortfolioPO);
                    clientFolderAdapter.notifyDataSetChanged();

                    UIUtil.getAlertDialog(Mortgage_Client_Folder_Activity.this, "Agent Connect", "Delete successfully.").show();
                }
            }
        }).setCheckResponse(true).execute();
    }

    /**
     * Does nothing when the file is missing; otherwise the toast reports whether delete returned
     * true or false.
     */
    public void deleteFile(File imageFile) {
        if (imageFile.exists()) {
            boolean isDeleted = imageFile.delete();
            Toast.makeText(this, "File deleted " + isDeleted, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests up to 50 matches starting at startIndex. The callback clears the list only when
     * startIndex is 0, so load-more pages append, e.g. startIndex 50 adds rows 51 to 100.
     */
    private void findClientPortfolios(String searchText, final int startIndex)
    {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "findClientPortfolios");
        parameters.put("searchText", searchText);
        parameters.put("startIndex", String.valueOf(startIndex));
        parameters.put("maxResults", "50");
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/client.cobroke", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // The server's "results" value is a JSON string holding the array; a TypeToken is
                // needed because Gson cannot recover List<ClientPortfolioPO> from the erased class
                // alone.
                JSONObject result = json.getJSONObject("result");
                Type collectionType = new TypeToken<List<ClientPortfolioPO>>(){}.getType();
                List<ClientPortfolioPO> allClients = (new Gson()).fromJson(result.getString("results"), collectionType);
                // A new search replaces the list, a load-more appends to it
                if (startIndex == 0) {
                    clientPortfolioPOList.clear();
                }
                // Copies the current mode onto new rows so that, after a refresh, they show or
                // hide their delete buttons the same way as the rows already listed.
                for (ClientPortfolioPO po : allClients) {
                    po.isInEditMode = Mortgage_Client_Folder_Activity.this.isInEditMode;
                }
                clientPortfolioPOList.addAll(allClients);
                clientFolderAdapter.notifyDataSetChanged();
                // Ends the list's loading indicator after both fresh searches and appended pages.
                listViewClientFolder.onLoadMoreComplete();
            }
        }).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        // Only a successful registration that returns a ConsentForm extra continues; its
        // clientPortfolioId becomes the new item's portfolio and category 1 is passed.
        if (requestCode == REGISTER_MORTGAGE){
            if (resultCode == RESULT_OK) {
                if (data != null && data.hasExtra("ConsentForm")) {
                    ClientPortfolioConsentPO consentPO = (ClientPortfolioConsentPO) data.getSerializableExtra("ConsentForm");
                    if (consentPO != null) {
                        final List<ClientPortfolioConsentPO> portfolioConsentsList = new ArrayList<>();
                        portfolioConsentsList.add(consentPO);
                        addClientPortfolioItem(consentPO.clientPortfolioId, 1, portfolioConsentsList);
                    }
                }
            }
        }
        // Runs for every request code, including 11, 121 and cancelled results, so the list is
        // always reloaded from the first page with the current search text.
        findClientPortfolios(editTextSearchView.getText().toString(), 0);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts a new portfolio item of type 1 as JSON. The item parsed from the server's response is
     * passed, together with the consent list, to the financing screen, opened with request code
     * 11.
     */
    private void addClientPortfolioItem(int clientPortfolioId, int category, final List<ClientPortfolioConsentPO> portfolioConsentsList)
    {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "addClientPortfolioItem");
        ClientPortfolioItemPO po = new ClientPortfolioItemPO();
        po.clientPortfolioId = clientPortfolioId;
        po.type = 1;
        po.category = category;
        parameters.put("clientPortfolioItem", new Gson().toJson(po));
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/client.cobroke", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                Type jsonReturnType = new TypeToken<ClientPortfolioItemPO>() {
                }.getType();
                ClientPortfolioItemPO portfolioItemPO = new Gson().fromJson(json.getString("result"), jsonReturnType);
                Intent i = new Intent(Mortgage_Client_Folder_Activity.this, Mortgage_Financing_Activity.class);
                // The cast holds because the list built in onActivityResult is an ArrayList, which
                // is Serializable.
                i.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                i.putExtra("portfolioItems", portfolioItemPO);
                startActivityForResult(i, 11);
            }
        }).setCheckResponse(false).execute();
    }

    /**
     * Reads clientPortfolioPOList directly. getItem returns null and getItemId returns 0, so code
     * that needs a row's data must index the list by position.
     */
    private class ClientFolderAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return clientPortfolioPOList == null ? 0 : clientPortfolioPOList.size();
        }

        @Override
        public Object getItem(int i)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            // Row views are recycled. The listeners and the delete button state are therefore set
            // again on every bind, so a reused view acts on the item at its current position.
            if (view == null)
            {
                view = View.inflate(Mortgage_Client_Folder_Activity.this, R.layout.mortgage_client_folder_row, null);
            }
            TextView textViewClientName = (TextView) view.findViewById(R.id.textViewClientName);
            // Position maps directly onto the shared list, which getCount sizes.
            final ClientPortfolioPO clientPortfolioPO = clientPortfolioPOList.get(i);
            if (!StringUtil.isNullOrEmpty(clientPortfolioPO.name))
                textViewClientName.setText(clientPortfolioPO.name);
            else
                textViewClientName.setText("");

            Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
            btnDelete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Mortgage_Client_Folder_Activity.this);
                    builder.setMessage("Are you sure you want to delete?");
                    builder.setNegativeButton(R.string.cancel, null);
                    // Deletion starts only after the user confirms; cancel closes the dialog and
                    // does nothing else.
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            deleteClientPortfolio(String.valueOf(clientPortfolioPO.id), clientPortfolioPO);
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
            // Visibility follows the per-item flag rather than the activity flag, which is why
            // both edit-mode buttons and the fetch callback update every item.
            if (clientPortfolioPO.isInEditMode)
            {
                btnDelete.setEnabled(true);
                btnDelete.setVisibility(View.VISIBLE);
            }
            else
            {
                btnDelete.setEnabled(false);
                btnDelete.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Tapping a row opens that client's folder with request code 121; when it
                    // returns, onActivityResult reloads the list.
                    Intent i = new Intent(Mortgage_Client_Folder_Activity.this, Mortgage_ClientFolder_Activity.class);
                    i.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                    startActivityForResult(i, 121);
                }
            });
            return view;
        }
    }
}
