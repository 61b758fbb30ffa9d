package com.mirino.libstickercollage.stickervertical.sticker;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import com.solrotec.melrenex.cutouteffect.util.net.multi.MultipleTaskUtil;

/**
 * A folder of downloaded files described by one JSON config file in that folder. Subclasses say
 * what saving and deleting an entry mean.
 */
public abstract class Store {
    /**
     * Runs one task at a time, in the order given.
     */
    public static final Executor SERIAL_EXECUTOR = AsyncTask.SERIAL_EXECUTOR;

    protected File configFile;
    protected Writer configWriter;

    public Store(Context context, File dir, String configFileName) {
        dir.mkdirs();
        configFile = new File(dir, configFileName);
    }

    public abstract void save();

    protected abstract void delete();

    /**
     * The whole config text, or "" when there is none or it cannot be read.
     */
    protected String get() {
        if (!configFile.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(configFile)) {
            byte[] data = new byte[(int) configFile.length()];
            int read = 0;
            int n;
            while (read < data.length && (n = in.read(data, read, data.length - read)) > 0) {
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    protected void updateConfigJson(String json) {
        try (OutputStream out = new FileOutputStream(configFile, false)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void deleteConfig() {
        configFile.delete();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    protected void deleteDirectory(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        file.delete();
    }

    /**
     * Removes what archivers add beside the content of an unpacked folder: the "__MACOSX" folder
     * and hidden files, so each file left is one item.
     */
    protected void deleteUselessFile(String dir) {
        File[] children = new File(dir).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.getName().startsWith(".") || child.getName().equals("__MACOSX")) {
                    deleteDirectory(child);
                }
            }
        }
    }

    /**
     * A file name for a URL: the MD5 of the URL in lowercase hex.
     */
    public static String key(String url) {
        return MultipleTaskUtil.key(url);
    }
}
