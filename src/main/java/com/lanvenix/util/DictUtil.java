/*
 * Collects static helpers for a dictionary app: Android intents for links, email and a social
 * profile, clipboard access, a counting animation, a letter-index table, and file and zip
 * utilities. Downloads go through getInputStream, which loadFileFromURL uses to write the body to
 * a file. The static context field is shared state and is read only by getThaiLettersHashTbl, so
 * init must run before that method is called.
 */
package com.lanvenix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.droidslator.dictbundle.R;
import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DictUtil {

	private static Context context;

	public static void init(Context _context) {
		context = _context;
	}

	/**
	 * Only strings of exactly eight characters get past this check. The loop then returns true as
	 * soon as any one character is a digit, so "abcdefg1" passes and "abcdefgh" fails.
	 */
	public static final boolean isBookmarkID(String bookmarkID) {

		if (bookmarkID == null || bookmarkID.isEmpty() || !(bookmarkID.length() == 8)) {
			return false;
		}

		boolean b = false;
		final char[] input = bookmarkID.toCharArray();
		for (final char c : input) {
			b = Character.isDigit(c);
			if (b) {
				break;
			}
		}
		return b;
	}

	/**
	 * Animates the view's text from 0 up to num over 500 ms. The evaluator rounds (end − start) ×
	 * fraction without adding start back, which matches plain interpolation only because start is
	 * 0. For example, num 200 at fraction 0.5 shows "100".
	 */
	public static void runNumberEffect(final TextView view, int num) {
		ValueAnimator va = new ValueAnimator();
		va.setObjectValues(0, num);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.setText(String.valueOf(animation.getAnimatedValue()));
			}
		});
		va.setEvaluator(new TypeEvaluator<Integer>() {
			@Override
			public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
				return Math.round((endValue - startValue) * fraction);
			}
		});
		va.setDuration(500);
		va.start();
	}

	/**
	 * Looks up the installed app's package. If getPackageInfo throws because the package is
	 * missing, the method returns a browser intent for the same profile instead.
	 */
	public static Intent openFacebook(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/123456789012345"));
		} catch (Exception e) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/123456789012345"));
		}
	}

	public static boolean canHandlerUrl(Context context, String url) {
		try {
			if (url.contains("www.")) {
				if (url.contains("http"))
					context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
				else
					context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://" + url)));
				return true;
			}
			return false;
		} catch (Exception e) {
			Toast.makeText(context, url, Toast.LENGTH_LONG).show();
			return false;
		}

	}

	/**
	 * Html.fromHtml turns the markup into styled text for EXTRA_TEXT, and the chooser lets the
	 * user pick the mail app.
	 */
	public static void sendHtmlEmailWithIntent(Context context, String emailSubject, String emailContent) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailContent));
		context.startActivity(Intent.createChooser(emailIntent, "Email:"));
	}

	/**
	 * Maps each letter in the resource array to its 1-based position as a string, so the first
	 * letter maps to "1". A duplicated letter keeps its last position. The method needs init to
	 * have run, because the static context is used.
	 */
	public static Hashtable<String, String> getThaiLettersHashTbl() {
		CharSequence[] thaiLetters;

		int i;
		thaiLetters = context.getResources().getTextArray(R.array.thai_letters);

		Hashtable<String, String> letterTbl = new Hashtable<String, String>();
		for (i = 0; i < thaiLetters.length; i++) {
			letterTbl.put(thaiLetters[i].toString(), String.valueOf(i + 1));
		}

		return letterTbl;
	}

	@SuppressWarnings("deprecation")
	public static void clipboard(String text, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}

	public static void callWebBrowser(String url, Context context) {
		Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(in);
	}

	public static final boolean isFileExist(String fileURL) {
		File file = new File(fileURL);
		return file.exists();
	}

	/**
	 * An instance method, unlike the others. It sums the uncompressed sizes of all entries, and
	 * ZipEntry.getSize gives -1 for an entry whose size is unknown. Any IOException while opening
	 * or reading the zip yields 0.
	 */
	public long getZipSize(String zFile) {
		try {
			long retorno = 0;
			ZipFile zf = new ZipFile(zFile);
			for (Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements();) {
				ZipEntry ze = e.nextElement();
				retorno += ze.getSize();
			}
			zf.close();
			return retorno;
		} catch (IOException io) {
			return 0;
		}
	}

	/**
	 * Splits the URL on "/" and returns the first segment ending in ".mp3", so "a/b/word.mp3"
	 * gives "word.mp3". If no segment matches, or the URL is null and split throws, the result is
	 * "empty.mp3".
	 */
	public static String getMediaNameFromURL(String audioURL) {
		try {
			String[] str1 = audioURL.split("/");
			for (int i = 0; i < str1.length; i++) {
				if (str1[i].endsWith(".mp3")) {
					return str1[i];
				}
			}
			return "empty.mp3";
		} catch (Exception e) {
		}
		return "empty.mp3";
	}

	public static String getTimeStamp() {
		// Pattern "SS" prints milliseconds padded to at least two digits, giving values like
		// "14:03:09:457".
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss:SS", Locale.getDefault());
		String dateString = formatter.format(new Date(System.currentTimeMillis()));
		return dateString;
	}

	/**
	 * Returns the open body stream without checking the status code, so an error page is streamed
	 * as well. The caller must close the stream. The result is null when there is no entity or
	 * when execute throws.
	 */
	public static InputStream getInputStream(String url) {

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);

		InputStream is = null;

		try {

			HttpResponse response = httpclient.execute(httpGet);

			HttpEntity entity = response.getEntity();

			if (entity != null)
				is = entity.getContent();

			return is;

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies 1 KB chunks until read returns 0 or -1. The result is false if the request gave no
	 * stream or any read or write throws; in that case the streams are left open and the file may
	 * be partly written.
	 */
	public static boolean loadFileFromURL(String url, File file) {
		InputStream is = getInputStream(url);
		if (is == null) {

			return false;
		}

		try {
			OutputStream outputStream = new FileOutputStream(file);
			int bytesRead = -1;
			byte[] buffer = new byte[1024];
			while (true) {
				bytesRead = is.read(buffer);
				if (bytesRead > 0)
					outputStream.write(buffer, 0, bytesRead);
				else
					break;
			}
			outputStream.close();
			is.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
