/*
 * Provides the HTTP setup for the downloader: a factory for an Apache HttpClient with 15-second
 * connect and read timeouts, redirect following, and http and https schemes on ports 80 and 443
 * over a thread-safe connection manager. It also flattens response headers into a map. A static
 * initializer runs once when the class loads and installs a TLS socket factory with default trust,
 * plus the captured default hostname verifier, as the HttpsURLConnection defaults. Those defaults
 * apply to HttpsURLConnection only; clients built here use their own SSLSocketFactory.
 */
package com.calvevo.download;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpUtils
{
	private static HostnameVerifier hostnameVerifier;
	
	/**
	 * A repeated header name keeps only its last value, and keys keep the server's case, so
	 * lookups must match it exactly.
	 */
	public static Map<String, String> headersToMap(HttpResponse response)
	{
		Header[] headerArray = response.getAllHeaders();
		Map<String, String> headers = new HashMap<>();
		
		for (Header header : headerArray)
		{
			headers.put(header.getName(), header.getValue());
		}
		return headers;
	}
	
	public static HttpClient createHttpClient()
	{
		HttpParams params = new BasicHttpParams();
		params.setParameter("; charset=", "UTF-8");
		
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		
		HttpClientParams.setRedirecting(params, true);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		schemeRegistry.register(new Scheme("https", sf, 443));
		
		// Each call gets its own thread-safe connection pool, which the caller must shut down
		// through getConnectionManager().
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		return new DefaultHttpClient(cm, params);
	}
	
	static
	{
		// Captures the process-wide default verifier so it can be applied again after the socket
		// factory is replaced.
		hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		
		SSLContext sslContext = null;
		try
		{
			sslContext = SSLContext.getInstance("TLS");
			// null trust managers select the platform's default certificate validation
			sslContext.init(null, null, new SecureRandom());
		}
		catch (GeneralSecurityException e)
		{
			// When TLS setup fails, the error is logged and the default SSL socket factory is left
			// as it was.
			Logger.error("HttpUtils", e.getMessage(), e);
		}
		if (sslContext != null)
		{
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		}
		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
	}
}
