/*
 * Not a check: it starts NesMain under Robolectric, draws its whole window into a bitmap and saves
 * it as target/nesmain.png. NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app: NesMain in its host, Robolectric, and a picture of its window in
 * target/nesmain.png. Run by `mvn -q test -Dtest=NesMainLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NesMainLauncher {
	@Test
	public void start() throws Exception {
		NesMain main = Robolectric.buildActivity(NesMain.class).setup().get();
		View window = main.getWindow().getDecorView();
		int w = main.getResources().getDisplayMetrics().widthPixels;
		int h = main.getResources().getDisplayMetrics().heightPixels;
		// The decor view is measured and laid out at exactly the display size before draw, so
		// every view has bounds to draw into.
		window.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, w, h);
		Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// FileOutputStream throws if target does not exist; the Maven build creates that folder.
		// try-with-resources closes the stream even if compress fails.
		try (FileOutputStream out = new FileOutputStream("target/nesmain.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("NesMain started; its window is in target/nesmain.png");
	}
}
