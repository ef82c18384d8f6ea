/*
 * Handles touches on a TextView, firing the ClickableSpan under the finger and telling the caller
 * whether the touch landed on one. onTouchEvent maps the touch position to a character offset
 * through the view's Layout. A press only marks the hit, while a release also runs the span's
 * onClick.
 */
package com.quavovo.hsing.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableSpanMovementMethod extends LinkMovementMethod {

    /**
     * One instance is shared by every caller of getInstance, so linkClicked reflects the most
     * recent touch on whichever widget used it.
     */
    private static ClickableSpanMovementMethod instance;
    private boolean linkClicked = false;

    /**
     * Returns the shared instance, creating it under the class lock on the first call.
     */
    public static MovementMethod getInstance() {
        synchronized (ClickableSpanMovementMethod.class) {
            if (ClickableSpanMovementMethod.instance == null) {
                synchronized (ClickableSpanMovementMethod.class) {
                    instance = new ClickableSpanMovementMethod();
                }
            }
        }
        return ClickableSpanMovementMethod.instance;
    }

    public boolean isLinkClicked() {
        return linkClicked;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable text, MotionEvent event) {
        linkClicked = false;
        int action = event.getAction();
        CharSequence subject = widget.getText();
        Spannable buffer = Spannable.Factory.getInstance().newSpannable(subject);
        // Only press and release are examined; moves and cancels leave linkClicked false, so the
        // method returns false for them.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts view coordinates to layout coordinates, e.g. x 120 with 16px left padding
            // and scrollX 0 gives 104.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int off;
            // A missing layout throws here and is caught, leaving the result false.
            try {
                int line = layout.getLineForVertical(y);
                off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                // Where spans overlap at the offset, only the first one returned is clicked.
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    }
                    linkClicked = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning false when no span was hit leaves the event unconsumed; the superclass
        // handling is not called.
        return linkClicked;
    }
}
