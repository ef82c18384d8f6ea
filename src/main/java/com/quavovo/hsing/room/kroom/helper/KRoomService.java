/*
 * Static shortcuts that each call one RoomModuleHub getter on every use, so nothing is cached here
 * and each call returns whatever the hub holds at that moment.
 */
package com.quavovo.hsing.room.kroom.helper;

/**
 * Short names for the room modules held by RoomModuleHub.
 */
public class KRoomService {

    public static RoomStatus status() {
        return RoomModuleHub.getGiftModule();
    }

    public static KRoomMessageDispatcher messageModule() {
        return RoomModuleHub.getMessageModule();
    }

    public static RadioSeatManager multiRadio() {
        return RoomModuleHub.getRadioSeatModule();
    }

    public static MeleeModule getMeleeModule() {
        return RoomModuleHub.getTicketModule();
    }
}
