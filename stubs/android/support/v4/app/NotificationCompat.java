// Stand-in for the Android support library's NotificationCompat (support-v4), which Maven Central doesn't serve
// with BigTextStyle: Builder and BigTextStyle hand on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Hands each call straight to Notification.Builder, without the support library's fallbacks for
 * Android versions whose builder lacks build or BigTextStyle.
 */
public class NotificationCompat
{
	public static class Builder
	{
		private final Notification.Builder builder;

		public Builder( Context context )
		{
			builder = new Notification.Builder( context );
		}

		public Builder setContentTitle( CharSequence title )
		{
			builder.setContentTitle( title );
			return this;
		}

		public Builder setContentText( CharSequence text )
		{
			builder.setContentText( text );
			return this;
		}

		public Builder setSmallIcon( int icon )
		{
			builder.setSmallIcon( icon );
			return this;
		}

		public Builder setLargeIcon( Bitmap icon )
		{
			builder.setLargeIcon( icon );
			return this;
		}

		public Builder setAutoCancel( boolean autoCancel )
		{
			builder.setAutoCancel( autoCancel );
			return this;
		}

		public Builder setWhen( long when )
		{
			builder.setWhen( when );
			return this;
		}

		public Builder setContentIntent( PendingIntent intent )
		{
			builder.setContentIntent( intent );
			return this;
		}

		public Builder setStyle( BigTextStyle style )
		{
			builder.setStyle( style.style );
			return this;
		}

		public Notification build()
		{
			return builder.build();
		}
	}

	public static class BigTextStyle
	{
		private final Notification.BigTextStyle style = new Notification.BigTextStyle();

		public BigTextStyle bigText( CharSequence text )
		{
			style.bigText( text );
			return this;
		}
	}
}
