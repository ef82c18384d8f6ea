// Stand-in for the RTC open SDK's (sg.bigo.opensdk) error for a protocol frame that cannot be read.
package sg.bigo.opensdk.proto;

public class InvalidProtocolData extends Exception {
    public InvalidProtocolData(Throwable cause) {
        super(cause);
    }
}
