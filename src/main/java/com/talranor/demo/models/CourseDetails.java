/*
 * Groups a course's template, intro and theme objects in one holder.
 */
package com.talranor.demo.models;

public class CourseDetails {

    public Template template;
    public CourseIntro course_intro;
    public Theme theme;
}
