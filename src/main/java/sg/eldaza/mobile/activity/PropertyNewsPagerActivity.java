/*
 * Shows a list of property news items, received as JSON, as swipeable pages that open at a chosen
 * page, and lets the user share the page on screen. setViews reads newsList and startPage, so the
 * intent has to be parsed before the views are set up. A page counter label fades in while the
 * user drags and fades out again once the pager is idle. Other code can move the pager with
 * scrollToPage or scrollToNextPage.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import sg.eldaza.mobile.adapter.PropertyNewsPagerAdapter;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.domain.PropertyNewsPO;

public class PropertyNewsPagerActivity extends BaseActivity {
    
    PropertyNewsPagerAdapter pagerAdapter;
    ViewPager mViewPager;
    int startPage;
    /**
     * Parsed from the intent JSON; the pager adapter and the share button both index into this
     * same list by pager position.
     */
    ArrayList<PropertyNewsPO> newsList;
    private TextView pageLabel;

    @Override
    int getRootLayout() {
        return R.layout.activity_property_news_pager;
    }

    @Override
    void getParametersFromIntent() {
        // news list passed as JSON, plus the page to open first
        String newsItemJson = getIntent().getStringExtra("newsItemList");
        this.startPage = getIntent().getIntExtra("startPage", 0);
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a list of
        // PropertyNewsPO objects and not a list of generic maps.
        Type collectionType_event = new TypeToken<ArrayList<PropertyNewsPO>>(){}.getType();
        newsList = new Gson().fromJson(newsItemJson, collectionType_event);
    }

    @Override
    void setViews() {
        AutoChangeBackgroundButton backButton = (AutoChangeBackgroundButton) findViewById(R.id.backButton);
        AutoChangeBackgroundButton shareButton = (AutoChangeBackgroundButton) findViewById(R.id.imgBtnShare);
        
        pageLabel = (TextView) findViewById(R.id.textView_pageLabel);
        // Fades the counter out from whatever alpha it has now to fully transparent over one
        // second; setFillAfter keeps it hidden when the animation ends.
        Animation anim = new AlphaAnimation(pageLabel.getAlpha(), 0f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(1000);
        anim.setFillAfter(true);
        pageLabel.startAnimation(anim);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The pager's current position equals the index into newsList because the adapter
                // was built from that same list.
                int position = mViewPager.getCurrentItem();
                PropertyNewsPO currentNews = newsList.get(position);
                // The item is passed to ShareActivity as a JSON string under "newsSharing", since
                // the extra carries a string and not the object.
                String propertyNewsString = new Gson().toJson(currentNews);
                
                Intent i = new Intent(PropertyNewsPagerActivity.this, ShareActivity.class);
                i.putExtra("newsSharing", propertyNewsString);
                startActivity(i);
            }
        });
        
        mViewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new PropertyNewsPagerAdapter(getFragmentManager(), newsList);
        mViewPager.setAdapter(pagerAdapter);
        // The adapter is set first so that startPage refers to a page that exists when the pager
        // jumps to it.
        mViewPager.setCurrentItem(startPage);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                pageLabel = (TextView) PropertyNewsPagerActivity.this.findViewById(R.id.textView_pageLabel);
                Animation anim = new AlphaAnimation(pageLabel.getAlpha(), 0f);
                anim.setInterpolator(new AccelerateInterpolator());
                anim.setDuration(1000);
                anim.setFillAfter(true);
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position is zero based, so while scrolling from the third of ten pages the label
                // reads "3/10".
                pageLabel.setText(position + 1 + "/" + newsList.size());
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                // show the page label while dragging, fade it out once idle
                if (state != ViewPager.SCROLL_STATE_SETTLING) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        Animation anim = new AlphaAnimation(pageLabel.getAlpha(), 0f);
                        anim.setInterpolator(new AccelerateInterpolator());
                        anim.setDuration(1000);
                        anim.setFillAfter(true);
                        pageLabel.startAnimation(anim);
                    } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        Animation anim = new AlphaAnimation(pageLabel.getAlpha(), 1f);
                        anim.setInterpolator(new AccelerateInterpolator());
                        anim.setDuration(1000);
                        anim.setFillAfter(true);
                        pageLabel.startAnimation(anim);
                    }
                }
            }
        });
    }

    public void scrollToNextPage() {
        // Asks for the page after the current one with animation; the pager decides what happens
        // past the last page.
        scrollToPage(mViewPager.getCurrentItem() + 1, true);
    }

    public void scrollToPage(int position, boolean animated) {
        mViewPager.setCurrentItem(position, animated);
    }
    
}
