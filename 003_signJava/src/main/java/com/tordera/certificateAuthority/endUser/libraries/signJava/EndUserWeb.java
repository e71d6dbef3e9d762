package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EndUserWeb
{
	EndUserProxySettings settings = null;
	
	public EndUserWeb(EndUserProxySettings settings)
	{
		this.settings = settings;
	}
	
	private HttpURLConnection CreateConnection(String URL)
	{
		try
		{
			URL url = new URL(URL);
			HttpURLConnection connection;
			
			if(settings.GetUseProxy())
			{
				// These are JVM-wide system properties, so they stay in effect for later HTTP
				// connections in the whole process.
				System.setProperty("http.proxyHost", settings.GetAddress());
				System.setProperty("http.proxyPort", settings.GetPort());
				connection = (HttpURLConnection)url.openConnection();
				if(!settings.GetAnonymous())
				{
					String authorizationString = new String(settings.GetUser() + ":" + settings.GetPassword());
					// Basic proxy credentials are "user:password" in Base64, with bytes taken in
					// the platform default charset.
					authorizationString = new String(EndUserBASE64Converter.Encode(authorizationString.getBytes()));
					connection.setRequestProperty("Proxy-Authorization", "Basic " + authorizationString);
				}
			}
			else
			{
				 connection = (HttpURLConnection)url.openConnection();
			}
			
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Accept", "*/*");
			connection.setRequestProperty("Pragma", "no-cache");
			// Redirects are not followed, so a redirect response reaches the caller as is.
			connection.setInstanceFollowRedirects(false);
			
			return connection;
		}
		catch(Exception e)
		{
			// Any failure gives null. The callers below then throw on it inside their own try
			// blocks and return null too.
			return null;
		}
	}
	
	public byte[] UploadFile(String URL, byte[] fileData)
	{
		try
		{
			HttpURLConnection connection = CreateConnection(URL);
			
		    connection.setRequestMethod("POST");
			connection.setRequestProperty("Referer", URL);
			// Matches the bytes written below, and is 0 when fileData is null or empty.
			connection.setRequestProperty("Content-Length", Integer.toString(fileData != null ? fileData.length : 0));
			
			connection.connect();

			//Создаем OutputStream и записываем файл в него
			if(fileData != null && fileData.length != 0)
			{
				OutputStream strm =  connection.getOutputStream();
				strm.write(fileData);
				strm.flush();
			}
			
			//Читаем ответ
			InputStream strmInput = connection.getInputStream();
			ByteArrayOutputStream outputStrm = new ByteArrayOutputStream();

			// Reads in 1024-byte chunks until end of stream, so the whole body is held in memory.
			byte[] buf = new byte[1024];
			int n = 0;
			while ((n = strmInput.read(buf)) != -1)
			outputStrm.write(buf, 0, n);
			
			outputStrm.close();
			strmInput.close();
			connection.disconnect();
			
			return outputStrm.toByteArray();
		}
		catch(Exception e)
		{
			// Any error returns null instead of throwing, including an HTTP status of 400 or above
			// raised by getInputStream.
			return null;
		}
	}

	public byte[] DownloadFile(String URL)
	{
		try
		{
			HttpURLConnection connection = CreateConnection(URL);
			
			connection.setRequestMethod("GET");
			connection.connect();
			
			//Читаем ответ
			InputStream strmInput = connection.getInputStream();
			ByteArrayOutputStream outputStrm = new ByteArrayOutputStream();

			byte[] buf = new byte[1024];
			int n = 0;
			while ((n = strmInput.read(buf)) != -1)
			outputStrm.write(buf, 0, n);
			
			outputStrm.close();
			strmInput.close();
			connection.disconnect();
			
			return outputStrm.toByteArray();
		}
		catch(Exception e)
		{
			return null;
		}
	}
}
