/*
 * Prepares the app's folder tree at startup, using the path arrays defined in App. createFile
 * first creates every missing folder, then the listed empty files, then the note file; files can
 * only be created once their parent folder exists. The set hook has an empty body.
 */
package com.dortatec;

import android.app.Application;

import com.dortatec.utils.FileHelper;
import com.dortatec.utils.L;

import java.io.File;
import java.io.IOException;

public class AppSettings {
    public static void set(Application context) {
    }

    public static void createFile() {
        String[] PATH_Dir = App.PATH_Dir;// 需要新建的文件夹
        String[] PATH_file = App.PATH_file;
        String nodelete_path = App.nodelete_path;
        File directory;
        for (int i = 0; i < PATH_Dir.length; i++) {
            directory = new File(PATH_Dir[i]);
            if (!directory.exists()) {
                // mkdirs also creates missing parents. A false result is not logged or retried.
                if (directory.mkdirs()) {// 创建文件夹
                    L.e(PATH_Dir[i] + "create success!");
                }
            }
        }

        for (int i = 0; i < PATH_file.length; i++) {
            File txt = new File(PATH_file[i]);
            if (!txt.exists()) {
                try {
                    txt.createNewFile();
                } catch (IOException e) {
                    L.i("create file_cache failed");
                }
            }
        }

        // The note text is written only when the file is newly created, so an existing note is
        // never overwritten.
        File txt = new File(nodelete_path);
        if (!txt.exists()) {
            try {
                txt.createNewFile();
                FileHelper.print_s("xmw文件夹下为重要文件（除apk文件夹的安装包外），切勿删除！谨记！", App.DIRECTORY_PATH, "说明.txt");
            } catch (IOException e) {
                L.i("create file failed");
            }
        }
    }
}
