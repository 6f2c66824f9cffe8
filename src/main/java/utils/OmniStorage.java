/*
 * Picks a writable location for saving files, trying the public Downloads folder first, then the
 * app's external files folder, and finally internal storage. Both lookup methods create the named
 * subfolder through checkFileOkForStorage and move on to the next location when it can't be made
 * or is a plain file. getPublicFileOutputStream pairs with getPublicStorage: when that method fell
 * back and returned the internal files directory, the stream is opened through the Context instead
 * of a plain FileOutputStream.
 */
package utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class OmniStorage {
    private static final String TAG = "OmniStorage";

    /**
     * 获取传入文件夹的存放地址，优先使用外部公共下载目录，其次使用应用的外部目录，都不可用时返回内部存储目录
     *
     * @param desiredDirName
     *            文件夹名
     * @return 返回一个文件夹
     * @throws FileNotFoundException
     *             文件未发现异常
     */
    public static File getPublicStorage(String desiredDirName, Context context) throws FileNotFoundException {

        // 获取外部存储
        File desiredDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // 检查外部存储是否可用
        if (desiredDir != null) {
            // The app's external folder is tried only inside this branch, so when the public
            // Downloads directory is null the method goes straight to internal storage.
            File checkSubDir = new File(desiredDir, desiredDirName);
            if (checkFileOkForStorage(checkSubDir)) {
                return checkSubDir;
            } else {
                desiredDir = context.getExternalFilesDir(null);
                if (desiredDir != null) {
                    checkSubDir = new File(desiredDir, desiredDirName);
                    if (checkFileOkForStorage(checkSubDir)) {
                        return checkSubDir;
                    }
                }
            }
        }

        // 外部都不可用时，在内部存储创建文件
        FileOutputStream secondary;
        try {
            // Touches a file named desiredDirName in internal storage; the method then returns the
            // internal files directory itself, not a subfolder of it.
            secondary = context.openFileOutput(desiredDirName, Context.MODE_APPEND);
            secondary.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return context.getFilesDir();
    }

    /**
     * 获取文件,我们传入文件夹，和文件名，会返回给我们一个文件 如果外部存储不可用，会创建到内部存储
     */
    public static File getPublicStorageFile(String desiredDirName, String desiredFileName, Context context) {

        // 获取外部存储
        File desiredDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // 检查外部存储可用用
        File desiredFile;
        if (desiredDir != null) {
            desiredFile = new File(desiredDir, desiredDirName);
            if (checkFileOkForStorage(desiredFile)) {
                return new File(desiredFile, desiredFileName);
            }
        }

        // 外部公共目录不可用就去应用的外部目录
        desiredDir = context.getExternalFilesDir(null);
        // Unlike in getPublicStorage, this step runs even when the public Downloads directory was
        // null.
        desiredFile = new File(desiredDir, desiredDirName);
        if (checkFileOkForStorage(desiredFile)) {
            return new File(desiredFile, desiredFileName);
        }

        // 再没有的话就在内部存储创建个文件
        desiredDir = context.getFilesDir();
        FileOutputStream stream;
        try {
            // MODE_APPEND creates the file but keeps what an earlier save left in it.
            stream = context.openFileOutput(desiredFileName, Context.MODE_APPEND);
            stream.close();
        } catch (IOException e) {
            // I don't know what else we could possibly do here.
        }
        // In this fallback the file sits directly in the internal files directory, and
        // desiredDirName is not used.
        return new File(desiredDir, desiredFileName);
    }



    public static FileOutputStream getPublicFileOutputStream(File desiredDir, String fileName, Context context)
            throws FileNotFoundException {
        File internalDir = context.getFilesDir();
        FileOutputStream fileOS;
        // 判断是不是去了内部存储
        if (desiredDir.equals(internalDir)) {
            fileOS = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        } else {
            fileOS = new FileOutputStream(new File(desiredDir, fileName));
        }
        return fileOS;
    }

    /**
     * True when the path is an existing directory or mkdirs creates it along with any missing
     * parents; an existing regular file at that path gives false and sends callers to the next
     * location.
     */
    private static boolean checkFileOkForStorage(File desiredFile) {
        return desiredFile != null && (desiredFile.exists() ? desiredFile.isDirectory() : desiredFile.mkdirs());
    }

}
