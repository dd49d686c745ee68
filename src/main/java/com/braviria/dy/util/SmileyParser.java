/*
 * A shared instance, given the application context once through init, builds a spannable copy of
 * the text and lays an ImageSpan over each code whose number maps into smileyRes. The number N
 * selects smileyRes[N - 1], so the order of the array ties each code to its drawable.
 */
package com.braviria.dy.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.braviria.dy.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the "[smiley_N]" codes that the smiley pickers append into images of smiley_N.
 */
public class SmileyParser {

	public static final int[] smileyRes = { R.drawable.smiley_1, R.drawable.smiley_2, R.drawable.smiley_3,
			R.drawable.smiley_4, R.drawable.smiley_5, R.drawable.smiley_6, R.drawable.smiley_7, R.drawable.smiley_8,
			R.drawable.smiley_9, R.drawable.smiley_10, R.drawable.smiley_11, R.drawable.smiley_12,
			R.drawable.smiley_13, R.drawable.smiley_14, R.drawable.smiley_15, R.drawable.smiley_16,
			R.drawable.smiley_17, R.drawable.smiley_18, R.drawable.smiley_19, R.drawable.smiley_20,
			R.drawable.smiley_21, R.drawable.smiley_22, R.drawable.smiley_23, R.drawable.smiley_24,
			R.drawable.smiley_25, R.drawable.smiley_26, R.drawable.smiley_27, R.drawable.smiley_28,
			R.drawable.smiley_29, R.drawable.smiley_30, R.drawable.smiley_31, R.drawable.smiley_32,
			R.drawable.smiley_33, R.drawable.smiley_34, R.drawable.smiley_35, R.drawable.smiley_36,
			R.drawable.smiley_37, R.drawable.smiley_38, R.drawable.smiley_39, R.drawable.smiley_40,
			R.drawable.smiley_41, R.drawable.smiley_42, R.drawable.smiley_43, R.drawable.smiley_44,
			R.drawable.smiley_45, R.drawable.smiley_46, R.drawable.smiley_47, R.drawable.smiley_48,
			R.drawable.smiley_49, R.drawable.smiley_50 };

	/**
	 * Only one or two digits match: [smiley_123] never matches, while [smiley_0] and [smiley_51]
	 * match but are skipped by the range check below.
	 */
	private static final Pattern SMILEY = Pattern.compile("\\[smiley_(\\d{1,2})\\]");

	private static final SmileyParser mInstance = new SmileyParser();

	private Context context;

	public static SmileyParser getInstance() {
		return mInstance;
	}

	public void init(Context context) {
		// Keeps the application context so the singleton holds no activity; init must run before
		// any text with a valid code is parsed, because the spans are built from this context.
		this.context = context.getApplicationContext();
	}

	/**
	 * Other text, and codes with no smiley of their number, stay as they are.
	 */
	public CharSequence getSmileySpans(CharSequence text) {
		if (text == null) {
			// Null text gives an empty result instead of failing.
			return "";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = SMILEY.matcher(text);
		while (matcher.find()) {
			int n = Integer.parseInt(matcher.group(1));
			if (n >= 1 && n <= smileyRes.length) {
				// Example: in "hi[smiley_5]" the match spans 2 to 12 and gets smileyRes[4]; the
				// code's characters stay in the text, covered by the image.
				builder.setSpan(new ImageSpan(context, smileyRes[n - 1]), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}
}
