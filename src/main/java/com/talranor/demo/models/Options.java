/*
 * Holds seven strings. is_correct, marks and score stay text, so callers must parse them before
 * comparing or adding.
 */
package com.talranor.demo.models;

public class Options {
    public String option_name;
    public String id;
    public String marks;
    public String question_id;
    public String is_correct;
    public String score;
    public String user_id;
}
