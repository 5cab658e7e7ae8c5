package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PdfUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dao.UserConfigDao;
import sg.eldaza.mobile.dialog.RepostListingDialog;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.fragment.ViewByListingsFragment;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {

    private enum ViewStatus {
        DEFAULT,
        PDF_CLICKED
    }

    private enum Type {
        SALE, RENT
    }

    // Action Bar
    private ActionsLinearLayout actionBar;

    private ViewStatus viewStatus;

    // Listing ids to repost in one go
    private JSONArray listIDJsons;
    private String subscriptionType;

    private String tab; // active, draft, past

    // Transaction

    private SortableAdapter adapter;
    private final List<ListingPO> saleTransactions = new ArrayList<>();
    private final List<ListingPO> rentTransactions = new ArrayList<>();
    private final List<ListingPO> listingsSelected = new ArrayList<>();

    private JSONObject jsonActive;
    private JSONObject jsonDraft;
    private JSONObject jsonPast;

    private JSONObject jsonTransaction;

    private Map<String, Type> types; // active, draft, past
    private boolean refresh = true;
    private int inEditMode = 0; // 0 by default, 1 while selecting listings for PDF

    @Override
    protected void onRestart() {
        super.onRestart();
        // Either branch leaves refresh true after every restart.
        if (refresh) {
            refresh = true;
        } else {
            refresh = true;
        }
    }

    /**
     * Clears every cached tab response and both loaded lists so the next refreshViews reloads from
     * scratch.
     */
    private void refreshViewAfterUpdate() {
        jsonActive = null;
        jsonDraft = null;
        jsonPast = null;
        jsonTransaction = null;
        saleTransactions.clear();
        rentTransactions.clear();

        viewStatus = ViewStatus.DEFAULT;

        // The no-argument Handler posts to the calling thread's looper, so refreshViews runs there
        // about 100 ms later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshViews();
            }
        }, 100);
    }

    /**
     * Each item's enabled flag is computed from viewStatus and tab at build time. After changing
     * either, the list must be regenerated and redrawn, as the PDF and cancel handlers do. tab
     * must be non-null here.
     */
    private List<ActionsLinearLayout.ActionItem> generateActionBarItems() {
        List<ActionsLinearLayout.ActionItem> items = new ArrayList<ActionsLinearLayout.ActionItem>();

        items.add(new ActionsLinearLayout.ActionItem(R.drawable.action_create_listing, getString(R.string.myListings_createListing), viewStatus == ViewStatus.DEFAULT, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null or empty subscription type is blocked here along with the two named
                // codes.
                if (StringUtil.isNullOrEmpty(subscriptionType) || subscriptionType.equalsIgnoreCase("NPI") || subscriptionType.equalsIgnoreCase("HRH")) {
                    UIUtil.getAlertDialog(MyListingsActivity.this, "Agent Connect", getString(R.string.subscription_alert)).show();
                } else {
                    Intent intent = new Intent(MyListingsActivity.this, SrxCirclesPostEditListingActivity.class);
                    intent.putExtra("postCircleListingFromType", "CREATE");

                    startActivityForResult(intent, 10);

                }
            }
        }));
        items.add(new ActionsLinearLayout.ActionItem(R.drawable.action_sign_listing, getString(R.string.myListings_signExclusive), viewStatus == ViewStatus.DEFAULT, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The constant-first comparison lets a null subscription type fall through to the
                // exclusives screen.
                if ("NPI".equalsIgnoreCase(subscriptionType) || "HRH".equalsIgnoreCase(subscriptionType)) {
                    UIUtil.getAlertDialog(MyListingsActivity.this, "Agent Connect", getString(R.string.subscription_alert)).show();
                } else {
                    startActivityForResult(new Intent(MyListingsActivity.this, MyExclusivesMenuActivity.class), 27);

                }
            }
        }));
        items.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.myListings_downloadPdf), viewStatus == ViewStatus.PDF_CLICKED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection only prompts, and exactly 50 listings is still accepted while
                // 51 or more is refused.
                if (listingsSelected.size() != 0) {
                    if (listingsSelected.size() > 50) {
                        UIUtil.getAlertDialog(MyListingsActivity.this, getString(R.string.error), getString(R.string.searchResultListings_exportPDFLimits)).show();
                    } else {
                        showPdfListing();
                    }
                } else {
                    UIUtil.getAlertDialogWithoutTitle(MyListingsActivity.this, getString(R.string.atLeast1Choice)).show();
                }
            }
        }));
        items.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.cancel), viewStatus == ViewStatus.PDF_CLICKED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving PDF mode clears the selection and edit flag before redrawing so rows
                // drop their selection state.
                viewStatus = ViewStatus.DEFAULT;
                listingsSelected.clear();
                inEditMode = 0;
                adapter.notifyDataSetChanged();

                actionBar.setActionItems(generateActionBarItems());
                actionBar.drawActionBar();
            }
        }));
        //Import GURU
        items.add(new ActionsLinearLayout.ActionItem(R.drawable.import_pg_new, "Import GURU", (tab.equals("active") && viewStatus == ViewStatus.DEFAULT) ? true : false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Import is refused for a null or empty type and for four named codes.
                if (StringUtil.isNullOrEmpty(subscriptionType) || subscriptionType.equalsIgnoreCase("TRI") || subscriptionType.equalsIgnoreCase("LTH") || subscriptionType.equalsIgnoreCase("NPI") || subscriptionType.equalsIgnoreCase("HRH")) {
                    UIUtil.getAlertDialogWithoutTitle(MyListingsActivity.this, getString(R.string.subscription_alert)).show();

                } else {
                    Intent i = new Intent(MyListingsActivity.this, PGImportActivity.class);
                    startActivityForResult(i, 99);
                }
            }

        }));

        items.add(new ActionsLinearLayout.ActionItem(R.drawable.action_pdf, getString(R.string.myListings_pdfListing), (tab.equals("active") && viewStatus == ViewStatus.DEFAULT) ? true : false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering PDF mode starts from an empty selection and disables create, sign and
                // import until cancel resets viewStatus.
                viewStatus = ViewStatus.PDF_CLICKED;
                listingsSelected.clear();
                inEditMode = 1;
                adapter.notifyDataSetChanged();

                actionBar.setActionItems(generateActionBarItems());
                actionBar.drawActionBar();
            }
        }));
        return items;
    }

    private void showPdfListing() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("")
                .setItems(new String[]{"PDF Listing Summary with Contact", " PDF Listing Summary without Contact", " PDF Listing with Photo with Contact", "PDF Listing with Photo without Contact"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int selectedMode = 0;
                        // Indices follow the order of the four labels above, so reordering the
                        // labels requires reordering these branches.
                        if (which == 0) {
                            selectedMode = ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT;
                        } else if (which == 1) {
                            selectedMode = ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT;
                        } else if (which == 2) {
                            selectedMode = ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO;
                        } else if (which == 3) {
                            selectedMode = ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO;
                        } else if (which == 4) {
                            selectedMode = ViewByListingsFragment.GENERATE_CSV_FILE;
                        }
                        // A final copy is needed so the confirmation listener below can capture
                        // the chosen mode.
                        final int selectedPdfMode = selectedMode;
                        AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(MyListingsActivity.this);
                        confirmationDialogBuilder.setMessage(getString(R.string.searchResultListings_exportPDFPrompt2));
                        confirmationDialogBuilder.setCancelable(false);
                        confirmationDialogBuilder.setNegativeButton(R.string.cancel, null);
                        confirmationDialogBuilder.setPositiveButton(R.string.export, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Summary modes pass displaySummary true and photo modes pass
                                // false. The first argument carries the contact choice.
                                if (selectedPdfMode == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT) {
                                    exportPdf(true, true);
                                } else if (selectedPdfMode == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT) {
                                    exportPdf(false, true);
                                } else if (selectedPdfMode == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO) {
                                    exportPdf(true, false);
                                } else if (selectedPdfMode == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO) {
                                    exportPdf(false, false);
                                }
                            }
                        });
                        confirmationDialogBuilder.create().show();
                    }

                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final Dialog dialog = builder.create();
        // The no-title feature must be requested before the dialog shows its content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    private void exportPdf(final boolean displayContact, final boolean displaySummary) {
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "exportListingAsPDF");
        parametersMap.put("listingPropertyId", generatePdfListingIds());
        // Flags are sent as the strings "true" or "false".
        parametersMap.put("isSummaryReport", String.valueOf(displaySummary));
        parametersMap.put("displayContacts", String.valueOf(displayContact));
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parametersMap, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // A response without a url key produces no download and no message.
                if (json.has("url")) {
                    String s = json.getString("url");
                    PdfUtil.DownloadFileFromUrlAndShow(s, MyListingsActivity.this);
                }
            }
        }).setCloseWhenError(false).execute();
    }


    private void clickRepost(final ListingPO listing) {
        new RepostListingDialog(this, listing.getId(), new RepostListingDialog.OnActionListener() {

            @Override
            public void onRepostSuccessfully(String encryptedId) {
                UIUtil.showToast(MyListingsActivity.this, getString(R.string.repostListingDialog_repostedSuccessfully));
                UIUtil.getAlertDialog(MyListingsActivity.this, "AgentConnect", "Repost Successfully!").show();
                String autoRefresh = UserConfigDao.getAutoRefreshMyListingsAfterRepost(MyListingsActivity.this);

                // The cached response is cleared only when the stored setting is exactly the
                // string "true".
                if ("true".equals(autoRefresh)) {

                    if (tab.equals("active")) {
                        jsonActive = null;
                    } else if (tab.equals("draft")) {
                        jsonDraft = null;
                    } else if (tab.equals("past")) {
                        jsonPast = null;
                        jsonActive = null;
                    }
                    viewStatus = ViewStatus.DEFAULT;
                    refreshViews();
                }
            }
        }).setBedroom(listing.getRooms()).setIsExclusive(("YES".equalsIgnoreCase(listing.getExclusive()))).setListingPhotoUrlFull(StringUtil.isNullOrEmpty(listing.getListingPhoto()) ? null : PackageUtil.getBaseUrl(this) + listing.getListingPhoto()).setName(listing.getName()).setPrice(listing.getType(), listing.getAskingPrice()).setSize(listing.getBuilt(), listing.getLand(), listing.getSubtype()).setxValue((listing.getxValueCache() != null) && !StringUtil.isNullOrEmpty(listing.getxValueCache()) ? Integer.parseInt(listing.getxValueCache()) : null).setShowAutoRefresh(true).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String tabTemp = intent.getStringExtra("tab");
        // tab must already be set. A different tab drops the adapter and the selection so the list
        // is rebuilt for the new tab, and the same tab only closes the menu.
        if (!tab.equals(tabTemp)) {
            tab = tabTemp;
            viewStatus = ViewStatus.DEFAULT;
            listingsSelected.clear();
            adapter = null;
            closeQuickMenu();
            refreshViews();
        } else {
            closeQuickMenu();
        }
    }

    // Repost all listings
    private void findListingIdsOfRepostableListings() {
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "findListingIdsOfRepostableListings");
        parametersMap.put("liveInd", "true");

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke", parametersMap, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // These ids are kept in listIDJsons so the confirm button later reposts exactly
                // this set. Their count drives the cost lookup, and an empty result stops the flow
                // with a toast.
                JSONArray listIDs = json.getJSONArray("ids");
                listIDJsons = listIDs;
                if (listIDJsons.length() > 0) {
                    loadCreditsAndCost4RepostAll(String.valueOf(listIDs.length()));

                } else {
                    Toast.makeText(MyListingsActivity.this, "You have nothing to post", Toast.LENGTH_LONG).show();
                }
            }
        }).setCloseWhenError(false).execute();
    }

    private void loadCreditsAndCost4RepostAll(String numOfListings) {
        final String listingCount = numOfListings;
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "loadCreditsAndCost");
        parametersMap.put("numOfListings", numOfListings);
        parametersMap.put("creditOperation", "multipleRepost");

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke", parametersMap, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {
                String postCost = json.getString("postingCost");
                String credits = json.getString("credits");

                // The confirmation dialog appears only when both cost and balance are non-empty.
                // Otherwise the flow ends with no message.
                if (!StringUtil.isNullOrEmpty(postCost) && !StringUtil.isNullOrEmpty(credits)) {
                    showDialogForCredit(listingCount, credits, postCost);

                }

            }
        }).setCloseWhenError(false).execute();
    }

    private void repostMultipleListings(JSONArray listingIds) {
        // An empty id array sends no request.
        if (listingIds.length() > 0) {
            Map<String, String> parametersMap = new HashMap<String, String>();
            parametersMap.put("action", "repostMultipleListings");
            parametersMap.put("listingIds", listingIds.toString());

            new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke", parametersMap, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                @Override
                public void handleResponse(JSONObject json) throws Exception {
                    Toast.makeText(MyListingsActivity.this, "Reposting Successfully", Toast.LENGTH_LONG).show();

                    refreshViews();
                }
            }).setCloseWhenError(false).execute();

        }
    }

    private void showDialogForCredit(String listingCount, String credits, String costCredits) {
        final Dialog dialog31 = new Dialog(this);

        dialog31.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog31.setContentView(R.layout.repot_all_listing_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog31.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView textViewListingCount = (TextView) dialog31.findViewById(R.id.textViewListingCount);
        // Counts and credits are shown as received from the server, without any formatting.
        textViewListingCount.setText("You have selected (" + listingCount + ") listings.");

        TextView textViewCredit = (TextView) dialog31.findViewById(R.id.textViewCreditBalance);
        textViewCredit.setText("Credit Balance:" + credits + " credits");

        TextView textViewCost = (TextView) dialog31.findViewById(R.id.textViewCost);
        textViewCost.setText("Cost:" + costCredits + " credits");

        Button btnConfirm = (Button) dialog31.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reposts the ids from the most recent lookup, not anything selected in the list.
                repostMultipleListings(listIDJsons);
                dialog31.cancel();

            }
        });

        Button btnCancel = (Button) dialog31.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog31.cancel();

            }
        });
        dialog31.show();

    }

    /**
     * Footer adapter for the transaction list, and subclasses decide what loadMore fetches.
     */
    private abstract class LoadMoreAdapter extends SimpleBaseAdapter {

        private Context context;

        public LoadMoreAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // This adapter always supplies exactly one row, the load-more footer, whatever the
            // data size.
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.my_listings_transaction_srx_load_more_row, null);
            }

            TextView textViewLoadMore = (TextView) convertView.findViewById(R.id.textView_loadMore);
            // The listener is attached on every bind because recycled rows arrive with a listener
            // from an earlier bind.
            textViewLoadMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });

            // A null total hides the footer. Otherwise it stays enabled only while the server
            // total exceeds the rows loaded for the tab's sale or rent type. For example, a total
            // of 45 with 20 loaded shows "load more", and 45 of 45 shows "all loaded" disabled.
            Integer numberOfTransactions = generateTabSaleOrRentTotalNumber(tab, types.get(tab) == Type.SALE, null);
            if (numberOfTransactions == null) {
                textViewLoadMore.setVisibility(View.GONE);
            } else {
                textViewLoadMore.setVisibility(View.VISIBLE);

                if (numberOfTransactions > (types.get(tab) == Type.SALE ? saleTransactions.size() : rentTransactions.size())) {
                    textViewLoadMore.setEnabled(true);
                    textViewLoadMore.setText(R.string.loadMore);
                } else {
                    textViewLoadMore.setEnabled(false);
                    textViewLoadMore.setText(R.string.allLoaded);
                }
            }

            return convertView;
        }

        abstract void loadMore();
    }
}
