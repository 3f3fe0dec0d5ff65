/*
 * Starts MainActivity, waits for its home list to fill and then 3 s more of wall-clock time, and
 * draws the whole window into a bitmap with native graphics. It saves the bitmap as a PNG, then
 * prints the text of every shown text view.
 */
package com.telrito.jiazhengapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The start command (README): the app's first screen against the backend replacement, saved as target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends BackendTest {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView rows = (ListView) activity.findViewById(R.id.myListView);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		// a moment for the pictures to arrive
		long end = System.currentTimeMillis() + 3000;
		waitFor(() -> System.currentTimeMillis() > end);
		View root = activity.getWindow().getDecorView();
		// Needs a laid-out decor view with a non-zero size; ARGB_8888 keeps alpha.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		print(root);
	}

	private static void print(View view) {
		// A hidden view ends the walk for its whole subtree.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are skipped, so the output has no blank lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
