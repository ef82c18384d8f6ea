/*
 * Measures TCP connect times to a list of hosts. runTest reads the list and, when it has entries,
 * goes through it on a short-task pool thread, calling ping for each host in turn and appending
 * one line per host to the result text on the UI thread. The start button stays disabled for the
 * whole run and is re-enabled after the last host, so a tap cannot start a second run meanwhile. A
 * test runs once in onCreate and again on each tap.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;

import org.json.JSONArray;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

/**
 * The hidden network test (five taps on the about page's logo): connects to each host of the
 * server's ping host list (fetched by the about page into ReportUtil.reportArray, "host" or
 * "host:port", port 80 by default) and lists how long each connection took.
 */
public class PingTestActivity extends BasicActivity implements View.OnClickListener {
    /**
     * The connect limit for each host, so an unreachable host costs at most about 3 s before its
     * line appears.
     */
    private static final int TIMEOUT_MS = 3000;

    private TextView resultText;
    private View startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping_test);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.ping_test, clickListener);
        resultText = findViewById(R.id.activity_ping_test_result);
        startButton = findViewById(R.id.activity_ping_test_start);
        startButton.setOnClickListener(this);
        runTest();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_ping_test_start) {
            runTest();
        }
    }

    private void runTest() {
        final JSONArray hosts = ReportUtil.reportArray;
        startButton.setEnabled(false);
        resultText.setText("");
        // Without a fetched list, the no_network text is shown, the button is re-enabled and
        // nothing runs.
        if (hosts == null || hosts.length() == 0) {
            resultText.setText(ResourceHelper.getInstance().getString(R.string.no_network));
            startButton.setEnabled(true);
            return;
        }
        ThreadPoolManager.getInstance().executeShort(() -> {
            for (int i = 0; i < hosts.length(); i++) {
                String host = hosts.optString(i);
                // Hosts are measured one after another; a line reads, for example, "host:8080  42
                // ms".
                final String line = host + "  " + ping(host) + "\n";
                runOnUiThread(() -> {
                    // Lines that arrive after the screen has started closing are dropped.
                    if (!isFinishing()) {
                        resultText.append(line);
                    }
                });
            }
            runOnUiThread(() -> startButton.setEnabled(true));
        });
    }

    /**
     * The time in ms to open a TCP connection to the host, or the error that stopped it.
     */
    static String ping(String host) {
        String name = host;
        int port = 80;
        // The part after the last colon is taken as the port, and colon > 0 skips a string that
        // starts with ':'. "host:8080" gives name host and port 8080; a non-numeric tail keeps the
        // whole string as the name with port 80.
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            try {
                port = Integer.parseInt(host.substring(colon + 1));
                name = host.substring(0, colon);
            } catch (NumberFormatException e) {
                name = host;
            }
        }
        // The measured time covers the name lookup done by InetSocketAddress as well as the
        // connection itself.
        long begin = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(name, port), TIMEOUT_MS);
            return String.format(Locale.US, "%d ms", System.currentTimeMillis() - begin);
        } catch (IOException e) {
            // A failure reports only the exception type, for example SocketTimeoutException after
            // 3000 ms.
            return e.getClass().getSimpleName();
        }
    }
}
