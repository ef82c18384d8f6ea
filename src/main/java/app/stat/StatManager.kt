/*
 * Holds one session's reporting state as a flat set of mutable fields. Device and network facts
 * are captured once, when the object is built. App, user, channel, timing and counter fields start
 * at defaults and are written by callers. Nothing here synchronizes access, so callers own any
 * ordering between writers and readers. toString renders the fields for logging, formatting the
 * server IP lists through DeviceInfo2.
 */
package app.stat

import android.os.Build
import android.telephony.TelephonyManager
import ext.common.util.ip.DeviceInfo2
import rtm.sdk.core.common.net.NetUtils
import rtm.sdk.core.utils.Utils
import sg.bigo.opensdk.api.IAVContext
import sg.bigo.opensdk.rtm.IpInfo

class StatManager(context: IAVContext) {

    /**
     * Property initializers like this one and the Build values run at construction, before the
     * init block. They keep the time zone and device values of that moment and are never refreshed
     * here.
     */
    var timeZone = NetUtils.getTimeZone().toString()
    var appIdInt = 0
    var appIdStr = ""
    var countryCode = ""
    var debug: Short = 0
    var isp = ""
    var mediaSdkVersion = "5055"
    var model = Build.MODEL
    var osVersion = Build.VERSION.RELEASE
    var platform: Byte = 0x1
    var vendor = Build.BRAND

    var regisResCode = 0
    var uid: Long = 0
    var userAccount = ""
    var role = 3
    var registTime = 0

    var channelName = ""
    var sid: Long = 0L
    var statId = 0
    var joinChannelTs: Long = 0L
    var firstRecvTs = 0L
    var lastSendTs = 0L
    var leaveChannelTs = 0L
    var joinTime = 0
    var joinResCode = 0

    var serverTs = 0
    var serverCreateTs = 0L
    var localTs: ULong = 0u
    var totalTs = 0
    var isPK = false
    var basePlatform :Byte = 0
    var extraFlag: Byte = 0
    var netType:Short = 0
        get() {
            return field
        }

    var reportFlag = 0
    var lastTs: Long = 0
    var lastSDKErr = 0
    var retryCount = 0
    var pendingCount = 0

    var connectCount: Int = 0
    var reconnectCount: Int = 0
    var packetCount: Int = 0
    var lossCount: Int = 0
    var jitterCount: Int = 0
    var retryTimes = 0
    var rendererViewHashCode = 0
    var enableCustomVideoCapture = false
    var tokenRemainSeconds = 0
    var msIpList: List<IpInfo>? = null
    var vsIpList: List<IpInfo>? = null
    var extraInfo = ""
    /**
     * A val with no initializer, so it must be assigned in init; it is set from the constructor
     * argument.
     */
    val context: IAVContext
    var lastErrCode = -1


    // a PK session always reports platform 3
    fun getCurrentPlatform(): Byte {
        return if (isPK) 3 else basePlatform
    }

    /**
     * Reads the SIM operator, network type and country code from the Android context once.
     * Utils.init() is called before the Utils.getNetworkType lookup.
     */
    init {
        Utils.init()
        isp = (context.context.getSystemService(android.content.Context.TELEPHONY_SERVICE) as TelephonyManager).simOperator
        netType = Utils.getNetworkType(context.context)
        countryCode = NetUtils.getNetworkCountryCode2(context.context)
        this.context = context
    }


    /**
     * Prints the stored platform field as is; the PK override in getCurrentPlatform() does not
     * apply here. Each IP list appears twice, once through toIpString and once through
     * toIpListString.
     */
    override fun toString(): String {
        return "StatManager(timeZone='$timeZone', appIdInt=$appIdInt, appIdStr='$appIdStr', countryCode='$countryCode', debug=$debug, isp='$isp', mediaSdkVersion='$mediaSdkVersion', model='$model', osVersion='$osVersion', platform=$platform, vendor='$vendor', regisResCode=$regisResCode, uid=$uid, userAccount='$userAccount', role=$role, registTime=$registTime, channelName='$channelName', sid=$sid, statId=$statId, joinChannelTs=$joinChannelTs, leavelChannelTs=$leaveChannelTs, joinTime=$joinTime, joinResCode=$joinResCode, ServerTs=$serverTs, serverCreateTs=$serverCreateTs, totalTs=$totalTs, extraInfo='$extraInfo', isPK=$isPK, rendererViewHashCode=$rendererViewHashCode, enableCustomVideoCapture=$enableCustomVideoCapture, tokenRemainSeconds=$tokenRemainSeconds, vsIp=${DeviceInfo2.toIpString(vsIpList)}, vsIpList=${
            DeviceInfo2.toIpListString(
                vsIpList
            )
        }, msIp=${DeviceInfo2.toIpString(msIpList)}, msIpList=${
            DeviceInfo2.toIpListString(
                msIpList
            )
        }, netType=$netType, lastSDKErr=$lastSDKErr, context=$context)"
    }


}
