package com.wellaren.helper;

import android.graphics.Color;

public final class ColorUtils {

	private ColorUtils() {
	}

	/** White for text or icons on a dark colour, black on a light one. */
	public static int getContrastColor(int color) {
		// Weighted brightness from 0 to 1, e.g. white gives 1.0 and so black, while pure red gives
		// 0.299 and so white.
		double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return luminance > 0.5 ? Color.BLACK : Color.WHITE;
	}
}
