/*
 * Buffers log lines in memory and writes them to a dated text file on external storage, through
 * one background writer thread; static level methods also echo to logcat and remove old log files.
 * Callers hand strings to add() through the singleton, which queues them and wakes the thread that
 * run() drives, and run() writes each line RC4-hex-encoded, or as plain text when encoding throws.
 * init() must succeed before anything is queued, and dispose() stops the thread after the queue
 * drains. The cleanup methods walk the SDK log root and delete entries older than a cutoff,
 * skipping directories named "upload".
 */
package com.pingan.pavideo.crash.utils;

import android.content.Context;
import android.util.Log;

import com.pingan.pavideo.main.PAVideoSdkApiManager;
import com.pingan.pavideo.main.utils.RC4;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class PaPhoneLog implements Runnable {
	
	/**
	 * Higher numbers are more severe, and both thresholds below compare against this order.
	 */
	private static final int 	VERBOSE = 1;	//最低级别
	private static final int 	DEBUG = 2;	
	private static final int 	INFO = 3;
	private static final int 	WARN = 4;
	private static final int 	ERROR = 5;
	
	/**
	 * Starts at 0, and each level method returns when its level is at or below this value, so by
	 * default every level passes; setting it to 3 would silence v, d and i.
	 */
	private static int LOGLEVEL;	//输出需高于此级别
	/**
	 * addLog drops any level at or below this, so with INFO (3) only w (4) and e (5) lines reach
	 * the file.
	 */
	private static int WRITELOGLEVEL = INFO; //写入文件需高于此级别
	
	private static boolean LOGM_LOGCAT_SWITCH = false;		//系统日志开关
	
	private static boolean LOGM_WRITE_TO_FILE = true;		//日志写到文件开关
	
	static String TAG = "PaPhoneLog";

	private static SimpleDateFormat logfile 	= new SimpleDateFormat("yyyyMMdd");
	/**
	 * SimpleDateFormat keeps mutable state, so addLog formats with this instance only while
	 * holding its lock.
	 */
	private static SimpleDateFormat logMSdf 	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS");
	
	private static String LOGM_PATH_SDCARD_DIR = FileUtils.getSDCardPath() + "PinganSDK/";		//sd卡log目录路径
    private static int     SDCARD_LOG_FILE_SAVE_DAYS = 0;                    //sd卡log文件的保存天数
    
    private static String LOGMFILEName 			= "Log.txt";
    
    private static PaPhoneLog instance = null;
    
    /**
     * Created lazily by initDeleteList and consulted only for directories during cleanup.
     */
    private static List<String> deleteIgnoreList;
    
    /**
     * These fields are shared between the calling threads and the writer thread, and the queue
     * object is the monitor that guards the queue and carries wait/notify.
     */
    private boolean isInited = false;
	private boolean isExited = false;
	private BufferedWriter output = null;
	private Queue<String> queue = null;
	private Thread thread = null;
	
	private PaPhoneLog() {
		queue = new LinkedList<String>();
	}
	
	public static synchronized PaPhoneLog getInstance(){
		if (instance == null) {
			instance = new PaPhoneLog();
		}
		return instance;
	}
	
	/**
	 * Opens today's file, directory LOGM_PATH_SDCARD_DIR plus the date string, then Log.txt, and
	 * starts the writer; any exception leaves isInited false and returns false, so a later call
	 * can try again.
	 */
	public synchronized boolean init() {
		if (isInited)
			return true;
		try {
			String logFileName = DateUtils.getNowShortShortStr();
			File file = new File(LOGM_PATH_SDCARD_DIR + logFileName, LOGMFILEName);
			if(!file.exists()) {
				FileUtils.createFile(file.getAbsolutePath());
			}
			// Opened in append mode, so a restart on the same day adds to the existing file.
			output = new BufferedWriter(new FileWriter(file, true));
			// Cleared before the thread starts, because run() stops looping at once if it is still
			// true from an earlier dispose.
			isExited = false;
			startThread();
			isInited = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInited;
	}
	
	/**
	 * Setting isExited before notifying makes the woken writer leave its loop; clearing isInited
	 * makes add() drop new lines from this point on.
	 */
	public synchronized void dispose() {
		if (!isInited)
			return;
		isExited = true;
		isInited = false;
		synchronized (queue) {
			if (thread.isAlive()) {
				try {
					queue.notifyAll();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		try {
			// Waits for run() to finish draining the queue, so the writer is not closed under a
			// write in progress.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			output = null;
		}
		thread = null;
	}
	
	 /**
	  * Lines offered before init() succeeds, or after dispose(), are dropped silently.
	  */
	 public void add(String tag) {
		if (!isInited)
			return;
			//添加到待写入的消息队列
		synchronized (queue) {
			queue.add(tag);
		}
		synchronized (queue) {
				// Wakes the writer if it is blocked in queue.wait().
				queue.notifyAll();
		}
	}
	private String get() {
		synchronized (queue) {
			if (!queue.isEmpty())
				return queue.poll();
		}
		return null;
	}
	
	private boolean isEmpty() {
		synchronized (queue) {
			return queue.isEmpty();
		}
	}
	
	@Override
	public void run() {
		// Sleeps when the queue is empty, then drains every queued line before checking isExited
		// again, so lines queued before dispose() are still written.
		while (!isExited) {
			//检查消息队列
			if (isEmpty()) {
				synchronized (queue) {
					try {
						// Checked again under the lock so a notify sent between isEmpty() and
						// wait() is not missed and the thread does not sleep needlessly.
						if (queue.isEmpty() && !isExited)
							queue.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			while (!isEmpty()) {
				String tag = get();
				String writeTag = null;
				try {
					// On any exception writeTag stays null and the raw line is written instead.
					writeTag = RC4.encodeWithHex(tag, "PaPhone");
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					//写入日志文件
					if(writeTag!=null){
						output.write(writeTag);						
					}else{
						output.write(tag);	
					}
					output.newLine();
					// Flushing after every line keeps the file current if the process dies, at the
					// cost of one write per entry.
					output.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void startThread() {
		//日志写入线程，用于写LOG至本地SD卡上
		thread = new Thread(this);
		thread.start();
	}
	
	public static void printLog(boolean log) {
		PaPhoneLog.LOGM_LOGCAT_SWITCH = log;
	}
	
	/**
	 * Queues a header block of date, device identifier, user agent, network type, app name and
	 * version, screen size and SDK versions; it skips the level checks and depends only on the
	 * file switch and on init() having run.
	 */
	public void addInfoLog(Context context) {
		if (!PaPhoneLog.LOGM_WRITE_TO_FILE)
			return;
		StringBuilder sb = new StringBuilder();
        sb.append("\n------------------------------\n\n");
        sb.append(DateUtils.getNowShortShortStr());
        sb.append(" | ");
        sb.append(DeviceUtils.getImei(context));
        sb.append(" | ");
        sb.append(DeviceUtils.getUseragent());
        sb.append(" | ");       
        sb.append(NetUtils.GetNetworkType(context));
        sb.append(" | ");
        sb.append(DeviceUtils.getAppName(context));
        sb.append(" | ");
        sb.append(DeviceUtils.getAppVersionName(context));
        sb.append(" | ");
        sb.append(DeviceUtils.getScreenSize(context));
        
        sb.append(" |  soVer.");
        sb.append(PAVideoSdkApiManager.getSOVersion());
        sb.append(" | sdkVer.");
        sb.append(PAVideoSdkApiManager.getSDKVersion());
        sb.append(" : ");
        sb.append(PAVideoSdkApiManager.getSDKVersionIntroduction());
        sb.append("\n");
        if (PaPhoneLog.LOGM_LOGCAT_SWITCH) {
        	Log.d(TAG, sb.toString());
        }
        getInstance().add(sb.toString());
	}
	
	/**
	 * @param level 日志级别
	 * @param levelName 级别标识
	 * @param TAG
	 * @param msg
	 */
	private static void addLog(int level, String levelName, String TAG, String msg) {
		// With WRITELOGLEVEL 3, a call at level 4 passes (3 >= 4 is false) while level 3 returns
		// (3 >= 3), so i, d and v never reach the file.
		if (!PaPhoneLog.LOGM_WRITE_TO_FILE || PaPhoneLog.WRITELOGLEVEL >= level) {
			return;
		}
		String time;
		synchronized (logMSdf) {
			time = logMSdf.format(new Date());
		}
		// Lines take the form "time level tag message", and add() queues them on the singleton.
		String outMsg = time + " " + levelName + " " + TAG + " " + msg;
		PaPhoneLog.getInstance().add(outMsg);
	}
	
	/**
	 * Every level method below follows this pattern: return when the level is at or below
	 * LOGLEVEL, echo to logcat when the switch is on, then hand off to addLog for the file
	 * threshold.
	 */
	public static void v(String msg) {
		if(PaPhoneLog.VERBOSE <= PaPhoneLog.LOGLEVEL)
			return;
		if (PaPhoneLog.LOGM_LOGCAT_SWITCH)
			Log.v(PaPhoneLog.TAG, msg);
		addLog(PaPhoneLog.VERBOSE, "v", PaPhoneLog.TAG, msg);	
	}

	public static void v(String TAG, String msg) {
		if(PaPhoneLog.VERBOSE <= PaPhoneLog.LOGLEVEL)
			return;
		if (PaPhoneLog.LOGM_LOGCAT_SWITCH)
			Log.v(TAG, msg);
		addLog(PaPhoneLog.VERBOSE, "v", TAG, msg);	
	}

	public static void d(String msg) {
		if(PaPhoneLog.DEBUG <= PaPhoneLog.LOGLEVEL)
			return;
		if (PaPhoneLog.LOGM_LOGCAT_SWITCH)
			Log.d(PaPhoneLog.TAG, msg);
		addLog(PaPhoneLog.DEBUG, "d", PaPhoneLog.TAG, msg);
	}

	public static void d(String TAG, String msg) {
		if(PaPhoneLog.DEBUG <= PaPhoneLog.LOGLEVEL)
			return;
		if (PaPhoneLog.LOGM_LOGCAT_SWITCH)
			Log.d(TAG, msg);
		addLog(PaPhoneLog.DEBUG, "d", TAG, msg);
	}

	public static void i(String msg) {
		if(PaPhoneLog.INFO <= PaPhoneLog.LOGLEVEL)
			return;
		if (PaPhoneLog.LOGM_LOGCAT_SWITCH)
			Log.i(PaPhoneLog.TAG, msg);
		addLog(PaPhoneLog.INFO, "i", PaPhoneLog.TAG, msg);
	}

	public static void i(String TAG, String msg) {
		if(PaPhoneLog.INFO <= PaPhoneLog.LOGLEVEL)
			return;
		if (PaPhoneLog.LOGM_LOGCAT_SWITCH)
			Log.i(TAG, msg);
		addLog(PaPhoneLog.INFO, "i", TAG, msg);
	}
	
	public static void w(String msg) {
		if(PaPhoneLog.WARN <= PaPhoneLog.LOGLEVEL)
			return;
		if (PaPhoneLog.LOGM_LOGCAT_SWITCH)
			Log.w(PaPhoneLog.TAG, msg);
		addLog(PaPhoneLog.WARN, "w", PaPhoneLog.TAG, msg);	
	}

	public static void w(String TAG, String msg) {
		if(PaPhoneLog.WARN <= PaPhoneLog.LOGLEVEL)
			return;
		if (PaPhoneLog.LOGM_LOGCAT_SWITCH)
			Log.w(TAG, msg);
		addLog(PaPhoneLog.WARN, "w", TAG, msg);	
	}

	public static void e(String msg) {
		if(PaPhoneLog.ERROR <= PaPhoneLog.LOGLEVEL)
			return;
		if (PaPhoneLog.LOGM_LOGCAT_SWITCH)
			Log.e(PaPhoneLog.TAG, msg);
		addLog(PaPhoneLog.ERROR, "e", PaPhoneLog.TAG, msg);
	}

	public static void e(String TAG, String msg) {
		if(PaPhoneLog.ERROR <= PaPhoneLog.LOGLEVEL)
			return;
		if (PaPhoneLog.LOGM_LOGCAT_SWITCH)
			Log.e(TAG, msg);
		addLog(PaPhoneLog.ERROR, "e", TAG, msg);
	}

	/**
	 * The Throwable goes only to logcat; the file line carries just the message.
	 */
	public static void e(String TAG, String msg, Throwable tr) {
		if(PaPhoneLog.ERROR <= PaPhoneLog.LOGLEVEL)
			return;
		if (PaPhoneLog.LOGM_LOGCAT_SWITCH)
			Log.e(TAG, msg, tr);
		addLog(PaPhoneLog.ERROR, "e", TAG, msg);
	}
	
	public static void delFile() {
		// Takes the date SDCARD_LOG_FILE_SAVE_DAYS days back; with the value 0 that is today.
		String fileDay = logfile.format(PaPhoneLog.getDateBefore());

		// The name joins the date and Log.txt into one file directly under the log directory.
		File f = new File(PaPhoneLog.LOGM_PATH_SDCARD_DIR, fileDay + PaPhoneLog.LOGMFILEName);
		if (f.exists()) {
			f.delete();
		}
	}
	private static Date getDateBefore() {
		Date d = new Date();
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		// Calendar normalises a day below 1 by rolling back the month, so subtracting days across
		// a month boundary gives a valid date.
		now.set(Calendar.DATE, now.get(Calendar.DATE) - PaPhoneLog.SDCARD_LOG_FILE_SAVE_DAYS);
		return now.getTime();
	}
	
	/**
	 * Deletes depth first, because a directory can only be removed once it is empty.
	 */
	public static boolean RecursionDeleteFile(File file) {
		if (file.isFile()) {
			return file.delete();
		}
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			// listFiles returns null on an I/O error or when the path is not a directory, and
			// either way deletion of the directory itself is attempted.
			if (childFile == null || childFile.length == 0) {
				return file.delete();
			}
			for (File f : childFile) {
				RecursionDeleteFile(f);
			}
			// The results of the child deletions are ignored, but if any child is left the
			// directory delete fails and false is returned.
			return file.delete();
		}
		return false;
	}
	
	public static boolean deleteFile(File file){
		d(TAG, "delete--" + file.getName());
		if(file.exists()&&file.isFile())
		{
			return file.delete();
		}
		return false;
	}
	
	public static boolean deleteLogOneDayAgo() {
		// Holds the class lock so that two cleanups cannot run this pass at once.
		synchronized (PaPhoneLog.class) {
			d("clearLogs", "deleteLogOneDayAgo");
			boolean success = true;
			initDeleteList();
			File dir = new File(PAVideoSdkApiManager.getLogRootPath());
			File[] files = dir.listFiles();
			if (null == files) {
				// An unreadable or missing log root counts as success.
				return true;
			}
			long currentTime = new Date().getTime();
			for (int i = 0; i < files.length; i++) {
				boolean deleted = true;
				long fileLastModified = files[i].lastModified();
				Log.i("clearLogs", "delete--||||===" + files[i].getName() + "-----间隔天数" + (System.currentTimeMillis() - fileLastModified) / (1000 * 60 * 60 * 24));
				// The cutoff is 86,400,000 ms, one day, before the time taken at the start of the
				// loop; ignored names protect only directories, and plain files are checked by age
				// alone.
				if (files[i].isDirectory() && fileLastModified < currentTime - 1000 * 60 * 60 * 24
						&& !deleteIgnoreList.contains(files[i].getName())) {
					deleted = RecursionDeleteFile(files[i]);
				} else if (files[i].isFile() && fileLastModified < currentTime - 1000 * 60 * 60 * 24) {
					deleted = deleteFile(files[i]);
				}
				// Entries too new to delete keep deleted true, so only actual failed deletions
				// clear success.
				if (!deleted) {
					success = false;
					e(TAG, files[i].getName() + "删除失败，等待下次删除！");
				}
			}
			return success;
		}
	}
	
	/**
	 * Same sweep as deleteLogOneDayAgo with a configurable age and no result or class lock;
	 * keepdays 3 gives a cutoff 259,200,000 ms back, and the long literal keeps large keepdays
	 * from overflowing int.
	 */
	public static void clearLogs(int keepdays) {
		d("clearLogs", "keepdays=" + keepdays);
		initDeleteList();
		File dir = new File(PAVideoSdkApiManager.getLogRootPath());
		File[] files = dir.listFiles();
		if (null == files) {
			return;
		}
		long currentTime = new Date().getTime();
		for (int i = 0; i < files.length; i++) {
			boolean success = true;
			long fileLastModified = files[i].lastModified();
			Log.i("clearLogs", "delete--||||===" + files[i].getName() + "-----间隔天数" + (System.currentTimeMillis() - fileLastModified) / (1000 * 60 * 60 * 24));
			if (files[i].isDirectory() && fileLastModified < currentTime - keepdays * 24 * 60 * 60 * 1000L
					&& !deleteIgnoreList.contains(files[i].getName())) {
				success = RecursionDeleteFile(files[i]);
			} else if (files[i].isFile() && fileLastModified < currentTime - keepdays * 24 * 60 * 60 * 1000L) {
				success = deleteFile(files[i]);
			}
			if (!success) {
				e(TAG, files[i].getName() + "删除失败，等待下次删除！");
			}
		}
	}
	
	private static void initDeleteList() {
		if (null == deleteIgnoreList) {
			deleteIgnoreList = new ArrayList<>();
		}
		// Appended on every call, so the list holds "upload" at least once before any directory is
		// checked.
		deleteIgnoreList.add("upload");
	}
}
