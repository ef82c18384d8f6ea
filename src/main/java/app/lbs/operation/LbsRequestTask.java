/*
 * Adapts one request and its LbsOperationBase owner to the session's NetworkTask contract.
 * makeRequest stamps the owner's start time. A reply and a failure both end in owner.onResponse,
 * so the owner's onRes is reached either way.
 */
package app.lbs.operation;

import rtc.sdk.core.network.client.NetworkTask;
import rtc.sdk.core.protocol.LbsRequest;
import rtc.sdk.core.protocol.LbsResponse;

import support.logging.core.api.SdkLogger;

public class LbsRequestTask <
    Req extends LbsRequest,
    Res extends LbsResponse
> implements NetworkTask {

    public final String tag;
    public final Req request;
    public final LbsOperationBase<Res> owner;

    public LbsRequestTask(String tag, Req request, LbsOperationBase<Res> owner) {
        this.request = request;
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public Req makeRequest() {
        owner.markStart();
        SdkLogger.d("BaseLbsOperationEx", "makeRequest " + request);
        return request;
    }

    @Override
    public boolean onFailure() {
        // Builds an empty response from the owner and marks it with resCode -1, so the owner can
        // tell a failure from a real reply.
        LbsResponse res = owner.getNewInstance();
        res.resCode = -1;
        ((LbsOperationBase) owner).onResponse(res);
        return true;
    }

    @Override
    public boolean matches(Object t) {
        // Never matches any object.
        return false;
    }

    @Override
    public String getTag() {
        // Empty when sendRequest opened no stat record.
        return tag;
    }

    @Override
    public LbsRequest newResponse() {
        // The owner supplies a new instance of its own response type.
        return owner.getNewInstance();
    }

    @Override
    public boolean onReply(LbsRequest req) {
        owner.onResponse((Res) req);
        return true;
    }
}
