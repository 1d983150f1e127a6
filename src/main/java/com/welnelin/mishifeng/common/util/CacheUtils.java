/*
 * Caches strings and province JSON on the device. readStringList and writeString share the
 * cacheDir field: each call points it at the external cache when storage is mounted and at the
 * internal cache otherwise, and keeps strings as Java-serialized objects in one file. getProvinces
 * builds Province objects from one of two sources. One is the private "province" file that
 * saveProvince writes and loadProvince reads. The other is the bundled city.json asset, which
 * getCityJson copies into the serialized cache and then reads back. The shared instance keeps the
 * Context that the province methods use, while the other methods take a Context argument.
 */
package com.welnelin.mishifeng.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.welnelin.mishifeng.common.model.Province;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning about the static instance holding a Context.
 */
@SuppressLint("StaticFieldLeak")
public class CacheUtils {

    /**
     * Created on the first getInstance call; the Context passed to any later call is ignored.
     */
    private static CacheUtils instance;
    private Context context;
    /**
     * Reassigned on every readStringList and writeString call, so it follows the storage state
     * seen by the most recent call.
     */
    private File cacheDir;

    public CacheUtils(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance; a first call
     * with context A and a later one with B both return the instance bound to A.
     */
    public synchronized static CacheUtils getInstance(Context context) {
        if (instance == null) {
            instance = new CacheUtils(context);
        }
        return instance;
    }

    /**
     * Returns an empty list when the file is missing or unreadable, because exceptions are printed
     * and swallowed; strings read before a failure stay in the list.
     */
    public List<String> readStringList(Context context, String fileName) {
        // 读取缓存
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }
        List<String> stringList = new ArrayList<>();
        File cacheFile = new File(cacheDir, fileName);
        FileInputStream fileInput = null;
        ObjectInputStream objectInput = null;
        try {
            fileInput = new FileInputStream(cacheFile);
            objectInput = new ObjectInputStream(fileInput);
            // All objects are read through one ObjectInputStream, so the file must hold a single
            // stream header followed by the objects, which is the layout writeString's append path
            // produces.
            while (fileInput.available() > 0) {
                stringList.add((String) objectInput.readObject());
            }
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (objectInput != null) {
                try {
                    objectInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringList;
    }

    /**
     * 往缓存里写字符串
     *
     * @param context 上下文
     * @param element 字符串
     * @param append  是否追加写
     */
    public void writeString(Context context, String element, String fileName, boolean append) {
        // 写入缓存
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }
        FileOutputStream out = null;
        ObjectOutputStream output = null;
        try {
            File cacheFile = new File(cacheDir, fileName);
            // Checked before the stream is opened, because opening a FileOutputStream creates the
            // file if it is missing.
            boolean isAppend = cacheFile.exists();
            out = new FileOutputStream(cacheFile, append);
            output = new ObjectOutputStream(out);
            // The new ObjectOutputStream has just written its 4-byte serialization stream header
            // at the end of the existing file. Cutting it lets the appended object continue the
            // earlier stream, so one reader in readStringList sees every entry. With append false
            // the file is replaced and keeps its header.
            if (append && isAppend) {
                // 从流中去掉最后的对象头信息
                out.getChannel().truncate(out.getChannel().position() - 4);
            }
            output.writeObject(element);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Overwrites the cached city.json with the asset text and returns the first cached string. If
     * nothing can be read back it returns "", which getProvinces then turns into an empty list.
     */
    private String getCityJson() {
        writeString(context, readAsset(context, "city.json"), "city.json", false);
        if (!readStringList(context, "city.json").isEmpty()) {
            return readStringList(context, "city.json").get(0);
        }
        return "";
    }

    /**
     * Reads the asset as UTF-8, trims each line and joins the lines with no separator, so the
     * lines "  [" and " {\"a\":1}] " become "[{\"a\":1}]". On an IOException it returns whatever
     * text was read before the failure.
     */
    public String readAsset(Context context, String file) {
        StringBuilder sb = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(file), "utf-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                sb.append(line.trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public ArrayList<Province> getProvinces(boolean isCache) {
        // True reads the JSON stored by saveProvince; false rebuilds it from the bundled asset.
        String json = isCache ? loadProvince() : getCityJson();
        ArrayList<Province> provinceList = new ArrayList<>();
        try {
            JSONArray jsonData = new JSONArray(json);
            Gson gson = new Gson();
            // Each array element is turned back into JSON text and mapped onto Province by Gson. A
            // JSONException ends parsing, and provinces added before it are kept.
            for (int i = 0; i < jsonData.length(); i++) {
                JSONObject object = jsonData.optJSONObject(i);
                Province province = gson.fromJson(object.toString(), Province.class);
                provinceList.add(province);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return provinceList;
    }

    /**
     * Replaces the whole content of the app-private "province" file, written in the platform
     * default charset.
     */
    public void saveProvince(String jsonString) {
        BufferedWriter bf = null;
        try {
            FileOutputStream fs = context.openFileOutput("province", Context.MODE_PRIVATE);
            bf = new BufferedWriter(new OutputStreamWriter(fs));
            bf.write(jsonString);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the stored text with its line breaks dropped, or "" when the file does not exist
     * yet, since FileNotFoundException is an IOException.
     */
    public String loadProvince() {
        BufferedReader bf = null;
        StringBuilder sb = new StringBuilder();
        try {
            FileInputStream inputStream = context.openFileInput("province");
            bf = new BufferedReader(new InputStreamReader(inputStream));
            String str;
            while ((str = bf.readLine()) != null) {
                sb.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
