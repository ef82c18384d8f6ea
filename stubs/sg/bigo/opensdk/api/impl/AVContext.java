// Stand-in for the RTC open SDK's (sg.bigo.opensdk) engine context with the developer's app id.
package sg.bigo.opensdk.api.impl;

import sg.bigo.opensdk.api.IAVContext;

public abstract class AVContext implements IAVContext {
    public abstract DeveloperInfo getDeveloperInfo();
}
