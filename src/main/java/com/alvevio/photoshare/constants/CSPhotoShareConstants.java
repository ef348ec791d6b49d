/*
 * Holds the shared constants for the photo-sharing flows: OAuth endpoints and client credentials
 * for Flickr and Google, Flickr REST method names, Picasa and Google+ feed URLs with their query
 * fragments, request-type flags, and sdcard cache directories per service. Being an interface,
 * every field is implicitly public static final, and implementing classes can use the names
 * unqualified. Several URLs end in "=" or "?" and several fragments begin with "&", so a request
 * is built by plain string concatenation in a fixed order.
 */
package com.alvevio.photoshare.constants;

import java.io.File;

public interface CSPhotoShareConstants {

	/**
	 * The JCA algorithm name for HMAC with SHA-1, the signature method Flickr's OAuth 1.0a
	 * requests use.
	 */
	public static final String HMAC_SHA1="HmacSHA1";
	/**
	 * Charset name in the form accepted by URLEncoder and String byte conversions.
	 */
	public static final String ENC="UTF-8";

	public static final String PHOTOSITE_LABEL_FLICKR = "Flickr";
	public static final String PHOTOSITE_FLICKR_ALLPHOTOS = "Your Photostream";
	public static final String PHOTOSITE_LABEL_GOOGLEPLUS = "Google+";

	/*Web access api request types flags*/
	public static final String PICASA_WEB_REQUEST = "PICASA_WEB";
	/**
	 * These three values are plain tags used to tell request types apart; they are not URLs.
	 */
	public static final String FLICKR_WEB = "FLICKR_WEB";
	public static final String GPLUS_WEB_REQUEST = "GPLUS_WEB";
	/*
	 * flickr api constants
	 */
	public static final String flickr_scope_url = "https://api.flickr.com/services/rest/?";
	public static final String key = "YOUR_FLICKR_API_KEY";
	public static final String secret = "YOUR_FLICKR_API_SECRET";

	public static final String authorization_url = "https://www.flickr.com/services/oauth/authorize";
	public static final String accessToken_url = "https://www.flickr.com/services/oauth/access_token";
	public static final String requestToken_url="https://www.flickr.com/services/oauth/request_token";

	/**
	 * Despite the _url suffix, these five are Flickr API method names rather than URLs;
	 * flickr_scope_url ends in "?", so a query string is meant to follow it.
	 */
	public static final String flickr_photoset_getlist_url="flickr.photosets.getList";
	public static final String flickr_photoset_getPhotos_url="flickr.photosets.getPhotos";
	public static final String flickr_photo_getInfo_url="flickr.photos.getInfo";
	public static final String flickr_photo_getAllPhoto_url = "flickr.photos.search";	
	public static final String flickr_photo_getSizes_url ="flickr.photos.getSizes";

	/**
	 * On Android, where File.separator is "/", this is
	 * "/sdcard/.PrintJinniAlbumThumnails/FlickrAlbum/"; the trailing separator lets a file name be
	 * appended directly, and the leading dot hides the folder on Unix-like listings.
	 */
	public static final String flickr_album_thumnail_image_cache_path="/sdcard"+File.separator+".PrintJinniAlbumThumnails"+File.separator+
	"FlickrAlbum"+File.separator;

	public static final String flickr_album_image_cache_path="/sdcard"+File.separator+".PrintJinniAlbumPhotos"+File.separator+
	"FlickrAlbum"+File.separator;


	/*web view result code constants*/
	public static final int WEB_VIEW_CANCELLED = 1000;

	/*Picasa Constants*/
	public static final String PICASA_LOGIN_DETAILS = "PICASA_LOGIN_DETAILS";

	public static final String picasa_google_clientID = "YOUR_GOOGLE_CLIENT_ID";
	public static final String picasa_google_clientSecret = "YOUR_GOOGLE_CLIENT_SECRET";

	/**
	 * Built once at class initialisation from picasa_google_clientID; response_type=code with a
	 * localhost redirect returns an authorization code, which is then exchanged at
	 * AUTHORIZATION_ACCESS_TOKEN_URL.
	 */
	public static final String AUTHORIZATION_REQUEST_URL = "https://accounts.google.com/o/oauth2/auth?scope=https://picasaweb.google.com/data/&redirect_uri=http://localhost&response_type=code&client_id="+picasa_google_clientID;
	public static final String AUTHORIZATION_ACCESS_TOKEN_URL = "https://accounts.google.com/o/oauth2/token";

	/**
	 * Ends in "access_token=", so the token goes directly after it, followed by
	 * PICASA_WEB_ALBUMS_PARTIAL_REQUEST_URL, which begins with "&" to extend the same query.
	 */
	public static final String PICASA_WEB_ALBUMS_REQUEST_URL = "https://picasaweb.google.com/data/feed/api/user/default?access_token=";
	/**
	 * Order for a photo request: this prefix, the album id, PICASA_PHOTOS_REQUEST_ACCESSTOKEN, the
	 * token, then PICASA_PHOTOS_PARTIAL_REQUEST_URL.
	 */
	public static final String PICASA_PHOTOS_REQUEST_URL = "https://picasaweb.google.com/data/feed/api/user/default/albumid/";
	public static final String PICASA_PHOTOS_REQUEST_ACCESSTOKEN = "?access_token=";
	public static final String PICASA_WEB_ALBUMS_PARTIAL_REQUEST_URL = "&kind=album&v=2.0&fields=entry(title,id,gphoto:numphotos)";
	/**
	 * The fields= part limits the returned feed to the listed elements, which keeps responses
	 * small.
	 */
	public static final String PICASA_PHOTOS_PARTIAL_REQUEST_URL = "&thumbsize=94c&imgmax=d&kind=photo&v=2.0&fields=entry(media:group(media:thumbnail,media:content,media:title))";

	public static final String picasa_album_thumnail_image_cache_path="/sdcard"+File.separator+".PrintJinniAlbumThumnails"+File.separator+
	"PicasaAlbum"+File.separator;
	public static final String picasa_album_image_cache_path="/sdcard"+File.separator+".PrintJinniAlbumPhotos"+File.separator+
	"PicasaAlbum"+File.separator;

	//global flickr photos limit_per_set	
	public static final int photos_per_page = 10;

	/*Google Plus Api constants*/
	public static final String GPLUS_WEB_ALBUMS_PARTIAL_REQUEST_URL = "&fields=items(object(attachments(content,displayName,fullImage,id,image,objectType,url))),nextPageToken";
	/**
	 * Reuses the Picasa client ID but asks for the plus.me scope instead of the Picasa data scope.
	 */
	public static final String GPLUS_AUTHORIZATION_REQUEST_URL = "https://accounts.google.com/o/oauth2/auth?scope=https://www.googleapis.com/auth/plus.me&redirect_uri=http://localhost&response_type=code&client_id="+picasa_google_clientID;
	public static final String GPLUS_AUTHORIZATION_ACCESS_TOKEN_URL = "https://accounts.google.com/o/oauth2/token";
	/**
	 * Takes the token directly after "access_token="; GPLUS_WEB_ALBUMS_PARTIAL_REQUEST_URL then
	 * appends the field filter and nextPageToken for paging.
	 */
	public static final String GPLUS_WEB_ALBUM_LIST_URL = "https://www.googleapis.com/plus/v1/people/me/activities/public?access_token=";

	public static final String gplus_album_thumnail_image_cache_path="/sdcard"+File.separator+".PrintJinniAlbumThumnails"+File.separator+
	"GPlusAlbum"+File.separator;
	public static final String gplus_album_image_cache_path="/sdcard"+File.separator+".PrintJinniAlbumPhotos"+File.separator+
	"GPlusAlbum"+File.separator;

}
