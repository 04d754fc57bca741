/*
 * Holds one constant path: whatever T.getExternalStoragePath() returns at class load, with
 * "/DCIM/Camera" added.
 */
package com.dortatec.utils;

public class PathUtil {

    /**
     * 相机照片目录
     */
    public final static String camarePath = T.getExternalStoragePath() + "/DCIM/Camera";

}
