/*
 * Pairs a token string with an expiry timestamp the constructor leaves at 0.
 */
package app.video;

public class ChannelToken
{
    public long			expireTs;
    public String			token;

    public ChannelToken(String token) {
        this.token = token;
    }
}
