package app.dongle.core;

/**
 * Stand-in for the sound-card (dongle) SDK: a USB sound card is a device this host doesn't have.
 * It keeps the module the room hands it, and the room clears it (null) on leaving.
 */
public class DtkV4 {

    private static Object dongleModule;

    public static void setDongleModule(Object module) {
        dongleModule = module;
    }
}
