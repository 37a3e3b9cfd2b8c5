/*
 * A plain holder for eleven public String fields, all null until assigned. Implementing
 * Serializable lets whole instances go through Java object serialization.
 */
package com.talranor.demo.models;

import java.io.Serializable;

public class URLData implements Serializable {
    public String page;
    public String referred_by;
    public String is_expired;
    public String email;
    public String message;
    public String created_by;
    public String app_user_email;
    public String app_link;
    public String first_name;
    public String email_address;
    public String last_name;
}
