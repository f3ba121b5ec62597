// Stand-in for the XIGNCODE anti-cheat client (com.wellbia.xigncode), which no registry serves:
// it only keeps the user id that the title screen hands it; no cheat detection runs.
package com.wellbia.xigncode;

public class XigncodeClient {
    private static XigncodeClient instance;
    private String userInfo = "";

    public static XigncodeClient getInstance() {
        if (instance == null) {
            instance = new XigncodeClient();
        }
        return instance;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }
}
