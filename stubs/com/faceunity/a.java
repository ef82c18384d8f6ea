// Stand-in for the FaceUnity beauty SDK's renderer (com.faceunity.a under the scrambled name its callers
// use; the SDK is not served). Face tracking and the beauty, filter and sticker effects run in its native
// GPU engine, which is a device here: settings are kept, frames pass through unchanged (the input texture
// is returned) and an effect counts as finished at once.
package com.faceunity;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class a {
    /** Receives a size (width, height) from the renderer. */
    public interface SizeListener {
        void onSize(int width, int height);
    }

    /** Builder of the renderer. */
    public static class v {
        private final Context context;
        private int maxFaces;
        private int inputType;
        private int cameraFacing;
        private boolean createEffects;

        public v(Context context) {
            this.context = context;
        }

        public v d(int maxFaces) {
            this.maxFaces = maxFaces;
            return this;
        }

        public v b(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public v c(int cameraFacing) {
            this.cameraFacing = cameraFacing;
            return this;
        }

        public v e(boolean createEffects) {
            this.createEffects = createEffects;
            return this;
        }

        public v f(SizeListener listener) {
            return this;
        }

        public v g(SizeListener listener) {
            return this;
        }

        public com.faceunity.a a() {
            return new com.faceunity.a();
        }
    }

    public static boolean sdkLoaded;

    /** Beauty levels by setter name (0..1). */
    public final Map<String, Float> levels = new HashMap<>();
    public String filterName = "origin";
    public com.faceunity.c.a effect;
    public com.faceunity.c.a handEffect;
    public int cameraFacing;
    public int cameraOrientation;
    public boolean released;

    /** Loads the SDK once per process. */
    public static void K0(Context context) {
        sdkLoaded = true;
    }

    /** Processes one frame texture and returns the texture to show. */
    public int V0(int texture, int width, int height) {
        return texture;
    }

    /** Asks about an effect item; "allFinish" is 1 once the effect has played, which it has at once here. */
    public long J0(String name, com.faceunity.c.a item) {
        return "allFinish".equals(name) ? 1 : 0;
    }

    public void W0(com.faceunity.c.a item) {
        effect = item;
    }

    public void b1(com.faceunity.c.a item) {
        handEffect = item;
    }

    public void a1(String name) {
        filterName = name;
    }

    public void Q0(int facing, int orientation) {
        cameraFacing = facing;
        cameraOrientation = orientation;
    }

    /** Restarts face tracking after a camera change. */
    public void H0() {
    }

    /** Clears the settings before they are applied again. */
    public void i1() {
        levels.clear();
    }

    public void s1(boolean enabled) {
        levels.put("s1", enabled ? 1f : 0f);
    }

    public void j1() {
        released = true;
    }

    public void Z0(float level) {
        levels.put("Z0", level);
    }

    public void U0(float level) {
        levels.put("U0", level);
    }

    public void P0(float level) {
        levels.put("P0", level);
    }

    public void T0(float level) {
        levels.put("T0", level);
    }

    public void Y0(float level) {
        levels.put("Y0", level);
    }

    public void R0(float level) {
        levels.put("R0", level);
    }

    public void S0(float level) {
        levels.put("S0", level);
    }

    public void h1(float level) {
        levels.put("h1", level);
    }

    public void k1(float level) {
        levels.put("k1", level);
    }

    public void X0(float level) {
        levels.put("X0", level);
    }

    public void c1(float level) {
        levels.put("c1", level);
    }

    public void e1(float level) {
        levels.put("e1", level);
    }

    public void d1(float level) {
        levels.put("d1", level);
    }
}
