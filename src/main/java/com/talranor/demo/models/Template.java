/*
 * Plain record of a template's code, name, description, two dates and five image fields, all held
 * as strings.
 */
package com.talranor.demo.models;

public class Template {

    public String template_code;

    public String name;

    public String description;

    public String created_date;

    public String updated_date;

    public String template_image_1;

    public String template_image_2;

    public String template_image_3;

    public String template_image_4;

    public String template_image_5;

}
