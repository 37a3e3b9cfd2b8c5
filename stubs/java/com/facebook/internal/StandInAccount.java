/*
 * Stand-in only (no such class in the Facebook SDK 4.x): the Facebook account of the stand-in SDK,
 * from system properties: stub.facebook.email, stub.facebook.name (given name, a space, family
 * name), stub.facebook.id. With none of them set there is no account, and a login reports
 * cancelled. Unset ones are "" (the e-mail is then left out of the Graph "me" answer).
 */
package com.facebook.internal;

/**
 * The configured Facebook account.
 */
public final class StandInAccount {

    public static final String EMAIL_PROPERTY = "stub.facebook.email";
    public static final String NAME_PROPERTY = "stub.facebook.name";
    public static final String ID_PROPERTY = "stub.facebook.id";

    private StandInAccount() {
    }

    /**
     * Whether an account is configured (any of the three properties set).
     */
    public static boolean isConfigured() {
        return System.getProperty(EMAIL_PROPERTY) != null || System.getProperty(NAME_PROPERTY) != null
                || System.getProperty(ID_PROPERTY) != null;
    }

    public static String email() {
        return System.getProperty(EMAIL_PROPERTY, "");
    }

    public static String name() {
        return System.getProperty(NAME_PROPERTY, "");
    }

    public static String id() {
        return System.getProperty(ID_PROPERTY, "");
    }

    /**
     * The first word of the name.
     */
    public static String firstName() {
        String name = name().trim();
        int space = name.indexOf(' ');
        return space < 0 ? name : name.substring(0, space);
    }

    /**
     * The rest of the name after the first word, or "".
     */
    public static String lastName() {
        String name = name().trim();
        int space = name.indexOf(' ');
        return space < 0 ? "" : name.substring(space + 1).trim();
    }
}
