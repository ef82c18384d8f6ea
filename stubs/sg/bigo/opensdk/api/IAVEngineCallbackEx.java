// Stand-in for the RTC open SDK's (sg.bigo.opensdk) internal engine event handler.
package sg.bigo.opensdk.api;

public abstract class IAVEngineCallbackEx extends IAVEngineCallback {
}
