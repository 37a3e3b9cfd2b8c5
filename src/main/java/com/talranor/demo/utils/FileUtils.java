/*
 * Helpers for the app's internal download folder and for file names. The folder sits under the
 * internal files directory and is created on first request, and isFileExist searches it by name.
 */
package com.talranor.demo.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class FileUtils {

    public static String getRootFolderPath(Context context)
    {
        File file = context.getFilesDir();
        File newFile = new File(file, "byji");
        if (!newFile.exists()) {
            newFile.mkdirs();
            Log.e("directory", "created");
        }
        return newFile.getAbsolutePath();
    }

    public static boolean isFileImage(String name){
        // Each listed variant is matched exactly, so mixed case such as Png gives false.
        return (name.endsWith("png") || name.endsWith("PNG") || name.endsWith("JPG") || name.endsWith("jpg") || name.endsWith("JPEG") || name.endsWith("jpeg"));
    }

    public static boolean isFileGIFImage(String name){
        return (name.endsWith("GIF")  || name.endsWith("gif"));
    }
    /**
     * Returns the absolute path of the first regular file whose name matches ignoring case, or an
     * empty string when none matches or the folder cannot be listed.
     */
    public static String isFileExist(String fileName, String filePath) {
        try {
            File file = new File(filePath);
            File[] listOfFiles = file.listFiles();
            for(File child : listOfFiles){
                if(child.isFile()){
                    if(fileName.equalsIgnoreCase(child.getName())) {
                        return child.getAbsolutePath();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
