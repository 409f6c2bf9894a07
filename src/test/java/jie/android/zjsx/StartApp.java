package jie.android.zjsx;

import java.io.FileOutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would: the backend stand-in, then MainActivity, until the next screen
 * shows; prints that screen and writes its picture to target/start-screen.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StandInTest {

	@Test
	public void start() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity screen = next(main);
		System.out.println("screen reached: " + screen.getClass().getSimpleName());

		View view = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
