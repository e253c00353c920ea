/*
 * Builds a list of candidate storage directories as PathDirItem objects from two sources: the
 * platform's app-specific external files directories and mount points parsed from the output of
 * the shell "mount" command. getStoragePaths drives the flow: it always runs getMountPaths, then
 * on SDK 19 and above runs getA442Paths and lets addMountPaths append the mount entries, rewritten
 * to the app's files subdirectory, to that list. Smaller helpers report mount state, single paths,
 * free space and generic command output. getStorageSize depends on ActivityHolder.mainActivity
 * being set before it is called.
 */
package com.aldador.aldadorMap;

import app.device.compat.CompatHelper;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public abstract class StoragePaths {

    /// <summary>
    /// SD卡是否已挂载
    /// </summary>
    /// <returns>已挂载返回true</returns>
    public static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        // Only the exact MEDIA_MOUNTED state counts, so a read-only mount reports false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /// <summary>
    /// 获取SD卡在手机上的挂载路径
    /// </summary>
    /// <returns>SD卡在手机上的挂载路径</returns>
    public static String getExternalStoragePath() {
        File sdDir = Environment.getExternalStorageDirectory();
        if (sdDir == null ) {
            return null;
        }
        return sdDir.getAbsolutePath();
    }

    /// <summary>
    /// 获取SD卡及外置存储卡等路径
    /// </summary>
    /// <param name="context">对应activity</param>
    /// <returns>返回外置卡路径</returns> 
    public static String[] getExternalDirs(Context context) {
        // A null context yields null rather than an empty array; getA442Paths treats null as zero
        // directories.
        if (context == null) {
            return null;
        }
        File[] dirs = CompatHelper.getExternalFilesDirsCompat(context, null);
        if (dirs == null) {
            return null;
        }

        // Two passes drop null entries, which the platform returns for unavailable volumes, and
        // size the array exactly; for example dirs {a, null, b} gives a length-2 array {a, b} in
        // the original order.
        int iCnt = 0;
        for (File dir : dirs) {
            if (dir != null) {
                iCnt++;
            }
        }
        String[] ret = new String[iCnt];
        iCnt = 0;
        for (File d : dirs) {
            if (d != null) {
                ret[iCnt++] = d.getAbsolutePath();
            }
        }
        return ret;
    }


    ///  获取应用内部文件目录
    public static String getFilesPath(Context context) {
        if (context == null) {
            return null;
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /// <summary>
    /// 获取外部存储一个文件夹路径
    /// </summary>
    /// <param name="context">对应activity</param>
    /// <returns>外部存储文件夹路径</returns>
    public static String getExternalFilesPath(Context context) {
        if (context == null) {
            return null;
        }
        // When the first call returns null, the same call is made once more; the method returns
        // null only if both calls return null.
        File file = context.getExternalFilesDir(null);
        if (file == null) {
            file = context.getExternalFilesDir(null);
        }
        if (file == null) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /// <summary>
    /// 获取存储路径的空间大小，失败返回-1
    /// </summary>
    static long getStorageSize() {
        // The result is StorageSpaceInfo's available byte count for basePath2, or -1 when the path
        // is unset or no info could be built.
        String sPath = ActivityHolder.mainActivity.basePath2;
        if (sPath == null) {
            return -1;
        }
        StorageSpaceInfo info = StorageSpaceInfo.fromPath(sPath);
        return info == null ? -1 : info.availableBytes;
    }


    public static String execCommand(String command) {
        // Only standard output is read; each line is re-terminated with "\r\n", so output "a\nb"
        // becomes "a\r\nb\r\n". Any exception returns null instead of partial output.
        StringBuilder sb = new StringBuilder();
        Process process = null;
        BufferedReader brd = null;
        try {
            process = Runtime.getRuntime().exec(command);
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            brd = new BufferedReader(isr);
            String line = null;
            while ((line = brd.readLine()) != null) {
                sb.append(line).append("\r\n");
            }
        } catch (Exception ex) {
            return null;
        } finally {
            if (brd != null) {
                try {
                    brd.close();
                } catch (IOException e) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return sb.toString();
    }


    /// <summary>
    /// 获取手机内相关挂载路径列表
    /// </summary>
    /// <returns>手机内相关挂载路径列表</returns>
    public static ArrayList getMountPaths(boolean bTmpDebug) {
        ArrayList listRet = new ArrayList();

        String TAG_LOG = "ovialMap_oStorage";
        String SUB_TAG_LOG = "mnt";

        DebugLog.logIf(bTmpDebug, TAG_LOG, "====== get mnt path begin ======(%s)", SUB_TAG_LOG);

        // Kept outside the branch so mount-table entries can later be compared against the primary
        // storage entry.
        PathDirItem ovItemSd = null;
        if (isSdCardMounted()) { /*sdcard 存在的话加入*/
            String strPath = getExternalStoragePath();
            if (strPath != null) {
                ovItemSd = PathDirItem.create(strPath);
                if (ovItemSd != null) {
                    listRet.add(ovItemSd);
                    DebugLog.logIf(bTmpDebug, TAG_LOG, ">sd card path is added, ovItemSd=%s", ovItemSd.toString());
                } else {
                    DebugLog.logIf(bTmpDebug, TAG_LOG, ">sd card is mount, ovItem == null, strPath=%s", strPath);
                }
            } else {
                DebugLog.logIf(bTmpDebug, TAG_LOG, ">sd card is mount, but the path is null");
            }
        } else {
            DebugLog.logIf(bTmpDebug, TAG_LOG, ">sd card is no mount");
        }

        IOException errOut = null;
        // The do/while(false) lets the catch block leave with break while still reaching the
        // shared error print below; the exception is printed only after the finally block has
        // released the process.
        do {
            Process proc = null;
            BufferedReader br = null;
            try {
                Runtime runtime = Runtime.getRuntime();
                proc = runtime.exec("mount");
                InputStream is = proc.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                br = new BufferedReader(isr);
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    DebugLog.logIf(bTmpDebug, TAG_LOG, ">line: %s", strLine);

                    // Lines containing "secure" or "asec" are rejected before the filesystem
                    // patterns are tried.
                    if (strLine.contains("secure")) {
                        DebugLog.logIf(bTmpDebug, TAG_LOG, ">>ingore1");
                        continue;
                    }
                    if (strLine.contains("asec")) {
                        DebugLog.logIf(bTmpDebug, TAG_LOG, ">>ingore2");
                        continue;
                    }

                    // A line is kept only if one of two case-insensitive patterns matches: a vold
                    // device with a listed filesystem and "rw", or a path under sdcard, sdcard2,
                    // mnt, storage or ext_card on fuse or sdcardfs with "rw". For example,
                    // "/dev/fuse /storage/emulated fuse rw" passes the second pattern.
                    if (!strLine.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")
                            && !strLine.matches("(?i).*/(sdcard|sdcard2|mnt|storage|ext_card).*(fuse|sdcardfs).*rw.*")) {
                        DebugLog.logIf(bTmpDebug, TAG_LOG, ">>no match");
                        continue;
                    }
                    DebugLog.logIf(bTmpDebug, TAG_LOG, ">>match ok");

                    // The split is on single spaces, and column 0, the device, is skipped; the
                    // first later column starting with "/" is taken as the mount point. Every path
                    // through the loop body ends in break, so each line contributes at most one
                    // candidate.
                    String[] strArray = strLine.split(" ");
                    int iCols = strArray.length;
                    int i = 1;
                    for (; i < iCols; ++i) {
                        String strPath = strArray[i];
                        if (!strPath.startsWith("/")) {
                            continue;
                        }
                        PathDirItem ovItem = PathDirItem.create(strPath);
                        if (ovItem == null) {
                            DebugLog.logIf(bTmpDebug, TAG_LOG, ">>>colIdx=%d/%d, ignore, ovItem == null, strPath=%s", i, iCols, strPath);
                            break;
                        }
                        // Mounts whose total size does not pass isTotalOverLimit are dropped.
                        if (!ovItem.dirInfo.isTotalOverLimit()) {
                            DebugLog.logIf(bTmpDebug, TAG_LOG, ">>>colIdx=%d/%d, ignore by size, ovItem=%s", i, iCols, ovItem.toString());
                            break;
                        }
                        // An entry on the same directory as the SD card is dropped only when its
                        // path is also the same; otherwise it falls through to the list duplicate
                        // check.
                        if (ovItemSd != null && ovItemSd.isSameDir(ovItem)) {
                            if (ovItemSd.isSamePath(ovItem)) {
                                DebugLog.logIf(bTmpDebug, TAG_LOG, ">>>colIdx=%d/%d, ignore by sdcard IncludeRelate and SameDev, ovItem=%s", i, iCols, ovItem.toString());
                                break;
                            } else {
                                DebugLog.logIf(bTmpDebug, TAG_LOG, ">>>colIdx=%d/%d, undetermined by sdcard IncludeRelate, ovItem=%s", i, iCols, ovItem.toString());
                            }
                        }

                        // The duplicate check covers every item collected so far, including the SD
                        // card entry added first.
                        int iSameIdx = PathDirItem.indexOfItem(listRet, ovItem);
                        int iAllCnt = listRet.size();
                        if (iSameIdx >= 0) {
                            DebugLog.logIf(bTmpDebug, TAG_LOG, ">>>colIdx=%d/%d, ignore by list same file, listIdx=%d/%d, ovItem=%s"
                                    , i, iCols, iSameIdx, iAllCnt, ovItem.toString());
                            break;
                        }
                        listRet.add(ovItem);
                        DebugLog.logIf(bTmpDebug, TAG_LOG, ">>>colIdx=%d/%d, added, at listIdx=%d, ovItem=%s"
                                , i, iCols, iAllCnt, ovItem.toString());
                        break;
                    }
                    // i reaches iCols only when no column after the first started with "/".
                    if (i >= iCols) {
                        DebugLog.logIf(bTmpDebug, TAG_LOG, ">>>i(%d) >= iCols(%d)", i, iCols);
                    }
                }
            } catch (IOException e) {
                errOut = e;
                break;
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
                if (proc != null) {
                    proc.destroy();
                }
            }
        } while (false);

        if (errOut != null) {
            errOut.printStackTrace();
        }

        DebugLog.logIf(bTmpDebug, TAG_LOG, "====== get mnt path end ======(%s)", SUB_TAG_LOG);
        return listRet;
    }

    /// <summary>
    /// 获取a442下手机内相关挂载路径列表
    /// </summary>
    /// <param name="context">对应activity</param>
    /// <returns>手机内相关挂载路径列表</returns>
    public static ArrayList getA442Paths(Context context, boolean bTmpDebug) {
        String TAG_LOG = "ovialMap_oStorage";
        String SUB_TAG_LOG = "a442";

        String[] sDir = getExternalDirs(context);
        ArrayList listRet = new ArrayList();
        PathDirItem ovItem = null;

        // A null result from getExternalDirs becomes a zero count, so the loop is skipped and an
        // empty list is returned.
        int iCys = sDir != null ? sDir.length : 0;

        DebugLog.logIf(bTmpDebug, TAG_LOG, "====== get a442 path begin, dirCnt=%d ======(%s)", iCys, SUB_TAG_LOG);

        for (int i = 0; i < iCys; ++i) {
            if (sDir[i] == null) {
                DebugLog.logIf(bTmpDebug, TAG_LOG, ">idx=%d/%d, ignore, sDir[i] == null", i, iCys);
                continue;
            }
            // Unlike getMountPaths, no duplicate or size filtering is applied here; every non-null
            // item is added in platform order.
            ovItem = PathDirItem.create(sDir[i]);
            if (ovItem == null) {
                DebugLog.logIf(bTmpDebug, TAG_LOG, ">idx=%d/%d, ignore, ovItem == null, strPath=%s", i, iCys, sDir[i]);
                continue;
            }
            int iAllCnt = listRet.size();
            listRet.add(ovItem);

            DebugLog.logIf(bTmpDebug, TAG_LOG, ">idx=%d/%d, added, listIdx=%d, ovItem=%s"
                    , i, iCys, iAllCnt, ovItem.toString());
        }

        DebugLog.logIf(bTmpDebug, TAG_LOG, "====== get a442 path end ======(%s)", SUB_TAG_LOG);
        return listRet;
    }

    public static void addMountPaths(ArrayList listA442, ArrayList listMnt, boolean bTmpDebug) {
        // listRet is the caller's listA442 itself, so additions happen in place and nothing is
        // returned.
        ArrayList listRet = listA442;
        String TAG_LOG = "ovialMap_oStorage";
        String SUB_TAG_LOG = "a442_add_mnt";
        // Captured before any additions and used only in log output.
        int iA442Cnt = listRet.size();
        int iMntCnt = listMnt.size();

        DebugLog.logIf(bTmpDebug, TAG_LOG, "====== add path begin, iA442Cnt=%d, iMntCnt=%d ======(%s)", iA442Cnt, iMntCnt, SUB_TAG_LOG);

        for (int i = 0; i < iMntCnt; ++i) {
            PathDirItem ovItem = (PathDirItem) listMnt.get(i);

            /*需要再加一段*/
            ovItem.pathDir += "/Android/data/com.aldador.aldadorMap/files";
            File f = new File(ovItem.pathDir);
            if (!f.exists()) {
                continue;
            }
            // The check also sees mount items added earlier in this same loop, so two mount
            // entries resolving to the same directory are added once.
            int iSameIdx = PathDirItem.indexOfItem(listRet, ovItem);
            if (iSameIdx >= 0) {
                DebugLog.logIf(bTmpDebug, TAG_LOG, ">mntIdx=%d/%d, ignore by a442 samefile, aIdx=%d/%d, ovItem=%s"
                        , i, iMntCnt, iSameIdx, iA442Cnt, ovItem.toString());
                continue;
            }

            int iAllCnt = listRet.size();
            listRet.add(ovItem);
            DebugLog.logIf(bTmpDebug, TAG_LOG, ">mntIdx=%d/%d, added, at listIdx=%d, strPath=%s"
                    , i, iMntCnt, iAllCnt, ovItem.toString());
        }
        DebugLog.logIf(bTmpDebug, TAG_LOG, "====== add path end ======(%s)", SUB_TAG_LOG);
    }

    /// <summary>
    /// 获取手机内相关挂载路径列表
    /// </summary>
    /// <param name="context">对应activity</param>
    /// <returns>符合条件的手机内相关挂载路径列表</returns>
    public static List getStoragePaths(Context context, boolean bTmpDebug) {
        // The mount list is always computed first; below SDK 19 it is returned as-is, with root
        // mount paths and no files-directory suffix.
        ArrayList result = getMountPaths(bTmpDebug);
        if (!ActivityHolder.isSdkAtLeast(19)) {/*Build.VERSION_CODES.KITKAT*/
            return result;
        }

        // On SDK 19 and above the returned list holds the platform directories first, followed by
        // the surviving mount entries with their suffixed paths.
        ArrayList listA442 = getA442Paths(context, bTmpDebug);
        addMountPaths(listA442, result, bTmpDebug);
        return listA442;
    }
}
