package com.bririmex.cubes;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.bririmex.engine.GameHost;
import com.bririmex.engine.GpuShadow;
import com.bririmex.engine.Rect2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start of Cube Race here: launches the App activity under Robolectric, plays the renderer
 * host's part and runs a script of steps (-Dscript="frames N; tap X Y; swipe X1 Y1 X2 Y2; key
 * back; shot NAME"). Without a script it shows the main page, taps Play, plays until the run ends
 * and shows the game-over page. Shots go to target/shots/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CubeRaceStart {
	GameHost host;

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		host = GameHost.launch(App.class);
		String script = System.getProperty("script", "");
		if (script.trim().length() == 0) {
			App app = (App) host.core.m_app;
			host.frames(10);
			shot("main");
			Rect2 play = app.m_buttonPositions[app.BUTTON_PLAY];
			host.tap(play);
			host.frames(300);
			shot("run");
			for (int i = 0; i < 5000 && app.m_page != app.PAGE_GAME_OVER; i++) {
				host.frames(1);
			}
			host.frames(60);
			shot("gameover");
			return;
		}
		for (String step : script.split("[;\n]")) {
			String[] a = step.trim().split("\\s+");
			switch (a[0]) {
			case "frames":
				host.frames(Integer.parseInt(a[1]));
				break;
			case "tap":
				host.tap(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
				break;
			case "swipe":
				host.swipe(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]),
						Integer.parseInt(a[4]));
				break;
			case "key":
				host.key(KeyEvent.KEYCODE_BACK);
				break;
			case "shot":
				shot(a[1]);
				break;
			default:
				System.out.println("unknown step: " + step);
			}
		}
	}

	void shot(String name) throws Exception {
		File dir = new File("target/shots");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		GpuShadow.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("shot: " + file.getAbsolutePath());
	}
}
