/* Stand-in for the game's HTTP server, for running the app on this machine. It listens on 127.0.0.1 and
 * answers what the app asks of "<game_url><endpoint>.php": form posts (application/x-www-form-urlencoded,
 * values often not url-encoded by the callers) get a JSON reply {status, ...}; a GET of anything that looks
 * like an image gets a small grey PNG (the config points the CDN at <base>cdn/); ayuda.php gets a plain
 * help page; a support ticket posted to config_zendesk_url gets 201, or 422 when refused (MasEndpoints).
 * State lives in memory (GameState), starting from gameserver-data.json on the class path. Endpoints
 * are registered on name + "op" with on(...) (see Endpoints.register); a request to one that is not
 * registered gets status 1 with a message naming it. */
package standin.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
	public static final int DEFAULT_PORT = 8780;

	/** One endpoint's work: gets the request, gives the JSON reply. */
	public interface Endpoint {
		JSONObject handle(Call call) throws JSONException;
	}

	private static class Route {
		final boolean needsTicket;
		final Endpoint endpoint;

		Route(boolean needsTicket, Endpoint endpoint) {
			this.needsTicket = needsTicket;
			this.endpoint = endpoint;
		}
	}

	private static volatile JSONObject forcedReply;

	private final HttpServer http;
	private final ExecutorService executor;
	private volatile GameState state;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final byte[] placeholderPng;
	private volatile boolean verbose;

	private GameServer(int port) throws IOException, JSONException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		state = new GameState("http://127.0.0.1:" + getPort() + "/");
		placeholderPng = placeholderPng();
		Endpoints.register(this);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "gameserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Starts a server on 127.0.0.1:port; port 0 takes a free port (see getPort). */
	public static GameServer start(int port) throws IOException {
		try {
			return new GameServer(port);
		} catch (JSONException e) {
			throw new IOException("bad " + GameState.DATA_FILE, e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The address the app must use as its game URL, e.g. "http://127.0.0.1:8780/". */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public GameState getState() {
		return state;
	}

	/** Forgets every account and change: the state is read again from the data file. */
	public void reset() throws IOException, JSONException {
		state = new GameState(getBaseUrl());
		forcedReply = null;
		BackgroundEndpoints.TOKENS.clear();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/**
	 * The next JSON reply, from any endpoint, is {status, titulo, mensaje} instead of the real one.
	 * ErrorHandler: -1 game closed, -5 session out, -6 account blocked, -7 forced update; others show an alert.
	 */
	public static void forceNextStatus(int status) {
		String titulo, mensaje;
		switch (status) {
		case -1: titulo = "Game closed"; mensaje = "The game is closed for maintenance. Please come back later."; break;
		case -5: titulo = "Session expired"; mensaje = "Your session has expired."; break;
		case -6: titulo = "Account blocked"; mensaje = "This account has been blocked."; break;
		case -7: titulo = "Update needed"; mensaje = "A new version of the game is available. Please update."; break;
		default: titulo = "Error"; mensaje = "Error " + status + " forced by a test.";
		}
		forceNextStatus(status, titulo, mensaje);
	}

	public static void forceNextStatus(int status, String titulo, String mensaje) {
		try {
			forcedReply = Call.error(status, titulo, mensaje);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Registers an endpoint for "<name>.php" with the given "op" (null: any op that has no route of its
	 * own). With needsTicket, a request whose ticket belongs to no account gets status -5.
	 */
	public void on(String name, String op, boolean needsTicket, Endpoint endpoint) {
		routes.put(name + "#" + (op == null ? "*" : op), new Route(needsTicket, endpoint));
	}

	// HTTP --------------------------------------------------------------------------------------------

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (verbose)
				System.out.println(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " [" + body + "]"));
			if (path.matches("(?i).*\\.(png|jpe?g|gif|webp)") || path.startsWith("/cdn/")) {
				send(ex, 200, "image/png", placeholderPng);
			} else if (path.equals(MasEndpoints.TICKETS_PATH)) {
				send(ex, MasEndpoints.ticket(state, parseForm(body)) ? 201 : 422, "text/plain", new byte[0]);
			} else if (path.endsWith(".php")) {
				Map<String, String> params = parseForm(query);
				params.putAll(parseForm(body));
				String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
				if (name.equals("ayuda"))
					send(ex, 200, "text/html; charset=utf-8", helpPage(params.get("seccion")).getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/json; charset=utf-8", dispatch(name, params).toString().getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Splits on '&' and the first '='; each value is url-decoded when it decodes, else kept raw. Later fields win. */
	static Map<String, String> parseForm(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s == null)
			return m;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(decode(k), decode(v));
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	JSONObject dispatch(String name, Map<String, String> params) {
		JSONObject forced = forcedReply;
		if (forced != null) {
			forcedReply = null;
			return forced;
		}
		synchronized (state) {
			try {
				TrainingEndpoints.refresh();
				Account account = state.byTicket(params.getOrDefault("ticket", ""));
				Call call = new Call(name, params, account, state);
				Route route = routes.get(name + "#" + call.op);
				if (route == null)
					route = routes.get(name + "#*");
				if (route == null)
					return Call.error(1, state.text("alertas", "ups"), "The stand-in server does not serve " + name + ".php" + (call.op.isEmpty() ? "" : " op=" + call.op) + ".");
				if (route.needsTicket && account == null)
					return Call.error(-5, "", "Unknown ticket.");
				return MisionesEndpoints.counted(call, HomeEndpoints.subeNivel(call, route.endpoint.handle(call)));
			} catch (JSONException e) {
				e.printStackTrace();
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("status", 1);
				m.put("titulo", "");
				m.put("mensaje", String.valueOf(e));
				return new JSONObject(m);
			}
		}
	}

	private String helpPage(String seccion) {
		String title = "aviso".equals(seccion) ? state.text("comun", "aviso_legal")
				: "politica".equals(seccion) ? state.text("comun", "politica_privacidad") : state.text("seccion", "ayuda");
		return "<html><body><h1>" + title + "</h1><p>This page is served by the stand-in game server.</p></body></html>";
	}

	private static byte[] placeholderPng() throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x99, 0x99, 0x99));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Manual runs: java standin.server.GameServer [port], default 8780; prints each request. */
	public static void main(String[] args) throws IOException {
		GameServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		s.verbose = true;
		System.out.println("Stand-in game server on " + s.getBaseUrl());
	}
}
