package com.eldara.elemez.server;

import android.content.Context;

import com.eldara.elemez.details.Id;
import com.eldara.elemez.details.SchemeLocator;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.PreferencesRepository;
import com.eldara.elemez.preferences.Token;
import com.eldara.reyna.system.Header;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;

/**
 * the server's paths under the saved host (a base URL ending in "/", e.g. "http://127.0.0.1:8080/"),
 * or under the default host when none is saved
 */
public class Server {

	private static final String TAG = "com.eldara.elemez.server.Server";
	public static final String STATUS_STOPPED = "com.eldara.elemez.server.Server.STATUS_STOPPED";
	private static final String HOST_KEY = "com.eldara.elemez.server.Server.HOST";
	private static final String DEFAULT_HOST = "https://elemez.com/api/1/client/";
	public static final String TOKEN_HEADER = "token";

	private final Context context;

	public Server(Context context) {
		this.context = context;
	}

	/**
	 * a null host clears the saved one
	 */
	public void setHost(String host) {
		Logger.v(TAG, "setHost " + host);
		new PreferencesRepository(this.context).saveString(HOST_KEY, host);
	}

	public URI getUri(String path) throws URISyntaxException {
		return new URI(new PreferencesRepository(this.context).getString(HOST_KEY, DEFAULT_HOST) + path);
	}

	public String getConfiguration() throws URISyntaxException, IOException, HttpStatusException, CannotSendException {
		return this.get("configuration", this.getToken());
	}

	public long getServerTime() throws URISyntaxException, IOException, HttpStatusException, CannotSendException {
		return Long.parseLong(this.get("time", this.getToken()).trim());
	}

	public String getLatestVersion() throws URISyntaxException, IOException, HttpStatusException, CannotSendException {
		return this.get("version/latest", this.getToken()).trim();
	}

	/**
	 * "no-extension", "remove", "no-change" or the download URL of the extension
	 */
	public String getExtensionVersion(String manufacturer, String model, String version)
			throws URISyntaxException, IOException, HttpStatusException, CannotSendException {
		return this.get("extension/version?manufacturer=" + encode(manufacturer) + "&model=" + encode(model)
				+ "&version=" + encode(version), this.getToken()).trim();
	}

	/**
	 * the token of the invitation tlt, base64 of its AES encryption
	 */
	public String getEncryptedToken(String tlt) throws URISyntaxException, IOException, HttpStatusException, CannotSendException {
		return this.get("token?tlt=" + encode(tlt), this.getToken()).trim();
	}

	public boolean requiresConsent(String token) throws URISyntaxException, IOException, HttpStatusException, CannotSendException {
		return Boolean.parseBoolean(this.get("citizen/consent", token).trim());
	}

	public boolean addCitizen(String token) throws URISyntaxException, IOException, HttpStatusException, CannotSendException {
		return Boolean.parseBoolean(this.get("citizen/add", token).trim());
	}

	public void upload(File file, String path)
			throws GeneralSecurityException, URISyntaxException, IOException, HttpStatusException, CannotSendException {
		Logger.v(TAG, "upload " + path);
		new Http(this.context).upload(this.getUri(path), this.getHeaders(this.getToken()), file);
	}

	private String get(String path, String token) throws URISyntaxException, IOException, HttpStatusException, CannotSendException {
		Logger.v(TAG, "get " + path);
		return new Http(this.context).get(this.getUri(path), this.getHeaders(token));
	}

	private Header[] getHeaders(String token) {
		Id id = new SchemeLocator(this.context).getId();
		return new Header[] {
				new Header(TOKEN_HEADER, token),
				new Header("scheme", id.getScheme()),
				new Header("id", id.getValue())
		};
	}

	private String getToken() {
		return new Token(this.context).get();
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8");
	}
}
