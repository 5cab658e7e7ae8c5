/*
 * Fragment that shows one property news article passed as a JSON array in the "newsItemList"
 * argument. Item 0 is the article and item 1, if present, is the next article. onCreate parses the
 * array and onCreateView renders the title, date and source, puts the HTML body in a WebView, and
 * shows the next article as a one-row list. Tapping that row moves to the next page only when the
 * host is the news pager activity.
 */
package sg.eldaza.mobile.fragment;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import sg.eldaza.mobile.activity.PropertyNewsPagerActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.adapter.PropertyNewsListAdapter;
import sg.eldaza.mobile.component.ExpandableHeightListView;
import sg.eldaza.mobile.domain.PropertyNewsPO;

public class PropertyNewsDetailFragment extends Fragment {

    /**
     * Set from item 0 in onCreate, and must be non-null by the time onCreateView reads it.
     */
    PropertyNewsPO news = null;
    PropertyNewsPO nextArticle = null;
    
    View rootView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument must be a JSON array with at least one item, because get(0) throws on an
        // empty list.
        String newsItemJson = getArguments().getString("newsItemList");
        Type collectionType = new TypeToken<ArrayList<PropertyNewsPO>>() {
        }.getType();
        ArrayList<PropertyNewsPO> list = (ArrayList<PropertyNewsPO>) new Gson().fromJson(newsItemJson, collectionType);
        news = list.get(0);
        // Items after index 1 are ignored.
        if (list.size() > 1) {
            nextArticle = list.get(1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_property_news_detail, container, false);
        TextView titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        TextView postDateTextView = (TextView) rootView.findViewById(R.id.postDateTextView);
        TextView sourceTextView = (TextView) rootView.findViewById(R.id.sourceTextView);
        TextView nextArtTextView = (TextView) rootView.findViewById(R.id.nextArticleTextView);
        WebView webView = (WebView) rootView.findViewById(R.id.webView1);
        ExpandableHeightListView listView = (ExpandableHeightListView) rootView.findViewById(R.id.listView_nextArticle);
        // Both font files must exist in the app's assets folder.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Roboto_Regular.ttf");
        Typeface headerfont = Typeface.createFromAsset(getActivity().getAssets(), "Roboto_Bold.ttf");
        titleTextView.setTypeface(headerfont);
        postDateTextView.setTypeface(font);
        sourceTextView.setTypeface(font);

        titleTextView.setText(news.getTitle());
        postDateTextView.setText("Posted on " + news.getDatePosted());
        sourceTextView.setText(news.getSource());
        // Centres images and shrinks wide ones to the WebView width, with the height keeping their
        // aspect ratio.
        String styleCSS = "<style>img{margin: auto; max-width:100%; height: auto}</style>";

        webView.getSettings().setJavaScriptEnabled(true);
        // The article HTML goes into a minimal page with the image style in its head and a
        // transparent body, so the layout's background shows through.
        webView.loadDataWithBaseURL(null, "<html><head><title></title>" + styleCSS +
                "</head><body style=\"background:transparent;\">" + news.getContent() +
                "</body></html>", "text/html", "utf-8", null);
        WebSettings webSettings = webView.getSettings();
        // Set the serif font family name
        webSettings.setSerifFontFamily("monospace");
        // Set default font size
        webSettings.setDefaultFontSize(18);

        // The next article is shown through the same list adapter as the news list, wrapped in a
        // one-item list.
        if (nextArticle != null) {
            nextArtTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            listView.setExpanded(true);
            ArrayList<PropertyNewsPO> newsList = new ArrayList<PropertyNewsPO>();
            newsList.add(nextArticle);
            PropertyNewsListAdapter adapter = new PropertyNewsListAdapter(getActivity(), newsList, true);
            listView.setAdapter(adapter);
        } else {
            // With no next article, both the heading and the list are hidden.
            nextArtTextView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
        
        // Set even when the list is hidden; in any host other than the news pager activity a tap
        // does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // if from pager activity, scroll to next page
                if (getActivity() instanceof PropertyNewsPagerActivity) {
                    ((PropertyNewsPagerActivity) getActivity()).scrollToNextPage();
                }
            }
        });

        return rootView;
    }

}
