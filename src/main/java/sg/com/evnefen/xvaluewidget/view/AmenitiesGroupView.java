/*
 * A compound view that inflates its group layout into itself, shows a group title, and appends
 * amenity rows and link rows to one inner container. Callers build it, set the title, then add
 * children, and the rows appear in the order the add calls are made.
 */
package sg.com.evnefen.xvaluewidget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.com.evnefen.xvaluewidget.R;

public class AmenitiesGroupView extends LinearLayout {
    View containerView;
    TextView amenitiesGroupTV;
    LinearLayout amenitiesContainer;

    public AmenitiesGroupView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When no inflater is returned, the fields stay null, so the setters and add methods below
        // assume inflation succeeded.
        if(inflater != null) {
            containerView = inflater.inflate(R.layout.amenities_group_view, this);
            amenitiesGroupTV = (TextView) containerView.findViewById(R.id.amenitiesGroupTV);
            amenitiesContainer = (LinearLayout) containerView.findViewById(R.id.amenitiesContainer);
        }
    }

    public void setAmenitiesGroupText(String text) {
        amenitiesGroupTV.setText(text);
    }

    public void addAmenities(AmenitiesView view) {
        this.amenitiesContainer.addView(view);
    }

    public void addLink(AmenitiesLinkView view) {
        this.amenitiesContainer.addView(view);
    }
}
