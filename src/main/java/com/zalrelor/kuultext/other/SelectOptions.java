package com.zalrelor.kuultext.other;

/**
 * One spinner choice: the label shown and the value sent to the server.
 */
public class SelectOptions {
    private String label;
    private String value;

    public void setValues(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
