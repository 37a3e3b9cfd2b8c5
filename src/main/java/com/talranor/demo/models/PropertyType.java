/*
 * Holds eight public strings with short names; none has logic or a default.
 */
package com.talranor.demo.models;

public class PropertyType {
    public String mf;
    public String ll ;
    public String rc;
    public String sa ;
    public String sfd;
    public String acf;
    public String rr;
    public String cl;
}
