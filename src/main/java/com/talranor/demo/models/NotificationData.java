/*
 * Plain holder of five public strings, with the date kept as unparsed text.
 */
package com.talranor.demo.models;

public class NotificationData {

    public String id;
    public String notification;
    public String notification_status;
    public String app_name;
    public String sent_date;
}
