/*
 * Carries one staff shift record as three strings: the user's name, the punch-in time and the
 * punch-out time. Nothing here parses or checks them, so callers decide the time format and what
 * counts as empty.
 */
package com.dormevo.pos.bean;

/** A staff member's punch in and out; an empty punch-out means still clocked in. */
public class WorkTime {

    private String userName;
    private String punchIn;
    private String punchOut;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPunchIn() {
        return punchIn;
    }

    public void setPunchIn(String punchIn) {
        this.punchIn = punchIn;
    }

    public String getPunchOut() {
        return punchOut;
    }

    public void setPunchOut(String punchOut) {
        this.punchOut = punchOut;
    }
}
