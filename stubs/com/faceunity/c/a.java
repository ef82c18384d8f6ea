// Stand-in for the FaceUnity beauty SDK's effect item (com.faceunity.c.a under the scrambled name its
// callers use): a bundle file with its type (b) and face limits.
package com.faceunity.c;

public class a {
    public final String bundleName;
    /** The effect type; callers set it on a copy of EffectNone. */
    public int b;
    public final String path;
    public final int maxFace;
    public final int effectType;
    public final int description;

    public a(String bundleName, int type, String path, int maxFace, int effectType, int description) {
        this.bundleName = bundleName;
        this.b = type;
        this.path = path;
        this.maxFace = maxFace;
        this.effectType = effectType;
        this.description = description;
    }
}
