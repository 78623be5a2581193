/*
 * Opens log.txt for appending on each call, writes the formatted current time and the text as one
 * line, and closes the file; IO errors are printed and dropped.
 */
package me.pritenia.jichusell.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import me.pritenia.jichusell.MyApplication;
import me.pritenia.jichusell.constant.AppConstant;

/**
 * The local text log: appends time-stamped lines to log.txt in the app's files dir.
 */
public class LogTxtUtil {

	/**
	 * synchronized keeps lines written from concurrent threads in this process from interleaving.
	 */
	public static synchronized void print(String text) {
		// Needs MyApplication.onCreate to have run, since getApplication() returns null before
		// that.
		File file = new File(MyApplication.getApplication().getFilesDir(), "log.txt");
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, true);
			writer.write(AppConstant.sdf.format(new Date()) + " " + text + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
