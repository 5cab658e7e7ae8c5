package sg.com.evnefen.xvaluewidget.domain;

/**
 * A name and its value, as sent by the server.
 */
public class NameValuePO {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
