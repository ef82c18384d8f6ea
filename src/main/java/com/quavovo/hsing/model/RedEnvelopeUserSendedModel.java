package com.quavovo.hsing.model;

/**
 * Response envelope of the user's sent red envelope records.
 */
public class RedEnvelopeUserSendedModel extends BaseResponse<RedEnvelopeUserRecordResponse> {
}
