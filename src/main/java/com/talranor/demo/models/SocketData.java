/*
 * Seven string fields identifying a course, section and chapter, along with an event type and an
 * app key.
 */
package com.talranor.demo.models;

public class SocketData {
    public String type;

    public String course_id;

    public String section_id;

    public String chapter_id;

    public String app_key;

    public String event_type;

    public String is_section_hide;
}
