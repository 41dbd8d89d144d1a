/*
 * Gathers log and crash files from a fixed folder on external storage into zip archives, unpacks
 * archives and prunes old files by age. The static fileList is the shared staging area: addFile
 * and zipAllFileUpload append to it, zipFile turns it into a timestamped archive in LOG_DIR
 * through createZipFile and zipFiles, and zipAllFileUpload then clears it. zip takes a separate
 * path. It first deletes every top-level item of the source folder that isPaPhoneLog does not
 * accept, then writes the whole folder tree through zipFileOrDirectory. unzip extracts an archive
 * into a destination folder, creating parent directories for each entry.
 */
package com.pingan.pavideo.crash.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class FileZipUtil {

    /**
     * Holds the listing of LOG_DIR from the latest zipAllFileUpload call and is overwritten on
     * each call.
     */
    static private File[] dirFile ;

    /**
     * Used only to timestamp the log messages written by deleteFile and zipFiles.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ssss");
    /**
     * Evaluated once at class load as the external storage path plus "PinganSDK" and a trailing
     * separator, so callers append plain file names.
     */
    public static final String LOG_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator+ "PinganSDK" + File.separator;

    private static String TAG = "FileZipUtil";

    /**
     * Static staging list shared by addFile, zipAllFileUpload and zipFile; entries persist across
     * calls until zipAllFileUpload clears it.
     */
    public static List<File> fileList = new ArrayList<File>();

    public static String getTodayDate(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(new Date());
    }

    /**
     * 创建文件夹
     */
    public static File createDir(String dirPath) {
        // Missing ancestors are made first by recursing on the parent, so mkdir only has to create
        // the last level; an existing path, even a plain file, is returned unchanged.
        File file = new File(dirPath);
        if(file.exists()) {
            return file;
        }
        if(!file.getParentFile().exists()) {
            createDir(file.getParent());
        }

        if(file.mkdir()){
            return file;
        }else{
            // mkdir also returns false if the directory appeared after the exists check, so that
            // case throws as well.
            throw new RuntimeException("create dir failed");
        }

    }

    /**
     * 创建压缩文件
     */
    public static File createZipFile(String dirPath, String zipFileName){
        // The parent folder is created first. An existing file is returned as it is, and an
        // IOException from createNewFile is only printed, so the caller still gets a File that may
        // not exist on disk.
        File file = new File(dirPath);
        if(!file.exists()){
            createDir(dirPath);
        }
        file = new File(dirPath + File.separator + zipFileName);
        if(!file.exists()) {
            try {
                if (file.createNewFile()) {
                    return file;
                } else {
                    // This RuntimeException is not an IOException, so the catch below does not
                    // take it and it reaches the caller.
                    throw new RuntimeException("create zipfile failed!");
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     * @param   sPath 被删除目录的文件路径
     * @return  目录删除成功返回true，否则返回false
     */
    public static  boolean deleteDir(String sPath) {
        // Deletes depth-first, children before the parent, because File.delete only removes empty
        // directories; the return value reflects only the top-level deletion and child results are
        // ignored.
        File dirFile = new File(sPath);
        //删除文件夹下的所有文件(包括子目录)
        if (dirFile.isDirectory()) {
            String[] files = dirFile.list();
            for(int i=0;i<files.length;i++){
                //删除子文件
                deleteDir(dirFile.getPath()+File.separator+files[i]);
            }
        }
        //删除当前目录
        return dirFile.delete();
    }

    /**
     * 一次性删除文件
     */
    public static boolean deleteFile(File file) {
        // Only regular files are removed; a missing path or a directory is logged and yields
        // false.
        PaPhoneLog.d(TAG,"delete--" + file.getName());
        if (file.exists() && file.isFile()) {
            return file.delete();
        } else {
            //file does not exists
            PaPhoneLog.d(TAG,FileZipUtil.class.getSimpleName() + " " + dateFormat.format(new Date()) + "system error file not exit ");
            return false;
        }
    }

    /**
     * 压缩多个文件到一个zip文件中
     *
     * @param srcfile ： 源文件列表
     * @param zipfile ： 压缩后的文件
     */
    public static boolean zipFiles(List<File> srcfile, File zipfile) {
        // An empty list also deletes the zip file passed in, such as the one createZipFile just
        // made, so no empty archive is left behind.
        if(srcfile.size() == 0){
            deleteFile(zipfile);
            PaPhoneLog.d(TAG,FileZipUtil.class.getSimpleName() + " " +dateFormat.format(new Date())+" Error： Has not files to need list because the fileList is empty");
            return false;
        }
        PaPhoneLog.d(TAG, " zipfile path " + zipfile.getAbsolutePath());
        byte[] buf = new byte[1024];
        ZipOutputStream out = null;
        FileInputStream in = null;
        try {
            //ZipOutputStream类：完成文件或文件夹的压缩
            out = new ZipOutputStream(new FileOutputStream(
                    zipfile));
            PaPhoneLog.i(TAG, "start file zip");
            // Each entry is named by the bare file name, so the archive is flat; two sources with
            // the same name make ZipOutputStream reject the duplicate entry, which lands in the
            // catch and returns false.
            for (int i = 0; i < srcfile.size(); i++) {
                in = new FileInputStream(srcfile.get(i));
                PaPhoneLog.i(TAG, "srcfile["+i+"] "+srcfile.get(i).getName());
                out.putNextEntry(new ZipEntry(srcfile.get(i).getName()));
                int len;
                while ((len = in.read(buf, 0, 1024)) != -1) {
                    out.write(buf, 0, len);
                }
                out.closeEntry();
                // Nulling each stream right after closing keeps the finally block from closing it
                // twice; after a failure in the loop, finally closes the open input and the
                // output.
                in.close();
                in = null;
            }
            // Closing the output writes the zip's central directory, and the archive is not
            // complete before this point.
            out.close();
            out = null;
            PaPhoneLog.i(TAG, "end file zip");
            return true;
        } catch (Exception e) {
            PaPhoneLog.i(TAG, "file zip failed");
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // zip实现
    public static boolean zip(final String src, final String dest) {
        // Prunes src in place, then zips it into dest and returns whether the recursive write
        // finished; any exception is logged and leaves the result false.
        PaPhoneLog.i(TAG,"zip--src="+src+"--dest="+dest);
        PaPhoneLog.d(TAG,"zip--thread-name=" +Thread.currentThread().getName());
        boolean success = false;
        ZipOutputStream out = null;
        try {
            File destFile = new File(dest);
            File file = new File(src);
            // listFiles returns null when src is not a directory; the resulting
            // NullPointerException is caught by the generic catch and success stays false.
            File[] files = file.listFiles();
            for(int i = 0; i < files.length; i++) {
                // Items whose names isPaPhoneLog rejects are deleted from disk, not just left out,
                // so src is permanently reduced to the accepted names before zipping.
                if(isPaPhoneLog(files[i]) == false) {
                    PaPhoneLog.i(TAG, "files[i].getPath()--" + files[i].getPath());
                    if(files[i].isFile()) {
                        FileUtils.deleteFile(files[i].getPath());
                    } else {
                        FileUtils.deleteDir(files[i].getPath());
                    }
                }
            }
            // FileOutputStream truncates an existing dest file before the new archive is written.
            out = new ZipOutputStream(new FileOutputStream(destFile));
            // An empty prefix means entry names start with the src folder's own name, e.g. src
            // ".../PinganSDK" yields "PinganSDK/Log.txt".
            success = zipFileOrDirectory(out, file, "");
        } catch (IOException e) {
            e.printStackTrace();
            PaPhoneLog.e(TAG,"IOException-"+e.getMessage());
        } catch (Exception e) {
            PaPhoneLog.e(TAG,"Exception-"+e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        PaPhoneLog.d(TAG,"zip--end");
        return success;
    }

    /**
     * Recurses through folders and adds "name/" to the prefix at each level. Empty folders add no
     * entries, and the first failure stops the walk with false, leaving any entries already
     * written in out. The caller owns out and closes it.
     */
    public static boolean zipFileOrDirectory(ZipOutputStream out, File fileToZip, String parrent){
        FileInputStream in = null;
        try {
            if (fileToZip.isDirectory()) {
                File[] files = fileToZip.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (!zipFileOrDirectory(out, files[i], parrent+fileToZip.getName()+"/")) {
                        return false;
                    }
                }
            }else {
                byte[] buf = new byte[4096];
                in = new FileInputStream(fileToZip);
                // The entry path is the accumulated prefix plus the file name, keeping the folder
                // structure inside the archive.
                out.putNextEntry(new ZipEntry(parrent + fileToZip.getName()));
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }

                out.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            PaPhoneLog.e(TAG,"zipFileOrDirectory--IOException");
            PaPhoneLog.e(TAG,e.getMessage());
            return false;
        } finally {
            if(in!=null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }
        return true;
    }

    /**
     * Extracts every entry under destPath. IO failures are rethrown as IOException, and a name
     * containing "../" aborts the run with a plain Exception.
     */
    public static void unzip(String zipPath, String destPath) throws Exception {
        File file = null;
        InputStream is = null;
        FileOutputStream fos = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            Enumeration<?> entries = zipFile.entries();
            file = new File(destPath);
            // mkdirs creates the destination root and any missing ancestors before the first entry
            // is written.
            file.mkdirs();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                // The plain Exception passes both IOException handlers, so extraction stops at
                // once and files already written stay on disk.
                if (entryName.contains("../")) {
                    throw new Exception("unsecurity zipfile");
                }
                is = null;
                fos = null;
                try {
                    if (entry.isDirectory()) {
                        // Directory entry names end with a separator, e.g. "logs/" becomes "logs"
                        // before the folder is made.
                        entryName = entryName.substring(0, entryName.length() - 1);
                        File entryFile = new File(destPath + File.separator + entryName);
                        entryFile.mkdirs();
                    } else {
                        // Both separator styles are checked, so parent folders exist before the
                        // file is opened whichever style the entry name uses.
                        int index = entryName.lastIndexOf("\\");
                        if (index != -1) {
                            File entryFile = new File(destPath + File.separator + entryName.substring(0, index));
                            entryFile.mkdirs();
                        }

                        index = entryName.lastIndexOf("/");
                        if (index != -1) {
                            File entryFile = new File(destPath + File.separator + entryName.substring(0, index));
                            entryFile.mkdirs();
                        }
                        file = new File(destPath + File.separator + entryName);
                        is = zipFile.getInputStream(entry);
                        // An existing file at this path is overwritten.
                        fos = new FileOutputStream(file);
                        int length = 0;
                        byte[] b = new byte[1024];
                        while ((length = is.read(b)) != -1) {
                            fos.write(b, 0, length);
                        }
                        fos.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Per-entry IO errors are rewrapped here and then wrapped again by the outer
                    // catch, so the final message carries the prefix twice.
                    throw new IOException("解压失败：" + e.toString());
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        }catch (IOException e){
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        }catch (IOException e){
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new IOException("解压失败：" + e.toString());
        } finally {
            if (zipFile != null) {
                try {
                    // Runs on every exit, including the "../" abort, so the archive is always
                    // closed.
                    zipFile.close();
                }catch (IOException e){
                }
            }
        }
    }

    /**
     * 收集日志文件并压缩
     */
    public static void zipAllFileUpload(){
        // listFiles returns null if LOG_DIR is missing, and the method then returns without
        // zipping.
        dirFile = new File(LOG_DIR).listFiles();
        if(dirFile==null)return;
        List<String> nameList = setNameListData();

        for(int i=0;i<dirFile.length;i++){
            PaPhoneLog.i(TAG, "zipAllFileUpload--dirFile[i].getName()="+dirFile[i].getName());
            String name= dirFile[i].getName();
            // Picks names starting with "crash", the exact name "log4j.txt", and the three dated
            // names from setNameListData; "Log.txt", for instance, is left out.
            if(name!=null && (name.startsWith("crash") || "log4j.txt".equals(name) || nameList.contains(name))){
                // Appended after anything addFile already staged, so those earlier files go into
                // the same archive.
                fileList.add(dirFile[i]);
            }
        }
        String fileName = zipFile();
        // Cleared whether or not zipping succeeded, so staged files never carry into the next
        // call; a null fileName means the archive failed.
        fileList.clear();
        PaPhoneLog.i(TAG,"fileName:"+fileName);

    }

    /**
     * Builds three candidate names from today's short date string and two chained
     * DateUtils.getNextDay results with offset "-1". Each name concatenates a null reference, "_",
     * the date and ".txt".
     */
    private static List<String> setNameListData(){
        List<String> nameList = new ArrayList<String>();
        String now = DateUtils.getNowShortStr();
        String nameNow = null + "_"+ now +".txt";
        nameList.add(nameNow);

        String next1 = DateUtils.getNextDay(now, "-1");
        String nameNext1 = null +"_"+ next1 +".txt";
        nameList.add(nameNext1);

        String next2 = DateUtils.getNextDay(next1, "-1");
        String nameNext2 = null +"_"+ next2 +".txt";
        nameList.add(nameNext2);

        PaPhoneLog.i(TAG,"zipAllFileUpload--nameList="+nameList);
        return nameList;
    }

    /**
     * 清理三天前的日志文件及七天前的crash文件
     */
    public static void clearLogs(){
        File[] files = new File(LOG_DIR).listFiles();
        if(files==null)return;
        Date date = new Date();
        long now = date.getTime();

        for (int i = 0; i < files.length; i++) {
            long lastModified = files[i].lastModified();
            PaPhoneLog.i("lastModified", "delete--||||===now-----" + now + "----date=" + DateUtils.getNowLongLongStr());
            PaPhoneLog.i("lastModified", "delete--||||===" + files[i].getName() + "-----" + lastModified);

            // 3 * 24 * 3600000 = 259,200,000 ms (three days) stays within int range. Files that
            // are neither directories nor crash-prefixed and were modified before that cutoff are
            // deleted.
            if ((!files[i].isDirectory()) && (!files[i].getName().startsWith("crash")) && (lastModified < (now - 3 * 24 * 3600000))) {
                deleteFile(files[i]);
                Log.e("lastModified", "delete--||||===now-----" + now);
                Log.e("lastModified", "delete--||||===" + files[i].getName() + "-----" + lastModified);
            } else if ((files[i].getName().startsWith("crash")) && (lastModified < (now - 7 * 24 * 3600000))) {
                deleteFile(files[i]);
                Log.e("lastModified", "delete--||||===now-----" + now);
                Log.e("lastModified", "delete--||||===" + files[i].getName() + "-----" + lastModified);
            }
        }

        PaPhoneLog.i(TAG, "三天前的日志文件已删除！");
    }

    /**
     * @description 压缩文件
     */
    public static String zipFile(){
        // The archive name is "test_" plus a DateUtils timestamp plus "_log.zip", created inside
        // LOG_DIR.
        String fileName = "test_"+ DateUtils.getNowStr4FileName()+"_log.zip";
        File zipFile = FileZipUtil.createZipFile(LOG_DIR,fileName);
        // Zips whatever fileList holds now; an empty list deletes the new file and this method
        // returns null.
        boolean result = FileZipUtil.zipFiles(FileZipUtil.fileList, zipFile);

        if(result){
            return fileName;
        }else {
            return null;
        }
    }

    /***
     * 添加单一文件
     *
     */
    public static void addFile(String fileName) {
        // Only records the path without checking that it exists; a missing file makes zipFiles
        // fail when it opens that file, and the whole archive returns false.
        File file = new File(LOG_DIR, fileName);
        fileList.add(file);
    }

    /**
     * Exact, case-sensitive match against six fixed names; zip keeps the items for which this
     * returns true and deletes the rest.
     */
    public static boolean isPaPhoneLog(File file) {
        String fileName = file.getName();
        if("Log.txt".equals(fileName) ||
                "LIC".equals(fileName) ||
                "SDK".equals(fileName) ||
                "SIP".equals(fileName) ||
                "UA".equals(fileName) ||
                "crash".equals(fileName)) {
            return true;
        }
        return false;
    }

}
