package com.zalrelor.kuultext.other.items;

/**
 * Holds one contact of a category: name, phone and id as given.
 */
public class ContactItem {
    private String name;
    private String phone;
    private String id;

    public ContactItem(String name, String phone, String id) {
        this.name = name;
        this.phone = phone;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
