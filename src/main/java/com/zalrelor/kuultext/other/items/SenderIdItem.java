package com.zalrelor.kuultext.other.items;

/**
 * Holds one sender ID with its status as given.
 */
public class SenderIdItem {
    private String name;
    private String status;

    public SenderIdItem(String name, String status) {
        this.name = name;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }
}
