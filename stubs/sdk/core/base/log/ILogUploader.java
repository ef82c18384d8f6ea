// Stand-in for the RTC SDK's (sdk.core) log uploader type.
package sdk.core.base.log;

public interface ILogUploader {
}
