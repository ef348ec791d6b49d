package com.alvevio.photoshare.connections;

import android.util.Base64;

import com.alvevio.photoshare.constants.CSPhotoShareConstants;
import com.alvevio.photoshare.utils.CSLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Flickr OAuth 1.0a sign-in: request token, authorization URL and access token, each request signed
 * with HMAC-SHA1. The request token secret is kept in the instance for the access token step.
 */
public class CSFlickrOauthRequests {

	/**
	 * The verifier the authorization page hands back; set by the caller before getAccessToken.
	 */
	public static String oauth_verifier = "";

	private String requestToken = "";
	private String requestTokenSecret = "";

	/**
	 * Returns the request token, or "" when Flickr gave none.
	 */
	public String getRequestToken() throws InvalidKeyException, NoSuchAlgorithmException, IOException {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("oauth_callback", "https://localhost");
		Map<String, String> response = parseForm(signedGet(CSPhotoShareConstants.requestToken_url, params, ""));
		requestToken = response.containsKey("oauth_token") ? response.get("oauth_token") : "";
		requestTokenSecret = response.containsKey("oauth_token_secret") ? response.get("oauth_token_secret") : "";
		return requestToken;
	}

	/**
	 * The page where the user grants access to the request token.
	 */
	public String getAuthorization(String token) throws UnsupportedEncodingException {
		return CSPhotoShareConstants.authorization_url + "?oauth_token=" + encode(token);
	}

	/**
	 * Trades the request token and oauth_verifier for the access token. Returns [token, secret], or
	 * an empty vector when Flickr refused.
	 */
	public Vector<String> getAccessToken() throws InvalidKeyException, NoSuchAlgorithmException, IOException {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("oauth_token", requestToken);
		params.put("oauth_verifier", oauth_verifier);
		Map<String, String> response = parseForm(signedGet(CSPhotoShareConstants.accessToken_url, params, requestTokenSecret));
		Vector<String> accessToken = new Vector<String>();
		if (response.containsKey("oauth_token") && response.containsKey("oauth_token_secret")) {
			accessToken.add(response.get("oauth_token"));
			accessToken.add(response.get("oauth_token_secret"));
		}
		return accessToken;
	}

	/**
	 * Adds the OAuth parameters to params, signs them and GETs url with them; returns the body, also
	 * of an error answer.
	 */
	static String signedGet(String url, TreeMap<String, String> params, String tokenSecret) throws InvalidKeyException,
			NoSuchAlgorithmException, IOException {
		params.put("oauth_consumer_key", CSPhotoShareConstants.key);
		params.put("oauth_nonce", Long.toHexString(new SecureRandom().nextLong()));
		params.put("oauth_signature_method", "HMAC-SHA1");
		params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		params.put("oauth_version", "1.0");
		params.put("oauth_signature", sign("GET", url, params, tokenSecret));

		HttpURLConnection connection = (HttpURLConnection) new URL(url + "?" + join(params)).openConnection();
		int status = connection.getResponseCode();
		CSLogger.log("Flickr answer " + status);
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		StringBuilder body = new StringBuilder();
		if (in != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, CSPhotoShareConstants.ENC));
			String line;
			while ((line = reader.readLine()) != null) {
				body.append(line);
			}
			reader.close();
		}
		connection.disconnect();
		return body.toString();
	}

	/**
	 * HMAC-SHA1 signature of the request (RFC 5849 3.4): the key is consumer secret and token secret,
	 * the text is method, base URL and the sorted, encoded parameters.
	 */
	static String sign(String method, String url, TreeMap<String, String> params, String tokenSecret)
			throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException {
		String baseString = method + "&" + encode(url) + "&" + encode(join(params));
		String key = encode(CSPhotoShareConstants.secret) + "&" + encode(tokenSecret);
		Mac mac = Mac.getInstance(CSPhotoShareConstants.HMAC_SHA1);
		mac.init(new SecretKeySpec(key.getBytes(CSPhotoShareConstants.ENC), CSPhotoShareConstants.HMAC_SHA1));
		return Base64.encodeToString(mac.doFinal(baseString.getBytes(CSPhotoShareConstants.ENC)), Base64.NO_WRAP);
	}

	/**
	 * Percent-encoding of RFC 3986: only letters, digits and "-._~" stay as they are.
	 */
	static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, CSPhotoShareConstants.ENC).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/**
	 * The parameters as encoded name=value pairs in name order, joined by "&".
	 */
	private static String join(TreeMap<String, String> params) throws UnsupportedEncodingException {
		StringBuilder joined = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			joined.append(joined.length() == 0 ? "" : "&").append(encode(param.getKey())).append("=").append(encode(param.getValue()));
		}
		return joined.toString();
	}

	private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
		Map<String, String> values = new TreeMap<String, String>();
		for (String pair : body.split("&")) {
			int index = pair.indexOf('=');
			if (index > 0) {
				values.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), CSPhotoShareConstants.ENC));
			}
		}
		return values;
	}
}
