/*
 * Runs the Flickr OAuth sign-in against a local server, from request token through access token,
 * then makes signed photo calls with the stored login.
 */
package com.alvevio.photoshare.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvevio.photoshare.sharedpreferences.CSFlickrPreferences;

import host.flickr.FlickrServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class CSFlickrRequestsTest {

	/** The stand-in checks each signature by RFC 5849 on its own. */
	@Test
	public void signInStepsAndCallsAreSigned() throws Exception {
		FlickrServer.start(Files.createTempDirectory("flickr").toFile());
		Context context = RuntimeEnvironment.getApplication();
		CSFlickrOauthRequests oauth = new CSFlickrOauthRequests();
		String token = oauth.getRequestToken();
		HttpURLConnection page = (HttpURLConnection) new URL(oauth.getAuthorization(token)).openConnection();
		// Redirects are not followed so the callback URL, carrying token and verifier, can be read
		// from the Location header.
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location");
		assertTrue(callback, callback.startsWith("https://localhost?oauth_token=" + token + "&oauth_verifier="));
		// The verifier is whatever follows the last '=' of the callback.
		CSFlickrOauthRequests.oauth_verifier = callback.substring(callback.lastIndexOf('=') + 1);
		Vector<String> access = oauth.getAccessToken();
		// Two values come back, used below as the access token and its secret.
		assertEquals(2, access.size());

		// Stores the pair as the login that CSFlickrPhotoRequests signs its calls with.
		new CSFlickrPreferences().setFlickrLogin(context, access.get(0), access.get(1), true);
		CSFlickrPhotoRequests requests = new CSFlickrPhotoRequests(context);
		assertEquals("ok", requests.getPhotoSet().getString("stat"));
		// a value that needs percent-encoding is signed as sent: refused for the id, not the signature
		assertEquals("Photoset not found", requests.getPhotoSetPhotos("1 +/~*\u00e9", 10, 1).getString("message"));
		// the token secret is part of the key
		new CSFlickrPreferences().setFlickrLogin(context, access.get(0), "other", true);
		// A new requests object is built after the change; the token is the same, so the refusal
		// comes from the secret alone.
		assertEquals("Invalid signature", new CSFlickrPhotoRequests(context).getPhotoSet().getString("message"));
	}
}
