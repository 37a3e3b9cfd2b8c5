/*
 * Holds app detail values such as title, description and app_icon, all as strings.
 */
package com.talranor.demo.models;

public class AppDetails {
    public String title,
            description,
            app_icon,
            app_type,
            app_code_url,
            payment;
}
