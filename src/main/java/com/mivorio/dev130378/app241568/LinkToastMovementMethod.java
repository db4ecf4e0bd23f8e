/*
 * A link movement method that shows a tapped link in a toast when opening it fails because no
 * activity can handle it. One shared instance is kept, and the toast text comes from a static
 * format, so call getInstance() first and then withFormat(fmt).
 */
package com.mivorio.dev130378.app241568;

import android.content.ActivityNotFoundException;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

final class LinkToastMovementMethod extends LinkMovementMethod {
    private static LinkToastMovementMethod instance = null;
    private static String format = null;

    /**
     * Creates the instance on first use. Later calls reset the format to null, which discards any
     * format set earlier.
     */
    public static LinkToastMovementMethod getInstance() {
        if (null == instance) {
            instance = new LinkToastMovementMethod();
        } else {
            format = null;
        }

        return instance;
    }

    /**
     * Returns null if getInstance() has never been called.
     */
    public static LinkToastMovementMethod withFormat(String fmt) {
        format = fmt;
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean result;
        try {
            result = super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException dontCare) {

            int action = event.getAction();

            // Only the finger lift is handled. The touch point is turned into text coordinates by
            // removing padding and adding scroll, then into a character offset.
            if (action == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

                if (link.length != 0) {

                    String url = link[0].getURL();

                    // With no format set, nothing is shown. The URL fills the format's
                    // placeholder, as in "Cannot open %s".
                    if (null != format && null != url) {
                        url = String.format(format, url);
                        Toast.makeText(widget.getContext(), url, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            result = true;
        }

        return result;
    }
}
