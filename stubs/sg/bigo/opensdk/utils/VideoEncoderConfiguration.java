// Stand-in for the RTC open SDK's (sg.bigo.opensdk) encoder resolution types. The one-user types run from
// Resolution_1User_high (46) to Resolution_1User_360p (49), the numbers that the app's callers pass.
package sg.bigo.opensdk.utils;

public class VideoEncoderConfiguration {
    public enum VideoResolutionConfigType {
        Resolution_1to2_ratio9to8_360p(0),
        Resolution_multiUser_1to2_360p(1),
        Resolution_multiUser_3to4_360p(2),
        Resolution_multiUser_5to6_240p(3),
        Resolution_multiUser_7to9_240p(4),
        Resolution_1User_high(46),
        Resolution_1User_540p(47),
        Resolution_1User_480p(48),
        Resolution_1User_360p(49),
        Resolution_num(50);

        private final int value;

        VideoResolutionConfigType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
