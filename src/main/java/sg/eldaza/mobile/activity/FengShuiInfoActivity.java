/*
 * Shows the feng shui information screen, with the explanation string resource rendered as HTML.
 * The info image is resized to fill the screen width, and the back control calls onBackPressed.
 */
package sg.eldaza.mobile.activity;

import android.text.Html;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class FengShuiInfoActivity extends BaseActivity {
    @Override
    int getRootLayout() {
        return R.layout.feng_shui_info;
    }

    @Override
    void getParametersFromIntent() {
    }

    @Override
    void setViews() {
        final ImageView imageViewInfo = (ImageView) findViewById(R.id.imageView_info);
        final TextView textViewExplanation = (TextView) findViewById(R.id.textView_explanation);
        textViewExplanation.setText(Html.fromHtml(getString(R.string.fengShuiInfo_explanation)));
        changeImageSize(imageViewInfo);

        findViewById(R.id.fengshui_info_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    // Scales the image to the screen width, keeping its aspect ratio
    private void changeImageSize(ImageView imageViewInfo) {
        Display display = getWindowManager().getDefaultDisplay();
        float width = display.getWidth();
        // Passing 0 for both specs measures with UNSPECIFIED limits, so the view reports its
        // natural size before any layout has run.
        imageViewInfo.measure(0, 0);
        float widthView = imageViewInfo.getMeasuredWidth();
        float heightView = imageViewInfo.getMeasuredHeight();
        // For a 1080-pixel-wide screen and a measured image of 540 by 300, ratio is 0.5, so the
        // view becomes 1080 by 600.
        float ratio = widthView / width;
        imageViewInfo.getLayoutParams().width = (int) width;
        imageViewInfo.getLayoutParams().height = (int) (heightView / ratio);

    }
}
