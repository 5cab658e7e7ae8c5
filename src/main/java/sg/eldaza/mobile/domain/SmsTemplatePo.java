/*
 * Plain public fields for one SMS template, all starting null.
 */
package sg.eldaza.mobile.domain;

public class SmsTemplatePo {
    public String title;
    public String seq;
    public String templateId;
    public String message;

}
