/*
 * Keeps small JSON-array history stores as plain text files and offers general file, asset and
 * directory helpers. putHistory reads a file through txt2String, parses it, checks isContain for
 * an entry with the same key value, appends a new object and rewrites the whole file through
 * print_s2. getHistory, hasHistory, changeHistoryByKeyValue and the delete methods parse the same
 * file format. The game and SQZAN wrappers pin the path to fields of App. Errors are printed,
 * logged or swallowed, so callers receive an empty string, null or false instead of an exception.
 */
package com.dortatec.utils;

import android.util.Log;

import com.dortatec.App;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileHelper {

    /**
     * Joins directory and name with the platform separator, so ("/d", "f.txt") becomes "/d/f.txt".
     * Only the file is created, so the directory must already exist.
     */
    public static void print_s(String content, String dirpath, String filename) {

        FileHelper.print_s2(content, dirpath + File.separator + filename);

    }

    public static void print_s2(String content, String path) {

        // A failed create is only logged; the FileWriter below still tries to open the path and
        // reports its own error.
        if (!new File(path).exists()) {
            try {
                new File(path).createNewFile();
            } catch (IOException e) {
                L.e("创建文件失败，无法写入数据");
                e.printStackTrace();
            }
        }


        FileWriter fw = null;
        BufferedWriter bw = null;

        try {

            // Append is false, so every call replaces the whole file with the content plus one
            // line separator. Writing "" therefore leaves just a newline, which txt2String reads
            // back as "".
            fw = new FileWriter(path, false);
            bw = new BufferedWriter(fw);
            bw.write(content);
            bw.newLine();
            bw.flush();
            bw.close();
            fw.close();

        } catch (IOException e) {
            e.printStackTrace();

            // 最后关闭文件
            try {
                // The writers may still be open if write or flush threw, so they are closed
                // quietly here and any second failure is ignored.
                if (bw != null) {
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }

            } catch (IOException e1) {

            }

        }
    }

    /**
     * Always produces an empty file: an existing file is deleted and recreated. Exceptions are
     * only printed, and the File reference is returned as it stands.
     */
    public static File makeFilePath2(String filePath, String fileName) {
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + File.separator + fileName);
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void makeRootDirectory(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                // mkdir creates only the last path segment, so when a parent is missing it returns
                // false and nothing is reported.
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    /**
     * Same single-level creation as makeRootDirectory, but the File is handed back to the caller.
     */
    public static File makeDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
        return file;
    }


    /**
     * 读取txt文件
     *
     * @param file (读取的文件)
     * @return String
     */
    public static String txt2String(File file) {
        String result = "";
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));// 构造一个BufferedReader类来读取文件
            String s = null;
            while ((s = br.readLine()) != null) {// 使用readLine方法，一次读一行
                // Lines are joined with no separator, so "[1,\n2]\n" becomes "[1,2]". A missing
                // file is caught and yields "".
                result = result + s;
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String js2String(String jspath) {

        String data = "";

        try {
            FileInputStream fis = new FileInputStream(jspath);
            // available() is taken as the whole file length and filled by a single read, and the
            // bytes are decoded as UTF-8.
            int length = fis.available();
            byte[] buffer = new byte[length];
            fis.read(buffer);
            data = EncodingUtils.getString(buffer, "UTF-8");
            fis.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String getFromAsset(String fileName) {
        String result = "";
        // The asset is opened through the App singleton's resources, and try-with-resources closes
        // the stream on every path.
        try (InputStream in = App.getInstance().getResources().getAssets().open(fileName)) {
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }

    /**
     * 搜索缓存
     */

    public static boolean isContain(JSONArray ja, String id, String testKey) {
        // Scans in order and returns true on the first object whose testKey value equals id. It
        // stops with false at the first element that lacks the key, even if a later element would
        // match. A cast or parse exception also yields false.
        boolean result = false;

        try {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);

                if (jo.has(testKey)) {
                    String oid = (String) jo.opt(testKey);

                    if (oid.equals(id)) {
                        L.d("存在相同的id，不新增");
                        return true;
                    }
                } else {
                    L.d("cache并不存在任何数据");
                    return result;
                }

            }
        } catch (Exception e) {
            return result;
        }

        return result;

    }

    /**
     * Leaves only a newline in the file. putHistory then starts a new array, while getHistory
     * returns null because "" does not parse.
     */
    public static void clearGameHistory() {

        FileHelper.print_s2("", App.search_cache);
    }

    /**
     * Entries are deduplicated on "id" alone, so a second call with the same id and a new name
     * stores nothing.
     */
    public static void putGameHistory(String id, String name) {
        Map<String, String> m = New.map();
        m.put("id", id);
        m.put("name", name);
        putHistory(App.search_cache, m, "id");
    }

    /**
     * Entries are keyed by "tid" and hold no other field.
     */
    public static void putSQZANHistory(String id) {
        Map<String, String> m = New.map();
        m.put("tid", id);
        putHistory(App.sq_zan_cache, m, "tid");
    }

    public static JSONArray getGameHistory() {
        return getHistory(App.search_cache);
    }

    public static JSONArray getSQZANHistory() {
        return getHistory(App.sq_zan_cache);
    }

    public static void putHistory(String path, Map<String, String> m, String testkey) {
        File file = new File(path);
        String json = txt2String(file).trim();
        try {
            JSONArray ja;
            // These three texts count as an empty store; "null" is what a null array turns into
            // when it is written through "" + ja.
            if (json.equals("") || json.equals("[]") || json.equals("null")) {
                ja = new JSONArray();
            } else
                ja = new JSONArray(json);


            // New entries are appended at the end, so the file keeps the oldest entry first.
            if (isContain(ja, m.get(testkey), testkey)) {
                L.d("已有相同记录");
            } else {
                JSONObject jo = new JSONObject();

                if (m != null) {
                    Set<String> keySet = m.keySet();
                    for (String s : keySet) {
                        jo.put(s, m.get(s));
                    }
                }

                ja.put(jo);

                // The array's compact toString replaces the whole file. If parsing above threw,
                // nothing is written and only an error is logged.
                FileHelper.print_s2("" + ja, path);

            }

        } catch (Exception e) {
            L.e("存储搜索记录失败");
        }

    }

    /**
     * Returns null when the file is empty or not a JSON array, so callers must check for null, as
     * getPushCount does.
     */
    public static JSONArray getHistory(String path) {
        File file = new File(path);
        String json = txt2String(file);
        System.out.println("文件缓存记录：" + json);
        JSONArray ja = null;
        try {
            ja = new JSONArray(json);
        } catch (Exception e) {
        }
        return ja;
    }

    /**
     * Counts entries whose isRead is "0", ignoring case. For example,
     * [{"isRead":"0"},{"isRead":"1"},{"isRead":"0"}] gives 2. Only a JSONException on an element
     * is caught and skipped.
     */
    public static int getPushCount() {
        JSONArray arr = getHistory(App.push_history);
        if (arr == null) return 0;
        int count = 0;
        for (int i = 0; i < arr.length(); i++) {

            try {
                if (((String) ((JSONObject) arr.get(i)).opt("isRead")).equalsIgnoreCase("0")) {
                    count++;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return count;

    }


    /**
     * Sets key to value on every object, so ("isRead", "1") makes getPushCount return 0
     * afterwards. If parsing fails, ja stays null and the file is rewritten with the text null.
     */
    public static void changeHistoryByKeyValue(String path, String key, String value) {

        File file = new File(path);
        String json = txt2String(file);
        JSONArray ja = null;
        try {
            ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = (JSONObject) ja.get(i);
                obj.put(key, value);
            }

        } catch (Exception e) {
        }

        FileHelper.print_s2("" + ja, path);

    }

    /**
     * True only when the file is non-empty, parses as an array and holds at least one element.
     */
    public static boolean hasHistory(String path) {
        boolean hasData = false;
        File file = new File(path);
        String json = txt2String(file);
        if (!(json.equalsIgnoreCase(""))) {

            try {
                JSONArray ja = new JSONArray(json);
                if (ja.length() > 0) {
                    hasData = true;
                }
            } catch (Exception e) {

            }


        }
        return hasData;
    }

    public static JSONArray deleteHistory(String path, int pos) {
        File file = new File(path);
        String json = txt2String(file);
        JSONArray ja;
        try {
            ja = new JSONArray(json);
            // On Android, JSONArray.remove returns null for an index that is out of range, so the
            // array stays the same yet is still rewritten.
            ja.remove(pos);
            FileHelper.print_s2("" + ja, path);
        } catch (Exception e) {

            // Null signals a missing or unparsable file; otherwise the updated array is returned
            // for the caller to redisplay.
            ja = null;
        }
        return ja;
    }

    /**
     * Same removal as deleteHistory, fixed to App.search_cache.
     */
    public static JSONArray deleteGameSearchHistory(int pos) {
        File file = new File(App.search_cache);
        String json = txt2String(file);
        JSONArray ja;
        try {
            ja = new JSONArray(json);
            ja.remove(pos);
            FileHelper.print_s2("" + ja, App.search_cache);
        } catch (Exception e) {

            ja = null;
        }
        return ja;
    }

}
