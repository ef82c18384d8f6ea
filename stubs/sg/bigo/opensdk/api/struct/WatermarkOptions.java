// Stand-in for the RTC open SDK's (sg.bigo.opensdk) watermark image and its place on the video.
package sg.bigo.opensdk.api.struct;

public class WatermarkOptions {
    public String watermarkUrl;
    public int x;
    public int y;
    public int width;
    public int height;
}
