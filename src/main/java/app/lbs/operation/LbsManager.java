/*
 * Wraps one network session that carries Lbs requests. The constructor builds the session with a
 * network config provider, a stat filter and a protocol callback, then registers for link reports.
 * sendRequest gives each request a sequence number, opens a stat record when the link is idle, and
 * posts the send onto the HTTP request handler thread. The session later calls flushPending to
 * close those records. Static env state feeds test settings to every provider built here, and
 * onLinkReport records the last reported address in mediaLbsIp.
 */
package app.lbs.operation;

import android.content.Context;
import android.os.SystemClock;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;


import rtc.sdk.core.network.client.DialogButtonListener;
import rtc.sdk.core.network.client.session.MaterialViewModel;
import rtc.sdk.core.network.client.session.ProtoCallback;
import rtc.sdk.core.network.client.session.SessionControl;
import rtc.sdk.core.network.client.session.state.ConnectionState;
import rtc.sdk.core.network.client.stat.report.StatFilter;
import rtc.sdk.core.network.client.stat.report.StatManager;
import rtc.sdk.core.util.HttpThreadHolder;
import rtc.sdk.core.util.RtmUtils;
import rtc.sdk.core.protocol.LbsRequest;
import rtc.sdk.core.protocol.LbsResponse;

import sdk.rtc.event.Event;
import sdk.rtc.event.SdkEvent;

import sg.bigo.opensdk.api.IAVContext;
import sg.bigo.opensdk.api.IStatisticsManager;
import sg.bigo.opensdk.rtm.TestEnv;
import sg.bigo.opensdk.rtm.rtmexchangekey.SignUtil;
import sg.bigo.opensdk.utils.Log;

import platform.app.lifecycle.monitor.LinkRegistry;

public class LbsManager implements LbsSessionListener, SessionControl, LinkRegistry.RegistryListener {

    /**
     * Created in the constructor; every method casts it to MaterialViewModel to reach its
     * connection and statManager, so the created instance must be of that type.
     */
    public DialogButtonListener session;
    /**
     * Guarded by synchronizing on the list itself, since sendRequest adds to it and flushPending
     * drains it.
     */
    public ArrayList<String> pendingSignals = new ArrayList<>(); // 记录lbs前，加入的命令

    /**
     * Plain holder of test settings; the constructor taking a TestEnv copies its four values once
     * rather than keeping the object.
     */
    public static class EnvConfig {
        public boolean testEnv;
        public boolean testMode;
        public String lbsIp;
        public int lbsPort;

        public EnvConfig(boolean testEnv, boolean testMode, String lbsIp, int lbsPort) {
            this.testEnv = testEnv;
            this.testMode = testMode;
            this.lbsIp = lbsIp;
            this.lbsPort = lbsPort;
        }

        public EnvConfig(TestEnv testEnv) {
            this.testEnv = testEnv.isTestEnv();
            this.testMode = testEnv.isTestMode();
            this.lbsIp = testEnv.getTestLbsIp();
            this.lbsPort = testEnv.getTestLbsPort();
        }
    }

    /**
     * Static, so the last address reported by any instance wins; it stays null until a report
     * carries a resolved address.
     */
    public static String mediaLbsIp;

    public static EnvConfig defaultEnv = new EnvConfig(false, false, "", 0);
    public static EnvConfig env = defaultEnv;
    /**
     * Reads the current env on every call, so a later setTestEnv is seen by providers that already
     * hold this object.
     */
    public static TestEnv testEnv = new TestEnv() {
        @Override
        public boolean isTestEnv() {
            return env.testEnv;
        }

        @Override
        public boolean isTestMode() {
            return env.testMode;
        }

        @Override
        public String getTestLbsIp() {
            return env.lbsIp;
        }

        @Override
        public int getTestLbsPort() {
            return env.lbsPort;
        }
    };

    public static void setTestEnv(TestEnv testEnv) {
        // Replaces env with a snapshot, so later changes inside the passed object are not picked
        // up until this is called again.
        env = new EnvConfig(testEnv);
    }

    public IAVContext avContext;

    public LbsManager(Context ctx, IAVContext context) {
        this.avContext = context;
        // The stat filter strips clientIp and uid from type "2" records and leaves every other
        // type unchanged.
        session = DialogButtonListener.create(ctx, new LbsNetworkConfigProvider(context, ctx, testEnv), new StatFilter() {
            @Override
            public void filter(String type, HashMap<String, String> attr) {
                if ("2".equals(type)) {
                    attr.remove("clientIp");
                    attr.remove("uid");
                } else if ("1".equals(type)) {
                }
            }
        });
        session.setListener(this);
        // Forwards each protocol request size and each response outcome to the engine callback
        // held by avContext.
        session.setProtoCallback(new ProtoCallback() {
            @Override
            public void onProtoRes(int uri, boolean success) {
                LbsManager.this.avContext.getAVEngineCallback().onProtoRes(uri, success);
            }

            @Override
            public void onProtoReq(int uri, int size) {
                LbsManager.this.avContext.getAVEngineCallback().onProtoReq(uri, size);
            }
        });

        LinkRegistry.getInstance().register(this);

        // SignUtil is switched only here, and only when both flags are set, so a setTestEnv call
        // after construction does not change it.
        if (testEnv.isTestEnv() && testEnv.isTestMode()) {
            SignUtil.setTestEnv(true);
        }
    }

    @Override
    public void flushPending(boolean success, boolean isReconnect) {
        synchronized (pendingSignals) {
            for (String tag : pendingSignals) {
                if (success) {
                    ((MaterialViewModel) session).statManager.endRecord(tag, 0);
                } else {
                    ((MaterialViewModel) session).statManager.endRecord(tag, 1);
                }
            }
            pendingSignals.clear();
        }
    }

    @Override
    public void onLinkReport(boolean connect, boolean clearQueue, int socketTime, int httpReqTime, int httpConnectionTime, int pbEncodeTime, boolean isProxy, InetSocketAddress address) {
        // The event is only built when a statistics manager exists; the mediaLbsIp update below
        // runs either way.
        if (avContext.getStatisticsManager() != null) {
            IStatisticsManager statisticsManager = avContext.getStatisticsManager();
            Event linkReport = new SdkEvent(26);

            linkReport.putValue("connect", connect);
            linkReport.putValue("clearQueue", clearQueue);
            // Packs the four times into 16-bit slots of one long, socketTime highest. For example
            // 1, 2, 3, 4 give 0x0001000200030004, printed as 281483566841860. Each slot holds its
            // value alone only for values from 0 to 65535; larger or negative ones spill into the
            // higher slots. The unsigned print keeps the value non-negative when the top bit is
            // set.
            linkReport.putValue("LbsTime", Long.toUnsignedString(((((((long) socketTime)) << 48L) + ((((long) httpReqTime)) << 32L)) + ((((long) httpConnectionTime)) << 16L)) + (((long) pbEncodeTime))));
            linkReport.putValue("proxy", isProxy);
            // ip and port are added only for a resolved address; an unresolved one leaves both out
            // of the event.
            if (address != null && address.getAddress() != null) {
                linkReport.putValue("ip", RtmUtils.encodeIp(address.getAddress().getAddress()));
                linkReport.putValue("port", address.getPort());
            }
            statisticsManager.notifyEvent(linkReport);
        }

        // When no address bytes are present the previous value is kept, and the log still prints
        // it.
        if (address != null && address.getAddress() != null && address.getAddress().getAddress() != null) {
            mediaLbsIp = RtmUtils.formatIp(address.getAddress().getAddress());
        }
        Log.w("Lbs", "onLbsLinkReport mediaLbsIp = " + mediaLbsIp);
    }

    /**
     * Records a pending tag while the link is down and not connecting, then posts the request.
     */
    public <
        Req extends LbsRequest,
        Res extends LbsResponse> void sendRequest(final Req request, final LbsOperationBase<Res> lbsOperationEx)
    {
        // Stays empty when the link is connected or already connecting, so no stat record is
        // opened in those cases.
        String tag = "";
        if ( !((MaterialViewModel) session).connection.isConnected() ) {
            ConnectionState state = ((MaterialViewModel) session).connection.state;
            boolean connecting;
            // The connecting flag is read under the state object's lock.
            synchronized (state) {
                connecting = state.connecting;
            }
            if ( !connecting ) {
                // Kind 19 record; its tag is later ended by flushPending once the connection
                // attempt settles.
                tag = ((MaterialViewModel) session).statManager.startRecord((byte) 19);

                synchronized (pendingSignals) {
                    pendingSignals.add(tag);
                }
            }
        }

        // A caller-set sequence is kept; only zero is treated as unset.
        if ( request.seq() == 0 ) {
            request.setSeq( session.nextSeq() );
        }

        final String sessionTag = tag;
        // The send runs on the request handler thread, so sendRequest returns before the request
        // goes out.
        HttpThreadHolder.requestHandler().post(new Runnable() {
            @Override
            public void run() {
                session.send( new LbsRequestTask<Req, Res>( sessionTag, request, lbsOperationEx ));
            }
        });
    }

    @Override
    public void setForeground(boolean foreground) {
        StatManager statManager = ((MaterialViewModel) session).statManager;
        Log.d("SessionStatManager", "markForeground " + foreground);
        statManager.foreground = foreground;
        HttpThreadHolder.statHandler().removeCallbacks(statManager.backgroundTask);
        if (!foreground) {
            HttpThreadHolder.statHandler().postDelayed(statManager.backgroundTask, 30000L);
        } else if (statManager.foregroundTime <= 0L) {
            statManager.foregroundTime = SystemClock.elapsedRealtime();
        }
    }
}
