/*
 * Plain holder pairing an id and a name with a boolean selection flag.
 */
package com.talranor.demo.models;

public class ReportAbuseList {

    public String id;
    public String name;
    public boolean isSelected;
}
