package com.quavovo.hsing.ui.recorded.material;

public final class SelectedPhotoKt {
    /**
     * True when both photos have the same type and at least one of uri, cropped path, data path or
     * thumbnail path is non-null on this photo and equal on the other. Photos with all four null
     * never match.
     */
    public static final boolean isSame(SelectedPhoto $this$isSame, SelectedPhoto other) {
        n.h0.d.l_2.e($this$isSame, "$this$isSame");
        n.h0.d.l_2.e(other, "other");
        return $this$isSame.getType() == other.getType() && (
                ($this$isSame.getUri() != null && n.h0.d.l_2.a($this$isSame.getUri(), ((Object) other.getUri())))
                        ||
                        ($this$isSame.getCroppedPath() != null &&  n.h0.d.l_2.a($this$isSame.getCroppedPath(), ((Object) other.getCroppedPath())) )

                        ||
                        ($this$isSame.getDataPath() != null && n.h0.d.l_2.a($this$isSame.getDataPath(), ((Object) other.getDataPath())))

                        || ($this$isSame.getThumbnailPath() != null) &&
                        n.h0.d.l_2.a($this$isSame.getThumbnailPath(), ((Object) other.getThumbnailPath()))
        );
    }
}
