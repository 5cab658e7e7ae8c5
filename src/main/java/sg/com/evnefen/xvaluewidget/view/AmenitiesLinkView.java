/*
 * A one-row compound view that inflates its link layout into itself and sets the link's text on
 * request; a group view adds it to its container.
 */
package sg.com.evnefen.xvaluewidget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.com.evnefen.xvaluewidget.R;

public class AmenitiesLinkView extends LinearLayout {
    View containerView;
    TextView linkTextTV;

    public AmenitiesLinkView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            containerView = inflater.inflate(R.layout.amenities_link_view, this);
            linkTextTV = (TextView) containerView.findViewById(R.id.linkTV);
        }
    }

    /**
     * Needs linkTextTV from a successful inflation in the constructor.
     */
    public void setLinkText(String text) {
        linkTextTV.setText(text);
    }
}
