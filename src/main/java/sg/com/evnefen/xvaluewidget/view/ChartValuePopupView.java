/*
 * A popup showing a date and a value for one bar. The trend chart creates it, fills it through
 * setValue, and adds it to its own parent.
 */
package sg.com.evnefen.xvaluewidget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.com.evnefen.xvaluewidget.R;

public class ChartValuePopupView extends LinearLayout {
    View containerView;
    TextView dateTV, valueTV;

    public ChartValuePopupView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            containerView = inflater.inflate(R.layout.chart_value_popup_view, this);
            dateTV = (TextView) containerView.findViewById(R.id.date);
            valueTV = (TextView) containerView.findViewById(R.id.value);
        }
    }

    /**
     * Both texts are shown exactly as passed; the trend chart passes a month-and-year date and a
     * comma-formatted price.
     */
    public void setValue(String date, String value) {
        dateTV.setText(date);
        valueTV.setText(value);

    }
}
