/*
 * Groups a report row's date, units and amount, all kept as strings rather than numbers, set once
 * by the constructor and read through getters.
 */
package com.zalrelor.kuultext.other.items;

public class ReportItem {
    String date;
    String units;
    String amount;

    public ReportItem(String date,String units,String amount) {
        this.date = date;
        this.units = units;
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public String getUnits() {
        return units;
    }

    public String getAmount() {
        return amount;
    }
}
