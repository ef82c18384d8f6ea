package com.quavovo.hsing.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip helpers for downloaded resource packs (gifts, cars, materials) and for works uploaded with
 * their pictures.
 */
public class FileHashUtil {

    /**
     * Unpacks zipPath into targetDir, reading entry names as UTF-8. An archive whose names are not
     * UTF-8 throws IllegalArgumentException; callers then retry with the GBK flag.
     */
    public static void unzip(String zipPath, String targetDir) throws IOException {
        unzip(zipPath, targetDir, false);
    }

    /**
     * With gbk set, entry names are read as GBK, the encoding archives made on Chinese systems use.
     */
    public static void unzip(String zipPath, String targetDir, boolean gbk) throws IOException {
        Charset charset = gbk ? Charset.forName("GBK") : StandardCharsets.UTF_8;
        File dir = new File(targetDir);
        String base = dir.getCanonicalPath();
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)), charset)) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                String path = out.getCanonicalPath();
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Zip entry is outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /**
     * The second attempt of a failed unpack: the target is emptied first, then unpacked again.
     */
    public static void unzipForced(String zipPath, String targetDir, boolean gbk) throws IOException {
        deleteTree(new File(targetDir));
        unzip(zipPath, targetDir, gbk);
    }

    /**
     * Packs files into zipPath. Folders are packed with what they hold; with keepFolder set a
     * file's entry keeps its parent folder's name. Returns false when packing fails.
     */
    public static boolean zipFiles(List<File> files, String zipPath, boolean keepFolder) {
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)))) {
            for (File file : files) {
                String prefix = keepFolder && file.getParentFile() != null ? file.getParentFile().getName() + "/" : "";
                addEntry(out, file, prefix + file.getName());
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The number of file entries (folders not counted) in a zip, or 0 when it can't be read.
     */
    public static int countFiles(String zipPath) {
        int count = 0;
        try (ZipFile zip = new ZipFile(zipPath)) {
            java.util.Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                if (!entries.nextElement().isDirectory()) {
                    count++;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return count;
    }

    private static void addEntry(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addEntry(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
