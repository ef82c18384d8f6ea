/*
 * Chat message record whose fields describe the sender, peer, group, content, delivery status and
 * timing. isSent reads status. setItemViewType combines type, status and two sub type fields into
 * one of the ITEM_VIEW_TYPE_ constants and stores it in mItemViewType. The result is computed
 * once, so setItemViewType must run after those fields are set and again whenever status changes.
 */
package com.quavovo.hsing.model;

public class IMMessage {

	/**
	 * View type ids run from 0 to 34 without gaps, and send and receive variants of a message kind
	 * get separate ids.
	 */
	public static final int ITEM_VIEW_TYPE_TEXT_SEND 				         = 0;
	public static final int ITEM_VIEW_TYPE_TEXT_RECEIVE 			         = 1;
	public static final int ITEM_VIEW_TYPE_SHARE_SEND 				         = 2;
	public static final int ITEM_VIEW_TYPE_SHARE_RECEIVE 			         = 3;
	public static final int ITEM_VIEW_TYPE_INVITE_SEND 				         = 4;
	public static final int ITEM_VIEW_TYPE_INVITE_RECEIVE 			         = 5;
	public static final int ITEM_VIEW_TYPE_TIMESTAMP     			         = 6;
	public static final int ITEM_VIEW_TYPE_CHORUS_INVITE_RECEIVE 	         = 7;
	public static final int ITEM_VIEW_TYPE_CHORUS_INVITE_PRIVACY_RECEIVE 	 = 8;
	public static final int ITEM_VIEW_TYPE_SHARE_PRIVACY_SEND 		         = 9;
	public static final int ITEM_VIEW_TYPE_SHARE_PRIVACY_RECEIVE 	         = 10;
	public static final int ITEM_VIEW_TYPE_SHARE_CHORUS_PRIVACY_SEND 		 = 11;
	public static final int ITEM_VIEW_TYPE_SHARE_CHORUS_PRIVACY_RECEIVE 	 = 12;
	public static final int ITEM_VIEW_TYPE_SHARE_CLAN_SEND                   = 13;
	public static final int ITEM_VIEW_TYPE_SHARE_CLAN_RECEIVE                = 14;
	public static final int ITEM_VIEW_TYPE_INVITE_KTV_SEND                   = 15;
	public static final int ITEM_VIEW_TYPE_INVITE_KTV_RECEIVE                = 16;
    public static final int ITEM_VIEW_TYPE_CHORUS_INVITE_SEND                = 17;
    public static final int ITEM_VIEW_TYPE_FB								 = 18;
    public static final int ITEM_VIEW_TYPE_AVATAR_SEND                 	 	 = 19; // avatar chat
    public static final int ITEM_VIEW_TYPE_AVATAR_RECEIVE                 	 = 20; // avatar chat
    public static final int ITEM_VIEW_TYPE_VIP_RENEW                 	     = 21;
    public static final int ITEM_VIEW_TYPE_VIP_ACTIVATE                 	 = 22;
    public static final int ITEM_VIEW_TYPE_SHARE_WEB_SEND                 	 = 23;
    public static final int ITEM_VIEW_TYPE_SHARE_WEB_RECEIVE                 = 24;
    public static final int ITEM_VIEW_TYPE_URL                 	             = 25;
    public static final int ITEM_VIEW_TYPE_CHERISH_DUE                 	     = 26;
    public static final int ITEM_VIEW_TYPE_CHERISH_PRE_FEE                   = 27;
    public static final int ITEM_VIEW_TYPE_CHERISH_FEE                 	     = 28;
    public static final int ITEM_VIEW_TYPE_EMOJI_SEND                 	     = 29;
    public static final int ITEM_VIEW_TYPE_EMOJI_RECEIVE                 	 = 30;
    public static final int ITEM_VIEW_TYPE_PHOTO_SEND                 	     = 31;
    public static final int ITEM_VIEW_TYPE_PHOTO_RECEIVE                 	 = 32;
    public static final int ITEM_VIEW_TYPE_VIDEO_SEND                 	     = 33;
    public static final int ITEM_VIEW_TYPE_VIDEO_RECEIVE                 	 = 34;
    public static final int ITEM_VIEW_TYPE_CHERISH_REWARD                 	 = 1; // shown like text receive
	public long _id;
	public int groupId;
	public int oppositeId;
	public int speakerId;
	public String number;
	public int read;
	public int type;
	public int status;
	public int SubType;
	public int emojiId;

	public String body;
    public String info;
	public long timestamp;
	public long fileTag;
	public long duration;

	public long size;
	public int errorCode;
	public ImToast toast;

	public boolean deprecated;

	public String speakerName;
	public String oppositeName;
	public int mItemViewType;
    public boolean isOnLine;
	
	public int mTrueLoveSubType;
	public int vipSubType;
	public int SentMsgId;
	
	public String displayBody(){
		return body;
	}
	
	/**
	 * Any nonzero groupId counts as a group chat, including negative values.
	 */
	public boolean isGroupChat(){
		return groupId == 0 ? false : true;
	}

	/**
	 * Only status codes 3 through 7 count as sent. Every other code, such as 0, 1 or 2, is treated
	 * as received.
	 */
	public boolean isSent() {
		return status == 7||status == 5||status == 6
				||status == 4 ||status == 3;
	}
	
	// maps the message type and send status to the list item view type
	public void setItemViewType() {
		switch (type) {
			// Type 35 checks sent first, so an outgoing message always shows as plain sent text
			// whatever its vipSubType. For incoming messages, vipSubType 1, 2 and 3 pick their own
			// layouts, any other nonzero value falls back to received text, and only vipSubType 0
			// consults mTrueLoveSubType. Example: status 1, vipSubType 0 and mTrueLoveSubType 13
			// give ITEM_VIEW_TYPE_CHERISH_PRE_FEE, which is 27.
			case 35:
				if (isSent()) {
					mItemViewType = ITEM_VIEW_TYPE_TEXT_SEND;
				} else if (vipSubType == 1) {
					mItemViewType = ITEM_VIEW_TYPE_VIP_RENEW;
				} else if (vipSubType == 2) {
					mItemViewType = ITEM_VIEW_TYPE_VIP_ACTIVATE;
				} else if (vipSubType == 3) {
					mItemViewType = ITEM_VIEW_TYPE_URL;
				} else if (vipSubType != 0) {
					mItemViewType = ITEM_VIEW_TYPE_TEXT_RECEIVE;
				} else {
					// Sub types 11, 13 and 14 have dedicated layouts; 0, 12 and any other value
					// show as received text.
					switch (mTrueLoveSubType) {
					case 0:
						mItemViewType = ITEM_VIEW_TYPE_TEXT_RECEIVE;
						break;
					case 11:
						mItemViewType = ITEM_VIEW_TYPE_CHERISH_DUE;
						break;
	                case 12:
	                    mItemViewType = ITEM_VIEW_TYPE_TEXT_RECEIVE;
	                    break;
	                case 13:
	                    mItemViewType = ITEM_VIEW_TYPE_CHERISH_PRE_FEE;
	                    break;
					case 14:
						mItemViewType = ITEM_VIEW_TYPE_CHERISH_FEE;
						break;
					default:
						mItemViewType = ITEM_VIEW_TYPE_TEXT_RECEIVE;
						break;
					}
				}
				break;
			// Example: type 107 with status 5 gives ITEM_VIEW_TYPE_PHOTO_SEND (31), and with
			// status 2 it gives ITEM_VIEW_TYPE_PHOTO_RECEIVE (32).
			case 107:
				if(isSent())
					mItemViewType = ITEM_VIEW_TYPE_PHOTO_SEND;
				else
					mItemViewType = ITEM_VIEW_TYPE_PHOTO_RECEIVE;
				break;
			case 108:
				if(isSent())
					mItemViewType = ITEM_VIEW_TYPE_VIDEO_SEND;
				else
					mItemViewType = ITEM_VIEW_TYPE_VIDEO_RECEIVE;
				break;
			// Type 62 maps to ITEM_VIEW_TYPE_FB whatever the direction.
			case 62:
				mItemViewType = ITEM_VIEW_TYPE_FB;
				break;
			case 63:
				if(isSent())
					mItemViewType = ITEM_VIEW_TYPE_AVATAR_SEND;
				else
					mItemViewType = ITEM_VIEW_TYPE_AVATAR_RECEIVE;
				break;
			case 67:
				if(isSent())
					mItemViewType = ITEM_VIEW_TYPE_SHARE_WEB_SEND;
				else
					mItemViewType = ITEM_VIEW_TYPE_SHARE_WEB_RECEIVE;
				break;
			case 69:
				if(isSent())
					mItemViewType = ITEM_VIEW_TYPE_EMOJI_SEND;
				else
					mItemViewType = ITEM_VIEW_TYPE_EMOJI_RECEIVE;
				break;
            // Java matches case labels regardless of where they sit, so the types labelled below
            // still reach their own branches. Only types with no label anywhere in this switch
            // land here and show as plain text by direction.
            default:
                if (isSent())
                {
                	mItemViewType = ITEM_VIEW_TYPE_TEXT_SEND;
                }
                else
                {
                    mItemViewType = ITEM_VIEW_TYPE_TEXT_RECEIVE;
                }
                break;
            case 40:
                if (isSent())
                    mItemViewType = ITEM_VIEW_TYPE_SHARE_SEND;
                else
                    mItemViewType = ITEM_VIEW_TYPE_SHARE_RECEIVE;
                break;
            case 51:
                if (isSent())
                    mItemViewType = ITEM_VIEW_TYPE_SHARE_PRIVACY_SEND;
                else
                    mItemViewType = ITEM_VIEW_TYPE_SHARE_PRIVACY_RECEIVE;
                break;
            // Types 50 and 53 always use receive layouts, even when the message is sent.
            case 50:
                mItemViewType = ITEM_VIEW_TYPE_CHORUS_INVITE_RECEIVE;
                break;
            case 53:
                 mItemViewType = ITEM_VIEW_TYPE_CHORUS_INVITE_PRIVACY_RECEIVE;
                break;
            // These four type codes share the KTV invite layouts.
            case 55:
            case 65:
            case 66:
            case 68:
                if (isSent())
                    mItemViewType = ITEM_VIEW_TYPE_INVITE_KTV_SEND;
                else
                    mItemViewType = ITEM_VIEW_TYPE_INVITE_KTV_RECEIVE;
                break;
            // Types 56 through 61 share the chorus invite layouts and are split only by direction.
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            	 if (isSent())
                  mItemViewType = ITEM_VIEW_TYPE_CHORUS_INVITE_SEND;
                 else
                 mItemViewType = ITEM_VIEW_TYPE_CHORUS_INVITE_RECEIVE;
                 break;
            case 52:
                if (isSent())
                    mItemViewType = ITEM_VIEW_TYPE_SHARE_CHORUS_PRIVACY_SEND;
                else
                    mItemViewType = ITEM_VIEW_TYPE_SHARE_CHORUS_PRIVACY_RECEIVE;
                break;
            case 64:
                if (isSent())
                    mItemViewType = ITEM_VIEW_TYPE_SHARE_CLAN_SEND;
                else
                    mItemViewType = ITEM_VIEW_TYPE_SHARE_CLAN_RECEIVE;
                break;

		}
	}

	/**
	 * Leaves out several fields, such as info, SubType, emojiId, oppositeName and mItemViewType.
	 */
	@Override
	public String	toString()
	{
		return "IMMessage [_id=" + _id + ", groupId=" + groupId
				+ ", oppositeId=" + oppositeId + ", speakerId=" + speakerId
				+ ", number=" + number + ", type=" + type
				+ ", status=" + status + ",  body=" + body + ", fileTag="
				+ fileTag + ", duration=" + duration + ", size=" + size
				+ ", timestamp=" + timestamp + ", read=" + read
				+ ", errorCode=" + errorCode + ", deprecated=" + deprecated
				+ ", speakerName=" + speakerName + "]";
	}

}
