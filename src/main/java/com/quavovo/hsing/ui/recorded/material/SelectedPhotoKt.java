/*
 * Decides whether two SelectedPhoto values refer to the same photo: the types must match and at
 * least one non-null identifier must be equal.
 */
package com.quavovo.hsing.ui.recorded.material;

public final class SelectedPhotoKt {
    public static final boolean isSame(SelectedPhoto photo, SelectedPhoto other) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(photo, "$this$isSame");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(other, "other");
        // Keys are tried in the order uri, croppedPath, dataPath, thumbnailPath, and any one match
        // is enough. The null checks apply only to photo, so two photos with every key null are
        // never the same. The result can also differ with argument order: if photo has no uri but
        // other does, the uri key is skipped, while swapped it would compare other's uri with null
        // and fail that key anyway.
        return photo.getType() == other.getType() && (
                (photo.getUri() != null && kotlin.jvm.internal.Intrinsics.areEqual(photo.getUri(), other.getUri()))
                        ||
                        (photo.getCroppedPath() != null &&  kotlin.jvm.internal.Intrinsics.areEqual(photo.getCroppedPath(), other.getCroppedPath()) )

                        ||
                        (photo.getDataPath() != null && kotlin.jvm.internal.Intrinsics.areEqual(photo.getDataPath(), other.getDataPath()))

                        || (photo.getThumbnailPath() != null) &&
                        kotlin.jvm.internal.Intrinsics.areEqual(photo.getThumbnailPath(), other.getThumbnailPath())
        );
    }
}
