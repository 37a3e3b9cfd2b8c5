/*
 * Holds one question's strings together with its Options array and a SelectedAnswerId array. Both
 * arrays stay null when their keys are missing. Marks and flags such as is_distribution_marks
 * remain text.
 */
package com.talranor.demo.models;

public class QuizData {

    public String id;
    public String marks;
    public String question_type;
    public String question_name;
    public String deleted_by;
    public String deleted_status;
    public String deleted_date;
    public String user_id;
    public String quiz_id;
    public Options[] options;
    public String is_distribution_marks;
    public String show_num_of_question;
    public SelectedAnswerId[] selected_answer_id;
}
