/*
 * Sends and fetches raw bytes over HTTP, optionally through a proxy described by the settings
 * object. Both public methods get a configured connection from CreateConnection, send the request,
 * read the whole reply body into memory and return it. Any exception along the way makes them
 * return null instead of throwing.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Класс, для работы с HTTP */
public class EndUserWeb {
	EndUserProxySettings settings = null;
	public EndUserWeb(EndUserProxySettings settings)
	{
		this.settings = settings;
	}
	private HttpURLConnection CreateConnection(String link) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(link);
			if (settings.GetUseProxy())
			{
				// These are process-wide system properties, so they stay set after this call and
				// affect other connections in the JVM.
				System.setProperty("http.proxyHost", settings.GetAddress());
				System.setProperty("http.proxyPort", settings.GetPort());
				connection = (HttpURLConnection)url.openConnection();
				if (!settings.GetAnonymous())
				{
					// Basic credential is Base64 of user:password in the default charset; e.g.
					// user a, password b gives a:b, encoded as YTpi.
					String credentials = new String(
							EndUserBASE64Converter.Encode((
									settings.GetUser() + ":" +
											settings.GetPassword()).getBytes()));
					connection.setRequestProperty("Proxy-Authorization", "Basic "+credentials);
				}
			}
			else
				connection = (HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Accept", "*/*");
			connection.setRequestProperty("Pragma", "no-cache");
			connection.setInstanceFollowRedirects(false);
		}
		catch (Exception ex)
		{
			// Any failure, such as a malformed URL, yields a null connection here.
			return null;
		}
		return connection;
	}
	/** Выгружает файл на сервер с использованием метода POST 
	 * @param link - URL сервера
	 * @param data -  данные */
	public byte[] UploadFile(String link, byte[] data) {
		try {
			HttpURLConnection connection = CreateConnection(link);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Referer", link);
			// Request headers must be set before connect, since they cannot change once connected.
			connection.setRequestProperty("Content-Length", Integer.toString(data.length));
			connection.connect();
			if (data != null && data.length != 0)
			{
				OutputStream out = connection.getOutputStream();
				out.write(data);
				out.flush();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] temp = new byte[1024];
			int read = 0;
			// Copies the reply in chunks of at most 1024 bytes until end of stream, e.g. 1024,
			// 1024, 452 for 2500 bytes.
			while ((read = in.read(temp)) != -1)
				buffer.write(temp, 0, read);
			buffer.close();
			in.close();
			connection.disconnect();
			return buffer.toByteArray();
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	/** Загружает файл с сервера с использованием метода GET 
	 * @param link - URL сервера
	 * @return Возвращает данные с сервера */
	public byte[] DownloadFile(String link) {
		try {
			HttpURLConnection connection = CreateConnection(link);
			connection.setRequestMethod("GET");
			connection.connect();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] temp = new byte[1024];
			int read = 0;
			while ((read = in.read(temp)) != -1)
				buffer.write(temp, 0, read);
			buffer.close();
			in.close();
			connection.disconnect();
			return buffer.toByteArray();
		}
		catch (Exception ex)
		{
			// A null result means some failure, while an empty reply returns an empty array.
			return null;
		}
	}
}
