/*
 * Mutable state of one channel session. isConnected holds only when status is 1, and hasUserId
 * when userId is nonzero. Each instance starts with empty name and token, role 1, status 0 and
 * auto-subscribe on.
 */
package app.video;

import java.util.concurrent.atomic.AtomicLong;

import sg.bigo.opensdk.api.impl.Constants;
import sg.bigo.opensdk.api.struct.UserInfo;

public class ChannelState
{

	static
	{
		Constants.getLogTag(ChannelState.class);
		requestCounter = new AtomicLong(0L);
		
	}

	public boolean isConnected()
    {
        return status == 1;
    }

    public boolean hasUserId()
    {
        return userId != 0L;
    }

    public static AtomicLong requestCounter;
    /**
     * Only state and startTs are volatile, so only their writes are guaranteed visible to other
     * threads.
     */
    public volatile int state = 0;
    public volatile long startTs;
    public String channelName;
    public int role;
    public int status;
    public boolean autoSubscribe;
    public String token;
    public long userId;
    public UserInfo userInfo;
    public long elapsedTime;
    public int errorCode;
    public ChannelToken tokenInfo;

    {
        channelName = "";
        role = 1;
        status = 0;
        autoSubscribe = true;
        token = "";
        userInfo = new UserInfo(0, "");
    }
}
