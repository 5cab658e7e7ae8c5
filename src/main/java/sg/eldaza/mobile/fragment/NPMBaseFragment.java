/*
 * Base fragment for the project-information screens hosted by NPMProjectInformationActivity. In
 * onCreate it caches the host activity and its project object for subclasses. onStart runs the
 * implementAccessControl hook each time the fragment starts. It also supplies no-op refresh and
 * display hooks for subclasses to override, plus helpers for page headers, screenshots, focus and
 * view cleanup.
 */
package sg.eldaza.mobile.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.NPMProjectInformationActivity;
import sg.eldaza.mobile.activity.NPMProjectSelectionActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;

public class NPMBaseFragment extends Fragment{

    protected MarketingCircleNewProjectProfilePO projectPO;
    /**
     * Set in onCreate by casting getActivity(), so a subclass attached to any other activity fails
     * there.
     */
    protected NPMProjectInformationActivity activity;
    protected Bitmap blurBitMap;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (NPMProjectInformationActivity) getActivity();
        projectPO = activity.getProjectPO();
    }

    /**
     * No-op hook; subclasses override it to reload their data.
     */
    public void refresh(boolean showProgressDialog) {}
    public void refresh() {}
    
    public void showMainScreen(boolean start) { }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so access rules are re-applied when the screen
        // returns to the foreground.
        implementAccessControl();
    }
    
    protected void implementAccessControl(){
        //Can be placed as placeholder in derivative fragments
    }

    /**
     * The given view must contain a FrameLayout with id frameLayout_screen; only that frame is
     * captured.
     */
    protected Bitmap getScreenShot(NPMProjectInformationActivity ctx, View containerView) {
        FrameLayout frame = (FrameLayout) containerView.findViewById(R.id.frameLayout_screen);
        Bitmap screenShot = ImageUtil.getBitmapFromView(ctx,frame);
        return screenShot;
    }
    
    /**
     * Uses the project name as the title and the given text as the subtitle; projectPO must
     * already be set by onCreate.
     */
    protected void populatePageTitle(View view, String title) {
        Log.i("project data", projectPO.getProjectName());
        ((TextView) view.findViewById(R.id.textView_title)).setText(projectPO.getProjectName());
        ((TextView) view.findViewById(R.id.textView_subtitle)).setText(title);
        // Set agency logo in header
        if (NPMProjectSelectionActivity.AGENCY_LOGO_DRAWABLE != null) {
            ImageView agencyLogoIV = (ImageView) view.findViewById(R.id.imageView_agencyLogo);
            agencyLogoIV.setImageDrawable(NPMProjectSelectionActivity.AGENCY_LOGO_DRAWABLE);
            agencyLogoIV.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }
    
    /**
     * Forwards the response to the host activity, which updates the client count.
     */
    protected void updateUnattendedClientNumber(JSONObject response) {
        activity.updateUnattendedClientNumber(response);
    }

    protected void refreshClientManagementScreen(JSONObject response) {
    }
    
    /**
     * Drawables are unbound first so the garbage-collection requests that follow can reclaim the
     * bitmaps.
     */
    protected void recycleViews(View containerView) {
        //unbind all drawables
        UIUtil.unbindDrawables(containerView);
        //clean memory
        System.gc();
        Runtime.getRuntime().gc();
    }
    
    protected void focusTo(NPMProjectInformationActivity activity, EditText myEditText) {
        // The keyboard is forced visible only if the field actually took focus.
        if (myEditText.requestFocus()) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

}
