package com.quavovo.hsing.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtemex.hsing.R;

import java.util.Locale;

/**
 * Dialog with a message, a horizontal progress bar and its percentage, for long jobs such as
 * encoding or compressing a video.
 */
public class ProgressDialog extends BaseDialog {
    private final ProgressBar progressBar;
    private final TextView percentView;

    public ProgressDialog(Context context, int themeResId, String message) {
        super(context, themeResId);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        ((TextView) contentView.findViewById(R.id.progress_dialog_message)).setText(message);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progress_dialog_bar);
        progressBar.setMax(100);
        percentView = (TextView) contentView.findViewById(R.id.progress_dialog_percent);
        setContentView(contentView);
        setProgress(0);
    }

    /** progress is a percentage, 0 to 100. */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        percentView.setText(String.format(Locale.US, "%d%%", progress));
    }
}
