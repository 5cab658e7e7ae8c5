/*
 * A chat message record with public fields, which can hold nested messages in secondaryPos.
 */
package sg.eldaza.mobile.domain;

import java.util.List;

public class ChatbotPo {
    public String response;
    public String responseUrl;
    public String id;
    public String userName;
    public String userToken;
    public String dateAndTime;
    public List<ChatbotPo> secondaryPos;
}
