/*
 * Logging front end. Each of the five level methods forwards to PaPhoneLog with the tag wrapped as
 * >>tag<< and a null message replaced by an empty string, then passes the raw tag, message and a
 * one-letter level to storeLogInfo. storeLogInfo appends one tab-separated line per call to
 * sdcard/logFile.txt, but only while IS_STORE_SDCARD is true.
 */
package com.pingan.pavideo.crash;

import com.pingan.pavideo.crash.utils.PaPhoneLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

public class PABankLog {
  public static final boolean DEBUG = true;
  
  public static void e(String tag, String s) {
    PaPhoneLog.e(">>" + tag + "<<", s == null ? "" : s);
    storeLogInfo(tag, s ,"E");
  }

  public static void d(String tag, String s) {
    PaPhoneLog.d(">>" + tag + "<<", s == null ? "" : s);
    storeLogInfo(tag, s ,"D");
  }

  public static void v(String tag,String s) {
    PaPhoneLog.v(">>" + tag + "<<", s == null ? "" : s);
    storeLogInfo(tag, s ,"V");
  }

  public static void i(String tag, String s) {
    PaPhoneLog.i(">>" + tag + "<<", s == null ? "" : s);
    storeLogInfo(tag, s ,"I");
  }

  public static void w(String tag, String s) {
    PaPhoneLog.w(">>" + tag + "<<", s == null ? "" : s);
    storeLogInfo(tag, s, "W");
  }
  
  private static Calendar calendar = Calendar.getInstance();
  private static String TAG = PABankLog.class.getSimpleName();
  
  private static void storeLogInfo(String tag, String s, String level) {
    // IS_STORE_SDCARD starts false and nothing in this class assigns it, so as declared every call
    // returns here and no file is touched.
    if(!IS_STORE_SDCARD)
    	return;
    File file = new File("sdcard/logFile.txt");
    FileOutputStream fileOutputStream = null;
    PrintWriter printWriter = null;
    
    try {
      // The true flag opens the file in append mode so earlier lines are kept; the relative path
      // resolves against the process working directory.
      fileOutputStream = new FileOutputStream(file, true);
      printWriter = new PrintWriter(fileOutputStream);
      // A null message is written here as the text null, unlike the console call above, which
      // substitutes an empty string.
      printWriter.println(calendar.getTime().toLocaleString() + "\t" + level + "\t>>" + tag + "<<"
          + "    \t" + s + "\r");
      fileOutputStream.flush();
      printWriter.close();
      fileOutputStream.close();
    } catch (FileNotFoundException fnf) {
      e(TAG, fnf.toString());
    } catch (IOException ioe) {
      e(TAG, ioe.toString());
    } finally {
      printWriter.close();
      try {
        fileOutputStream.close();
      } catch (IOException ioe) {
        e(tag, ioe.toString());
      }
    }
  }
  
  private static boolean IS_STORE_SDCARD = false;
}
