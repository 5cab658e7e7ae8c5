package sg.eldaza.mobile.domain;

/**
 * The same key/value pair as the X-Value widget's KeyValue.
 */
public class KeyValue extends sg.com.evnefen.xvaluewidget.domain.KeyValue {
}
