/*
 * Represents one entry in a photo selection. It is identified either by a file path in dataPath,
 * which the path-based adapter matches for type 1, or by a content uri, which the cursor adapter
 * matches for type 2, with optional cropped and thumbnail paths alongside. As a Parcelable it
 * writes and reads its seven fields in one fixed order. Equality and hashing use only type plus
 * dataPath or uri, so two entries for the same file compare equal. getPath picks one usable path
 * from whichever fields are set.
 */
package com.quavovo.hsing.ui.recorded.material;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.media.picker.util.PathUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SelectedPhoto implements Parcelable {
    /**
     * Only uri and croppedPath have setters; every other field keeps its constructor value.
     */
    private final String originalPath;

    private String dataPath;
    private String croppedPath;
    private Uri uri;

    public final String getDataPath() {
        return dataPath;
    }

    public final String getCroppedPath() {
        return croppedPath;
    }

    public static final Creator<SelectedPhoto> CREATOR = new Creator<SelectedPhoto>() {
        @Override
        public final SelectedPhoto createFromParcel(@org.jetbrains.annotations.NotNull Parcel in) {
            Intrinsics.checkNotNullParameter(in, "in");
            // Arguments are read in exactly the order writeToParcel writes them. Adding or
            // reordering a field must change both places together, or every later field is read
            // from the wrong data.
            return new SelectedPhoto(in.readInt(), in.readLong(), in.readString(), in.readString(), in.readString(), (Uri) in.readParcelable(SelectedPhoto.class.getClassLoader()), in.readString());
        }

        @Override
        public final SelectedPhoto[] newArray(int size) {
            return new SelectedPhoto[size];
        }
    };

    public final long getDateAdded() {
        return dateAdded;
    }

    public final String getThumbnailPath() {
        return thumbnailPath;
    }

    private long dateAdded;
    private String thumbnailPath;
    private final int type;

    public final int getType() {
        return type;
    }

    public final Uri getUri() {
        return this.uri;
    }

    /**
     * A uri takes priority and is resolved through PathUtils even when croppedPath is set. Without
     * a uri, the first non-null of croppedPath, thumbnailPath and dataPath is returned, or null if
     * all are null. For example, with no uri, a null croppedPath and thumbnailPath set, the
     * thumbnail path is returned.
     */
    public final String getPath() {
        String path;
        if (uri != null) {
            path = PathUtils.getPath(HSingApplication.getContext(), this.uri);
        } else {
            path = this.croppedPath;
            if (path == null) {
                path = this.thumbnailPath;
                if (path == null) {
                    path = this.dataPath;
                    if (path == null) {
                        path = null;
                    }
                }
            }
        }
        return path;
    }

    /**
     * Equality depends only on type and dataPath, or on type and uri when dataPath is null; a photo
     * with neither equals only itself. croppedPath, thumbnailPath and dateAdded do not count.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SelectedPhoto)) {
            return false;
        }
        SelectedPhoto that = (SelectedPhoto) other;
        if (this.type != that.type) {
            return false;
        }
        if (this.dataPath != null) {
            return this.dataPath.equals(that.dataPath);
        }
        return that.dataPath == null && this.uri != null && this.uri.equals(that.uri);
    }

    public final String getOriginalPath() {
        return this.originalPath;
    }

    @Override
    public int hashCode() {
        // Mirrors equals. The hash comes from type and dataPath, or from type and uri when
        // dataPath is null; type 1 with dataPath /a.jpg hashes the string 1_/a.jpg. Entries with
        // neither hash to 0. Because setUri changes the hash of an entry without a dataPath,
        // change the uri only while the entry is not a key in a hash-based set or map.
        return this.dataPath != null ? (String.valueOf(this.type) + "_" + this.dataPath).hashCode() : this.uri != null ? (String.valueOf(this.type) + "_" + this.uri).hashCode() : 0;
    }

    public final void setUri(Uri uri) {
        this.uri = uri;
    }

    public final void setCroppedPath(String croppedPath) {
        this.croppedPath = croppedPath;
    }

    public SelectedPhoto(int type, long dateAdded, String originalPath, String thumbnailPath, String croppedPath, Uri uri, String dataPath) {
        this.type = type;
        this.dateAdded = dateAdded;
        this.originalPath = originalPath;
        this.thumbnailPath = thumbnailPath;
        this.croppedPath = croppedPath;
        this.uri = uri;
        this.dataPath = dataPath;
    }

    // Bits of mask mark the arguments that fall back to their defaults
    public SelectedPhoto(int type, long dateAdded, String originalPath, String thumbnailPath, String croppedPath, Uri uri, String dataPath, int mask, DefaultConstructorMarker marker) {
        // Each bit resets one argument: 2 sets dateAdded to 0, and 4, 8, 16, 32 and 64 set
        // originalPath, thumbnailPath, croppedPath, uri and dataPath to null. type has no default.
        // For example, mask 96 keeps type, dateAdded and the three other paths but nulls uri and
        // dataPath.
        this(type, (mask & 2) != 0 ? 0L : dateAdded, (mask & 4) != 0 ? null : originalPath, (mask & 8) != 0 ? null : thumbnailPath, (mask & 16) != 0 ? null : croppedPath, (mask & 32) != 0 ? null : uri, (mask & 64) == 0 ? dataPath : null);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(@org.jetbrains.annotations.NotNull Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeInt(this.type);
        parcel.writeLong(this.dateAdded);
        parcel.writeString(this.originalPath);
        parcel.writeString(this.thumbnailPath);
        parcel.writeString(this.croppedPath);
        // The uri is written as a nested Parcelable using the same flags; a null uri is written as
        // null and comes back as null.
        parcel.writeParcelable(this.uri, flags);
        parcel.writeString(this.dataPath);
    }
}
