package com.quavovo.hsing.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Size-bounded least-recently-used cache of the downloaded works, kept in one folder beside the
 * files it counts. An entry's file is the folder's file named by its key ("42.hsing"); while it is
 * being written it is key + ".temp", which commit renames and abort deletes. A journal file in the
 * folder keeps the entries (oldest use first) across runs: a "V appVersion valueCount" header, then
 * "CLEAN key size", "READ key" and "REMOVE key" lines; it is rewritten on flush and close. When the
 * total passes maxSize, the least recently used files are deleted. Files of the folder that were
 * never put in are left alone. One value per entry (valueCount 1).
 */
public final class WorksLruCache implements Closeable {

    static final String JOURNAL_FILE = "journal";
    static final String TEMP_SUFFIX = ".temp";

    private final File directory;
    private final File journalFile;
    private final int appVersion;
    private final int valueCount;
    private final long maxSize;
    private long size;
    private boolean closed;
    /** key -> file length, in access order (eldest first). */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(0, 0.75f, true);
    /** Keys with an open editor. */
    private final Map<String, Editor> editing = new LinkedHashMap<>();
    private BufferedWriter journalWriter;

    private WorksLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.journalFile = new File(directory, JOURNAL_FILE);
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in directory (made if missing), reading its journal; a journal of another
     * appVersion or valueCount, or one that can't be read, is started again empty. Entries whose
     * file is gone are dropped.
     */
    public static WorksLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (valueCount != 1) {
            throw new IllegalArgumentException("only one value per entry");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("can't make " + directory);
        }
        WorksLruCache cache = new WorksLruCache(directory, appVersion, valueCount, maxSize);
        cache.readJournal();
        cache.rebuildJournal();
        cache.trimToSize();
        return cache;
    }

    private void readJournal() {
        if (!journalFile.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(journalFile), StandardCharsets.UTF_8))) {
            String header = reader.readLine();
            if (!("V " + appVersion + " " + valueCount).equals(header)) {
                return;
            }
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(" ", 3);
                if (parts.length < 2) {
                    continue;
                }
                String key = parts[1];
                if ("CLEAN".equals(parts[0]) && parts.length == 3) {
                    entries.put(key, Long.parseLong(parts[2]));
                } else if ("READ".equals(parts[0])) {
                    entries.get(key);
                } else if ("REMOVE".equals(parts[0])) {
                    entries.remove(key);
                }
            }
        } catch (IOException | NumberFormatException e) {
            entries.clear();
        }
        // Entries whose file was deleted outside the cache go; sizes come from the files.
        size = 0;
        for (Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Long> entry = it.next();
            File file = new File(directory, entry.getKey());
            if (!file.isFile()) {
                it.remove();
            } else {
                entry.setValue(file.length());
                size += file.length();
            }
        }
    }

    /** Writes the journal again from the entries, eldest first, and keeps it open for appends. */
    private void rebuildJournal() throws IOException {
        if (journalWriter != null) {
            journalWriter.close();
        }
        File tmp = new File(directory, JOURNAL_FILE + TEMP_SUFFIX);
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8))) {
            writer.write("V " + appVersion + " " + valueCount + "\n");
            for (Map.Entry<String, Long> entry : entries.entrySet()) {
                writer.write("CLEAN " + entry.getKey() + " " + entry.getValue() + "\n");
            }
        }
        if (!tmp.renameTo(journalFile)) {
            journalFile.delete();
            if (!tmp.renameTo(journalFile)) {
                throw new IOException("can't write " + journalFile);
            }
        }
        journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), StandardCharsets.UTF_8));
    }

    private void journal(String line) throws IOException {
        journalWriter.write(line + "\n");
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    private static void validateKey(String key) {
        if (key == null || key.isEmpty() || key.contains(" ") || key.contains("\n") || key.contains("/")
                || key.equals(JOURNAL_FILE) || key.endsWith(TEMP_SUFFIX)) {
            throw new IllegalArgumentException("bad cache key: \"" + key + "\"");
        }
    }

    /** The entry's snapshot, which also marks it as just used; null if there is none. */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        if (entries.get(key) == null) {
            return null;
        }
        File file = new File(directory, key);
        if (!file.isFile()) {
            remove(key);
            return null;
        }
        journal("READ " + key);
        return new Snapshot(key, file);
    }

    /** An editor writing the entry's temp file; null while another editor of the key is open. */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        if (editing.containsKey(key)) {
            return null;
        }
        Editor editor = new Editor(key);
        editing.put(key, editor);
        return editor;
    }

    /** Deletes the entry and its file; false if there was no entry. */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Long length = entries.remove(key);
        if (length == null) {
            return false;
        }
        new File(directory, key).delete();
        size -= length;
        journal("REMOVE " + key);
        return true;
    }

    /**
     * Takes files already in the folder into the cache, in the given order (oldest use first), and
     * then deletes the least recently used ones past maxSize. Files outside the folder or missing
     * are skipped.
     */
    public synchronized void importFiles(List<File> files) throws IOException {
        checkNotClosed();
        for (File file : files) {
            if (file == null || !file.isFile() || !directory.equals(file.getParentFile())
                    || file.getName().equals(JOURNAL_FILE) || file.getName().endsWith(TEMP_SUFFIX)) {
                continue;
            }
            String key = file.getName();
            Long old = entries.put(key, file.length());
            if (old != null) {
                size -= old;
            }
            size += file.length();
            journal("CLEAN " + key + " " + file.length());
        }
        trimToSize();
        journalWriter.flush();
    }

    private void trimToSize() throws IOException {
        while (size > maxSize && !entries.isEmpty()) {
            String eldest = entries.keySet().iterator().next();
            remove(eldest);
        }
    }

    /** Total bytes of the entries. */
    public synchronized long size() {
        return size;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public File getDirectory() {
        return directory;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
        rebuildJournal();
    }

    /** Writes the journal and closes; open editors are aborted. */
    @Override
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        for (Editor editor : new ArrayList<>(editing.values())) {
            editor.abort();
        }
        trimToSize();
        rebuildJournal();
        journalWriter.close();
        closed = true;
    }

    /** Closes the cache and deletes everything in its folder. */
    public synchronized void delete() throws IOException {
        close();
        deleteContents(directory);
        entries.clear();
        size = 0;
    }

    private static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("not a readable directory: " + dir);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete() && file.exists()) {
                throw new IOException("can't delete " + file);
            }
        }
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        editing.remove(editor.key);
        File dirty = editor.getFile(0);
        if (!success || closed) {
            dirty.delete();
            return;
        }
        if (!dirty.isFile()) {
            return;
        }
        File clean = new File(directory, editor.key);
        clean.delete();
        if (!dirty.renameTo(clean)) {
            throw new IOException("can't rename " + dirty);
        }
        Long old = entries.put(editor.key, clean.length());
        if (old != null) {
            size -= old;
        }
        size += clean.length();
        journal("CLEAN " + editor.key + " " + clean.length());
        trimToSize();
        journalWriter.flush();
    }

    /** A readable entry. */
    public final class Snapshot {
        private final String key;
        private final File file;

        private Snapshot(String key, File file) {
            this.key = key;
            this.file = file;
        }

        public String getKey() {
            return key;
        }

        public File getFile(int index) {
            checkIndex(index);
            return file;
        }

        public InputStream getInputStream(int index) throws IOException {
            checkIndex(index);
            return new FileInputStream(file);
        }
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= valueCount) {
            throw new IllegalArgumentException("value index " + index);
        }
    }

    /** Writes an entry: the temp file is kept by commit and deleted by abort. */
    public final class Editor {
        private final String key;
        private boolean done;

        private Editor(String key) {
            this.key = key;
        }

        /** The temp file being written (key + ".temp"). */
        public File getFile(int index) {
            checkIndex(index);
            return new File(directory, key + TEMP_SUFFIX);
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return new FileOutputStream(getFile(index));
        }

        public void commit() throws IOException {
            if (!done) {
                done = true;
                completeEdit(this, true);
            }
        }

        public void abort() throws IOException {
            if (!done) {
                done = true;
                completeEdit(this, false);
            }
        }
    }
}
