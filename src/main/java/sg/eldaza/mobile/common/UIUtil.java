/*
 * Static helpers that Android screens call to build dialogs, inflate simple rows, animate views
 * open and shut, tint drawables, hide the soft keyboard and scale layouts. The class holds no
 * state, and each method works only on the Context, Activity, View or Drawable passed in. The
 * getAlertDialog and getProgressDialog builders return dialogs without showing them, while every
 * show method displays its result itself. A ratio from getWidthRatio is the kind of value that
 * adjustViewSize multiplies sizes by.
 */
package sg.eldaza.mobile.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.dialog.HelpDialog;

public class UIUtil{
    /**
     * Gives a dialog with no title and the pleaseWait string as its message, which neither the
     * back key nor an outside touch can cancel.
     */
    public static ProgressDialog getProgressDialog(Context context){
        return getProgressDialog(context, null, context.getString(R.string.pleaseWait), false);
    }

    public static ProgressDialog getProgressDialog(Context context, String title, String msg){
        return getProgressDialog(context, title, msg, false);
    }

    /**
     * Builds the dialog without showing it, so the caller must call show and later dismiss.
     * Outside touches never cancel it whatever cancelable is, so cancelable only decides whether
     * the back key closes it.
     */
    public static ProgressDialog getProgressDialog(Context context, String title, String msg, boolean cancelable){
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setTitle(title);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    /**
     * Returns a full-width TextView 2 px tall with a transparent background; its params are
     * LinearLayout ones, so the parent should be a LinearLayout.
     */
    public static TextView createTransparentSpace(Context context){
        TextView space = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = 2;
        space.setLayoutParams(params);
        space.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        return space;
    }

    /**
     * The OK button has no listener, so pressing it only dismisses the dialog.
     */
    public static AlertDialog getAlertDialog(Context context, String title, String message){

        return new AlertDialog.Builder(context).setMessage(message).setTitle(title)
                .setCancelable(true)
                .setNeutralButton(context.getString(R.string.ok), null).create();
    }

    public static AlertDialog getAlertDialogWithoutTitle(Context context, String message){
        return new AlertDialog.Builder(context).setMessage(message).setCancelable(true).setNeutralButton(context.getString(R.string.ok), null).create();
    }

    public static AlertDialog getAlertDialogAndClose(final Context context, String title, String message){
        return getAlertDialogAndClose(context, title, message, null);
    }

    /**
     * Pressing OK finishes the Activity behind the dialog, so context must be an Activity or the
     * cast throws ClassCastException.
     */
    public static AlertDialog getAlertDialogAndClose(final Context context, String title, String message, Boolean cancelable){
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message).setTitle(title)
                .setCancelable(true)
                .setNeutralButton(context.getString(R.string.ok),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton){
                                ((Activity)context).finish();
                            }
                        }
                ).create();
        // Null keeps the builder's cancelable setting. A value sets both back-key and
        // outside-touch cancelling, so false leaves OK as the only way out.
        if(cancelable != null){
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
        }
        return dialog;
    }

    /**
     * OK starts MainActivity over the current screen without finishing it, and context must be an
     * Activity for the cast.
     */
    public static AlertDialog getAlertDialogAndBackToMainActivity(final Context context, String title, String message){
        return new AlertDialog.Builder(context).setMessage(message).setTitle(title)
                .setCancelable(true)
                .setNeutralButton(context.getString(R.string.ok),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton){
                                Intent i = new Intent(context, MainActivity.class);
                                ((Activity) context).startActivity(i);
                            }
                        }
                ).create();
    }

    public static AlertDialog.Builder getAlertDialogBuilder(final Context context){
        return new AlertDialog.Builder(context);
    }

    /**
     * attachToRoot is false, so parent only supplies LayoutParams and the caller must add the view
     * itself.
     */
    public static View getDivider(Context context, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = inflater.inflate(R.layout.white_divider, parent, false);
        return vi;
    }

    /**
     * The positive button opens the system location settings screen, and cancel has no listener,
     * so it just dismisses.
     */
    public static AlertDialog getAlertDialogForNoLocationProviderEnabled(final Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.noLocatinProvider)
                .setTitle(context.getString(R.string.error))
                .setPositiveButton(context.getString(R.string.goToEnable), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return dialog.create();
    }

    //Inflated with attachToRoot set to false, so the returned view keeps its LayoutParams and can be used inside an AdapterView.
    public static View getSectionTitleRow(Context context, String title, ViewGroup parent, Integer layoutIdSimpleSectionTitle){
        // A null or 0 id falls back to the default layout. Any layout passed must contain a
        // TextView with id textView_row, otherwise findViewById returns null and setText throws.
        if (layoutIdSimpleSectionTitle == null || layoutIdSimpleSectionTitle == 0) {
            layoutIdSimpleSectionTitle = R.layout.simplesectiontitle;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutIdSimpleSectionTitle, parent, false);
        TextView textViewSectionTitle = (TextView) view.findViewById(R.id.textView_row);
        textViewSectionTitle.setText(title);
        return view;
    }

    public static View getNameValueRow(Context context, String name, String value, ViewGroup parent, Integer layoutIdSimpleNameValue){
        // Uses the same fallback rule as the section title row, and the layout must hold TextViews
        // with ids textView_name and textView_value.
        if (layoutIdSimpleNameValue == null || layoutIdSimpleNameValue == 0) {
            layoutIdSimpleNameValue = R.layout.simplenamevaluerow;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutIdSimpleNameValue, parent, false);
        TextView textViewName = (TextView) view.findViewById(R.id.textView_name);
        textViewName.setText(name);
        TextView textViewValue = (TextView) view.findViewById(R.id.textView_value);
        textViewValue.setText(value);
        return view;
    }

    public static void expand(View v) {
        expand(v, null);
    }
    public static void expand(final View v, final Animation.AnimationListener listener) {
        // Measures at the parent's current width with unlimited height to find the height the
        // content needs, so the parent must already be laid out; text wrapping to 200 px at that
        // width gives targetHeight 200.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Height 0 is set before the view becomes visible, so it appears collapsed and grows from
        // nothing.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame sets the height to the target times progress, for example 100 px
                // halfway through a 200 px target. The last frame switches to WRAP_CONTENT so
                // later content changes still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The listener may be null, and collapse uses the same 300 ms duration.
        a.setAnimationListener(listener);
        a.setDuration(300);
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        collapse(v, null);
    }

    public static void collapse(final View v, final Animation.AnimationListener listener) {
        // Starts from the height of the last measure pass, so the view should already have been
        // laid out.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height shrinks linearly, so 200 px at progress 0.25 gives 200 - 50 = 150. On the
                // final frame the view is set GONE so it takes no space.
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setAnimationListener(listener);
        a.setDuration(300);
        v.startAnimation(a);
    }

    //Value between 0 to 1. 0 for grayscale, and 1 for 100%
    public static void changeSaturation(Drawable drawable, float saturation){
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        // setColorFilter replaces any earlier filter on the drawable, so calling this after
        // changeBrightness drops the brightness change.
        drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    //Value between -255 to 255. 0 for no change.
    public static void changeBrightness(Drawable drawable, int brightness){
        ColorMatrix colorMatrix = new ColorMatrix();
        // An identity matrix plus an offset column adds brightness to red, green and blue and
        // leaves alpha as it is, with results clamped to 0..255. For example, 40 turns red 100
        // into 140 and red 230 into 255.
        colorMatrix.set(new float[]
                { 1, 0, 0, 0, brightness,
                        0, 1, 0, 0, brightness,
                        0, 0, 1, 0, brightness,
                        0, 0, 0, 1, 0});
        drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    public static void removeKeyboard(Context context, View view){
        // A null context or view makes this a no-op, and flags 0 adds no HIDE_IMPLICIT_ONLY or
        // HIDE_NOT_ALWAYS restriction.
        if(context != null && view != null){
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showHelpDialog(Context context, String helpTitle, String helpMsg){
        HelpDialog helpDialog = new HelpDialog(context);
        helpDialog.setTitle(helpTitle);
        helpDialog.setMsg(helpMsg);
        helpDialog.show();
    }

    public static float getPxFromDp(Context ctx, float dp) {
        // Multiplies by the display density with no rounding, so 16 dp at density 2.0 gives 32 px.
        return (dp * ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * hook up to onDestroy Free Up Memory in a Heavy Weight Drawable View
     * @param view View
     */
    public static void unbindDrawables(View view) {
        // Clearing the background callback stops the drawable holding a reference back to this
        // view.
        if(view == null) return;
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // Children are cleared first and then detached. AdapterView is skipped because it does not
        // support removeAllViews.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    public static void hideKeyboard(Activity activity){
        if(activity != null) removeKeyboard(activity, activity.getCurrentFocus());
    }

    public static void hideKeyboardAndFocus(Activity activity){
        // Unlike hideKeyboard, this needs a non-null activity, and it clears focus only when some
        // view had it.
        View viewFocus = activity.getCurrentFocus();
        if(viewFocus != null){
            removeKeyboard(activity, viewFocus);
            viewFocus.clearFocus();
        }
    }

    public static void showToast(Context context, String value){
        showToast(context, value, Gravity.CENTER);
    }

    public static void showToast(Context context, String value, int gravity){
        Toast toast = Toast.makeText(context, value, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static float getWidthRatio(Activity activity, float designWidthInDp){
        // Width in pixels divided by density gives width in dp, and dividing that by the design
        // width gives the scale: 1080 px at density 3.0 is 360 dp, so a 320 dp design gives 1.125.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density  = activity.getResources().getDisplayMetrics().density;
        float dpWidth  = outMetrics.widthPixels / density;

        return dpWidth / designWidthInDp;
    }

    /**
     * Builds and shows the dialog at once. OK finishes the activity, but the back key only closes
     * the dialog, because the builder leaves it cancelable.
     */
    public static void showNoResultAndFinishAlertDialog(final Activity activity){
        UIUtil.getAlertDialogBuilder(activity).
                setTitle(R.string.info).
                setMessage(R.string.noResult).
                setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).create().show();
    }

    public static void showNoResultAlertDialog(final Activity activity){
        UIUtil.getAlertDialogBuilder(activity).
                setTitle(R.string.info).
                setMessage(R.string.noResult).
                setNeutralButton(R.string.ok, null).create().show();
    }

    /**
     * A null color gives a transparent fill and a null border gives no outline. The corner radius
     * 6 and stroke width 2 are in pixels, so they do not scale with density.
     */
    public static GradientDrawable getShapeDrawable(Integer color, Integer border) {
        final GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        if(color == null){
            shape.setColor(Color.TRANSPARENT);
        }else{
            shape.setColor(color);
        }
        shape.setCornerRadius(6);
        if(border != null) shape.setStroke(2, border);
        return shape;
    }

    public static void adjustViewSize(ViewGroup v, float ratio){
        // Walks the tree depth first below v, never v itself, and multiplies the LayoutParams size
        // of each view tagged "resize", so 100 px with ratio 1.125 becomes 112. Tagged views need
        // fixed pixel sizes, because MATCH_PARENT and WRAP_CONTENT are negative constants and
        // would be multiplied too.
        for (int n = 0; n < v.getChildCount(); n++) {
            View vin = v.getChildAt(n);
            if(vin.getTag() !=null && vin.getTag().equals("resize")){
                vin.getLayoutParams().height = (int)(vin.getLayoutParams().height * ratio);
                vin.getLayoutParams().width = (int)(vin.getLayoutParams().width * ratio);
            }
            if (vin instanceof ViewGroup) adjustViewSize((ViewGroup)vin, ratio);
        }
    }
}
