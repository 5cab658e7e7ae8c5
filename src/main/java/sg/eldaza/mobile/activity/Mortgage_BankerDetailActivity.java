/*
 * Shows one mortgage application, received as a serialized intent extra, on a detail screen. It
 * displays the client's contact details, the assigned banker according to the banker's
 * reveal-profile level, bank logos, the application status, property details and the chosen rate
 * package. setViews fills every view from mortgageApplicationPO, so getParametersFromIntent must
 * run before it. setViews ends by calling getXValue, which posts a request to the consumer API and
 * fills the estimated-value views when the reply arrives. The support-documents action asks for
 * consent first, then opens LoanSupportDocActivity with a document record that is either loaded
 * from SQLite by application id or built from the application.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CallUtil;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.EmailUtil;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.BankPO;
import sg.eldaza.mobile.domain.BankerPO;
import sg.eldaza.mobile.domain.CollateDocumentPO;
import sg.eldaza.mobile.domain.MortgageApplicationPO;
import sg.eldaza.mobile.domain.MortgageRatePo;
import sg.eldaza.mobile.domain.YearlyRatePO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * The BaseActivity hooks supply the layout, read the intent, and bind the views, with all screen
 * content set up in setViews.
 */
public class Mortgage_BankerDetailActivity extends BaseActivity {

    /**
     * Set once from the "mortgagePo" extra. setViews and every click handler dereference it
     * without a null check, so the extra must always be present.
     */
    MortgageApplicationPO mortgageApplicationPO;
    /**
     * Kept as fields, not locals, because the asynchronous response callback in getXValue updates
     * these views after setViews has returned.
     */
    TextView textViewXValuePrice;
    private TextView textViewXValueLabel;

    @Override
    int getRootLayout() {
        return R.layout.activity_mortgage__banker_detail;
    }

    @Override
    void getParametersFromIntent() {
        // The key must match the one the launching screen used, and the extra must really be a
        // MortgageApplicationPO or the cast throws ClassCastException.
        mortgageApplicationPO = (MortgageApplicationPO) getIntent().getSerializableExtra("mortgagePo");
    }

    @Override
    void setViews() {

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Checks run at tap time. An icon dimmed for a missing contact still receives clicks, but
        // nothing happens because the contact is empty.
        findViewById(R.id.imageViewCall).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mortgageApplicationPO.bankerPO && !StringUtil.isNullOrEmpty(mortgageApplicationPO.bankerPO.contact)) {
                    // The banker's name is passed to CallUtil only when the profile level is
                    // exactly "1". Every other level dials with the number alone.
                    if ("1".equalsIgnoreCase(mortgageApplicationPO.bankerPO.revealProfileLevel)) {
                        CallUtil.callPhone(Mortgage_BankerDetailActivity.this, mortgageApplicationPO.bankerPO.contact, mortgageApplicationPO.bankerPO.name);
                    } else {
                        CallUtil.callPhone(Mortgage_BankerDetailActivity.this, mortgageApplicationPO.bankerPO.contact);
                    }
                }
            }
        });

        findViewById(R.id.imageViewEmail).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BankerPO bankerPO = mortgageApplicationPO.bankerPO;
                if (bankerPO != null && !StringUtil.isNullOrEmpty(bankerPO.email)) {
                    // ACTION_SEND with the message/rfc822 type narrows the chooser to apps that
                    // handle email. If no app matches, startActivity throws
                    // ActivityNotFoundException, which is turned into a toast.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{bankerPO.email});
                    try {
                        startActivity(Intent.createChooser(i, "Send mail..."));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(Mortgage_BankerDetailActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        findViewById(R.id.imageViewSMS).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mortgageApplicationPO.bankerPO && !StringUtil.isNullOrEmpty(mortgageApplicationPO.bankerPO.contact)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The contact is trimmed so surrounding spaces do not end up inside the sms:
                    // URI.
                    Uri data = Uri.parse("sms:" + mortgageApplicationPO.bankerPO.contact.trim());
                    intent.setData(data);
                    startActivity(intent);
                }
            }
        });

        // The three client buttons act on the application's own contact and email, not the
        // banker's.
        findViewById(R.id.imageViewClientCall).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!StringUtil.isNullOrEmpty(mortgageApplicationPO.contact)) {
                    CallUtil.callPhone(Mortgage_BankerDetailActivity.this, mortgageApplicationPO.contact);
                }
            }
        });

        findViewById(R.id.imageViewClientEmail).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!StringUtil.isNullOrEmpty(mortgageApplicationPO.email)) {
                        try {
                        // Subject and body are passed empty, so only the recipient is prefilled.
                        EmailUtil.sendTextEmail(Mortgage_BankerDetailActivity.this, mortgageApplicationPO.email, "", "");
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(Mortgage_BankerDetailActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        findViewById(R.id.imageViewClientSMS).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!StringUtil.isNullOrEmpty(mortgageApplicationPO.contact)) {
                    // The message body is empty, so only the recipient number is prefilled.
                    CallUtil.SendSMS(Mortgage_BankerDetailActivity.this, mortgageApplicationPO.contact, "");
                }
            }
        });

        TextView textViewBankerName = (TextView) findViewById(R.id.textViewBankerName);
        ImageView imageViewBanker = (ImageView) findViewById(R.id.imageViewBanker);
        ImageView imageViewBankLogo = (ImageView) findViewById(R.id.imageViewBankLogo);
        ImageView imageViewBankLogo2 = (ImageView) findViewById(R.id.imageViewBankLogo2);
        TextView textViewBankerEmail = (TextView) findViewById(R.id.textviewBankerEmail);
        TextView textViewBankerPhoneNo = (TextView) findViewById(R.id.textViewBankerPhoneNo);

        TextView textViewClientName = (TextView) findViewById(R.id.textViewClientname);
        TextView textViewClientPhoneNo = (TextView) findViewById(R.id.textViewClientPhoneNo);
        TextView textViewClientEmail = (TextView) findViewById(R.id.textViewClientEmail);

        TextView textViewApplicationDescription = (TextView) findViewById(R.id.textViewApplicationDescription);
        TextView textViewCreatedDate = (TextView) findViewById(R.id.textViewDateCreated);
        TextView textViewPropertyName = (TextView) findViewById(R.id.textViewPropertyName);
        // Assigned to the field rather than a local because the X-value callback writes to it
        // later.
        textViewXValuePrice = (TextView) findViewById(R.id.textViewXValue);

        TextView textViewTitle = (TextView) findViewById(R.id.textView_title);
        ImageView imageViewAnonymousBankerBankLogo = (ImageView) findViewById(R.id.imageViewAnonymousBankerBankLogo);
        ViewGroup viewGroupBanker = (ViewGroup) findViewById(R.id.viewGroupBanker);

        TextView textViewPropertyTypeRateDetail = (TextView) findViewById(R.id.textViewPropertyType);
        textViewXValueLabel = (TextView) findViewById(R.id.textViewXValueLabel);
        TextView textViewLabelPurchasePrice = (TextView) findViewById(R.id.textViewPurchasePriceLabel);
        TextView textViewPurchasePrice = (TextView) findViewById(R.id.textViewPurchasePrice);
        TextView textViewLoanAmount = (TextView) findViewById(R.id.textViewLoanAmount);
        TextView textViewCDResearchSubType = (TextView) findViewById(R.id.textViewCdResearchSubType);
        TextView textViewStatus = (TextView) findViewById(R.id.textViewStatus);

        // Maps bankerStatus codes "1" to "8" to labels. Any other value, including null, hides the
        // status view, since equalsIgnoreCase(null) returns false.
        if("1".equalsIgnoreCase(mortgageApplicationPO.bankerStatus)) {
            textViewStatus.setText("Open");
        } else if ("2".equalsIgnoreCase(mortgageApplicationPO.bankerStatus)) {
            textViewStatus.setText("Pending Docs");
        } else if ("3".equalsIgnoreCase(mortgageApplicationPO.bankerStatus)) {
            textViewStatus.setText("Loan Approved");
        } else if ("4".equalsIgnoreCase(mortgageApplicationPO.bankerStatus)) {
            textViewStatus.setText("Loan Not Approved");
        } else if ("5".equalsIgnoreCase(mortgageApplicationPO.bankerStatus)) {
            textViewStatus.setText("Client Accepted");
        } else if ("6".equalsIgnoreCase(mortgageApplicationPO.bankerStatus)) {
            textViewStatus.setText("Client Rejected");
        } else if ("7".equalsIgnoreCase(mortgageApplicationPO.bankerStatus)) {
            textViewStatus.setText("Aborted");
        } else if ("8".equalsIgnoreCase(mortgageApplicationPO.bankerStatus)) {
                textViewStatus.setText("Pending Approval");
        } else {
            textViewStatus.setVisibility(View.GONE);
        }

        // This loader serves the banker photo, the anonymous-bank logo in the level-2 and default
        // branches, and the rate package logo.
        ImageLoader imageLoader = new ImageLoader(this);

        // The banker branch picks one of three layouts by revealProfileLevel: 1 shows the full
        // profile, 2 shows a placeholder with the bank logo, and anything else shows only the
        // application's bank logo.
        if (null != mortgageApplicationPO.bankerPO) {
            BankerPO bankerPo = mortgageApplicationPO.bankerPO;
            viewGroupBanker.setVisibility(View.VISIBLE);
            imageViewAnonymousBankerBankLogo.setVisibility(View.GONE);

            // Defaults to 0 when the field is empty, which falls into the last branch. A non-empty
            // value must be numeric text for parseInt.
            int revealProfileLevel = 0;
            if (!StringUtil.isNullOrEmpty(bankerPo.revealProfileLevel))
                revealProfileLevel = Integer.parseInt(bankerPo.revealProfileLevel);

            // Level 1 shows the banker's photo, name, phone, email and bank logo.
            if (revealProfileLevel == 1) {
                if (!StringUtil.isNullOrEmpty(bankerPo.bankerPhotoUrl)) {
                    // An absolute http or https URL is loaded as is. Anything else is treated as a
                    // path and appended to the app's base URL. Only spaces are escaped, so "img/a
                    // b.png" becomes base URL plus "img/a%20b.png".
                    if (URLUtil.isHttpUrl(bankerPo.bankerPhotoUrl) || URLUtil.isHttpsUrl(bankerPo.bankerPhotoUrl)) {
                        imageLoader.DisplayImage(bankerPo.bankerPhotoUrl.replace(" ", "%20"), imageViewBanker);
                    } else {
                        imageLoader.DisplayImage(PackageUtil.getBaseUrl(this) + bankerPo.bankerPhotoUrl.replace(" ", "%20"), imageViewBanker);
                    }
                } else {
                    // With no photo URL, the placeholder is set as the background and no image
                    // load starts.
                    imageViewBanker.setBackgroundResource(R.drawable.image_banker_placeholder);
                }
                if (!StringUtil.isNullOrEmpty(bankerPo.name)) {
                    textViewBankerName.setText(bankerPo.name);
                } else {
                    textViewBankerName.setText("");
                }
                if (!StringUtil.isNullOrEmpty(bankerPo.contact)) {
                    textViewBankerPhoneNo.setText(bankerPo.contact);
                } else {
                    textViewBankerPhoneNo.setText("");
                    ImageView imageViewCallBanker = (ImageView) findViewById(R.id.imageViewCall);
                    // mutate() gives this view its own drawable state, so lowering alpha to 70 out
                    // of 255 dims only this icon and not others sharing the resource. invalidate()
                    // then redraws it.
                    imageViewCallBanker.getDrawable().mutate().setAlpha(70);
                    imageViewCallBanker.invalidate();

                    ImageView imageViewSmsBanker = (ImageView) findViewById(R.id.imageViewSMS);
                    imageViewSmsBanker.getDrawable().mutate().setAlpha(70);
                    imageViewSmsBanker.invalidate();
                }
                if (!StringUtil.isNullOrEmpty(bankerPo.email)) {
                    textViewBankerEmail.setText(bankerPo.email);
                } else {
                    textViewBankerEmail.setText("");
                    ImageView imageViewEmailBanker = (ImageView) findViewById(R.id.imageViewEmail);
                    imageViewEmailBanker.getDrawable().mutate().setAlpha(70);
                    imageViewEmailBanker.invalidate();
                }
                if(!StringUtil.isNullOrEmpty(bankerPo.bankPhotoUrl)) {
                    // The bank logo uses a separate loader instance from the banker photo.
                    ImageLoader imageLoaderBanker = new ImageLoader(this);
                    if (URLUtil.isHttpUrl(bankerPo.bankPhotoUrl) || URLUtil.isHttpsUrl(bankerPo.bankPhotoUrl)) {
                        imageLoaderBanker.DisplayImage(bankerPo.bankPhotoUrl.replace(" ","%20"), imageViewBankLogo);
                    } else {
                        imageLoaderBanker.DisplayImage(PackageUtil.getBaseUrl(this) + bankerPo.bankPhotoUrl.replace(" ","%20"), imageViewBankLogo);
                    }
                }
            }else if (revealProfileLevel == 2) {
                // Level 2 keeps the banker card visible but withholds identity: placeholder image,
                // blank name and phone, and a notice in the email field.
                viewGroupBanker.setVisibility(View.VISIBLE);
                imageViewAnonymousBankerBankLogo.setVisibility(View.GONE);
                imageViewBanker.setVisibility(View.VISIBLE);

                // Cancelling any pending load on this view stops a late image from overwriting the
                // placeholder.
                imageLoader.cancelLoadImage(imageViewBanker);
                imageViewBanker.setBackgroundResource(R.drawable.image_banker_placeholder);
                textViewBankerName.setText("");
                textViewBankerPhoneNo.setText("");
                textViewBankerEmail.setText("Banker choose not to reveal profile");

                // The bank logo still loads at this level, using the same URL rule as the photo.
                if(!StringUtil.isNullOrEmpty(bankerPo.bankPhotoUrl)) {
                    ImageLoader imageLoaderBanker = new ImageLoader(this);
                    if (URLUtil.isHttpUrl(bankerPo.bankPhotoUrl) || URLUtil.isHttpsUrl(bankerPo.bankPhotoUrl)) {
                        imageLoaderBanker.DisplayImage(bankerPo.bankPhotoUrl.replace(" ","%20"), imageViewBankLogo);
                    } else {
                        imageLoaderBanker.DisplayImage(PackageUtil.getBaseUrl(this) + bankerPo.bankPhotoUrl.replace(" ","%20"), imageViewBankLogo);
                    }
                }

                // The icons are dimmed on the same conditions as level 1, even though the contact
                // text itself is blanked at this level.
                if (StringUtil.isNullOrEmpty(bankerPo.contact)){
                    ImageView imageViewCallBanker = (ImageView) findViewById(R.id.imageViewCall);
                    imageViewCallBanker.getDrawable().mutate().setAlpha(70);
                    imageViewCallBanker.invalidate();

                    ImageView imageViewSmsBanker = (ImageView) findViewById(R.id.imageViewSMS);
                    imageViewSmsBanker.getDrawable().mutate().setAlpha(70);
                    imageViewSmsBanker.invalidate();
                }

                if (StringUtil.isNullOrEmpty(bankerPo.email)){
                    ImageView imageViewEmailBanker = (ImageView) findViewById(R.id.imageViewEmail);
                    imageViewEmailBanker.getDrawable().mutate().setAlpha(70);
                    imageViewEmailBanker.invalidate();
                }

            } else{
                // Levels other than 1 and 2 hide the banker card and show only the application's
                // bank logo. Nothing loads when that bank or its logo URL is missing.
                viewGroupBanker.setVisibility(View.GONE);
                imageViewAnonymousBankerBankLogo.setVisibility(View.VISIBLE);
                BankPO bankPO = mortgageApplicationPO.bankPO;
                if (null != bankPO && !StringUtil.isNullOrEmpty(bankPO.logoUrl) && !StringUtil.isNullOrEmpty(bankPO.logoUrl)) {
                    if (URLUtil.isHttpUrl(bankPO.logoUrl) || URLUtil.isHttpsUrl(bankPO.logoUrl)) {
                        imageLoader.DisplayImage(bankPO.logoUrl.replace(" ", "%20"), imageViewAnonymousBankerBankLogo);
                    } else {
                        imageLoader.DisplayImage(PackageUtil.getBaseUrl(this) + bankPO.logoUrl.replace(" ", "%20"), imageViewAnonymousBankerBankLogo);
                    }
                }
            }
        } else {
            // Without a banker, the screen takes the same anonymous layout as an unknown reveal
            // level.
            viewGroupBanker.setVisibility(View.GONE);
            imageViewAnonymousBankerBankLogo.setVisibility(View.VISIBLE);
            BankPO bankPO = mortgageApplicationPO.bankPO;
            if(null != bankPO && !StringUtil.isNullOrEmpty(bankPO.logoUrl)) {
                ImageLoader imageLoaderBanker = new ImageLoader(this);
                if(!StringUtil.isNullOrEmpty(bankPO.logoUrl)) {
                    if (URLUtil.isHttpUrl(bankPO.logoUrl) || URLUtil.isHttpsUrl(bankPO.logoUrl)) {
                        imageLoaderBanker.DisplayImage(bankPO.logoUrl.replace(" ", "%20"), imageViewAnonymousBankerBankLogo);
                    } else {
                        imageLoaderBanker.DisplayImage(PackageUtil.getBaseUrl(this) + bankPO.logoUrl.replace(" ", "%20"), imageViewAnonymousBankerBankLogo);
                    }
                }
            }
        }

        // The creation date is shown as stored, with "-" when missing. The address below follows
        // the same rule.
        if (!StringUtil.isNullOrEmpty(mortgageApplicationPO.dateCreate))
            textViewCreatedDate.setText(mortgageApplicationPO.dateCreate);
        else
            textViewCreatedDate.setText("-");

        if (!StringUtil.isNullOrEmpty(mortgageApplicationPO.fullAddress))
            textViewPropertyName.setText(mortgageApplicationPO.fullAddress);
        else
            textViewPropertyName.setText("-");

        // Property type comes from two parallel resource arrays; the subtype's index in the key
        // array picks the label from the value array.
        if(!StringUtil.isNullOrEmpty(mortgageApplicationPO.cdResearchSubtype)) {
            String[] propertyTypeKeys = getResources().getStringArray(R.array. mortgagePropertyTypeKey);
            String[] propertyTypeValues = getResources().getStringArray(R.array. mortgagePropertyTypeValue);
            List<String> keysList = new ArrayList<>(Arrays.asList(propertyTypeKeys));
            List<String> valueList = new ArrayList<>(Arrays.asList(propertyTypeValues));

            // Subtype "6" with a model shows the model instead. Lowercasing then capitalizing
            // turns "GARDEN VIEW" into "Garden View".
            if(!StringUtil.isNullOrEmpty(mortgageApplicationPO.model) && "6".equalsIgnoreCase(mortgageApplicationPO.cdResearchSubtype)) {
                textViewCDResearchSubType.setText(WordUtils.capitalize(mortgageApplicationPO.model.toLowerCase()));
            } else {
                // indexOf returns -1 when the subtype is not among the keys. The view then keeps
                // its layout text, and the two arrays must be the same length for the get to stay
                // in range.
                int propertyTypeKeyIndex = keysList.indexOf(mortgageApplicationPO.cdResearchSubtype);

                if (propertyTypeKeyIndex >= 0) {
                    String propertyTypeValue = valueList.get(propertyTypeKeyIndex);
                    textViewCDResearchSubType.setText(propertyTypeValue);
                }
            }
        } else {
            textViewCDResearchSubType.setText("-");
        }

        // The client name fills both the toolbar title and the client card.
        if (!StringUtil.isNullOrEmpty(mortgageApplicationPO.name)) {
            textViewTitle.setText(mortgageApplicationPO.name);
            textViewClientName.setText(mortgageApplicationPO.name);
        } else {
            textViewTitle.setText("-");
            textViewClientName.setText("-");
        }

        // A missing contact leaves the phone text as laid out and dims both the call and SMS
        // icons, while a missing email dims only the email icon.
        if (!StringUtil.isNullOrEmpty(mortgageApplicationPO.contact)) {
            textViewClientPhoneNo.setText(mortgageApplicationPO.contact);
        } else {
            ImageView imageViewCallClient = (ImageView) findViewById(R.id.imageViewClientCall);
            imageViewCallClient.getDrawable().mutate().setAlpha(70);
            imageViewCallClient.invalidate();

            ImageView imageViewSmsClient = (ImageView) findViewById(R.id.imageViewClientSMS);
            imageViewSmsClient.getDrawable().mutate().setAlpha(70);
            imageViewSmsClient.invalidate();
        }
        if (!StringUtil.isNullOrEmpty(mortgageApplicationPO.email)) {
            textViewClientEmail.setText(mortgageApplicationPO.email);
        } else {
            ImageView imageViewEmailClient = (ImageView) findViewById(R.id.imageViewClientEmail);
            imageViewEmailClient.getDrawable().mutate().setAlpha(70);
            imageViewEmailClient.invalidate();
        }

        // Type "1" maps to the IPA string and "2" to the LO string. Another non-empty value shows
        // an empty text, and an empty type leaves the view untouched.
        String ApplicationDescription = "";
        if (!StringUtil.isNullOrEmpty(mortgageApplicationPO.applicationType)) {
            if ("1".equalsIgnoreCase(mortgageApplicationPO.applicationType))
                ApplicationDescription = getString(R.string.IPA);
            else if ("2".equalsIgnoreCase(mortgageApplicationPO.applicationType))
                ApplicationDescription = getString(R.string.LO);

            textViewApplicationDescription.setText(ApplicationDescription);
        }

        // The amount is shown exactly as stored, with no number formatting; purchase price below
        // is treated the same way.
        if (!StringUtil.isNullOrEmpty(mortgageApplicationPO.amount)) {
            textViewLoanAmount.setText(mortgageApplicationPO.amount);
        }

        // Label and value are hidden together so no orphan label remains when there is no purchase
        // price.
        if (!StringUtil.isNullOrEmpty(mortgageApplicationPO.purchasePrice)) {
            textViewPurchasePrice.setText(mortgageApplicationPO.purchasePrice);
            textViewLabelPurchasePrice.setVisibility(View.VISIBLE);
            textViewPurchasePrice.setVisibility(View.VISIBLE);
        } else {
            textViewLabelPurchasePrice.setVisibility(View.GONE);
            textViewPurchasePrice.setVisibility(View.GONE);
        }

        // The rate package section fills only when ratePO exists. Otherwise those views keep their
        // layout contents.
        if (null != mortgageApplicationPO.ratePO) {
            MortgageRatePo ratePo = mortgageApplicationPO.ratePO;
            BankPO bankPO = ratePo.bankPO;

            if (null != bankPO && !StringUtil.isNullOrEmpty(bankPO.logoUrl)){
                // Same URL rule as above with the test inverted: only non-http(s) values get the
                // base URL prefix.
                if (!URLUtil.isHttpUrl(bankPO.logoUrl) && !URLUtil.isHttpsUrl(bankPO.logoUrl)) {
                    imageLoader.DisplayImage(PackageUtil.getBaseUrl(this) + bankPO.logoUrl.replace(" ", "%20"), imageViewBankLogo2);
                } else {
                    imageLoader.DisplayImage(bankPO.logoUrl.replace(" ", "%20"), imageViewBankLogo2);
                }
            }

            TextView textViewRateType = (TextView) findViewById(R.id.textViewRateType);
            TextView textViewRateDescription = (TextView) findViewById(R.id.textViewInterestRateDetail);
            // Rate type "1" is Fixed and "2" is Floating. Anything else, or empty, shows "-".
            if(!StringUtil.isNullOrEmpty(ratePo.rateType)) {
                if("1".equalsIgnoreCase(ratePo.rateType)) {
                    textViewRateType.setText("Fixed");
                } else if ("2".equalsIgnoreCase(ratePo.rateType)) {
                    textViewRateType.setText("Floating");
                } else {
                    textViewRateType.setText("-");
                }
            } else {
                textViewRateType.setText("-");
            }

            TextView textViewLockInPeriod = (TextView) findViewById(R.id.textViewLockInPeriod);
            if (!StringUtil.isNullOrEmpty(ratePo.lockInPeriod)){
                // The parsed number only chooses the plural: "2" gives "2 Yrs", while "1" or "0"
                // gives "1 Yr" or "0 Yr". The original string is what is displayed.
                int lockInPeriod = Integer.parseInt(ratePo.lockInPeriod);
                if (lockInPeriod>1) {
                    textViewLockInPeriod.setText(ratePo.lockInPeriod+" Yrs");
                } else {
                    textViewLockInPeriod.setText(ratePo.lockInPeriod+" Yr");
                }
            } else {
                textViewLockInPeriod.setText("-");
            }

            TextView textViewApplicationTitle = (TextView) findViewById(R.id.textViewSubHeader);
            if (!StringUtil.isNullOrEmpty(ratePo.packageName)) {
                textViewApplicationTitle.setText(ratePo.packageName);
            } else {
                textViewApplicationTitle.setText("-");
            }

            TextView textViewRate = (TextView) findViewById(R.id.textViewRate);

            // When yearlyRates is null, the rate and description views keep their layout text.
            List<YearlyRatePO> rates = ratePo.yearlyRates;

            if (null != rates){
                Double totalRate = 0.0;
                int numOfYears = 0;

                for(YearlyRatePO yearlyRatePo: rates){
                    // Only entries with a rate and a year other than "0" count. For years 0, 1 and
                    // 2 with rates 1.0, 1.5 and 2.0, year 0 is skipped and the average is
                    // (1.5+2.0)/2 = 1.75, shown as "1.75 %".
                    if (!StringUtil.isNullOrEmpty(yearlyRatePo.rate) && (!"0".equalsIgnoreCase(yearlyRatePo.year))) {
                        numOfYears ++;
                        totalRate += Double.parseDouble(yearlyRatePo.rate);
                    }
                }
                // numOfYears guards the division. With no counted years the rate shows "-", and
                // String.format uses the device's default locale for the decimal separator.
                textViewRate.setText(numOfYears > 0 ? (String.format("%.2f",totalRate/numOfYears))+" %" : "-");
                // Counts of 0 and 1 both use the singular label, so zero years reads "0 yr avg".
                if(numOfYears<=1){
                    textViewRateDescription.setText("Interest Rate \n ("+numOfYears+" yr avg)");
                } else {
                    textViewRateDescription.setText("Interest Rate \n ("+numOfYears+" yrs avg)");
                }
            }

            // Only the first property type in the list is shown. An empty or null list leaves the
            // view as laid out.
            if(null != ratePo.propertyTypesAsList && ratePo.propertyTypesAsList.size()>0) {
                String propertyType = ratePo.propertyTypesAsList.get(0);

                if (!StringUtil.isNullOrEmpty(propertyType)) {
                    if ("1".equalsIgnoreCase(propertyType)) {
                        textViewPropertyTypeRateDetail.setText("HDB");
                    } else if ("2".equalsIgnoreCase(propertyType)) {
                        textViewPropertyTypeRateDetail.setText("Private");
                    } else if ("3".equalsIgnoreCase(propertyType)) {
                        textViewPropertyTypeRateDetail.setText("Commercial");
                    } else {
                        textViewPropertyTypeRateDetail.setText("-");
                    }
                } else {
                    textViewPropertyTypeRateDetail.setText("-");
                }
            }
        }
        // Called last, after the X-value views have been assigned, so the request starts only once
        // all static fields are filled.
        getXValue();
    }

    /**
     * Requests an estimated value for the property. With no cdResearchSubtype there is nothing to
     * query, so both X-value views are hidden and no request is sent.
     */
    private void getXValue() {
        if (StringUtil.isNullOrEmpty(mortgageApplicationPO.cdResearchSubtype)) {
            textViewXValueLabel.setVisibility(View.GONE);
            textViewXValuePrice.setText("");
            textViewXValuePrice.setVisibility(View.GONE);
        } else {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("action", "loadXValue");
            parameters.put("postalCode",mortgageApplicationPO.postalCode);
            // The subtype is parsed as an integer for CommonUtil.isLanded. Unit floor and unit
            // number are sent only when that check returns false.
            if (!CommonUtil.isLanded(Integer.parseInt(mortgageApplicationPO.cdResearchSubtype))) {
                // Non-landed properties need a unit floor and unit number
                if (StringUtil.isNullOrEmpty(mortgageApplicationPO.unitFloor)) {
                    // Fixed default values are sent when the application has no unit floor or unit
                    // number, so the request always carries both keys in this branch.
                    parameters.put("unitFloor", "03");
                } else {
                    parameters.put("unitFloor", mortgageApplicationPO.unitFloor);
                }
                if (StringUtil.isNullOrEmpty(mortgageApplicationPO.unitNo)) {
                    parameters.put("unitNo", "99");
                } else {
                    parameters.put("unitNo", mortgageApplicationPO.unitNo);
                }
            }
            parameters.put("cdResearchSubtype",mortgageApplicationPO.cdResearchSubtype);
            // Size is omitted when empty or "0". Otherwise its integer value goes through
            // NumberUtil.convertToSqM before being sent.
            if(!StringUtil.isNullOrEmpty(mortgageApplicationPO.size) && !mortgageApplicationPO.size.equals("0"))
                parameters.put("size",String.valueOf(NumberUtil.convertToSqM(Integer.parseInt(mortgageApplicationPO.size))));
            // The request always asks for sale ("S") values.
            parameters.put("saleOrRent","S");

            // The request posts to the base URL plus Constants.consumerAPI. The builder options
            // turn off the progress bar, closing on error, and response checking, and suppress
            // exceptions before execute starts it.
            new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.consumerAPI, parameters, "xValue", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                @Override
                public void handleResponse(JSONObject json) throws Exception {
                    // A missing or JSON-null xValue hides both label and value.
                    if (json.has("xValue") && !json.isNull("xValue")) {
                        String x_value = json.getString("xValue");
                        // A numeric xValue is rounded, then formatted, so "1234567.6" becomes
                        // 1234568 and is shown as "$1,234,568". A non-numeric string is displayed
                        // unchanged.
                        if (StringUtil.isDouble(x_value)){
                            DecimalFormat formatter = new DecimalFormat("$#,###");
                            x_value = formatter.format(Math.round(Double.parseDouble(x_value)));
                        }

                        textViewXValuePrice.setText(x_value);
                        textViewXValuePrice.setVisibility(View.VISIBLE);
                        textViewXValueLabel.setVisibility(View.VISIBLE);
                    } else {
                        textViewXValuePrice.setText("-");
                        textViewXValuePrice.setVisibility(View.GONE);
                        textViewXValueLabel.setVisibility(View.GONE);
                    }
                }
            }).setShowProgressBar(false).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();
        }
    }

    /**
     * Public with a single View parameter, the form Android requires for a handler named in a
     * layout's onClick attribute. It only shows the consent dialog.
     */
    public void goToSupportDocuments(View view) {
        showDisclaimer();
    }

    /**
     * Shows a consent dialog before any document screen opens. Only the positive button proceeds;
     * Cancel dismisses.
     */
    void showDisclaimer(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        goToSupportDocs();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Disclaimer")
                .setMessage(getString(R.string.mortgage_image_disclaimer))
                .setPositiveButton("I Consent",dialogClickListener)
                .setNegativeButton("Cancel",dialogClickListener)
                .show();
    }

    /**
     * Loads or creates the document record, picks the email to hand over, and opens
     * LoanSupportDocActivity with request code 123.
     */
    void goToSupportDocs() {
        CollateDocumentPO collateDocumentPO = null;
        // Without an id, the SQLite lookup is skipped and collateDocumentPO stays null, so a new
        // record is built below.
        if (!StringUtil.isNullOrEmpty(mortgageApplicationPO.id)){
            MortgageAppDataSource dataSource = new MortgageAppDataSource
                    (this);
            // The data source is opened just for this lookup and closed right after.
            dataSource.open();
            collateDocumentPO = dataSource.selectMortgageApplicationByIncomingLeadID(mortgageApplicationPO.id);
            dataSource.close();

        }

        // Default address, kept when there is no banker or when the banker's level is above 2.
        String bankerEmail = "recipient@example.com";

        BankerPO bankerPo = mortgageApplicationPO.bankerPO;
        if (bankerPo != null) {
            int revealProfileLevel = 0;

            if (!StringUtil.isNullOrEmpty(bankerPo.revealProfileLevel))
                revealProfileLevel = Integer.parseInt(bankerPo.revealProfileLevel);
            // Levels 0, 1 and 2 hand over the banker's own email, falling back to the default when
            // it is empty. Higher levels always use the default.
            if (revealProfileLevel > 2)
                bankerEmail = "recipient@example.com";
            else {
                bankerEmail = bankerPo.email;
                if (StringUtil.isNullOrEmpty(bankerEmail))
                    bankerEmail = "recipient@example.com";
            }
        }

        // An existing stored record is passed as is; otherwise a new one is filled from the
        // application fields below.
        if (null != collateDocumentPO) {
            Intent i = new Intent(this, LoanSupportDocActivity.class);
            i.putExtra("CollateDoc", collateDocumentPO);
            i.putExtra("BankerEmail", bankerEmail);
            startActivityForResult(i, 123);
        } else {
            CollateDocumentPO newCollateDocumentPO = new CollateDocumentPO();
            newCollateDocumentPO.mortgage_lead_id = mortgageApplicationPO.id;
            newCollateDocumentPO.applicantName = mortgageApplicationPO.name;
            newCollateDocumentPO.applicantEmail = mortgageApplicationPO.email;
            newCollateDocumentPO.applicantMobileNum = mortgageApplicationPO.contact;
            newCollateDocumentPO.loanAmount = mortgageApplicationPO.amount;
            newCollateDocumentPO.address = mortgageApplicationPO.address;
            newCollateDocumentPO.postalCode = mortgageApplicationPO.postalCode;
            newCollateDocumentPO.unitNo = mortgageApplicationPO.unitNo;
            newCollateDocumentPO.unitFloor = mortgageApplicationPO.unitFloor;
            newCollateDocumentPO.size = mortgageApplicationPO.size;
            newCollateDocumentPO.cdResearchSubtype = mortgageApplicationPO.cdResearchSubtype;
            // Type "1" becomes "IPA" and "2" becomes "LO". Any other value leaves applicationType
            // as the new object sets it.
            if ("1".equalsIgnoreCase(mortgageApplicationPO.applicationType))
                newCollateDocumentPO.applicationType = "IPA";
            else if ("2".equalsIgnoreCase(mortgageApplicationPO.applicationType))
                newCollateDocumentPO.applicationType = "LO";

            // Both branches pass the same extras, so LoanSupportDocActivity always receives a
            // record and an email.
            Intent i = new Intent(this, LoanSupportDocActivity.class);
            i.putExtra("CollateDoc", newCollateDocumentPO);
            i.putExtra("BankerEmail", bankerEmail);
            startActivityForResult(i, 123);
        }
    }
}
