/*
 * Runs a three-step wizard in a pager that cannot be swiped. Each page view carries its own
 * PageDataViewHandler, stored as a view tag. setViews wires the back arrow and the title, then
 * builds the pages. Whenever the adapter's finishUpdate sees a position different from the last
 * one, it asks that page's handler to loadPage and overrideTitle. Taps on a page's rows move the
 * pager to fixed page indexes, and every page selection hides the soft keyboard.
 */
package sg.eldaza.mobile.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;

public class MortgageConnectActivity extends BaseActivity {

    private ImageView imageViewBack;
    private ImageView imgTrash;
    private TextView textViewTitle;
    private TextView textViewSubtitle;
    /**
     * These rows come from the first two pages. They are assigned when those pages are inflated,
     * but they get click listeners only in each page's loadPage, so they do nothing until their
     * page has been shown once.
     */
    private ViewGroup relativeLayout_history;
    private ViewGroup relativeLayout_submitapplication;
    private ViewGroup relativeLayout_requestBanker;
    private ViewGroup relativeLayout_sendToNetworkBanker;
    private ViewGroup relativeLayout_supportingDocumentsPDF;
    private CustomViewPager viewPagerPages;

    /**
     * These are positions in the pages list. Only indexes 0 to 2 are built in initializeViewPager,
     * so jumps to 3 and 4 are guarded by a size check.
     */
    private static final int PAGE_FIRST = 0;
    private static final int PAGE_SECOND = 1;
    private static final int PAGE_REQUEST_FOR_BANKER = 2;
    private static final int PAGE_SEND_NETWORK_BANKER = 3;
    private static final int PAGE_COLLECT_ALL_SUPPORT_DOCUMENTS = 4;

    /**
     * Pages in pager order, so a pager position is also the index used by getPageDataViewHandler.
     */
    private final List<View> pages = new ArrayList<>();
    /**
     * This is the position whose handler was loaded last, and -1 means none yet. The first
     * finishUpdate, at position 0, therefore always loads page 0.
     */
    private int currentPage = -1;
    /**
     * The pager's view id is reused as the tag key, because setTag(int, Object) needs an id
     * resource. Each page stores its handler under this key.
     */
    private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;

    @Override
    int getRootLayout() {
        return R.layout.activity_mortgage_connect;
    }

    @Override
    void getParametersFromIntent() {
    }

    @Override
    void setViews() {
        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        textViewTitle = (TextView) findViewById(R.id.textView_title);
        // This must be assigned before initializeViewPager runs, because the adapter and the page
        // listeners read this field when they fire.
        viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);
        initializeViewPager();
    }

    private void initializeViewPager() {
        // Clearing first keeps the list at exactly three pages if the pager is set up again.
        pages.clear();
        pages.add(initializeMotgageChooser1());
        pages.add(initializeMotgageChooser2());
        pages.add(initialzeMortgageDetail());

        // Paging is switched off here, so the page changes made in this class come from
        // setCurrentItem calls in the row listeners.
        viewPagerPages.setPagingEnabled(false);
        viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {

            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);

                int page = viewPagerPages.getCurrentItem();

                // finishUpdate can run several times for the same position, so the handler is
                // loaded only on a change. For example, moving from 0 to 1 loads page 1 once, and
                // a repeated update while on 1 is skipped.
                if (currentPage == -1 || currentPage != page) {
                    getPageDataViewHandler(page).loadPage();
                    getPageDataViewHandler(page).overrideTitle();

                }
                currentPage = page;
            }
        });

        viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Runs on every page selection, so a keyboard left open by one page does not stay
                // over the next.
                UIUtil.hideKeyboard(MortgageConnectActivity.this);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    //step 1
    private View initializeMotgageChooser1() {
        final View page = View.inflate(this, R.layout.mortgage_connect_step_1, null);
        relativeLayout_submitapplication = (ViewGroup) page.findViewById(R.id.relativeLayout_submitapplication);
        relativeLayout_history = (ViewGroup) page.findViewById(R.id.relativeLayoutViewHistory);


        // The handler is attached as a tag so finishUpdate can find it by position. The listeners
        // are set in loadPage rather than here, so they are installed when the page is first
        // shown.
        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void loadPage() {
                relativeLayout_submitapplication.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Animated move to the second page, index 1, which holds the banker
                        // options.
                        viewPagerPages.setCurrentItem(PAGE_SECOND, true);
                    }
                });
                relativeLayout_history.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                    }
                });
                refreshPage();
            }

            @Override
            public void overrideTitle() {



            }

            @Override
            public void refreshPage() {

            }

            @Override
            public void setTopRightAction(final TextView textViewAction) {

            }

            @Override
            public String validateData() {
                return null;
            }
        });

        return page;

    }

    //step 2
    private View initializeMotgageChooser2() {
        final View page = View.inflate(this, R.layout.mortgage_connect_step_2, null);
        relativeLayout_sendToNetworkBanker = (ViewGroup) page.findViewById(R.id.relativeLayout_sendToNetWorkBanker);
        relativeLayout_requestBanker = (ViewGroup) page.findViewById(R.id.relativeLayoutRequestForBanker);
        relativeLayout_supportingDocumentsPDF = (ViewGroup) page.findViewById(R.id.collectDocumentsToPDF);


        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void loadPage() {
                relativeLayout_sendToNetworkBanker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // With the three pages built in initializeViewPager, index 3 is out of
                        // range, so this tap leaves the pager where it is.
                        if (PAGE_SEND_NETWORK_BANKER < pages.size()) {
                            viewPagerPages.setCurrentItem(PAGE_SEND_NETWORK_BANKER);
                        }
                    }
                });
                relativeLayout_requestBanker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Index 2 is the banker detail page, the last page that is built.
                        viewPagerPages.setCurrentItem(PAGE_REQUEST_FOR_BANKER, true);


                    }
                });
                relativeLayout_supportingDocumentsPDF.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Index 4 is likewise beyond the three built pages, so the size check
                        // stops the move.
                        if (PAGE_COLLECT_ALL_SUPPORT_DOCUMENTS < pages.size()) {
                            viewPagerPages.setCurrentItem(PAGE_COLLECT_ALL_SUPPORT_DOCUMENTS);
                        }


                    }
                });
                refreshPage();
            }

            @Override
            public void overrideTitle() {



            }

            @Override
            public void refreshPage() {

            }

            @Override
            public void setTopRightAction(final TextView textViewAction) {

            }

            @Override
            public String validateData() {
                return null;
            }
        });

        return page;

    }

    private View initialzeMortgageDetail() {
        // This is the third page. Its handler has no listeners to set, and its loadPage only calls
        // refreshPage.
        final View page = View.inflate(this, R.layout.request_for_banker_detail, null);

        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void loadPage() {
                refreshPage();
            }

            @Override
            public void overrideTitle() {


            }

            @Override
            public void refreshPage() {

            }

            @Override
            public void setTopRightAction(final TextView textViewAction) {

            }

            @Override
            public String validateData() {
                return null;
            }
        });
        return page;
    }

    private PageDataViewHandler getPageDataViewHandler(final int position) {
        // An index outside pages throws IndexOutOfBoundsException. Every page built in this class
        // sets its tag, so positions 0 to 2 always yield a handler.
        final View viewPage = pages.get(position);
        final PageDataViewHandler pageDataViewHandler = (PageDataViewHandler) viewPage.getTag(KEY_PAGE_DATA_VIEW_HANDLER);
        return pageDataViewHandler;
    }

}
