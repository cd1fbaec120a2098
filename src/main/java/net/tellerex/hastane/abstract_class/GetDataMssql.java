package net.tellerex.hastane.abstract_class;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;

/**
 * Sunucu istekleri: her ekran sonucunu bu sinifin bir alt sinifiyla isler. getdataresult ve
 * getdataresult_par arka plan thread'lerinden cagrilir; hata olursa "" dondururler.
 */
public abstract class GetDataMssql {

	public abstract void handledata(String result) throws JSONException;

	public abstract void handledata1(String result, int position) throws JSONException;

	public abstract void handledata2(String result, double lat, double lng) throws JSONException;

	/**
	 * HTTP GET; the body as UTF-8 text, or "" on any failure.
	 */
	public static String getdataresult(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			return read(connection);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * HTTP POST of the form fields dataname[i]=data[i], URL-encoded; the body as UTF-8 text, or ""
	 * on any failure.
	 */
	public static String getdataresult_par(String url, String[] dataname, String[] data) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < dataname.length; i++) {
				if (i > 0)
					form.append('&');
				form.append(URLEncoder.encode(dataname[i], "UTF-8")).append('=').append(URLEncoder.encode(data[i], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return read(connection);
		} catch (Exception e) {
			return "";
		}
	}

	private static String read(HttpURLConnection connection) throws Exception {
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0)
				body.write(buffer, 0, length);
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
