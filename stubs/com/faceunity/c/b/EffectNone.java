// Stand-in for the FaceUnity beauty SDK's empty effect (com.faceunity.c.b.EffectNone).
package com.faceunity.c.b;

import com.faceunity.c.a;

public final class EffectNone {
    private EffectNone() {
    }

    public static a f() {
        return new a("none", 0, "", 4, 0, 0);
    }
}
