/*
 * Declares native calls that feed the device position and the user's sex to the native layer and
 * that set up and run position queries filtered by distance and age range.
 */
package JNI.pack;

import com.quavovo.hsing.utils.LogUtil;

public class LocateInterface {


	public LocateInterface() {
		LogUtil.logWarn("location=======", "LocateInterface 構造方法");
	}

	public static native void SetLocateInfo(double longitude,double latitude, int provide);

	public static native void setPosQueryOpt(double longitude,double latitude,int distance,int ageDown,int ageUp,int cmd);

	public static native void executePosQuery(int cmd);

	public static native void PosLocateSetSex(int sex);
}
