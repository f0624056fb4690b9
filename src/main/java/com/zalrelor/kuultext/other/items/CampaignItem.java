/*
 * Holds a campaign's heading, body text and id as plain strings fixed by the constructor; the
 * getters return them unchanged and nothing can modify them afterwards.
 */
package com.zalrelor.kuultext.other.items;

public class CampaignItem {
    private String heading;
    private String campaign;
    private String id;

    public CampaignItem(String heading,String campaign,String id) {
        this.heading = heading;
        this.campaign = campaign;
        this.id = id;
    }

    public String getHeading() {
        return heading;
    }

    public String getCampaign() {
        return campaign;
    }

    public String getId() {
        return id;
    }
}
