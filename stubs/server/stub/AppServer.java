/* Stand-in for the app's servers (hospitalinfo.example, devicetoken-server.example, ads.adnetwork.example),
 * which cannot be had here: a small HTTP server on loopback that answers the paths the app builds, from
 * the data files in stubs/data. The app reaches it as its HTTP proxy (http.proxyHost and http.proxyPort),
 * so each request still names the host that the app's code names. See README.md. */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.SQLiteDataSource;

public class AppServer implements HttpHandler {
	static final String DATA = "stubs/data/";
	static final Locale TR = new Locale("tr");

	/** What the app registered and sent: device tokens, and the form of each recorded call. */
	public final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/** The data version and survey address that the data info announces, and the ad server's answer. */
	public volatile int version = 2;
	public volatile String surveyUrl = "http://survey.example/iphone/web_content";
	public volatile int adStatus = 0;
	public volatile String adStep = "in";
	/** Answers given instead of the usual ones, by host and path prefix. */
	public final Map<String, String> answers = new ConcurrentHashMap<String, String>();

	private final HttpServer server;
	private final List<String[]> hospitals = read("hastaneler.tsv"), cities = read("iller.tsv");
	private final File database;

	public AppServer() throws Exception {
		database = File.createTempFile("hastane_data", ".sqlite");
		database.deleteOnExit();
		buildDatabase();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Tables language (id, access_name, name) and translate (access_name and a column a language). */
	private void buildDatabase() throws Exception {
		SQLiteDataSource source = new SQLiteDataSource();
		source.setUrl("jdbc:sqlite:" + database.getPath());
		try (Connection db = source.getConnection()) {
			db.createStatement().execute("CREATE TABLE language (id INTEGER, access_name TEXT, name TEXT)");
			PreparedStatement language = db.prepareStatement("INSERT INTO language VALUES (?, ?, ?)");
			List<String[]> languages = read("diller.tsv");
			for (String[] row : languages) {
				language.setInt(1, Integer.parseInt(row[0]));
				language.setString(2, row[1]);
				language.setString(3, row[2]);
				language.execute();
			}
			StringBuilder columns = new StringBuilder("access_name TEXT");
			StringBuilder marks = new StringBuilder("?");
			for (String[] row : languages) {
				columns.append(", ").append(row[1]).append(" TEXT");
				marks.append(", ?");
			}
			db.createStatement().execute("CREATE TABLE translate (" + columns + ")");
			PreparedStatement translate = db.prepareStatement("INSERT INTO translate VALUES (" + marks + ")");
			for (String[] row : read("ceviri.tsv")) {
				for (int i = 0; i <= languages.size(); i++)
					translate.setString(i + 1, row[i]);
				translate.execute();
			}
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String at = exchange.getRequestHeaders().getFirst("Host") + uri.getPath();
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String[] path = uri.getPath().split("/");
		JSONObject answer = null;
		byte[] body = null;
		try {
			String given = null;
			for (Map.Entry<String, String> entry : answers.entrySet())
				if (at.startsWith(entry.getKey()))
					given = entry.getValue();
			if (given != null) {
				body = given.getBytes(StandardCharsets.UTF_8);
			} else if (at.startsWith("devicetoken-server.example/iphone/devicetoken/android/hastane/")) {
				tokens.add(path[path.length - 1]);
				answer = status();
			} else if (at.equals("hospitalinfo.example/iphone/poi_data_is/hastane/iPhone/")) {
				answer = status().put("version", version).put("url", "http://hospitalinfo.example/iphone/hastane_data.sqlite")
						.put("web_content_url", surveyUrl);
			} else if (at.equals("hospitalinfo.example/iphone/hastane_data.sqlite")) {
				body = Files.readAllBytes(database.toPath());
			} else if (at.startsWith("hospitalinfo.example/iphone/poi_data_list/hastane/")) {
				answer = hospitals(near(Double.parseDouble(path[5]), Double.parseDouble(path[4]), 10, Double.MAX_VALUE));
			} else if (at.startsWith("hospitalinfo.example/iphone/poi_data_map/hastane/")) {
				answer = hospitals(near(Double.parseDouble(path[5]), Double.parseDouble(path[4]), Integer.MAX_VALUE, 20));
			} else if (at.startsWith("hospitalinfo.example/iphone/poi_data_search/hastane/")) {
				List<String[]> found = new ArrayList<String[]>();
				for (String[] h : hospitals)
					if (h[1].toLowerCase(TR).contains(path[4].toLowerCase(TR)))
						found.add(h);
				answer = hospitals(found);
			} else if (at.equals("hospitalinfo.example/iphone/state_list")) {
				JSONArray data = new JSONArray();
				for (String[] c : cities)
					data.put(new JSONObject().put("id", Integer.parseInt(c[0])).put("name", c[1])
							.put("latitude", Double.parseDouble(c[2])).put("longitude", Double.parseDouble(c[3])));
				answer = status().put("data", data);
			} else if (at.equals("hospitalinfo.example/iphone/add_call_record")) {
				calls.add(form);
				answer = status();
			} else if (at.equals("ads.adnetwork.example/ad/show")) {
				String view = uri.getQuery().replaceAll(".*view=([^&]*).*", "$1");
				String link = "http://ads.adnetwork.example/ad/click?view=" + view;
				answer = new JSONObject().put("status", adStatus).put("step", adStep).put("ad_link", link)
						.put("data", "<html><body><a href=\"" + link + "\">Reklam: " + view + "</a></body></html>");
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (answer != null)
			body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static JSONObject status() throws JSONException {
		return new JSONObject().put("status", 0);
	}

	/** The hospitals within km of the point, nearest first, at most count of them. */
	private List<String[]> near(final double lat, final double lng, int count, double km) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] h : hospitals)
			if (km(h, lat, lng) <= km)
				found.add(h);
		Collections.sort(found, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				return Double.compare(km(a, lat, lng), km(b, lat, lng));
			}
		});
		return found.subList(0, Math.min(count, found.size()));
	}

	private static double km(String[] h, double lat, double lng) {
		double dLat = Math.toRadians(Double.parseDouble(h[6]) - lat);
		double dLng = Math.toRadians(Double.parseDouble(h[7]) - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(Double.parseDouble(h[6]))) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private static JSONObject hospitals(List<String[]> list) throws JSONException {
		JSONArray data = new JSONArray();
		for (String[] h : list)
			data.put(new JSONObject().put("id", Integer.parseInt(h[0])).put("name", h[1]).put("adres", h[2])
					.put("phone1", h[3]).put("phone2", h[4]).put("phone3", h[5])
					.put("GLat", Double.parseDouble(h[6])).put("GLng", Double.parseDouble(h[7])));
		return new JSONObject().put("data", data);
	}

	/** The rows of a tab-separated data file, without its # header. */
	private static List<String[]> read(String name) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			for (String line : Files.readAllLines(new File(DATA + name).toPath(), StandardCharsets.UTF_8))
				if (!line.startsWith("#") && line.length() > 0)
					rows.add(line.split("\t", -1));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}
}
