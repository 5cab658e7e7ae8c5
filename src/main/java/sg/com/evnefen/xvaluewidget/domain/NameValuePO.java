package sg.com.evnefen.xvaluewidget.domain;

/**
 * One named entry (a facility, feature, fixture or area) as sent by the server.
 */
public class NameValuePO {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
