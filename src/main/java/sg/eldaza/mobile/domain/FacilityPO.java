package sg.eldaza.mobile.domain;

import sg.com.evnefen.xvaluewidget.domain.NameValuePO;

/**
 * One facility of a listing; the same entry as the X-Value widget's NameValuePO.
 */
public class FacilityPO extends NameValuePO {
}
