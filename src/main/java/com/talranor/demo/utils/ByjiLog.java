/*
 * Appends timestamped entries to a log file in the app's root folder. Each public method tags its
 * entry with a type and passes it to logTofile, which opens, appends to and closes the file on
 * every call. Once the file grows past a size limit, it is deleted and started over.
 */
package com.talranor.demo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.talranor.demo.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ByjiLog {

	private  Context context;
	
	public ByjiLog(Context ctx) 
	{
		context = ctx;
	}
	
	public void Info(String tagName, String message)
	{
		logTofile(tagName + "\n" +message, "Info");
	}
	
	public void Error(String tagName, String message)
	{
		logTofile(tagName + "\n" +message, "Error");
	}
	
	public void Time(String tagName, String message)
	{
		logTofile(tagName + "\n" +message, "Total elapsed time");
	}
	
	
	public static long lStartTime = 0;
	public static long lstopTime = 0;
	public static long elapsedTime = 0;
		
	@SuppressLint("SimpleDateFormat") private void logTofile(String message, String type)
	{
		String fileName = context.getResources().getString(R.string.log_file);
		String folderPath = FileUtils.getRootFolderPath(context);
		File dir = new File(folderPath);
        File file = new File(dir, fileName);
        PrintWriter out = null;
		try
		{
			// Integer division truncates, so the file is reset only at 2 MB or more. For example,
			// 1.9 MB gives 1 and is kept, while 2.0 MB gives 2 and is deleted.
			long sizeInMb = (file.length() / 1024) / 1024;
		    if (sizeInMb > 1) {
		    	file.delete();
		    	file = new File(dir, fileName);
		    }
			// The true flag opens the file in append mode, so entries accumulate across calls.
			FileWriter fw = new FileWriter(file.getAbsolutePath(),true);
			BufferedWriter bw = new BufferedWriter(fw);
			out = new PrintWriter(bw);
			Date date = new Date();
			//write the message string into the file
			out.println(new SimpleDateFormat("EEEE, MMMMM d, yyyy HH:mm:ss S").format(date) + "::" + type  + "::" + message);
			out.println( "\n\r");
		}catch(IOException e)
		{
			e.printStackTrace();
			// String.valueOf turns a null exception message into text, so the Log call still gets
			// a string.
			Log.e(context.getClass().getSimpleName(), String.valueOf(e.getMessage()));
		}
		finally
		{
			//close the message stream
			if(out!=null)
				out.close();
		}     
	}
}
