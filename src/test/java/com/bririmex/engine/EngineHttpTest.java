/*
 * Runs HttpSender against a local JDK HttpServer. Requests to /form record the method and body and
 * get status 200; any other path gets 500. Both replies carry the same body. Two sends start on
 * the GL thread, and their replies reach the game's processReply. The test polls the main looper
 * until both replies arrive, then checks the id-tagged replies and the decoded form fields.
 */
package com.bririmex.engine;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class EngineHttpTest {
	public static class Game extends KitViewTest.Game {
		List<String> replies = new Vector<String>();
		public void processReply(String reply, int id) { replies.add(id + ":" + reply); }
	}

	@Test
	public void formPostRepliesToTheGame() throws Exception {
		String[] form = new String[1];
		// Port 0 lets the system choose a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			boolean ok = x.getRequestURI().getPath().equals("/form");
			if (ok) {
				form[0] = x.getRequestMethod() + "&" + new String(x.getRequestBody().readAllBytes(), "UTF-8");
			}
			// This body comes back to the game as "ok\nthanks": the line breaks are rejoined with
			// "\n" and the trailing one is dropped.
			byte[] reply = "ok\r\nthanks\n".getBytes();
			x.sendResponseHeaders(ok ? 200 : 500, reply.length);
			x.getResponseBody().write(reply);
			x.close();
		});
		server.start();
		try {
			GameHost host = GameHost.launch(Game.class);
			Game game = (Game) host.core.m_app;
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			host.gl(() -> {
				HttpSender sender = new HttpSender();
				sender.setId(7);
				sender.addValue("name", "x");
				// Only name=a+b reaches the server, so a second value under the same key replaces
				// the first.
				sender.addValue("name", "a b");
				// The value is form-encoded: "a b" becomes a+b, and "1&2" becomes 1%262.
				sender.addValue("q", "1&2");
				sender.send(url + "/form");
				HttpSender broken = new HttpSender();
				broken.setId(8);
				broken.send(url + "/broken");
			});
			// Up to 1000 waits of 10 ms each, about ten seconds, stopping as soon as both replies
			// are in.
			for (int i = 0; i < 1000 && game.replies.size() < 2; i++) {
				Thread.sleep(10);
				host.idle();
			}
			// Sorting fixes the order of the two replies, which can arrive either way round.
			Collections.sort(game.replies);
			// The 500 reply from /broken reaches the game as this error text under id 8.
			assertEquals(Arrays.asList("7:ok\nthanks", "8:An error was encountered. Please check your internet "
					+ "connection or try again later."), game.replies);
			String[] values = form[0].split("&");
			Arrays.sort(values);
			assertEquals("[POST, name=a+b, q=1%262]", Arrays.toString(values));
		} finally {
			server.stop(0);
		}
	}
}
