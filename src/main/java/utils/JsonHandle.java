/*
 * Provides two HTTP helpers. convertStreamToString reads a stream into text. requestAndSave
 * downloads a URL with an 8-second connect timeout and a 30-second read timeout and stores the
 * body in a private app file. Neither throws to its caller: requestAndSave records an analytics
 * event on failure, and convertStreamToString returns whatever it has read.
 */
package utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class JsonHandle {
	public static final int URL_CONNECTION_TIMEOUT = 1000 * 8;

	public static final int URL_CONNECTION_READ_TIMEOUT = 1000 * 30;

	public static String convertStreamToString(InputStream is) {
		/*
		 * Reads the stream line by line into a StringBuilder and closes the
		 * stream afterwards.
		 */
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Every line, the last one included, gets a trailing newline, so "a\r\nb" comes
				// back as "a\nb\n". An IOException returns the text read up to that point.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public static void requestAndSave(String url, String filename,
			Context context) {
		HttpClient httpclient = new DefaultHttpClient();

		HttpParams http_params = httpclient.getParams();

		HttpConnectionParams.setConnectionTimeout(http_params,
				URL_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(http_params,
				URL_CONNECTION_READ_TIMEOUT);

		// Creating HTTP Get object
		HttpGet httpget = new HttpGet(url);
		FileOutputStream ofile;
		InputStream instream;
		HttpResponse response;
		try {
			response = httpclient.execute(httpget);
			int status = response.getStatusLine().getStatusCode();
			// Any status other than 200 skips the write entirely, so an existing saved file keeps
			// its contents.
			if (status != HttpStatus.SC_OK) {
				MobclickAgent.onEvent(context, "requestandsavefailure");
			} else {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					instream = entity.getContent();
					// The body is read whole first, so a transfer that breaks off leaves the earlier
					// copy as it was.
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len;
					while ((len = instream.read(buffer)) != -1) {
						body.write(buffer, 0, len);
					}
					instream.close();
					// MODE_PRIVATE overwrites a file of the same name instead of appending to it.
					ofile = context.openFileOutput(filename,
							Context.MODE_PRIVATE);
					body.writeTo(ofile);
					ofile.close();
				}
			}
		} catch (Exception e) {
			MobclickAgent.onEvent(context, "requestandsavefailure");
		}
		// Runs after a success and after any caught exception, releasing this call's own client.
		httpclient.getConnectionManager().shutdown();

	}

}
