// Stand-in for the beauty SDK's report keys beauty.sdk.base.stat.StatKeys.
package beauty.sdk.base.stat;

public final class StatKeys {
    public static final String[] beautyKeys = {"smooth", "whiten", "bigEye", "thinFace", "sticker"};
    public static final String[] frameKeys = {"format", "rotation", "width", "height", "fps", "mirror", "inSize", "outSize"};
    public static final String[] resultKeys = {"input", "process", "output", "copy"};

    private StatKeys() {
    }
}
