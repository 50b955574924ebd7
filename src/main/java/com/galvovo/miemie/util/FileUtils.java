/*
 * Static helpers for two SharedPreferences files and for image files. The "setting" file holds a
 * String-to-Integer map as a count plus indexed key entries. The "tasksetting" file holds a
 * dash-joined list of names and a finished flag. For images, getSmallerSizePath calls
 * compressImage, which picks a sample size with calculateInSampleSize and writes the result
 * through saveMyBitmap. createTmpFile only picks a timestamped .jpg path.
 */
package com.galvovo.miemie.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.qcloud.qcloudfr_android_sdk.sign.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FileUtils {
    private static final String SETTING_SHARE = "setting";
    private static final String SETTING_TASK = "tasksetting";
    /**
     * Prefix plus position forms the key for each stored map key, e.g. mapIndex_0.
     */
    private static final String MAP_INDEX = "mapIndex_";
    private static final String MAP_COUNT = "mapCount";
    private static final String FINISHED_NAMES = "finishedNames";
    private static final String IS_FINISHED_ALL = "isFinishAll";



    /**
     * Wipes the whole "setting" file first, so entries from an earlier map do not survive. Each
     * entry is stored twice: mapIndex_i maps to the key, and the key maps to its value. For
     * example, {"a":5} becomes mapIndex_0="a", a=5, mapCount=1. A null value throws
     * NullPointerException when it is unboxed.
     */
    public static void saveHashMap(Context context, HashMap<String, Integer> inputMap){
        SharedPreferences settings = context.getSharedPreferences(SETTING_SHARE, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        // Commits the clear on its own, before the new entries are added.
        editor.commit();
        int mapCount = 0;
        Iterator<String> iterator = inputMap.keySet().iterator();
        while (iterator.hasNext()) {
            String faceId = iterator.next();
            editor.putString(MAP_INDEX + mapCount, faceId);
            int imgpath = inputMap.get(faceId);
            editor.putInt(faceId, imgpath);
            mapCount++;
        }
        editor.putInt(MAP_COUNT, mapCount);
        editor.commit();
    }

    /**
     * Only ever writes true; nothing in this class sets it back to false.
     */
    public static void saveFinishAll(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTING_TASK, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_FINISHED_ALL, true);
        editor.commit();
    }

    public static Boolean getIsFinishAll(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTING_TASK, 0);
        return settings.getBoolean(IS_FINISHED_ALL, false);
    }

    /**
     * Joins names with "-", so saving "a" and then "b" stores "a-b". The first name is stored
     * alone. Duplicates are appended again and only filtered when read.
     */
    public static void saveAddedStar(Context context, String name) {
        SharedPreferences settings = context.getSharedPreferences(SETTING_TASK, 0);
        SharedPreferences.Editor editor = settings.edit();
        String namesString = settings.getString(FINISHED_NAMES, "");
        if (namesString != null && !namesString.equals("")) {
            namesString = namesString + "-" + name;
        }
        else {
            namesString = name;
        }

        editor.putString(FINISHED_NAMES, namesString);
        editor.commit();
    }

    /**
     * The context is ignored; the result depends only on whether the device model contains "htc",
     * ignoring case.
     */
    public static boolean camAutoRefresh(Context context) {
        String model = Build.MODEL;
        return model.toLowerCase().contains("htc");
    }
    /**
     * Splits on "-" and keeps the first occurrence of each name in order: "a-b-a" gives [a, b].
     * With nothing saved, "".split gives one empty string, so the list holds "" rather than being
     * null. A name that itself contains "-" comes back as several names.
     */
    public static List<String> getSavedStarNames(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTING_TASK, 0);
        String name = settings.getString(FINISHED_NAMES,"");
        String[] nameList = name.split("-");
        List<String> addedList = null;
        if (nameList != null && nameList.length > 0) {
            addedList = new ArrayList<String>();
            for (String addedName:nameList) {
                if(!addedList.contains(addedName))
                    addedList.add(addedName);
            }
        }
        return addedList;
    }

    /**
     * Returns null, not an empty map, when no count is stored or it is 0. Entries with an empty
     * key or a stored value of 0 are skipped, so a saved value of 0 is lost on reading.
     */
    public static HashMap<String, Integer> readHashMap(Context context){
        SharedPreferences settings = context.getSharedPreferences(SETTING_SHARE, 0);
        HashMap<String,Integer> outputMap = null;
        int mapCount = settings.getInt(MAP_COUNT, 0);

        if (mapCount > 0) {
            outputMap = new HashMap<String,Integer>();
            for (int i = 0; i <mapCount; i++) {
                String faceId = settings.getString(MAP_INDEX + i,"");
                Integer imgPath = settings.getInt(faceId, 0);
                if (!faceId.equals("") && imgPath != 0) {
                    if (outputMap.containsKey(faceId)) {
                        outputMap.remove(faceId);
                    }
                    outputMap.put(faceId, imgPath);
                }
            }
        }

        return outputMap;

    }

    /**
     * 1.7825792E06 is 1.7 × 1024 × 1024 bytes. Larger files are compressed once into faceTemp/ on
     * external storage, named by the MD5 of the file's path. Later calls reuse that file if it
     * exists. Smaller or missing files (length 0), and large ones that could not be compressed,
     * return the original path.
     */
    public static String getSmallerSizePath(String mImagePath) {
        File picFile = new File(mImagePath);
        String mOriginPath = mImagePath;
        long sizes = picFile.length();
        if(sizes > 1.7825792E06) { /* 大于1.7MB */

            String folder = Environment.getExternalStorageDirectory().getPath() + "/faceTemp/";
            File fileFolder = new File(folder);
            if(!fileFolder.exists())
                fileFolder.mkdirs();

            // The same source path always gives the same file name, which is what lets a later
            // call find and reuse the compressed file.
            String fileName = MD5.stringToMD5(mImagePath);
            mImagePath = folder + fileName;

            File outImageFile = new File(mImagePath);
            if (!outImageFile.exists() && !compressImage(mOriginPath, outImageFile.getAbsolutePath()))
                mImagePath = mOriginPath;

        }

        return mImagePath;
    }

    /**
     * Uses public DCIM when external storage is mounted, otherwise the app cache directory. Only
     * the DCIM folder may be created; the returned file itself is not. The name has one-second
     * resolution, so two calls within the same second return the same path.
     */
    public  static File createTmpFile(Context context) {
        File tmpFile;
        // 判断是否存在sd卡
        boolean exists = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (exists) {
            // 获取根目录
            File dir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (!dir.exists()) {
                dir.mkdirs();// 创建文件夹
            }
            // 创建文件名称
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.CHINA);
            String fileName = "multi_image_" + format.format(new Date());
            // 创建文件
            tmpFile = new File(dir, fileName + ".jpg");

        } else {
            // 获取应用的缓存目录
            File cacheDir = context.getCacheDir();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.CHINA);
            String fileName = "multi_image_" + format.format(new Date());
            tmpFile = new File(cacheDir, fileName + ".jpg");
        }

        return tmpFile;
    }

    /**
     * First pass reads only the bounds to pick a sample size near 480×800. The second pass decodes
     * the reduced bitmap. If decoding gives null, nothing is written. Returns whether the file was
     * written.
     */
    public static boolean compressImage(String filePath, String saveImagePath) {

        android.util.Log.v("lll", "in new Compress");

        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(filePath, options);

        //inSampleSize越大,图片所需内存越小
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        options.inJustDecodeBounds = false;

        bm = BitmapFactory.decodeFile(filePath, options);

        boolean saved = false;
        if (bm != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                saved = saveMyBitmap(saveImagePath, bm);
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return saved;
    }

    /**
     * Returns the larger of the two rounded ratios, so both dimensions end up near or below the
     * target. Example: 3000 wide by 4000 high gives 4000/800 = 5 and 3000/480 = 6.25, rounded to
     * 6, so 6 is used. Returns 1 when neither side exceeds the target. If the bounds decode
     * failed, the dimensions are -1 and the result is also 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }

        return inSampleSize;
    }

    /**
     * Creates parent folders and the file, then writes JPEG at quality 50 and flushes and closes
     * the stream. Returns false when the file cannot be opened or the JPEG not written.
     */
    public static boolean saveMyBitmap(String saveImagePath, Bitmap mBitmap)  {

        File f = new File(saveImagePath);
        FileOutputStream fOut = null;
        try {
            // For a path with no parent folder, getParentFile returns null. The resulting
            // exception is caught below and the method returns false.
            f.getParentFile().mkdirs();
            f.createNewFile();
            fOut = new FileOutputStream(f);
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }

        //针对JPEG图片
        boolean saved = mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);

        if (fOut != null) {
            try {
                fOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (fOut != null) {
            try {
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return saved;
    }
}
