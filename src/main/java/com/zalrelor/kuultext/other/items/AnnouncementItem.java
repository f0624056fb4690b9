/*
 * Holds one announcement's date, time and text as strings, set once by the constructor and only
 * read back through getters, with no setters or checks.
 */
package com.zalrelor.kuultext.other.items;

public class AnnouncementItem {
    String date;
    String time;
    String announcement;


    public AnnouncementItem(String date,String time,String announcement) {
        this.date = date;
        this.time = time;
        this.announcement = announcement;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getAnnouncement() {
        return announcement;
    }
}
