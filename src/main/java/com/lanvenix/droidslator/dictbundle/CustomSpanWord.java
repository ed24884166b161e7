package com.lanvenix.droidslator.dictbundle;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.text.BreakIterator;

/**
 * Makes every word of a TextView tappable (Thai words too, found by the word break iterator); a
 * tap looks the word up in the floating quick dictionary of the screen.
 */
public class CustomSpanWord {

	/**
	 * Works on the text already in the view, keeping its styling; the words take the given colour
	 * ("#AARRGGBB" or "#RRGGBB"), without underline.
	 */
	public static void breakIt(final Activity activity, TextView textView, String color) {
		final int wordColor = Color.parseColor(color);
		String text = textView.getText().toString();
		SpannableString spannable = new SpannableString(textView.getText());
		BreakIterator iterator = BreakIterator.getWordInstance();
		iterator.setText(text);
		for (int start = iterator.first(), end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator.next()) {
			final String word = text.substring(start, end);
			if (!Character.isLetter(word.charAt(0))) {
				continue;
			}
			spannable.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					QuickDictWidget.setup(activity, word, false);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(wordColor);
				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(spannable);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
