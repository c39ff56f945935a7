/*
 * Draws the main menu in portrait and in landscape and writes each image to a PNG file. Native
 * graphics mode lets the drawn bitmap hold real pixels.
 */
package com.beltanor.cardrummy;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The program's start on the Robolectric host: opens the main menu and saves its screen under target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void start() throws Exception {
		shot("target/mainmenu.png");
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp")
	public void startLandscape() throws Exception {
		shot("target/mainmenu-land.png");
	}

	private void shot(String file) throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// Runs the work queued on the main looper, such as the client's posted connection
		// callback, before drawing.
		shadowOf(Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		// visible() has laid out the decor view, so the bitmap takes its measured width and
		// height.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// try-with-resources closes the file even if compress throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main menu shown; screenshot in " + file);
	}
}
