package com.quavovo.hsing.utils;

/**
 * The share channels of the hsing flavor: the same list as ShareItemsBuilder's.
 */
public class ShareChannelList extends ShareItemsBuilder {
}
