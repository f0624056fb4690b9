/*
 * Carries a contact category's heading, description and id as strings, set once in the constructor
 * and exposed only through getters with no validation.
 */
package com.zalrelor.kuultext.other.items;

public class ContactCategoriesItem {
    private String heading;
    private String desc;
    private String id;

    public ContactCategoriesItem(String heading,String desc,String id) {
        this.heading = heading;
        this.desc = desc;
        this.id = id;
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
}
