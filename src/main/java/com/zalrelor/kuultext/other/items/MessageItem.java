/*
 * Bundles one message's sender id, phone, text, time, numeric type with its separate description,
 * status and id. The constructor takes all eight in that exact order, and seven are Strings, so
 * swapped arguments compile without complaint.
 */
package com.zalrelor.kuultext.other.items;

public class MessageItem {
    String sender_id;
    String phone;
    String text;
    String time;
    /**
     * type and type_desc are stored independently; nothing here keeps the number and its
     * description in agreement.
     */
    int type;
    String type_desc;
    String status;
    String id;

    public MessageItem (String sender_id,String phone,String text,String time,int type,String type_desc,String status,String id) {
        this.sender_id = sender_id;
        this.phone = phone;
        this.text = text;
        this.time = time;
        this.type = type;
        this.type_desc = type_desc;
        this.status = status;
        this.id = id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getPhone() {
        return phone;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getType_desc() {
        return type_desc;
    }

    public String getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }
}
