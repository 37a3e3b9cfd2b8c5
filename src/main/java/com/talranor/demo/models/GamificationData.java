/*
 * Maps gamification JSON. data holds the points total, the enabled flag as a string, and a list of
 * events, and each event carries a list of points and minutes pairs. The nested classes are
 * static, so Gson can create them without an enclosing GamificationData.
 */
package com.talranor.demo.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GamificationData {

    @SerializedName("data")
    public Data data;

    public static class Data {

        @SerializedName("gamification_points")
        public int gamification_points;

        @SerializedName("gamification_enabled")
        public String gamification_enabled;

        @SerializedName("events")
        public List<Events> events;
    }

    public static class Events {

        @SerializedName("event_id")
        public int event_id;

        @SerializedName("event_type")
        public int event_type;

        @SerializedName("event_code")
        public String event_code;

        @SerializedName("event_name")
        public String event_name;

        @SerializedName("event_description")
        public String event_description;

        @SerializedName("event_value")
        public List<Event_value> event_value;
    }

    public static class Event_value {

        @SerializedName("points")
        public int points;

        @SerializedName("minutes")
        public int minutes;
    }
}
