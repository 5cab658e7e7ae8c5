/*
 * A marker view inflated from the point layout, which the trend chart places over a selected bar;
 * its inner image can be shrunk on request.
 */
package sg.com.evnefen.xvaluewidget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import sg.com.evnefen.xvaluewidget.R;

public class ChartPointImageView extends RelativeLayout {

    View containerView;

    public ChartPointImageView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            containerView = inflater.inflate(R.layout.chart_point_popup_view, this);
        }
    }

    /**
     * Measures the image against the parent's current size, then replaces its size with width ×
     * height only if width is below the measured width, so it never grows. With a measured width
     * of 48, a 30×30 request applies and a 60×60 request does nothing.
     */
    public void setImageSize(int width, int height) {
        ImageView iv = (ImageView) containerView.findViewById(R.id.point_iv);
        iv.measure(((RelativeLayout)iv.getParent()).getWidth(),
                ((RelativeLayout)iv.getParent()).getHeight());
        int actualSize = iv.getMeasuredWidth();
        if (width < actualSize) {
            iv.setLayoutParams(new LayoutParams(width, height));
        }
    }
}
