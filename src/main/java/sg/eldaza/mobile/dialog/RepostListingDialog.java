/*
 * Shows a confirmation dialog for reposting one listing. show() first asks the server for the
 * posting cost and the user's credit balance, and only when that reply arrives does
 * initialDialog() inflate the layout, fill it from the values stored by the chained setters, and
 * display it. The setters must therefore be called before show(). Confirming sends one of two
 * repost requests, chosen by whether the id is all digits, and on success the dialog closes and
 * the OnActionListener receives the reposted id.
 */
package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserConfigDao;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class RepostListingDialog {

    /**
     * Decides only whether the row holding the auto-refresh checkbox is visible; the checkbox is
     * wired to the stored preference either way.
     */
    private boolean showAutoRefresh = false;

    private Context context;
    /**
     * Listing id as handed in by the caller; an all-digit value and any other value are sent
     * through different repost requests in the confirm handler.
     */
    private String encyptedId;
    /**
     * Cost and balance are filled from the server reply in show() just before the view is built,
     * and stay 0 until then.
     */
    private int cost;
    private int balance;
    private String name;
    private String listingPhotoUrlFull;
    /**
     * Boxed, so a value never set (null) hides the tag exactly as false does.
     */
    private Boolean isExclusive;
    private String type;
    private String askingPrice;
    /**
     * Null or 0 hides both the value and its label.
     */
    private Integer xValue;
    private String builtSize;
    private String landSize;
    private String subType;
    private String bedroom;
    /**
     * Told the id after a repost succeeds; it is invoked without a null check.
     */
    private OnActionListener callback;

    /**
     * Created on the first initialDialog() call and reused afterwards, so the texts and
     * visibilities in it are fixed at that point.
     */
    private AlertDialog dialog;
    private ImageLoader imageLoader;

    public RepostListingDialog(Context context, String encyptedId, OnActionListener callback) {
        super();
        this.context = context;
        this.encyptedId = encyptedId;
        this.callback = callback;
        imageLoader = new ImageLoader(this.context);
    }

    /**
     * The setters only store values and return this for chaining; nothing reaches the screen until
     * the view is first built.
     */
    public RepostListingDialog setShowAutoRefresh(boolean showAutoRefresh) {
        this.showAutoRefresh = showAutoRefresh;
        return this;
    }

    public RepostListingDialog setName(String name) {
        this.name = name;
        return this;
    }

    public RepostListingDialog setListingPhotoUrlFull(String listingPhotoUrlFull) {
        this.listingPhotoUrlFull = listingPhotoUrlFull;
        return this;
    }

    public RepostListingDialog setIsExclusive(boolean isExclusive) {
        this.isExclusive = isExclusive;
        return this;
    }

    /**
     * Both values must be non-empty for the price label and value to appear; a type of "S" in any
     * letter case gives the for-sale label, anything else the for-rent label.
     */
    public RepostListingDialog setPrice(String type, String askingPrice) {
        this.type = type;
        this.askingPrice = askingPrice;
        return this;
    }

    public RepostListingDialog setxValue(Integer xValue) {
        this.xValue = xValue;
        return this;
    }

    /**
     * subType is parsed with Integer.parseInt and the sizes with Double.parseDouble when the view
     * is built, so non-numeric values throw there.
     */
    public RepostListingDialog setSize(String builtSize, String landSize, String subType) {
        this.builtSize = builtSize;
        this.landSize = landSize;
        this.subType = subType;
        return this;
    }

    public RepostListingDialog setBedroom(String bedroom) {
        this.bedroom = bedroom;
        return this;
    }

    /**
     * Each call sends a fresh cost and credit request, but because the view is built only once,
     * later calls still display the cost and balance captured on the first build.
     */
    public void show() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "loadCreditsAndCost");
        new SimpleRequestResponseTask(context, PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "postingCost", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // getInt throws if either key is missing or not numeric, and then initialDialog()
                // is never reached.
                cost = json.getInt("postingCost");
                balance = json.getInt("credits");
                initialDialog();
            }
        }).setCloseWhenError(false).execute();
    }

    private void initialDialog() {
        // Only the first call builds the view and the dialog; later calls skip straight to the
        // show logic below.
        if (dialog == null) {
            View root = View.inflate(context, R.layout.repost_listing_dialog, null);

            TextView textViewName = (TextView) root.findViewById(R.id.textView_name);
            if (StringUtil.isNullOrEmpty(name)) {
                textViewName.setVisibility(View.GONE);
            } else {
                textViewName.setText(name);
            }

            ImageView imageViewPhoto = (ImageView) root.findViewById(R.id.imageView_photo);
            if (StringUtil.isNullOrEmpty(listingPhotoUrlFull)) {
                imageViewPhoto.setVisibility(View.GONE);
            } else {
                // The placeholder stays until the loader delivers the remote image; spaces in the
                // URL are encoded as %20 before loading.
                imageViewPhoto.setImageResource(R.drawable.srx);
                imageLoader.DisplayImage(listingPhotoUrlFull.replaceAll(" ", "%20"), imageViewPhoto);
            }

            TextView textViewTag = (TextView) root.findViewById(R.id.textView_tag);
            textViewTag.setVisibility(isExclusive != null && isExclusive ? View.VISIBLE : View.GONE);

            TextView textViewLabel = (TextView) root.findViewById(R.id.textView_priceLabel);
            // The label and the value use the same hide condition, so they appear or vanish
            // together.
            if (StringUtil.isNullOrEmpty(type) || StringUtil.isNullOrEmpty(askingPrice)) {
                textViewLabel.setVisibility(View.GONE);
            } else {
                textViewLabel.setText("S".equalsIgnoreCase(type) ? context.getString(R.string.myListings_forSale) : context.getString(R.string.myListings_forRent));
            }

            TextView textViewPrice = (TextView) root.findViewById(R.id.textView_priceValue);
            if (StringUtil.isNullOrEmpty(type) || StringUtil.isNullOrEmpty(askingPrice)) {
                textViewPrice.setVisibility(View.GONE);
            } else {
                // An asking price for which whetherHasPrice is false shows the view-to-offer text
                // instead of a number.
                if (!StringUtil.whetherHasPrice(askingPrice)) {
                    textViewPrice.setText(R.string.viewToOffer);
                } else {
                    // Groups thousands with no decimals, e.g. a parsed amount of 1250000 becomes
                    // "$1,250,000".
                    DecimalFormat formatter = new DecimalFormat("$###,###,###");
                    textViewPrice.setText(formatter.format(StringUtil.parseSimpleMoneyString(askingPrice)));
                }
            }

            TextView textViewXValue = (TextView) root.findViewById(R.id.textView_xValueValue);
            TextView textViewXValueLabel = (TextView) root.findViewById(R.id.textView_xValueLabel);
            if (xValue == null || xValue == 0) {
                textViewXValue.setVisibility(View.GONE);
                textViewXValueLabel.setVisibility(View.GONE);
            } else {
                DecimalFormat formatter = new DecimalFormat("$###,###,###");
                textViewXValue.setText(formatter.format(xValue));
            }

            TextView textViewSize = (TextView) root.findViewById(R.id.textView_size);
            // Hidden when there is no subtype or when both sizes are empty.
            if (StringUtil.isNullOrEmpty(subType) || (StringUtil.isNullOrEmpty(builtSize) && StringUtil.isNullOrEmpty(landSize))) {
                textViewSize.setVisibility(View.GONE);
            } else {
                String size = "";
                // Landed subtypes show one figure, land size taking priority over built size, each
                // tagged with its own resource; DecimalFormat rounds half-even to whole numbers,
                // e.g. a landSize of "2500.6" shows "2,501".
                if (CommonUtil.isLanded(Integer.parseInt(subType))) {
                    if (StringUtil.isNullOrEmpty(landSize)) {
                        size = new DecimalFormat("###,###").format(Double.parseDouble(builtSize)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.b) + ")";
                    } else {
                        size = new DecimalFormat("###,###").format(Double.parseDouble(landSize)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.l) + ")";
                    }
                } else {
                    // Non-landed subtypes show the built size in sqft and converted to sqm; if
                    // only landSize is set, size stays empty and the view is shown blank.
                    if (!StringUtil.isNullOrEmpty(builtSize)) {
                        size = new DecimalFormat("###,###").format(Double.parseDouble(builtSize)) + " " + context.getString(R.string.sqft) + " / " + new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(builtSize))) + " " + context.getString(R.string.sqm);
                    }
                }
                textViewSize.setText(size);
            }

            TextView textViewBedroom = (TextView) root.findViewById(R.id.textView_bedroom);
            if (StringUtil.isNullOrEmpty(bedroom)) {
                textViewBedroom.setVisibility(View.GONE);
            } else {
                textViewBedroom.setText(bedroom);
            }

            TextView textViewCost = (TextView) root.findViewById(R.id.textView_cost);
            // Cost is printed as the raw int, while the balance gets thousands grouping, e.g.
            // 12345 becomes "12,345".
            textViewCost.setText(context.getString(R.string.cost) + ": " + cost + " " + context.getString(R.string.credit));

            TextView textViewBalance = (TextView) root.findViewById(R.id.textView_balance);
            textViewBalance.setText(context.getString(R.string.creditBalance) + ": " + new DecimalFormat("###,###").format(balance) + " " + context.getString(R.string.credits));

            // The preference is stored as a string; only an exact "true" checks the box, and null
            // or any other value leaves it unchecked.
            String autoRefresh = UserConfigDao.getAutoRefreshMyListingsAfterRepost(context);

            final CheckBox checkBoxAutoRefresh = (CheckBox) root.findViewById(R.id.checkBox_autoRefresh);
            checkBoxAutoRefresh.setChecked("true".equals(autoRefresh));
            // Each click writes the new state at once, so the choice is kept even if the dialog is
            // then cancelled.
            checkBoxAutoRefresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (checkBoxAutoRefresh.isChecked()) {
                        UserConfigDao.setAutoRefreshMyListingsAfterRepost(context, "true");
                    } else {
                        UserConfigDao.setAutoRefreshMyListingsAfterRepost(context, "false");
                    }
                }
            });

            ((View) checkBoxAutoRefresh.getParent()).setVisibility(showAutoRefresh ? View.VISIBLE : View.GONE);

            // The positive button's real handler is attached after show() so the dialog stays open until the repost succeeds
            dialog = new AlertDialog.Builder(context).setTitle(R.string.repostListing).setView(root).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }

            }).setNegativeButton(R.string.cancel, null).create();
        }
        // The guard keeps a repeated show() from reattaching the handler; getButton only returns
        // the button after dialog.show(), so the order of these two calls matters.
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Digit-only ids go to repostMultipleListings as a one-element JSON array,
                    // e.g. "12345" is sent as listingIds "[12345]"; the id must fit in an int or
                    // parseInt throws.
                    if (TextUtils.isDigitsOnly(encyptedId)) {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(Integer.parseInt(encyptedId));
                        Map<String, String> parametersMap = new HashMap<String, String>();
                        parametersMap.put("action", "repostMultipleListings");
                        parametersMap.put("listingIds", jsonArray.toString());
                        new SimpleRequestResponseTask(context, PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postAlmsServices.cobroke", parametersMap, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                            @Override
                            public void handleResponse(JSONObject json) throws Exception {
                                // Only this repost path shows a toast before closing.
                                Toast.makeText(context, "Reposting Successfully", Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                                callback.onRepostSuccessfully(encyptedId);
                            }
                        }).setCloseWhenError(false).execute();
                    } else {
                        // Any other id is resubmitted through createUpdateALMSListing with the
                        // repost, post and finalise flags all set to "true".
                        Map<String, String> parameters = new HashMap<String, String>();
                        parameters.put("action", "createUpdateALMSListing");
                        parameters.put("encryptedId", encyptedId);
                        parameters.put("repostListing", "true");
                        parameters.put("post", "true");
                        parameters.put("finaliseChanges", "true");
                        new SimpleRequestResponseTask(context, PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postAlmsServices.cobroke", parameters, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                            @Override
                            public void handleResponse(JSONObject json) throws Exception {
                                dialog.dismiss();
                                callback.onRepostSuccessfully(encyptedId);
                            }
                        }).setCloseWhenError(false).execute();
                    }
                }
            });
        }
    }

    /**
     * Implemented by the caller to react once the server has accepted the repost.
     */
    public interface OnActionListener {
        void onRepostSuccessfully(String encyptedId);
    }
}
