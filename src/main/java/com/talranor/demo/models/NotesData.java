/*
 * Serializable holder of four note strings. It has no serialVersionUID, so changing its fields
 * breaks reading earlier serialized copies.
 */
package com.talranor.demo.models;

import java.io.Serializable;

public class NotesData implements Serializable {
    public String title;
    public String description;
    public String note_id;
    public String date_added;
}
