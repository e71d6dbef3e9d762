package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EndUserWeb
{
	EndUserProxySettings settings = null;

	public EndUserWeb(EndUserProxySettings proxySettings)
	{
		settings = proxySettings;
	}

	private HttpURLConnection CreateConnection(String urlString)
	{
		try
		{
			URL url = new URL(urlString);
			HttpURLConnection urlConnection;
			if (settings.GetUseProxy())
			{
				System.setProperty("http.proxyHost", settings.GetAddress());
				System.setProperty("http.proxyPort", settings.GetPort());
				urlConnection = (HttpURLConnection)url.openConnection();
				if (!settings.GetAnonymous())
				{
					String auth = new String(settings.GetUser() + ":" + settings.GetPassword());
					String authorizationString = new String(EndUserBASE64Converter.Encode(auth.getBytes()));
					urlConnection.setRequestProperty("Proxy-Authorization", "Basic " + authorizationString);
				}
			}
			else
			{
				urlConnection = (HttpURLConnection)url.openConnection();
			}
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("Accept", "*/*");
			urlConnection.setRequestProperty("Pragma", "no-cache");
			urlConnection.setInstanceFollowRedirects(false);
			return urlConnection;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public byte[] UploadFile(String urlString, byte[] data)
	{
		try
		{
			HttpURLConnection urlConnection = CreateConnection(urlString);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Referer", urlString);
			urlConnection.setRequestProperty("Content-Length", Integer.toString(data.length));
			urlConnection.connect();
			if (data != null && data.length != 0)
			{
				OutputStream urlOutputStream = urlConnection.getOutputStream();
				urlOutputStream.write(data);
				urlOutputStream.flush();
			}
			InputStream urlInputStream = urlConnection.getInputStream();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int readedBytesCount = 0;
			while ((readedBytesCount = urlInputStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, readedBytesCount);
			}
			outputStream.close();
			urlInputStream.close();
			urlConnection.disconnect();
			return outputStream.toByteArray();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public byte[] DownloadFile(String urlString)
	{
		try
		{
			HttpURLConnection urlConnection = CreateConnection(urlString);
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			InputStream urlInputStream = urlConnection.getInputStream();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int readedBytesCount = 0;
			while ((readedBytesCount = urlInputStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, readedBytesCount);
			}
			outputStream.close();
			urlInputStream.close();
			urlConnection.disconnect();
			return outputStream.toByteArray();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
