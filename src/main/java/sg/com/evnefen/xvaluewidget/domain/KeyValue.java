package sg.com.evnefen.xvaluewidget.domain;

import java.io.Serializable;

/**
 * A key and its value, both kept as text.
 */
public class KeyValue implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
