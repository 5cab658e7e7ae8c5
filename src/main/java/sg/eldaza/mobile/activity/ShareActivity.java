/*
 * Shows a news item's title with a list of share targets, and on a tap hands the item's link or
 * share text to the clipboard, a Facebook share dialog, WhatsApp, Twitter, an email app or an SMS
 * app, then closes the screen. The item arrives as JSON in the "newsSharing" extra and is parsed
 * with Gson into a PropertyNewsPO that every share method reads. The tapped row's position picks
 * the target, so the order of the propertyNews_ShareOptions array must match the switch in
 * setViews. Facebook sharing ties its ShareDialog to the CallbackManager created in setViews.
 */
package sg.eldaza.mobile.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import sg.eldaza.mobile.adapter.PropertyNewsSharingArrayAdapter;
import sg.eldaza.mobile.domain.PropertyNewsPO;

public class ShareActivity extends BaseActivity {
    /**
     * Created in setViews and registered with each ShareDialog; the registered callbacks take no
     * action.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    PropertyNewsPO newsToShare;
    /**
     * Row labels for the list; an entry's index is what the switch in setViews maps to a share
     * target.
     */
    String[] shareOptions;

    @Override
    int getRootLayout() {
        return R.layout.activity_property_news_share_option;
    }

    @Override
    void getParametersFromIntent() {
        String newsItemJson = getIntent().getStringExtra("newsSharing");
        // Gson returns null for a null string, so without the extra setViews fails when it reads
        // the title.
        newsToShare = new Gson().fromJson(newsItemJson, PropertyNewsPO.class);
    }

    @Override
    void setViews() {

        callbackManager = CallbackManager.Factory.create();
        shareOptions = getResources().getStringArray(R.array.propertyNews_ShareOptions);

        Button cancelButton = (Button) findViewById(R.id.shareCancelBtn);
        TextView titleTextView = (TextView) findViewById(R.id.newsTitleTextView);
        ListView shareListView = (ListView) findViewById(R.id.shareListView);

        titleTextView.setText(this.newsToShare.getTitle());
        // Capture button clicks
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Close this screen
                ShareActivity.this.onBackPressed();
            }
        });

        PropertyNewsSharingArrayAdapter adapter = new PropertyNewsSharingArrayAdapter(this, this.shareOptions);
        // Set the ArrayAdapter as the ListView's adapter.
        shareListView.setAdapter(adapter);
        // Capture button clicks on ListView items
        shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, final View view, int position, long id) {
                final String itemAtPosition = (String) adapter.getItemAtPosition(position);

                // Position, not the label text, chooses the target: tapping the third row
                // (position 2) starts WhatsApp, and any position above 5 shares nothing.
                switch (position) {
                    case 0:
                        copyLinkForPropertyNews();
                        break;
                    case 1:
                        shareOnFacebook();
                        break;
                    case 2:
                        shareOnWhatsapp();
                        break;
                    case 3:
                        shareOnTwitter();
                        break;
                    case 4:
                        shareLinkByEmail();
                        break;
                    case 5:
                        shareLinkBySMS();
                        break;
                    default:

                        break;
                }
                // Close this screen
                ShareActivity.this.onBackPressed();
            }

        });

        // The SDK is initialized before the ShareDialog is built and given the callback manager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        shareDialog = new ShareDialog(ShareActivity.this);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {}
        });
    }


    private void regToWx()
    {

    }

    private void copyLinkForPropertyNews() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies the item's web URL as plain text under the label "copy link".
        ClipData clip = ClipData.newPlainText("copy link", newsToShare.getWebUrl(this));
        clipboard.setPrimaryClip(clip);
        LayoutInflater inflater = getLayoutInflater();
        // A custom layout is inflated so the toast shows the "link copied" view, centred
        // vertically.
        View toastLayout = inflater.inflate(R.layout.toast_link_copied,
                (ViewGroup) findViewById(R.id.toast_link_copied));
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastLayout);
        toast.show();
    }

    private void shareOnFacebook() {
        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
            shareDialog = new ShareDialog(ShareActivity.this);

            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException error) {
                }
            });
            // If the dialog cannot show link content, nothing is shared and the screen still
            // closes.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                // Empty title; the share text becomes the description and the web URL the shared
                // link.
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle("")
                        .setContentDescription(this.newsToShare.getShareText(this))
                        .setContentUrl(Uri.parse(newsToShare.getWebUrl(this))).build();
                shareDialog.show(linkContent);
            }

        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    private void shareOnWhatsapp() {
        Intent whatsapp = new Intent(Intent.ACTION_SEND);
        String whatsappMsg = this.newsToShare.getShareText(this);
        whatsapp.putExtra(Intent.EXTRA_TEXT, whatsappMsg);
        whatsapp.setType("text/plain");
        // Limiting the intent to the WhatsApp package means no chooser appears; if the app is
        // missing, the exception is only logged.
        whatsapp.setPackage("com.whatsapp");
        try {
            startActivity(whatsapp);
        } catch (android.content.ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareOnTwitter() {
        String tweetUrl = "";
        try {
            // Title and link are percent-encoded as query parameters of the tweet intent URL;
            // URLEncoder turns spaces into '+', for example "Home Prices" becomes "Home+Prices".
            tweetUrl = "https://twitter.com/intent/tweet?text="
                    + URLEncoder.encode(this.newsToShare.getTitle(), "UTF-8")
                    + "&url=" + URLEncoder.encode(this.newsToShare.getWebUrl(this), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            // Falls back to Uri.encode, which turns spaces into "%20", if UTF-8 is reported
            // unsupported.
            tweetUrl = "https://twitter.com/intent/tweet?text="
                    + Uri.encode(this.newsToShare.getTitle())
                    + "&url=" + Uri.encode(this.newsToShare.getWebUrl(this));
        }
        // Prints the built URL to standard output.
        System.out.println("tweeturl -- " + tweetUrl);
        // Create intent using ACTION_VIEW and a normal Twitter url:
        Uri uri = Uri.parse(tweetUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // Narrow down to the official Twitter app
        intent.setPackage("com.twitter.android");

        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareLinkByEmail() {
        // ACTION_SENDTO with a bare "mailto:" limits handlers to email apps and leaves the
        // recipient for the user to fill in; the title is the subject and the share text the body.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.newsToShare.getTitle());
        emailIntent.putExtra(Intent.EXTRA_TEXT, this.newsToShare.getShareText(this));
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void shareLinkBySMS() {

        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);

            // An "sms" URI with an empty number leaves the recipient blank, while "sms_body"
            // pre-fills the message text.
            smsIntent.setData(Uri.fromParts("sms", "", null));
            smsIntent.putExtra("sms_body", this.newsToShare.getShareText(this));

            startActivity(smsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
