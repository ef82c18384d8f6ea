// Stand-in for the RTC open SDK's (sg.bigo.opensdk) pairing of a remote user and the view showing it.
package sg.bigo.opensdk.api.struct;

import android.opengl.GLSurfaceView;

public class BigoVideoCanvas {
    public final long uid;
    public final GLSurfaceView view;

    public BigoVideoCanvas(long uid, GLSurfaceView view) {
        this.uid = uid;
        this.view = view;
    }
}
