/*
 * Plain holder for one record row. The constructor takes user before action, which is the reverse
 * of the field order, and leaves datetime null until it is assigned.
 */
package com.drararen.SmartWifi.util;

public class RecordItem {
    public int id;
    public int action;
    public int user;
    public String mark;
    public String date;
    public String time;
    public String datetime;

    public RecordItem(int id, int user, int action, String mark, String date, String time) {
        this.id=id;
        this.user=user;
        this.action = action;
        this.mark = mark;
        this.date = date;
        this.time=time;
    }

    @Override
    public String toString() {
        // datetime shows as "null" here unless it was set after construction.
        return "RecordItem{" +
                "id=" + id +
                ", user=" + user +
                ", action=" + action +
                ", mark='" + mark + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", datetime='" + datetime + '\'' +
                '}';
    }
}
