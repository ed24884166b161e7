/*
 * Replaces the normal link-tap behaviour of a TextView. When a touch is released over a URLSpan,
 * the link's URL is shown in a long Toast and the event is consumed, so the link is not opened.
 * Every other touch goes to LinkMovementMethod. getInstance returns one shared instance and also
 * sets the Context used for the Toast.
 */
package com.lanvenix.droidslator.dictbundle.adapter;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

public class CustomLinkMovementMethod extends LinkMovementMethod {

	private static CustomLinkMovementMethod linkMovementMethod = new CustomLinkMovementMethod();
	/**
	 * Static and shared by the single instance, so the Toast uses the Context from the most recent
	 * getInstance call.
	 */
	private static Context movementContext;
	
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Converts the touch from view coordinates to text-layout coordinates by removing the
			// padding and adding the scroll, so the line and character offset match the glyph
			// under the finger.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

			if (link.length != 0) {
				String uri = link[0].getURL();
				Toast.makeText(movementContext, uri, Toast.LENGTH_LONG).show();
				return true;

			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}

	public static MovementMethod getInstance(Context context) {
		movementContext = context;
		return linkMovementMethod;
	}

}
