/*
 * Deletes cache, temporary and log data that a uni mini-program runtime leaves under the app's
 * cache, files, external cache and WebView folders, and measures the size of selected folders.
 * cleanAllMiniProgramCache runs five private cleaning steps in a fixed order and combines their
 * booleans. Most steps build a list of candidate paths and hand it to deleteDirectories, which
 * skips absent paths and removes the rest with the recursive deleteDir. deepCleanWithRuntime
 * removes a similar set of paths through shell rm commands, and getCacheSize sums file lengths
 * with getDirSize. The only shared state is the context captured by the constructor.
 */
package com.lannevio.uniapp.common.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * uni小程序专用缓存清理工具
 */
public class UniMpCleaner {
    private static final String TAG = "UniMpCleaner";
    /**
     * Set once in the constructor; every path below is resolved from it.
     */
    private Context context;
    
    public UniMpCleaner(Context context) {
        // The application context is stored in place of the caller's one, and a null argument
        // throws NullPointerException here.
        this.context = context.getApplicationContext();
    }
    
    /**
     * 清理所有小程序缓存
     */
    public boolean cleanAllMiniProgramCache() {
        try {
            Log.i(TAG, "开始清理小程序缓存");
            
            // The non-short-circuit &= lets every step run even after one fails; results true,
            // false, true, true, true give false.
            boolean result = true;
            
            // 1. 清理基础缓存目录
            result &= cleanBaseCache();
            
            // 2. 清理每个小程序单独的缓存
            result &= cleanIndividualMiniProgramCache();
            
            // 3. 清理WebView缓存
            result &= cleanWebViewCache();
            
            // 4. 清理临时文件
            result &= cleanTempFiles();
            
            // 5. 清理日志文件
            result &= cleanLogFiles();
            
            Log.i(TAG, "小程序缓存清理完成：" + (result ? "成功" : "部分失败"));
            return result;
        } catch (Exception e) {
            // An exception escaping a step skips the remaining steps and reports failure.
            Log.e(TAG, "清理小程序缓存异常", e);
            return false;
        }
    }
    
    /**
     * 清理基础缓存
     */
    private boolean cleanBaseCache() {
        // Absent folders are skipped by deleteDirectories, so a fresh install returns true.
        List<File> cacheDirs = new ArrayList<>();
        
        // 缓存目录
        cacheDirs.add(new File(context.getCacheDir(), "uniMP"));
        cacheDirs.add(new File(context.getCacheDir(), "dcunimp"));
        cacheDirs.add(new File(context.getCacheDir(), "uniapp"));
        cacheDirs.add(new File(context.getCacheDir(), "weex"));
        
        // 外部缓存
        File externalCache = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so these two
        // entries are added only when it exists.
        if (externalCache != null) {
            cacheDirs.add(new File(externalCache, "uniMP"));
            cacheDirs.add(new File(externalCache, "uniapp"));
        }
        
        // 文件目录
        cacheDirs.add(new File(context.getFilesDir(), "uniMPCache"));
        cacheDirs.add(new File(context.getFilesDir(), "uniapp_cache"));
        
        return deleteDirectories(cacheDirs);
    }
    
    /**
     * 清理单个小程序缓存
     */
    private boolean cleanIndividualMiniProgramCache() {
        try {
            File uniMpDir = new File(context.getFilesDir(), "uniMP");
            // With no files/uniMP folder there is nothing to clean, and the step counts as
            // success.
            if (!uniMpDir.exists()) return true;
            
            boolean result = true;
            File[] files = uniMpDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Each direct subfolder is treated as one mini-program folder; plain files at
                    // this level are left alone.
                    if (file.isDirectory()) {
                        // 清理每个小程序目录下的缓存目录
                        File[] mpCaches = {
                            new File(file, "__UNI__CACHE"),
                            new File(file, "temp"),
                        };
                        
                        for (File cacheDir : mpCaches) {
                            if (cacheDir.exists()) {
                                result &= deleteDir(cacheDir);
                            }
                        }
                        
                        // 清理缓存前缀、.tmp后缀及webviewCache条目
                        File[] subFiles = file.listFiles();
                        // The listing is taken after the deletions above, so removed folders are
                        // not seen again. Matches may be files or folders: 'cache_a', 'x.tmp' and
                        // 'webviewCache' are deleted, while 'cachefile' is kept.
                        if (subFiles != null) {
                            for (File subFile : subFiles) {
                                String name = subFile.getName();
                                if (name.startsWith("cache_") || 
                                    name.endsWith(".tmp") ||
                                    name.equals("webviewCache")) {
                                    result &= deleteDir(subFile);
                                }
                            }
                        }
                    }
                }
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "清理单个小程序缓存异常", e);
            return false;
        }
    }
    
    /**
     * 清理WebView缓存
     */
    private boolean cleanWebViewCache() {
        try {
            // 获取WebView缓存目录
            File webViewDir = new File(context.getApplicationInfo().dataDir + "/app_webview");
            // Only these five named subfolders of the WebView data folder are removed; anything
            // else in it is kept.
            if (webViewDir.exists()) {
                List<File> webViewCaches = new ArrayList<>();
                webViewCaches.add(new File(webViewDir, "Cache"));
                webViewCaches.add(new File(webViewDir, "GPUCache"));
                webViewCaches.add(new File(webViewDir, "Service Worker"));
                webViewCaches.add(new File(webViewDir, "IndexedDB"));
                webViewCaches.add(new File(webViewDir, "Local Storage"));
                
                return deleteDirectories(webViewCaches);
            }
            // 没有 WebView 目录：没有要清理的，算成功
            return true;
        } catch (Exception e) {
            Log.e(TAG, "清理WebView缓存异常", e);
        }
        // Reached only after an exception, since both other paths return inside the try.
        return false;
    }
    
    /**
     * 清理临时文件
     */
    private boolean cleanTempFiles() {
        try {
            List<File> tempDirs = new ArrayList<>();
            tempDirs.add(new File(context.getCacheDir(), "temp"));
            tempDirs.add(new File(context.getFilesDir(), "temp"));
            // This folder sits directly under uniMP, a level the per-program step does not touch.
            tempDirs.add(new File(context.getFilesDir(), "uniMP/temp"));
            
            // 清理.tmp结尾的文件
            cleanTempFilesRecursive(context.getCacheDir(), ".tmp");
            cleanTempFilesRecursive(context.getFilesDir(), ".tmp");
            
            // The outcome of the suffix sweep above is not checked; only these folder deletions
            // decide the result.
            return deleteDirectories(tempDirs);
        } catch (Exception e) {
            Log.e(TAG, "清理临时文件异常", e);
            return false;
        }
    }
    
    /**
     * 清理日志文件
     */
    private boolean cleanLogFiles() {
        try {
            List<File> logDirs = new ArrayList<>();
            logDirs.add(new File(context.getCacheDir(), "logs"));
            logDirs.add(new File(context.getFilesDir(), "logs"));
            logDirs.add(new File(context.getExternalCacheDir(), "logs"));
            logDirs.add(new File(context.getFilesDir(), "uniMP/logs"));
            
            // 清理.log结尾的文件
            cleanTempFilesRecursive(context.getCacheDir(), ".log");
            cleanTempFilesRecursive(context.getFilesDir(), ".log");
            
            // The .log sweep walks the whole cache and files trees, so log files outside the
            // listed folders go too, but only the folder deletions set the result.
            return deleteDirectories(logDirs);
        } catch (Exception e) {
            Log.e(TAG, "清理日志文件异常", e);
            return false;
        }
    }
    
    /**
     * 递归清理指定后缀的临时文件
     */
    private void cleanTempFilesRecursive(File dir, String extension) {
        // Matching is by case-sensitive name suffix, so 'a.TMP' is kept; folders are only
        // descended into, never deleted.
        if (dir == null || !dir.exists() || !dir.isDirectory()) return;
        
        File[] files = dir.listFiles();
        if (files == null) return;
        
        for (File file : files) {
            if (file.isDirectory()) {
                cleanTempFilesRecursive(file, extension);
            } else if (file.getName().endsWith(extension)) {
                // A failed delete is ignored and the walk continues.
                file.delete();
            }
        }
    }
    
    /**
     * 删除目录列表
     */
    private boolean deleteDirectories(List<File> dirs) {
        // An empty list or one whose paths are all absent yields true; &= makes every path get an
        // attempt even after a failure.
        boolean result = true;
        for (File dir : dirs) {
            if (dir != null && dir.exists()) {
                result &= deleteDir(dir);
            }
        }
        return result;
    }
    
    /**
     * 递归删除目录
     */
    private boolean deleteDir(File dir) {
        // A missing path counts as already deleted.
        if (dir == null || !dir.exists()) return true;
        
        if (dir.isDirectory()) {
            // Children are removed depth-first before the folder itself, because File.delete fails
            // on a non-empty directory.
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    // The first child that cannot be deleted stops the walk, leaving its later
                    // siblings and the parent in place.
                    if (!deleteDir(child)) {
                        return false;
                    }
                }
            }
        }
        
        try {
            return dir.delete();
        } catch (Exception e) {
            Log.w(TAG, "删除文件失败: " + dir.getAbsolutePath(), e);
            return false;
        }
    }
    
    /**
     * 深度清理
     * 使用Runtime执行shell命令
     */
    public boolean deepCleanWithRuntime() {
        try {
            // Each command goes to sh -c so the shell expands the '*' patterns; the fourth one
            // removes __UNI__CACHE in every direct subfolder of files/uniMP.
            String dataDir = context.getApplicationInfo().dataDir;
            
            List<String> commands = new ArrayList<>();
            
            // 清理缓存命令
            commands.add("rm -rf " + dataDir + "/cache/*");
            commands.add("rm -rf " + dataDir + "/app_webview/Cache/*");
            commands.add("rm -rf " + dataDir + "/app_webview/GPUCache/*");
            commands.add("rm -rf " + dataDir + "/files/uniMP/*/__UNI__CACHE");
            if (context.getExternalCacheDir() != null) {
                commands.add("rm -rf " + context.getExternalCacheDir().getAbsolutePath() + "/uniMP");
            }
            
            boolean result = true;
            for (String command : commands) {
                try {
                    Process process = Runtime.getRuntime().exec(new String[]{"sh", "-c", command});
                    // waitFor blocks until the command ends; a non-zero exit code marks the run
                    // failed, but later commands still run.
                    result &= (process.waitFor() == 0);
                    // 结束进程并关闭它的输入输出流
                    process.destroy();
                } catch (Exception e) {
                    Log.e(TAG, "执行命令失败: " + command, e);
                    // A command that cannot be started or whose wait is interrupted sets false,
                    // and the loop moves on.
                    result = false;
                }
            }
            
            return result;
        } catch (Exception e) {
            Log.e(TAG, "深度清理异常", e);
            return false;
        }
    }
    
    /**
     * 获取缓存大小
     */
    public long getCacheSize() {
        // Only the three uniMP folders are measured, which is not every folder the cleaning steps
        // delete.
        long size = 0;
        size += getDirSize(new File(context.getCacheDir(), "uniMP"));
        size += getDirSize(new File(context.getFilesDir(), "uniMP"));
        if (context.getExternalCacheDir() != null) {
            size += getDirSize(new File(context.getExternalCacheDir(), "uniMP"));
        }
        return size;
    }
    
    /**
     * 递归计算目录大小
     */
    private long getDirSize(File dir) {
        long size = 0;
        // Only regular files add their length; a folder adds just its contents, and an unreadable
        // one adds 0. A folder with 100- and 250-byte files and a subfolder holding a 50-byte file
        // gives 400.
        if (dir == null || !dir.exists()) return 0;
        
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += getDirSize(child);
                }
            }
        } else {
            size += dir.length();
        }
        
        return size;
    }
}
