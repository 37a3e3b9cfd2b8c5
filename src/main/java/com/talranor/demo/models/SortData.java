/*
 * Sort choice given as an integer sort type plus an ascending flag.
 */
package com.talranor.demo.models;

public class SortData {
    public int sort_type;
    public boolean is_ascending;
}
