package app.video;

import static org.junit.Assert.assertEquals;

import com.polly.mobile.util.CPUFeatures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import sg.bigo.opensdk.utils.VideoEncoderConfiguration;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.polly.mobile.util", shadows = VideoServiceTest.ShadowCPUFeatures.class)
public class VideoServiceTest {

    /** The CPU probe of a low-end device: four cores at 1 GHz at most. */
    @Implements(CPUFeatures.class)
    public static class ShadowCPUFeatures {
        @Implementation
        public static int y() {
            return 4;
        }

        @Implementation
        public static int z() {
            return 1000000;
        }
    }

    // A video room's engine on a low-end device starts at 540p, not at the high resolution.
    @Test
    public void aLowEndDeviceStartsAt540p() {
        VideoService service = new VideoService(RuntimeEnvironment.getApplication(), null, new ChannelState());
        int p540 = VideoEncoderConfiguration.VideoResolutionConfigType.Resolution_1User_540p.getValue();
        assertEquals(p540, service.defaultResolutionType);
        assertEquals(p540, service.resolutionType);
    }
}
