/*
 * Static factories that build an XValueWidgetView for one property, set which optional sections it
 * shows, and fill it through populateData before returning it. The shortest overload forwards to
 * the ten-argument one with no listing id or type. The longest overload also sets the XTrend
 * section flag. In each path the section flags are set before populateData runs.
 */
package sg.com.evnefen.xvaluewidget;

import android.content.Context;

import sg.com.evnefen.xvaluewidget.view.XValueWidgetView;

public class XValueWidget {

    public static XValueWidgetView getXValue(Context context, String postalCode, String propertyType, String floor,
                                             String unitNo, Integer size, String transactionType,
                                             boolean showAmenities) {

        // Passes null for both listingId and listingType, so the view is populated without any
        // listing reference.
        return getXValue(context, postalCode, propertyType, floor, unitNo, size, transactionType, showAmenities, null, null);
    }

    public static XValueWidgetView getXValue(Context context, String postalCode, String propertyType, String floor,
                                             String unitNo, Integer size, String transactionType,
                                             boolean showAmenities, String listingId, String listingType) {

        XValueWidgetView xValueWidgetView = new XValueWidgetView(context);
        xValueWidgetView.setShowAmenitiesSection(showAmenities);
        xValueWidgetView.populateData(postalCode, propertyType, floor, unitNo, size, transactionType, "", listingId, listingType);

        return xValueWidgetView;
    }

    public static XValueWidgetView getXValue(Context context, String postalCode, String propertyType, String floor,
                                             String unitNo, Integer size, String transactionType,
                                             boolean showAmenities, String listingId, String listingType, boolean showXTrend) {

        XValueWidgetView xValueWidgetView = new XValueWidgetView(context);
        xValueWidgetView.setShowAmenitiesSection(showAmenities);
        // Only this overload sets the XTrend flag; the other two leave the view's own default in
        // place.
        xValueWidgetView.setShowXTrendSection(showXTrend);
        xValueWidgetView.populateData(postalCode, propertyType, floor, unitNo, size, transactionType, "", listingId, listingType);

        return xValueWidgetView;
    }
}
