// Stand-in for the RTC open SDK's (sg.bigo.opensdk) user of a channel: uid and account name.
package sg.bigo.opensdk.api.struct;

public class UserInfo {
    public final long uid;
    public final String userAccount;

    public UserInfo(long uid, String userAccount) {
        this.uid = uid;
        this.userAccount = userAccount;
    }
}
