/*
 * Runs a three-page wizard in a pager that cannot be swiped: an introduction page, a benefits
 * checklist and a process checklist. Each page is inflated once in setViews and tagged with a
 * PageDataViewHandler. Whenever the shown page changes, the adapter's finishUpdate looks up that
 * page's handler and calls loadPage and then overrideTitle, and loadPage is where the page's
 * buttons get their click listeners. Both checklist pages block moving forward until every box is
 * ticked. The last page then starts ContestFormActivity for a result, and an OK result is passed
 * back to this activity's caller before it finishes.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;

/**
 * All related to mortgage client screen
 */
public class RegisterMortgageClientActivity extends BaseActivity{

    /**
     * Each page stores its handler under the pager's own view id, used as the tag key; View.setTag
     * with a key needs an id resource, which this is.
     */
    private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;

    /**
     * Request code for ContestFormActivity, matched again in onActivityResult.
     */
    private int REQUEST_CONTEST = 7;

    private CustomViewPager viewPagerPages;

    private final List<View> pages = new ArrayList<View>();

    /**
     * Index of the last page whose handler was loaded; -1 means none yet, so the first
     * finishUpdate always loads a page.
     */
    private int currentPage = -1;

    /**
     * Assigned in initializeMortgageProcess and read by that page's validateData.
     */
    CheckBox chkMortgageAnalysis;
    CheckBox chkIPAApproval;
    CheckBox chkLoanApplication;
    CheckBox chkHomeClosing;

    /**
     * Assigned in initializeClientBenefit and read by that page's validateData.
     */
    CheckBox checkBoxLoanPreApproval,checkBoxIPA,checkBoxCompetitiveRates,checkBoxTitleSearchAndBankruptcyCheck;

    @Override
    int getRootLayout() {
        return R.layout.activity_register_mortgage_client;
    }

    @Override
    void getParametersFromIntent() {
    }

    @Override
    void setViews() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);
        // Must come after findViewById, because initializeViewPager uses viewPagerPages.
        initializeViewPager();
    }

    private void initializeViewPager() {
        // Clearing keeps a repeated call from appending duplicate pages; the order of the adds
        // fixes the indexes 0, 1 and 2 that the setCurrentItem calls below rely on.
        pages.clear();
        pages.add(initializeMortgageConnectionIntroduction());
        pages.add(initializeClientBenefit());
        pages.add(initializeMortgageProcess());
        // With swiping off, pages change only through the buttons, which is what lets validateData
        // gate moving forward.
        viewPagerPages.setPagingEnabled(false);
        viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                int page = viewPagerPages.getCurrentItem();
                // finishUpdate can run more than once for the same page, so comparing with
                // currentPage attaches listeners only on a real change: moving from page 1 to 2
                // loads page 2's handler, and a later finishUpdate still on 2 does nothing.
                if (currentPage == -1 || currentPage != page) {
                    getPageDataViewHandler(page).loadPage();
                    getPageDataViewHandler(page).overrideTitle();
                }
                currentPage = page;
            }
        });

        viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override public void onPageSelected(int position) {
                UIUtil.hideKeyboard(RegisterMortgageClientActivity.this);
            }
            @Override public void onPageScrollStateChanged(int state) {}
        });

    }
    private View initializeMortgageProcess() {
        View page = View.inflate(this, R.layout.mortgage_process_layout, null);
        final Button btnNext = (Button)page.findViewById(R.id.btnNext);
        final ImageView buttonBack = (ImageView)page.findViewById(R.id.imageViewBack);
        chkMortgageAnalysis = (CheckBox) page.findViewById(R.id.chkMortgageAnalysis);
        chkIPAApproval = (CheckBox)page.findViewById(R.id.chkIPAApproval);
        chkLoanApplication = (CheckBox)page.findViewById(R.id.chkLoanApplication);
        chkHomeClosing = (CheckBox)page.findViewById(R.id.chkHomeClosing);

        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void loadPage() {
                // Listeners are attached only here, so this page's buttons do nothing until
                // finishUpdate has loaded the page.
                btnNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String error = validateData();
                        if (StringUtil.isNullOrEmpty(error)) {
                            Intent i = new Intent(RegisterMortgageClientActivity.this, ContestFormActivity.class);
                            // The result comes back in onActivityResult under REQUEST_CONTEST.
                            startActivityForResult(i, REQUEST_CONTEST);
                        } else {
                            UIUtil.getAlertDialog(RegisterMortgageClientActivity.this, "Agent Connect", error).show();
                        }
                    }
                });

                buttonBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back goes to the benefits page at index 1.
                        viewPagerPages.setCurrentItem(1, true);
                    }
                });
            }

            @Override
            public void refreshPage() {
            }

            @Override
            public String validateData() {
                // Each step keeps an earlier error, so checking stops at the first unticked box;
                // since all four share one message, this returns that message if any box is
                // unticked and null only when all four are ticked.
                String error = !chkMortgageAnalysis.isChecked() ? "Please read and check all the points" : null;
                error = error != null ? error : !chkIPAApproval.isChecked() ? "Please read and check all the points" : null;
                error = error != null ? error : !chkLoanApplication.isChecked() ? "Please read and check all the points" : null;
                error = error != null ? error : !chkHomeClosing.isChecked() ? "Please read and check all the points" : null;
                return error;
            }

            @Override
            public void overrideTitle() {

            }

            @Override
            public void setTopRightAction(TextView textViewAction) {
            }
        });
        return page;
    }
    private View initializeClientBenefit() {
        View page = View.inflate(this, R.layout.client_benefit_layout, null);
        final Button btnNext = (Button)page.findViewById(R.id.btnNext);
        final ImageView imageViewBack = (ImageView)page.findViewById(R.id.imageViewBack);
        checkBoxLoanPreApproval = (CheckBox)page.findViewById(R.id.checkBoxLoanPreApproval);
        checkBoxIPA = (CheckBox)page.findViewById(R.id.checkBoxIPA);
        checkBoxCompetitiveRates = (CheckBox)page.findViewById(R.id.checkBoxCompetitiveRates);
        checkBoxTitleSearchAndBankruptcyCheck = (CheckBox)page.findViewById(R.id.checkBoxTitlSearchAndBankruptcyCheck);

        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void loadPage() {
                btnNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String error = validateData();
                        if (StringUtil.isNullOrEmpty(error)) {
                            // Forward goes to the process page at index 2, reached only when all
                            // four benefit boxes are ticked.
                            viewPagerPages.setCurrentItem(2, true);
                        } else {
                            UIUtil.getAlertDialog(RegisterMortgageClientActivity.this, "Agent Connect", error).show();
                        }
                    }
                });
                imageViewBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back goes to the introduction page at index 0.
                        viewPagerPages.setCurrentItem(0, true);
                    }
                });
            }

            @Override
            public void refreshPage() {
            }

            @Override
            public String validateData() {
                // Same chained check as the process page: null only when all four benefit boxes
                // are ticked.
                String error = !checkBoxLoanPreApproval.isChecked() ? "Please read and check all the points" : null;
                error = error != null ? error : !checkBoxIPA.isChecked() ? "Please read and check all the points" : null;
                error = error != null ? error : !checkBoxCompetitiveRates.isChecked() ? "Please read and check all the points" : null;
                error = error != null ? error : !checkBoxTitleSearchAndBankruptcyCheck.isChecked() ? "Please read and check all the points" : null;
                return error;
            }

            @Override
            public void overrideTitle() {

            }

            @Override
            public void setTopRightAction(TextView textViewAction) {
            }
        });
        return page;
    }

    private View initializeMortgageConnectionIntroduction() {
        View page = View.inflate(this, R.layout.mortgage_connection_intro_layout, null);
        final ImageView imageViewBack = (ImageView)page.findViewById(R.id.imageView_back);
        final Button btnStartNow = (Button)page.findViewById(R.id.btnStartNow);
        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void loadPage() {
                imageViewBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On the first page, back leaves the wizard through the activity's own
                        // back handling.
                        onBackPressed();
                    }
                });
                btnStartNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Start moves to the benefits page at index 1.
                        viewPagerPages.setCurrentItem(1, true);
                    }
                });
            }

            @Override
            public void refreshPage() {
            }

            @Override
            public String validateData() {
                // The introduction has no inputs, so it never reports an error.
                return null;
            }

            @Override
            public void overrideTitle() {

            }

            @Override
            public void setTopRightAction(TextView textViewAction) {
            }
        });
        return page;
    }

    /**
     * Depends on the tag set by each initialize method; a position outside 0 to 2 makes List.get
     * throw.
     */
    private PageDataViewHandler getPageDataViewHandler(int position) {
        View viewPage = pages.get(position);
        PageDataViewHandler pageDataViewHandler = (PageDataViewHandler)viewPage.getTag(KEY_PAGE_DATA_VIEW_HANDLER);
        return pageDataViewHandler;
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // check if the request code is same as what is passed in startActivityForResult
        if (requestCode == REQUEST_CONTEST && resultCode == RESULT_OK) {
            // Passes the contest form's result data on to whoever started this activity and closes
            // it; any other request code or result leaves this screen open.
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
