/*
 * Describes one attachment by display name, type, path, size and file name, all strings.
 */
package com.talranor.demo.models;

public class AttachData {

    public String display_name,
            file_type,
            file_path,
            size,file_name;
}
