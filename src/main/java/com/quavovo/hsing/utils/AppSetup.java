package com.quavovo.hsing.utils;

/**
 * First step of the start path (AppBootstrap.initSdks): builds every server address from the
 * flavor's domain, before ProtoInterface and the requests of the start path use them.
 */
public class AppSetup {

    private AppSetup() {
    }

    public static void init() {
        UrlConfig.initUrls();
    }
}
