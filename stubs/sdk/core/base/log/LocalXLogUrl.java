// Stand-in for the RTC SDK's (sdk.core) built-in log server address; none is set here.
package sdk.core.base.log;

public class LocalXLogUrl {
    public final boolean isChina;
    public String path = "";

    public LocalXLogUrl(boolean isChina) {
        this.isChina = isChina;
    }

    @Override
    public String toString() {
        return "LocalXLogUrl[path : " + path + "]";
    }
}
