/*
 * Holds a contact category's heading, description and id strings plus an int contacts count; all
 * four are fixed in the constructor and read back through getters, with no checks on any value.
 */
package com.zalrelor.kuultext.other.items;

public class ContactCategoryItem {
    private String heading;
    private String desc;
    private String id;
    private int contacts;

    public ContactCategoryItem(String heading,String desc,String id,int contacts) {
        this.heading = heading;
        this.desc = desc;
        this.id = id;
        this.contacts = contacts;
    }

    public String getHeading() {
        return heading;
    }

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public int getContacts() {
        return contacts;
    }
}
