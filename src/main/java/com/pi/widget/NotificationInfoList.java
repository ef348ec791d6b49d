/*
 * Holds one notification's title, toner, three link strings and a message as plain strings. The
 * no-argument constructor leaves every field null, and the six-argument one fills them all. Only
 * title and toner have setters, so the links and the message can be set only through the
 * constructor.
 */
package com.pi.widget;

public class NotificationInfoList {
    public NotificationInfoList () {
        super();
    }
    public NotificationInfoList ( String title, String toner, String Link, String LinkUS, String LinkEU, String Message) {
        super();
        this.title = title;
        this.toner = toner;
        this.Link = Link;
        this.LinkUS = LinkUS;
        this.LinkEU = LinkEU;
        this.Message = Message;
    }
    private String title = null;
    private String toner = null;
    private String Link = null;
    private String LinkUS = null;
    private String LinkEU = null;
    private String Message = null;

    public String getTitle() {
        return title;
    }

    public void setTitle(String name) {
        this.title = name;
    }
    public String getToner() {
        return toner;
    }

    public void setToner(String toner) {
        this.toner = toner;
    }

    public String getLink() {
        return Link;
    }
    public String getLinkUS() {
        return LinkUS;
    }
    /**
     * Returns the value given as LinkEU in the constructor.
     */
    public String getLinkCA() {
        return LinkEU;
    }
    public String getMessage() {
        return Message;
    }
}
