/*
 * Reports notification events to a stats endpoint. Each event is built as a semicolon-separated
 * string from the caller's prefix, a local timestamp, the event name and the notification id. That
 * string is Deflate-compressed and prefixed with a "zsize=...;" header. It is then POSTed as one
 * multipart form part to tracker_path on a new minimum-priority thread. Callers return
 * immediately, and any network failure is only logged.
 */
package com.seltevel.ane.AirSelteVel;

import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.Deflater;

public class TutoStatsTracker 
{
	public static void onNotificationShown(String tracker_path, String tracker_prefix, int notification_id)
	{
		String data = tracker_prefix;
		// For prefix "app" and id 3 this yields
		// "app;t=<time>;e=notification_shown;notification_id=3;".
		data += ";t=" + getDate() + ";e=notification_shown;notification_id=" + notification_id + ";";
		TrackEvent(tracker_path, data);
	}
	
	public static void onNotificationClicked(String tracker_path, String tracker_prefix, int notification_id)
	{
		String data = tracker_prefix;
		data += ";t=" + getDate() + ";e=notification_clicked;notification_id=" + notification_id + ";";
		TrackEvent(tracker_path, data);
	}
	
	public static void TrackEvent(String tracker_path, String data)
	{
		// The Runnable below captures these values, so they are held in final locals.
		final String finalPath = tracker_path;
		byte[] buffer = compressData(data);
		// compressData returns null only when UTF-8 encoding is unsupported, in which case no
		// request is made.
		if (buffer == null) {
			return;
		}

		final byte[] finalBuffer = buffer;
		Thread t = new Thread(new Runnable() {
			public void run() {
				HttpURLConnection con = null;
				try
				{
					URL target = new URL(finalPath);

					con = (HttpURLConnection) target.openConnection();
					con.setRequestMethod("POST");
					con.setDoOutput(true);
					con.setDoInput(true);
					con.setUseCaches(false);
					// The boundary declared here must match the delimiter lines written below;
					// changing one requires changing the other.
					con.setRequestProperty("Content-Type", "multipart/form-data; boundary=oxa2tecfd871mv2nllhk3jnqerzgz6p71mc44pxp");

					DataOutputStream wr = new DataOutputStream(con.getOutputStream());
					wr.writeBytes("--oxa2tecfd871mv2nllhk3jnqerzgz6p71mc44pxp" + "\r\n");
					wr.writeBytes("Content-Disposition: form-data; name=\"filedata\"; filename=\"file.jpg\"" + "\r\n");
					wr.writeBytes("\r\n");
					// The part body is the raw compressed buffer, including its "zsize" text
					// header.
					wr.write(finalBuffer);
					wr.writeBytes("\r\n");
					wr.writeBytes("\r\n");
					// This closing delimiter is the boundary followed by "--", which ends the
					// multipart body.
					wr.writeBytes("--oxa2tecfd871mv2nllhk3jnqerzgz6p71mc44pxp");
					wr.writeBytes("--" + "\r\n");
					wr.flush();
					wr.close();

					// This call sends the request and waits for the status. For an error status,
					// getInputStream then throws an IOException, which is caught and logged below.
					con.getResponseCode();

					BufferedReader in = new BufferedReader(
							new InputStreamReader(con.getInputStream()));
					String inputLine;
					StringBuffer response = new StringBuffer();

					// The response body is read to the end and then discarded.
					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					in.close();

					Logger.d("AirSelteVel", "TutoStatsTracker:" + "Success");		
				}
				catch (MalformedURLException e)
				{
					Logger.d("AirSelteVel", "TutoStatsTracker:" + "MalformedURLException: " + e.getMessage());
				}
				catch (IOException e)
				{
					Logger.d("AirSelteVel", "TutoStatsTracker:" + "IOException: " + e.getMessage());
				}
				catch (Exception e)
				{
					Logger.d("AirSelteVel", "TutoStatsTracker:" + "Exception: " + e.getMessage());
				}
				finally
				{
					if (con != null)
					{
						// Disconnecting in finally releases the connection whether the request
						// succeeded or failed.
						con.disconnect();
					}
				}
			}
		});
		// The thread is started and never joined, so the tracking call does not block the caller.
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	
	private static String getDate()
	{
		Date now = new Date();
		// The time is formatted in the device's default time zone with no zone suffix. A new
		// formatter is created on each call, so no formatter state is shared between threads.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		return dateFormat.format(now);
	}
	
	private static byte[] compressData(String input_string) 
	{
		try {
			byte[] input = input_string.getBytes("UTF-8");
			// This is a scratch chunk: each deflate call fills at most 100 bytes, so 250
			// compressed bytes arrive as chunks of 100, 100 and 50.
			byte[] output = new byte[100];

			Deflater compresser = new Deflater();
			compresser.setInput(input);
			compresser.finish();
			ByteArrayOutputStream compressed = new ByteArrayOutputStream();
			// finish() was called above, so the loop runs until the deflater has emitted all of
			// its output.
			while (!compresser.finished()) {
				compressed.write(output, 0, compresser.deflate(output));
			}
			int compressedDataLength = compressed.size();
			// end() releases the deflater's native resources once all of its output has been
			// collected.
			compresser.end();

			// The final buffer is this UTF-8 header text followed immediately by the compressed
			// bytes.
			byte[] param = ("zsize=" + String.valueOf(output.length) + ";").getBytes("UTF-8");
			byte[] buffer = new byte[param.length + compressedDataLength];

			System.arraycopy(param, 0, buffer, 0, param.length);
			System.arraycopy(compressed.toByteArray(), 0, buffer, param.length, compressedDataLength);

			return buffer;
		} catch (UnsupportedEncodingException e) {
			Logger.d("AirSelteVel", "TutoStatsTracker:" + "UnsupportedEncodingException: " + e.getMessage());
			return null;
		} 
	}
}
