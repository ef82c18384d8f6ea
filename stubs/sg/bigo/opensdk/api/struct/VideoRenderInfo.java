// Stand-in for the RTC open SDK's (sg.bigo.opensdk) place of one user's video in the mixed picture.
package sg.bigo.opensdk.api.struct;

public class VideoRenderInfo {
    public long uid;
    public int x;
    public int y;
    public int width;
    public int height;

    @Override
    public String toString() {
        return "VideoRenderInfo{uid=" + uid + ", x=" + x + ", y=" + y + ", w=" + width + ", h=" + height + "}";
    }
}
