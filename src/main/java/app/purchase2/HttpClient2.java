/*
 * Sends a form-encoded POST and returns the status code and, for status 200 only, the body decoded
 * with the given charset. post catches every failure and then returns null. A connect failure or a
 * timeout also empties the address cache in InetAddress first, so the next attempt looks the host
 * up again.
 */
package app.purchase2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public abstract class HttpClient2
{
	public static HttpResult post(String url, String params, String charset)
	{
		HttpURLConnection connection = null;
		
		try
		{
			// Content-Length is computed from these same bytes, so it matches what is written
			// below.
			byte[] data = params.getBytes();
			
			URL u = new URL(url);
			connection = (HttpURLConnection)u.openConnection();
			connection.setRequestMethod("POST");
		
			connection.setRequestProperty("ContentType", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length", String.valueOf(data.length));
			
			connection.setDoInput(true);
			connection.setDoOutput(true);
			// Connecting and reading each have a 30-second limit; a timeout raises
			// SocketTimeoutException, which the catch below handles.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			
			connection.connect();
			 
			OutputStream os = connection.getOutputStream(); 
			
			os.write(data);
			os.flush();
			os.close();
			
			// The response is read before finally disconnects, so the connection is still usable
			// here.
			return readResponse(connection, url, charset);
		}
		catch (Exception e)
		{
			// Only connection and timeout errors clear the cache; any other exception is just
			// printed.
			if(e instanceof ConnectException) InetAddressCacheClearer.clearDnsCache();
			if(e instanceof SocketTimeoutException) InetAddressCacheClearer.clearDnsCache();
			e.printStackTrace();
		}
		finally
		{
			if (connection != null) connection.disconnect();
		}
		
		// This is reached only after an exception, so callers must check for null.
		return null;
	}

	private static HttpResult readResponse(HttpURLConnection connection, String url, String charset) throws IOException
	{
		int responseCode = connection.getResponseCode();
		String body = null;

		// For any status other than 200 the stream is not read and the body stays null, so a 404
		// yields code 404 with a null body.
		if (200 == responseCode)
		{
			byte[] buffer = new byte[1024];

			InputStream is = connection.getInputStream();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int read = 0;

			while ((read = is.read(buffer)) != -1)
			{
				baos.write(buffer, 0, read);
			}

			// The bytes are gathered first and decoded once, so a multi-byte character split
			// across two 1024-byte reads still decodes correctly.
			body = baos.toString(charset);

			is.close();
			baos.close();
		}

        HttpResult result = new HttpResult();
        result.setResponseCode(responseCode);
        result.setBody(body);

        return result;
	}
}
