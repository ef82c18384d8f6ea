package com.quavovo.hsing.utils;

/**
 * The share channels of the hsing flavor: ShareChannels' lists, whose third-party list holds the five
 * targets (Facebook, LINE, WeChat, Zalo, Messenger) that the radio host's end summary lays out.
 */
public class ShareChannelList extends ShareChannels {
}
