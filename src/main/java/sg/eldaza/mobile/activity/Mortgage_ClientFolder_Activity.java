/*
 * Shows a client's folder as a list of categories fetched from the server, and opens the financing
 * screen for the one clickable category. The folder is identified by a ClientPortfolioPO or,
 * failing that, by a single ClientPortfolioConsentPO from the starting Intent; setViews then sends
 * one request that fills the category list and another that loads the folder's consents and items.
 * Tapping the clickable category either creates a folder item on the server first or reuses the
 * loaded one, and then starts Mortgage_Financing_Activity with request code 11. The returned item
 * is written back into the item list, so the next tap reuses it.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.CategoryInfo;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class Mortgage_ClientFolder_Activity extends BaseActivity {

    /**
     * Category rows shown by the adapter. The same list object is cleared and refilled on load, so
     * the adapter, which reads this field directly, sees the new contents.
     */
    List<CategoryInfo> allCategoryInfos;
    ListView listViewCategories;
    ClientFolderAdapter clientFolderAdapter;
    ClientPortfolioPO clientPortfolioPO;
    /**
     * Consents of the folder: either the one passed in the Intent or, once loaded, the server's
     * list. Element 0 supplies the fallback title and the fallback portfolio id.
     */
    List<ClientPortfolioConsentPO> portfolioConsentsList;
    /**
     * Folder items, loaded from the server's portfolioItems under key "1" or returned from the
     * financing screen. Only element 0 is ever read or replaced.
     */
    List<ClientPortfolioItemPO> clientPortfolioItemPOList;

    @Override
    int getRootLayout() {
        return R.layout.mortgage_client_folder;
    }

    @Override
    void getParametersFromIntent() {
        // Either extra may be absent. In that case clientPortfolioPO is null or the consent list
        // stays null, and later code checks both before use.
        clientPortfolioPO = (ClientPortfolioPO) getIntent().getSerializableExtra("CLIENT_PORTFOLIO");
        if (getIntent().hasExtra("CLIENT_PORTFOLIO_CONSENT")) {
            ClientPortfolioConsentPO consent = (ClientPortfolioConsentPO) getIntent().getSerializableExtra("CLIENT_PORTFOLIO_CONSENT");
            portfolioConsentsList = new ArrayList<>();
            portfolioConsentsList.add(consent);
        }
    }

    @Override
    void setViews() {
        allCategoryInfos = new ArrayList<>();
        listViewCategories = (ListView) findViewById(R.id.listViewClientFolder);
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView textViewFolderName = (TextView) findViewById(R.id.textViewClientFolderName);
        // The title uses the portfolio's name with a trailing arrow when it has one, otherwise the
        // first consent's name. If neither exists, the view keeps its layout text.
        if (clientPortfolioPO != null && !StringUtil.isNullOrEmpty(clientPortfolioPO.name)) {
            textViewFolderName.setText(clientPortfolioPO.name + " 〉");
        } else if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
            ClientPortfolioConsentPO po = portfolioConsentsList.get(0);
            textViewFolderName.setText(po.name);
        }

        // The adapter is attached before any data arrives, so the list starts empty and fills when
        // the category handler calls notifyDataSetChanged.
        clientFolderAdapter = new ClientFolderAdapter();
        listViewCategories.setAdapter(clientFolderAdapter);
        clientFolderAdapter.notifyDataSetChanged();
        // Relies on getParametersFromIntent having already set clientPortfolioPO and the consent
        // list, because the item loader and the title both read them.
        loadClientPortfolioItemTypesAndCategories();
        loadClientPortfolioItems(clientPortfolioPO);
    }

    private void loadClientPortfolioItemTypesAndCategories() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "loadClientPortfolioMappings");
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/client.cobroke", parameters, "itemCategories",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        java.lang.reflect.Type returnType = new TypeToken<List<CategoryInfo>>() {
                        }.getType();
                        // The response's itemCategories string is parsed as a JSON array of
                        // CategoryInfo.
                        List<CategoryInfo> allItemCategories = new Gson().fromJson(json.getString("itemCategories"), returnType);
                        allCategoryInfos.clear();
                        allCategoryInfos.addAll(allItemCategories);
                        clientFolderAdapter.notifyDataSetChanged();
                    }
                }).execute();
    }

    private void loadClientPortfolioItems(ClientPortfolioPO po) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "loadClientPortfolioItemsAndConsents");
        // Chooses the folder id: the portfolio's id if it is non-zero, otherwise the first
        // consent's clientPortfolioId. For example, a portfolio with id 0 and a consent with
        // clientPortfolioId 42 sends portfolioId "42". With no usable id the request is not sent
        // at all, and the item list stays null.
        if (po != null && po.id != 0) {
            parameters.put("portfolioId", String.valueOf(po.id));
        } else if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
            ClientPortfolioConsentPO consentPO = portfolioConsentsList.get(0);
            if (consentPO.clientPortfolioId == 0) {
                return;
            }
            parameters.put("portfolioId", String.valueOf(consentPO.clientPortfolioId));
        } else {
            return;
        }

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/client.cobroke", parameters, "",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {

                        java.lang.reflect.Type jsontype = new TypeToken<List<ClientPortfolioConsentPO>>() {
                        }.getType();
                        portfolioConsentsList = new ArrayList<>();
                        // The loaded consents replace the list built from the Intent, so later
                        // taps take the portfolio id and the financing extras from the server's
                        // copy.
                        portfolioConsentsList = new Gson().fromJson(json.getString("portfolioConsents"), jsontype);
                        if (json.has("portfolioItems") && !json.isNull("portfolioItems")) {
                            JSONObject jsonObjectFinance = json.getJSONObject("portfolioItems");
                            java.lang.reflect.Type jsonReturnType = new TypeToken<List<ClientPortfolioItemPO>>() {
                            }.getType();
                            // Only the item list under key "1" is read, and other keys in
                            // portfolioItems are ignored. If key "1" is absent, the previous item
                            // list is kept.
                            if (jsonObjectFinance != null && jsonObjectFinance.has("1")) {
                                clientPortfolioItemPOList = new Gson().fromJson(jsonObjectFinance.getString("1"), jsonReturnType);
                            }
                        }
                    }
                }).setCheckResponse(false).execute();
    }

    /**
     * Creates a folder item on the server with type 1 and the given category, sent as JSON. It
     * then opens the financing screen with the item the server returns, so that screen receives
     * the new item's server id.
     */
    private void addClientPortfolioItem(int clientPortfolioId, int category) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "addClientPortfolioItem");
        ClientPortfolioItemPO po = new ClientPortfolioItemPO();
        po.clientPortfolioId = clientPortfolioId;
        po.type = 1;
        po.category = category;
        parameters.put("clientPortfolioItem", new Gson().toJson(po));
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/client.cobroke", parameters, "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        java.lang.reflect.Type jsonReturnType = new TypeToken<ClientPortfolioItemPO>() {
                        }.getType();
                        ClientPortfolioItemPO portfolioItemPO = new Gson().fromJson(json.getString("result"), jsonReturnType);
                        Intent i = new Intent(Mortgage_ClientFolder_Activity.this, Mortgage_Financing_Activity.class);
                        i.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        i.putExtra("portfolioItems", portfolioItemPO);
                        // Request code 11 ties this launch to the branch in onActivityResult that
                        // stores the edited item.
                        startActivityForResult(i, 11);
                    }
                }).setCheckResponse(false).execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. Any return that carries a portfolioItems extra updates the
        // list, and a return without it leaves the list unchanged.
        if (requestCode == 11) {
            if (data != null && data.hasExtra("portfolioItems")) {
                ClientPortfolioItemPO itemPo = (ClientPortfolioItemPO) data.getSerializableExtra("portfolioItems");
                // Replacing element 0 keeps the click handler, which reads only element 0, pointed
                // at the returned item. That item's id decides whether the next tap creates a new
                // item or reuses this one.
                if (clientPortfolioItemPOList != null && clientPortfolioItemPOList.size() > 0) {
                    clientPortfolioItemPOList.set(0, itemPo);
                } else {
                    clientPortfolioItemPOList = new ArrayList<>();
                    clientPortfolioItemPOList.add(itemPo);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Binds each category by position only. getItem and getItemId return placeholders, so nothing
     * outside getView can look up a row's data.
     */
    private class ClientFolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allCategoryInfos == null ? 0 : allCategoryInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View contentView, ViewGroup viewGroup) {
            // Rows are recycled, so the text colour and the click listener are set on every bind.
            // Otherwise a reused row would keep the colour or the category of its previous
            // position.
            if (contentView == null) {
                contentView = View.inflate(Mortgage_ClientFolder_Activity.this, R.layout.client_folder_row, null);
            }
            final CategoryInfo info = allCategoryInfos.get(i);
            TextView textViewCategoryName = (TextView) contentView.findViewById(R.id.textViewCategory);
            textViewCategoryName.setText(info.value);
            // Category key 1 is the only one that reacts to taps; it is drawn black and all other
            // categories gray.
            if (info.key != 1) {
                textViewCategoryName.setTextColor(getResources().getColor(R.color.gray));
            } else {
                textViewCategoryName.setTextColor(getResources().getColor(R.color.black));
            }
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (info.key == 1) {
                        // If a loaded item exists but has id 0, a new item is created on the
                        // server; if it has a non-zero id, the financing screen opens with it
                        // directly. With no loaded item, creation is tried with the portfolio id,
                        // then with the first consent's clientPortfolioId. If neither is non-zero,
                        // the tap does nothing.
                        if (clientPortfolioItemPOList != null && clientPortfolioItemPOList.size() > 0) {
                            if (clientPortfolioItemPOList.get(0).id == 0) {
                                if (clientPortfolioPO != null && clientPortfolioPO.id != 0) {
                                    addClientPortfolioItem(clientPortfolioPO.id, info.key);
                                } else if (portfolioConsentsList != null && portfolioConsentsList.size() > 0 && portfolioConsentsList.get(0).clientPortfolioId != 0) {
                                    addClientPortfolioItem(portfolioConsentsList.get(0).clientPortfolioId, info.key);
                                }
                            } else {
                                ClientPortfolioItemPO itemPO = clientPortfolioItemPOList.get(0);
                                Intent i = new Intent(Mortgage_ClientFolder_Activity.this, Mortgage_Financing_Activity.class);
                                i.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                i.putExtra("portfolioItems", itemPO);
                                startActivityForResult(i, 11);
                            }

                        } else if (clientPortfolioPO != null && clientPortfolioPO.id != 0) {
                            addClientPortfolioItem(clientPortfolioPO.id, info.key);
                        } else if (portfolioConsentsList != null && portfolioConsentsList.size() > 0 && portfolioConsentsList.get(0).clientPortfolioId != 0) {
                            addClientPortfolioItem(portfolioConsentsList.get(0).clientPortfolioId, info.key);
                        }

                    }
                }
            });
            return contentView;
        }
    }
}
