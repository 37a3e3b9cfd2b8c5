/*
 * Pairs display text and an icon string with a ClickTags value. The tag lets a handler branch on
 * an enum instead of comparing titles.
 */
package com.talranor.demo.models;

public class MenuData {
    public ClickTags click;
    public String title;
    public String description;
    public String icon;


    /**
     * Stores the arguments as given, with no null checks or copying.
     */
    public MenuData(String title, String description, String icon, ClickTags click) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.click = click;
    }


    /**
     * Constants are matched by name, so renaming one breaks any code that switches on it.
     */
    public enum ClickTags {
        AppInfo,
        MyHisotry,
        MyFvorites,
        AppInvites,
        Settings,
        Support,
        SignOut,
        MyProfile
    }
}
