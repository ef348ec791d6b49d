// The host's part in the Facebook SDK's Graph requests: the SDK sets every connection to chunked
// streaming, which Android's HttpURLConnection applies to a request body only, while the JVM's refuses
// a GET so set; here the connection is made as the SDK makes it, less that mode.
package host.facebook;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.facebook.Request", isInAndroidSdk = false)
public class ShadowRequest {

	@Implementation
	protected static HttpURLConnection createConnection(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
		return connection;
	}
}
