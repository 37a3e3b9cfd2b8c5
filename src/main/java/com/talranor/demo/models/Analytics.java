/*
 * Holds two analytics values, localdb and cronjob_internal, both as strings.
 */
package com.talranor.demo.models;

public class Analytics {
    public String localdb,
            cronjob_internal;
}
