/*
 * Opens GlobalSettingsEditor in a test run, lays its window out at 720 by 1280 pixels and prints
 * every visible non-empty text on it. It then draws the window into a bitmap and saves it as a PNG
 * under target. NATIVE graphics mode makes Robolectric draw real pixels, so the picture shows the
 * screen.
 */
package org.dmfs.carddav;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/**
 * The program's start (see README): opens the launcher screen with the app's manifest and resources, prints the texts
 * on screen and writes a picture of it to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void launch() throws Exception
	{
		Activity launcher = Robolectric.buildActivity(GlobalSettingsEditor.class).setup().visible().get();
		View screen = launcher.getWindow().getDecorView();
		// Exact measure specs force the window to this size, and layout must follow measure so the
		// views have positions before they are printed and drawn.
		screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 720, 1280);
		print(screen);

		Bitmap picture = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory of the test run.
		File png = new File("target/launcher.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			// PNG is lossless, so the quality value 100 has no effect on the output.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
	}


	/**
	 * Walks the view tree depth first, printing each shown TextView that has text before its
	 * children; TextView subclasses such as buttons are printed too.
	 */
	private static void print(View view)
	{
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
		{
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i)
			{
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
