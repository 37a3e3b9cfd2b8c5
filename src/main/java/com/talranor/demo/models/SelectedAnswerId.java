/*
 * Single-field holder for a user's input, kept as a string.
 */
package com.talranor.demo.models;

public class SelectedAnswerId {

    public String user_input;

}
