package com.solrotec.melrenex.cutouteffect.http;

import java.io.File;
import java.io.IOException;

/**
 * The journaled disk cache JsonCache keeps its replies in: Glide's DiskLruCache, plus
 * deleteContents to empty a cache folder.
 */
public final class DiskLruCache {

    private final com.bumptech.glide.disklrucache.DiskLruCache cache;

    private DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache cache) {
        this.cache = cache;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    /**
     * Deletes everything inside dir, folders included; throws when dir can't be listed or a file
     * can't be deleted.
     */
    public static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("not a readable directory: " + dir);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }
    }

    /**
     * Null while another edit of the key is open.
     */
    public Editor edit(String key) throws IOException {
        com.bumptech.glide.disklrucache.DiskLruCache.Editor editor = cache.edit(key);
        return editor == null ? null : new Editor(editor);
    }

    /**
     * Null when the key has no readable entry.
     */
    public Snapshot get(String key) throws IOException {
        com.bumptech.glide.disklrucache.DiskLruCache.Value value = cache.get(key);
        return value == null ? null : new Snapshot(value);
    }

    public boolean remove(String key) throws IOException {
        return cache.remove(key);
    }

    public void flush() throws IOException {
        cache.flush();
    }

    public void close() throws IOException {
        cache.close();
    }

    /**
     * Closes the cache and deletes its folder.
     */
    public void delete() throws IOException {
        cache.delete();
    }

    public static final class Editor {

        private final com.bumptech.glide.disklrucache.DiskLruCache.Editor editor;

        private Editor(com.bumptech.glide.disklrucache.DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        public void set(int index, String value) throws IOException {
            editor.set(index, value);
        }

        /**
         * The last committed value, or null.
         */
        public String getString(int index) throws IOException {
            return editor.getString(index);
        }

        public void commit() throws IOException {
            editor.commit();
        }
    }

    public static final class Snapshot {

        private final com.bumptech.glide.disklrucache.DiskLruCache.Value value;

        private Snapshot(com.bumptech.glide.disklrucache.DiskLruCache.Value value) {
            this.value = value;
        }

        /**
         * Null when the entry changed since this snapshot or is being edited.
         */
        public Editor edit() throws IOException {
            com.bumptech.glide.disklrucache.DiskLruCache.Editor editor = value.edit();
            return editor == null ? null : new Editor(editor);
        }
    }
}
