/*
 * A one-row compound view for a single amenity: it inflates its layout into itself, keeps the text
 * view it finds, and sets that text, ready for a group view to add.
 */
package sg.com.evnefen.xvaluewidget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.com.evnefen.xvaluewidget.R;

public class AmenitiesView extends LinearLayout {
    View containerView;
    TextView amenitiesTV;

    public AmenitiesView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            containerView = inflater.inflate(R.layout.amenities_view, this);
            amenitiesTV = (TextView) containerView.findViewById(R.id.amenitiesTV);
        }
    }

    /**
     * Needs amenitiesTV from a successful inflation in the constructor.
     */
    public void setAmenitiesText(String text) {
        amenitiesTV.setText(text);
    }
}
