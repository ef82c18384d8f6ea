// Stand-in for the FaceUnity beauty SDK's filter table (com.faceunity.c.c under the scrambled name its
// callers use): the default strength of a filter, the same levels the app applies in FaceUnityManager.
package com.faceunity.c;

public final class c {
    private c() {
    }

    public static float a(String filterName) {
        if (filterName.startsWith("ziran")) {
            return 0.35f;
        } else if (filterName.startsWith("xiaoqingxin") || filterName.startsWith("bailiang")) {
            return 0.2f;
        } else if (filterName.startsWith("zhiganhui")) {
            return 0.3f;
        } else if (filterName.startsWith("nuansediao")) {
            return 0.25f;
        }
        return 0.4f;
    }
}
