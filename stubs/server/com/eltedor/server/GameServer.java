/* Stand-in for the game SDK's server: keeps uploads in memory, ranks and pages a board, and lists games.txt.
 * Query parameters in, JSON out; a board's entry is [rank, user, win, loss, scale, type, time]. */
package com.eltedor.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;

public class GameServer {
	static class Entry {
		String user, type, time;
		long win, loss, scale;
	}

	private final Map<String, Map<String, Entry>> boards = new HashMap<>();
	private List<String> games;

	public static void main(String[] args) throws IOException {
		start(8089);
	}

	public static HttpServer start(int port) throws IOException {
		GameServer server = new GameServer();
		server.games = Files.readAllLines(Paths.get("stubs/server/games.txt"));
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", exchange -> {
			Map<String, String> q = new HashMap<>();
			for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
				q.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
			byte[] body = server.answer(exchange.getRequestURI().getPath(), q).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		return http;
	}

	String answer(String path, Map<String, String> q) {
		StringJoiner list = new StringJoiner(",", "[", "]");
		if (path.equals("/games")) {
			for (String line : games) {
				String[] game = line.split("\t");
				if (!game[0].equals(q.get("gameid")))
					list.add(json(game[1], game[2]));
			}
			return list.toString();
		}
		Map<String, Entry> board = boards.computeIfAbsent(q.get("gameid") + "/" + q.get("topid"), k -> new HashMap<>());
		String user = q.get("user");
		if (path.equals("/upload")) {
			Entry e = board.computeIfAbsent(user, k -> new Entry());
			e.user = user;
			if (q.containsKey("data")) {
				e.scale = Long.parseLong(q.get("data"));
				e.type = "分";
			} else {
				if (!q.containsKey("result")) {
					e.win = Long.parseLong(q.get("win"));
					e.loss = Long.parseLong(q.get("loss"));
				} else if (q.get("result").equals("1"))
					e.win++;
				else
					e.loss++;
				e.scale = Math.round(100.0 * e.win / (e.win + e.loss)); // NaN rounds to 0
				e.type = "%";
			}
			e.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			return "[]";
		}
		List<Entry> ranked = new ArrayList<>(board.values());
		ranked.sort((a, b) -> Long.compare(b.scale, a.scale));
		Entry own = board.get(user);
		list.add(own == null ? json("0", user, "", "", "", "", "") : row(ranked.indexOf(own), own));
		int size = Integer.parseInt(q.get("pagesize")), from = Integer.parseInt(q.get("pageno")) * size;
		for (int i = from; i < Math.min(ranked.size(), from + size); i++)
			list.add(row(i, ranked.get(i)));
		return list.toString();
	}

	static String row(int index, Entry e) {
		return json("" + (index + 1), e.user, "" + e.win, "" + e.loss, "" + e.scale, e.type, e.time);
	}

	static String json(String... values) {
		StringJoiner array = new StringJoiner(",", "[", "]");
		for (String value : values)
			array.add('"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"');
		return array.toString();
	}
}
