package com.selnotor.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Stretchable drawables of ".9.png" files in assets. aapt does not compile assets, so such a file
 * is a plain PNG with its 1-px guide border: black runs on the top and left edges mark the
 * stretchable parts, on the bottom and right edges the content area. The chunk is built here.
 */
public class NinePatchLoader {

	/** sizeof(Res_png_9patch): the fixed header before the divs. */
	private static final int HEADER_SIZE = 32;

	public static Drawable load(Context context, String assetName) throws IOException {
		InputStream in = context.getAssets().open(assetName);
		Bitmap raw;
		try {
			raw = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		// Needs the 1-px border on every side plus at least one content pixel.
		if (raw == null || raw.getWidth() < 3 || raw.getHeight() < 3) {
			throw new IOException("not a nine-patch: " + assetName);
		}
		int width = raw.getWidth() - 2;
		int height = raw.getHeight() - 2;
		// Example: a 12x8 file gives 10x6 content, and runs in 0..10 across and 0..6 down.
		Bitmap content = Bitmap.createBitmap(raw, 1, 1, width, height);
		// Row 0 and column 0 are the stretchable divs.
		int[] xDivs = readRuns(raw, true, 0);
		int[] yDivs = readRuns(raw, false, 0);
		// Without content marks the stretchable parts give the padding.
		int[] xPad = readRuns(raw, true, height + 1);
		// Column width+1 is the file's right edge, as row height+1 is its bottom.
		int[] yPad = readRuns(raw, false, width + 1);
		if (xPad.length == 0) {
			xPad = xDivs;
		}
		if (yPad.length == 0) {
			yPad = yDivs;
		}
		Rect padding = new Rect();
		if (xPad.length > 0) {
			padding.left = xPad[0];
			// Example: runs [2,5] in a width of 10 give left 2 and right 10 - 5 = 5.
			padding.right = width - xPad[xPad.length - 1];
		}
		if (yPad.length > 0) {
			padding.top = yPad[0];
			padding.bottom = height - yPad[yPad.length - 1];
		}
		byte[] chunk = buildChunk(xDivs, yDivs, padding);
		if (!NinePatch.isNinePatchChunk(chunk)) {
			// Plainly stretched when the platform refuses the chunk.
			return new BitmapDrawable(context.getResources(), content);
		}
		return new NinePatchDrawable(context.getResources(), content, chunk, padding, null);
	}

	/**
	 * Start/end pairs (end exclusive, in content coordinates) of the black runs along one border
	 * line: a row when horizontal, else a column.
	 */
	private static int[] readRuns(Bitmap raw, boolean horizontal, int line) {
		int length = horizontal ? raw.getWidth() - 2 : raw.getHeight() - 2;
		ArrayList<Integer> runs = new ArrayList<Integer>();
		boolean inRun = false;
		// One step past the end, with black false, closes a run that touches the edge.
		for (int i = 0; i <= length; i++) {
			boolean black = i < length
					&& (horizontal ? raw.getPixel(i + 1, line) : raw.getPixel(line, i + 1)) == Color.BLACK;
			if (black != inRun) {
				runs.add(i);
				inRun = black;
			}
		}
		int[] result = new int[runs.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = runs.get(i);
		}
		return result;
	}

	/**
	 * The deserialized Res_png_9patch layout in native byte order, with no colour hints: header
	 * (flag, counts, offsets, padding), then the x and y divs.
	 */
	private static byte[] buildChunk(int[] xDivs, int[] yDivs, Rect padding) {
		ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE + 4 * (xDivs.length + yDivs.length))
				.order(ByteOrder.nativeOrder());
		buffer.put((byte) 1); // wasDeserialized
		// Counts are one byte each in the native struct.
		buffer.put((byte) xDivs.length);
		buffer.put((byte) yDivs.length);
		buffer.put((byte) 0); // numColors
		// Header size: 4 bytes, 2 offsets, 4 padding ints and colorsOffset add up to 32.
		buffer.putInt(HEADER_SIZE); // xDivsOffset
		buffer.putInt(HEADER_SIZE + 4 * xDivs.length); // yDivsOffset
		buffer.putInt(padding.left);
		buffer.putInt(padding.right);
		buffer.putInt(padding.top);
		buffer.putInt(padding.bottom);
		// There are no colours, so this offset points at the end of the buffer.
		buffer.putInt(HEADER_SIZE + 4 * (xDivs.length + yDivs.length)); // colorsOffset
		for (int x : xDivs) {
			buffer.putInt(x);
		}
		for (int y : yDivs) {
			buffer.putInt(y);
		}
		return buffer.array();
	}
}
