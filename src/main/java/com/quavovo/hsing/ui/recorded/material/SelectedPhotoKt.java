package com.quavovo.hsing.ui.recorded.material;

public final class SelectedPhotoKt {
    /**
     * True when both photos have the same type and at least one of uri, cropped path, data path or
     * thumbnail path is non-null on this photo and equal on the other. Photos with all four null
     * never match.
     */
    public static final boolean isSame(SelectedPhoto $this$isSame, SelectedPhoto other) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$isSame, "$this$isSame");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(other, "other");
        return $this$isSame.getType() == other.getType() && (
                ($this$isSame.getUri() != null && kotlin.jvm.internal.Intrinsics.areEqual($this$isSame.getUri(), ((Object) other.getUri())))
                        ||
                        ($this$isSame.getCroppedPath() != null &&  kotlin.jvm.internal.Intrinsics.areEqual($this$isSame.getCroppedPath(), ((Object) other.getCroppedPath())) )

                        ||
                        ($this$isSame.getDataPath() != null && kotlin.jvm.internal.Intrinsics.areEqual($this$isSame.getDataPath(), ((Object) other.getDataPath())))

                        || ($this$isSame.getThumbnailPath() != null) &&
                        kotlin.jvm.internal.Intrinsics.areEqual($this$isSame.getThumbnailPath(), ((Object) other.getThumbnailPath()))
        );
    }
}
