/*
 * Masks listed words in text with "***". initWordFilter makes sure a downloaded word file is
 * present and then either loads it at once or leaves loading to onDownloadFinished, which records
 * the source URL first. Loading runs on the ThreadPoolManager pool, decodes each line and merges
 * the words into a shared set, and filterSensitiveWords replaces matches from that set. The merge,
 * the filtering and the singleton creation all lock on the class object, so a filter pass does not
 * interleave with a merge.
 */
package com.quavovo.hsing.utils;

import android.text.TextUtils;

import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.error.Base64Util;
import com.quavovo.hsing.crypto.HashUtils;
import com.quavovo.hsing.utils.http.DownloadCallbacks;
import com.quavovo.hsing.utils.http.DownloadManager;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.Charset;
import java.util.HashSet;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.Unit;

public final class SensitiveWordFilter implements DownloadCallbacks.DownloadListener {
    public static final Companion Companion = new Companion(null);
    private static volatile SensitiveWordFilter instance;
    /**
     * Loads in this class only add to this set, so reloading a changed file keeps the words from
     * earlier loads as well.
     */
    private HashSet<String> wordSet;

    private SensitiveWordFilter() {
        wordSet = new HashSet<>();
    }

    public SensitiveWordFilter(DefaultConstructorMarker constructorMarker) {
        this();
    }

    public static final HashSet access$getWordSet(SensitiveWordFilter filter) {
        return filter.wordSet;
    }

    public static final SensitiveWordFilter getInstance() {
        return instance;
    }

    public static final void setInstance(SensitiveWordFilter sensitiveWordFilter) {
        instance = sensitiveWordFilter;
    }

    /**
     * newVersionUrl holds the stored preference value, which is the URL recorded after the last
     * finished download. Returns true only when a file is on disk and no download was started: a
     * matching URL with the file present gives true, a changed non-empty URL starts a download and
     * gives false, and an empty URL falls back to whether the file exists.
     */
    private final boolean updateWordFileIfNeeded(String key, String wordFileUrl, String wordFileName, long version) {
        String newVersionUrl = PreferenceStore.getInstance().getString2(key, "");
        boolean isVersionChanged = !Intrinsics.areEqual(newVersionUrl, wordFileUrl);
        boolean isUrlEmpty = TextUtils.isEmpty(wordFileUrl);
        File wordFile = new File(FileUtil.dataXmlPath(), wordFileName);
        boolean isFileExists = wordFile.exists();
        boolean isFileNotExists = !isFileExists;
        if (isVersionChanged || isFileNotExists) {
            if (!isUrlEmpty) {
                DownloadManager.getInstance().download(wordFileUrl, version, wordFileName, FileUtil.dataXmlPath(), this, true, false, null, false);
                return false;
            }
            return !isFileNotExists;
        }
        return !isFileNotExists;
    }

    private final void loadWordFile(long version, final String wordFileName) {
        ThreadPoolManager.getInstance().executeShort(new Runnable() {
            @Override
            public final void run() {
                try {
                    synchronized (SensitiveWordFilter.class) {
                        HashSet wordSet = new HashSet<>();
                        File wordFile = new File(FileUtil.dataXmlPath(), wordFileName);
                        FileReader fileReader = new FileReader(wordFile);
                        // each line is Base64 text that is XOR-decoded and then Base64-decoded again
                        for (String line : kotlin.io.TextStreamsKt.readLines(fileReader)) {
                            // A line that fails to decode is skipped with a printed trace, so one
                            // bad line does not stop the rest; lines that decode to empty text are
                            // skipped as well.
                            try {
                                byte[] base64Decode = Base64Util.decode(line);
                                Intrinsics.checkNotNullExpressionValue(base64Decode, "Base64.decode(line)");
                                Charset charsetUTF8 = Charset.forName("utf-8");
                                Intrinsics.checkNotNullExpressionValue(charsetUTF8, "Charset.forName(\"utf-8\")");
                                byte[] bytes = base64Decode;
                                byte[] base64Decode2 = Base64Util.decode(HashUtils.xorDecode(new String(bytes, charsetUTF8), ReportUtil.getConfig().xorKey));
                                Intrinsics.checkNotNullExpressionValue(base64Decode2, "Base64.decode(xor)");
                                Charset charsetUTF82 = Charset.forName("utf-8");
                                Intrinsics.checkNotNullExpressionValue(charsetUTF82, "Charset.forName(\"utf-8\")");
                                byte[] decodeData = base64Decode2;
                                String decodedString = new String(decodeData, charsetUTF82);
                                if (!TextUtils.isEmpty(decodedString)) {
                                    // Words are stored in lower case; the literal match used for
                                    // Chinese words is case-sensitive, while other words match any
                                    // case through the regex flag.
                                    String wordLower = decodedString.toLowerCase();
                                    Intrinsics.checkNotNullExpressionValue(wordLower, "(this as java.lang.String).toLowerCase()");
                                    wordSet.add(wordLower);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        SensitiveWordFilter.access$getWordSet(SensitiveWordFilter.this).addAll(wordSet);
                        Unit unit = Unit.INSTANCE;
                    }
                } catch (Throwable thrown) {
                    // A failure outside a single line, such as FileReader not finding the file,
                    // leaves run unwrapped through sneakyThrow, and nothing is merged into the
                    // set.
                    throw sneakyThrow(thrown);
                }
            }

            // rethrows checked exceptions unchanged from run()
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    
    /**
     * Null content fails the Intrinsics check, and empty content comes back unchanged. Each word
     * is applied to the output of the previous replacement, in HashSet iteration order.
     */
    public String filterSensitiveWords(String content) {
        Intrinsics.checkNotNullParameter(content, "content");
        synchronized (SensitiveWordFilter.class) {
            if (!TextUtils.isEmpty(content) && wordSet != null) {
                HashSet<String> wordSet = this.wordSet;
                Intrinsics.checkNotNull(wordSet);
                String currentContent = content;
                for (String repWord : wordSet) {
                    // Words that contain Chinese characters are replaced as plain, case-sensitive
                    // substrings.
                    if (StringFormatter.containsChinese(repWord)) {
                        Intrinsics.checkNotNullExpressionValue(repWord, "repWord");
                        currentContent = kotlin.text.StringsKt.replace(currentContent, repWord, "***", false);
                    } else {
                        try {
                            // The word is inserted as regex text between word boundaries with
                            // (?i): "bad" turns "Bad badge" into "*** badge". A word that does not
                            // compile is skipped with a printed trace.
                            Regex fVar = new Regex("\\b(?i)" + repWord + "\\b");
                            currentContent = fVar.replace(currentContent, "***");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return currentContent;
            }
            return content;
        }
    }

    @Override
    public void onDownloadProgress(long progress, long totalSize, long version, String filePath) {
    }

    @Override 
    public void onDownloadFinished(long progress, int status, long length, String filePath) {
        // Goes on only for status 0, and only when the first argument equals the constant that
        // initWordFilter passes as the download version. The URL is saved before loading, so the
        // next initWordFilter finds it unchanged.
        if (status != 0) {
            return;
        }
        if (progress == 202001211122L) {
            PreferenceStore.getInstance().putString2("KEY_WORD_FILTER", ReportUtil.getConfig().sensitivePath);
            loadWordFile(progress, "word_filter.km");
        }
    }

    /**
     * Loads from disk here only when the set is still empty and no download was needed. Otherwise
     * onDownloadFinished does the loading.
     */
    public final void initWordFilter() {
        boolean wordFilterLoadCompleted = updateWordFileIfNeeded("KEY_WORD_FILTER", ReportUtil.getConfig().sensitivePath, "word_filter.km", 202001211122L);
        // A set that already holds words is not reloaded, even when the file on disk is current.
        if (wordSet.isEmpty() && wordFilterLoadCompleted) {
            loadWordFile(202001211122L, "word_filter.km");
        }
    }

    
    public static final class Companion {
        private Companion() {
        }

        /**
         * Double-checked locking on the volatile instance field, using the same class lock as
         * loading and filtering; checkNotNull guards the value that is returned.
         */
        public SensitiveWordFilter getInstance() {
            if (SensitiveWordFilter.getInstance() == null) {
                synchronized (SensitiveWordFilter.class) {
                    if (SensitiveWordFilter.getInstance() == null) {
                        SensitiveWordFilter.setInstance(new SensitiveWordFilter(null));
                    }
                    Unit unit = Unit.INSTANCE;
                }
            }
            SensitiveWordFilter instance2 = SensitiveWordFilter.getInstance();
            Intrinsics.checkNotNull(instance2);
            return instance2;
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
