/*
 * Maps image URLs to files on disk, grouped into one subdirectory per validity date, and removes
 * those directories once their date has passed. The root is a directory on external storage named
 * by the image_dir config value when storage is mounted, otherwise the app's cache directory. A
 * validity string that starts with a year-month-day date selects a directory named after that date
 * part, while null or any other string selects the directory tmp. Inside it each file is named
 * from the MD5 of the URL, and deleteOverdue compares directory names against a given day to
 * delete older ones.
 */
package com.rallefen.framework.app.imageloader;

import android.content.Context;
import android.os.Environment;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.PackageUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cache operation
 * <p>File: FileCache.java
 */
public class FileCache
{
    private static final String TAG = "FileCache";
    /**
     * Root of all date directories; clearAll removes it, and getFile recreates it on the next
     * lookup.
     */
    private File mCacheDir;
    /**
     * java.util.Date stores years minus 1900 and months counted from 0, so these offsets convert
     * to and from calendar values.
     */
    private static final int DATE_YEAR_OFFSET = 1900;
    private static final int DATE_MONTH_OFFSET = 1;
    private static final String TMP_DIR_NAME = "tmp";
    
    /**
     * 查询本地目录
     * 
     * @param 
     *      Context context 
     * @return 
     *      无
     * @exception 
     *      无
     */ 
    public FileCache(Context context)
    {
        // External storage is used only when its state is exactly MEDIA_MOUNTED; any other state,
        // such as read-only, falls back to the internal cache directory.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);    
        
        if (sdCardExist)    
        {
            mCacheDir = new File(Environment.getExternalStorageDirectory(), 
                                 PackageUtil.getConfigString("image_dir"));  
        }
        else    
        {
            mCacheDir = context.getCacheDir();
        }
        
        EvtLog.d(TAG, "mcacheDir: " + mCacheDir.getAbsolutePath());
        
        if (!mCacheDir.exists())   
            mCacheDir.mkdirs();      
    }
    
    /**
     * 获取url对应的缓存文件
     * 
     * @param 
     *      String periodOfValidity
     *      String fileName 
     * @return 
     *      File
     * @exception 
     *      无
     */ 
    public File getFile(String periodOfValidity, String fileName)
    {
        // The root is recreated here because clearAll deletes the root directory itself, not just
        // its contents.
        if (!mCacheDir.exists())
            mCacheDir.mkdirs();
        
        File file = getPeriodOfValidityDir(periodOfValidity);
        // Files are named from Md5Util.strToMd5 of the URL, so the same URL and validity always
        // resolve to the same path.
        String filename = String.valueOf(Md5Util.strToMd5(fileName));
        
        File f = new File(file, filename);  
        
        return f;  
    }
    
    /**
     * 删除指定文件
     * 
     * @param 
     *      String periodOfValidity
     *      String fileName
     * @return 
     *      boolean
     * @exception 
     *      无
     */ 
    public boolean deleteFile(String periodOfValidity, String fileName)
    {
        if (null == fileName)
            return false;

        // A missing file counts as success, so true means the file no longer exists; false comes
        // from a null name or a failed delete.
        File f = getFile(periodOfValidity, fileName);  
        
        if (f.exists())
            return f.delete();
        
        return true;
    }
    
    /**
     * 删除目录文件
     * 
     * @param 
     *      无
     * @return 
     *      无
     * @exception 
     *      无
     */ 
    public void clearAll()
    {
        deleteFileRecursive(mCacheDir);
    }

    /**
     * 递归删除文件
     * 
     * @param 
     *  fileOrDirectory 
     * @return 
     *      无
     * @exception 
     *      无
     */ 
    protected void deleteFileRecursive(File fileOrDirectory)
    {
        // Plain files and missing paths are ignored, so this only ever removes directories and
        // what they contain.
        if (fileOrDirectory == null || !fileOrDirectory.exists() || !fileOrDirectory.isDirectory())  
            return;

        File[] files = fileOrDirectory.listFiles();
        // listFiles returns null on an I/O error, in which case the directory is left in place.
        if (files != null)
        {
            for (File f : files)  
            {  
                if (f.isFile())
                    f.delete();
                else
                    deleteFileRecursive(f);
            }
            
            // 清除目录
            fileOrDirectory.delete();
        }
    }
    
    /**
     * 删除过期的缓存目录
     * 
     * @param 
     *      Date curr 当前时间
     * @return 
     *      无
     * @exception 
     *      无
     */ 
    protected void deleteOverdue(Date curr)
    {
        // Entries are matched by name only; a plain file with a date-like name passes the date
        // test, but deleteFileRecursive leaves it alone.
        String[] subFileNames = mCacheDir.list();
        if (subFileNames == null || subFileNames.length == 0)
            return;
        
        for (int i = 0; i < subFileNames.length; ++i)
        {
            String date = formatDateString(subFileNames[i]);
            // Names that are not dates come back as tmp and are skipped, so the tmp directory is
            // never expired.
            if (date != null && !date.equals(TMP_DIR_NAME))
            {
                Date tmp = convertToDate(date);
                if (tmp != null && isOverdue(tmp, curr))
                {
                    // The directory is deleted under the name it is stored with, so a directory
                    // named 2013-8-5 is deleted as well as one named 2013-08-05.
                    File f = new File(mCacheDir, subFileNames[i]);
                    deleteFileRecursive(f);
                }
            }
        }
    }
    
    /**
     * 判断日期是否是过期日期
     * 
     * @param 
     *      Date dateA 删除时间
     *      Date dateB 当前时间
     * @return 
     *      boolean 小于当前时间返回true 否则返回false
     * @exception 
     *      无
     */ 
    private boolean isOverdue(Date dateA, Date dateB)
    {
        // Compares only year, month and day of month, ignoring the time. For dateA 2013-08-05 and
        // dateB 2013-08-23 the years and months match, then 5 < 23 gives true; the same day gives
        // false, so a directory expires only once its date is strictly before the current day.
        boolean result = true;
        if (dateB == null || dateA == null)
            return false;
  
        // 比较周期年
        if (dateA.getYear() != dateB.getYear())
        {
            if (dateA.getYear() >= dateB.getYear())
                result = false;
            else
                result = true;
        }
        else // 比较周期月
        {
            if (dateA.getMonth() != dateB.getMonth())
            {
                if (dateA.getMonth() >= dateB.getMonth())
                    result = false;
                else
                    result = true;
            }
            else // 比较周期日
            {
                if (dateA.getDate() >= dateB.getDate())
                    result = false;
                else
                    result = true;
            }
        }
        
        return result;
    }
    
    /**
     * String转换为Date对象
     * 
     *eg: 当前时间 2013-8-23 12:31:25  转化后：2013-08-23 00:00:00 
     * @param 
     *      String dateString 日期格式 “yyyy-mm-dd”
     * @return 
     *      Date
     * @exception 
     *      无
     */ 
    private Date convertToDate(String dateString)
    {
        Date date;
        try
        {
            // Only the part before the first space is parsed, so a time of day is dropped.
            // Example: 2013-8-5 12:00 gives year 2013, month 8, day 5 and new Date(113, 7, 5),
            // midnight local time on 5 August 2013.
            String temp[] = dateString.split(" ");
            String dateMsg[] = temp[0].split("-");
            
            int year = Integer.parseInt(dateMsg[0]);
            int mon = Integer.parseInt(dateMsg[1]);
            int day = Integer.parseInt(dateMsg[2]);
            
            // new Date(int year, int month, int date)
            date = new Date(year - DATE_YEAR_OFFSET, mon - DATE_MONTH_OFFSET, day);
        }
        catch (Exception e)
        {
            // Too few fields or a non-numeric part throws, and the caller receives null, which
            // deleteOverdue treats as not expired.
            EvtLog.e(TAG, e);
            date = null;
        }
        return date;
    }
    
    /**
     * Date转换为String对象
     * 
     * @param 
     *      Date date
     * @return 
     *      String
     * @exception 
     *      无
     */ 
    private String convertToString(Date date)
    {
        String temp = null;
        
        try
        {
            // Pads to a four-digit year and two-digit month and day, so 5 August 2013 becomes
            // 2013-08-05.
            DecimalFormat formatYear = new DecimalFormat("0000");
            String year = formatYear.format(date.getYear() + DATE_YEAR_OFFSET);
            
            DecimalFormat formatMonth = new DecimalFormat("00");
            String month = formatMonth.format(date.getMonth() + DATE_MONTH_OFFSET); 
            
            DecimalFormat formatDay = new DecimalFormat("00");
            String day = formatDay.format(date.getDate());
            
            temp = year + "-" + month + "-" + day;
        }
        catch (Exception e)
        {
            // A null date throws inside the try and yields null, which getPeriodOfValidityDir then
            // maps to tmp.
            EvtLog.e(TAG, e);
        }
        
        return temp;
    }
    
    /**
     * String转换为正确格式的String
     * 
     *eg: 2013-08-23 12:31:25  转化后：2013-08-23   
     * @param 
     *      String str
     * @return 
     *      String
     * @exception 
     *      无
     */ 
    private String formatDateString(String inDateString)
    {
        String periodOfValidity = null;
        // Requires a four-digit year not starting with 0, then a one- or two-digit month and day,
        // then anything. 2013-08-23 12:31:25 matches and is cut at the first space to 2013-08-23,
        // while 13-08-23 does not match and gives tmp.
        String checkStr = "[1-9][0-9]{3}-[0-9]{1,2}-[0-9]{1,2}[\\s\\S]*";
        
        if (null == inDateString)
        {   
            periodOfValidity = TMP_DIR_NAME;
        }
        else
        {
            // 创建 Pattern 对象
            Pattern pattern = Pattern.compile(checkStr);
            // 现在创建 matcher 对象
            Matcher matcher = pattern.matcher(inDateString);
            if (matcher.matches())
            {
                // A matching string without a space is kept whole, so 2013-8-5 stays unpadded and
                // names a different directory from 2013-08-05.
                periodOfValidity = inDateString;
                if (inDateString.indexOf(" ") != -1)
                {
                    periodOfValidity = inDateString.substring(0, inDateString.indexOf(" "));
                }
            }
            else
            {
                periodOfValidity = TMP_DIR_NAME;
            }
        }
        
        return periodOfValidity;
    }
    
    /**
     * 根据有效期字符串获取目录
     * 
     * @param 
     *      String periodOfValidity 日期格式 “yyyy-mm-dd”
     * @return 
     *      File
     * @exception 
     *      无
     */ 
    protected File getPeriodOfValidityDir(String periodOfValidity)
    {
        String validityString = formatDateString(periodOfValidity);
        // The directory is created on lookup, so asking for a path always leaves its date
        // directory on disk.
        String filePath = mCacheDir.getPath() + "/" + validityString;
        File f = new File(filePath);
        
        if (!f.exists())
            f.mkdirs();
        
        return f;
    }
    
    /**
     * Date转化为String后获取目录
     * 
     * @param 
     *      Date periodOfValidity
     * @return 
     *      File
     * @exception 
     *      无
     */ 
    protected File getPeriodOfValidityDir(Date periodOfValidity)
    {
        // Date lookups always produce zero-padded names, so they only find directories whose
        // string form was padded the same way.
        String validityString = convertToString(periodOfValidity);
        return getPeriodOfValidityDir(validityString);
    }
}
