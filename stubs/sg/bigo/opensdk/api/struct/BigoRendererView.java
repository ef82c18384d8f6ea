// Stand-in for the RTC open SDK's (sg.bigo.opensdk) view that the local video is drawn into.
package sg.bigo.opensdk.api.struct;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BigoRendererView extends FrameLayout {
    public BigoRendererView(Context context) {
        super(context);
    }

    public BigoRendererView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
