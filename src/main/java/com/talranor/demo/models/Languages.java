/*
 * Plain holder of three public strings, language_id, name and locale; each starts null.
 */
package com.talranor.demo.models;

public class Languages {

    public String language_id;
    public String name;
    public String locale;
}
