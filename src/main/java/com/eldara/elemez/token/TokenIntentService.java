/*
 * Wakeful service that obtains a token in one of three ways and hands it to TokenHandler. An
 * intent with NEW_TOKEN_ACTION carries an encrypted token that replaces the stored one. Otherwise
 * a stored TLT value, if present, is exchanged with the server for an encrypted token. Otherwise
 * the intent's Token extra goes straight to TokenHandler.process. The first two paths store the
 * token through TokenPreferencesProvider and then call process with null.
 */
package com.eldara.elemez.token;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.PreferencesRepository;
import com.eldara.elemez.preferences.Token;
import com.eldara.elemez.server.CannotSendException;
import com.eldara.elemez.server.HttpStatusException;
import com.eldara.elemez.server.Server;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

import java.io.IOException;
import java.net.URISyntaxException;

public class TokenIntentService extends WakefulService {
    private static final String TAG = "com.eldara.elemez.token.TokenIntentService";

    public static final String NEW_TOKEN_ACTION = "com.eldara.elemez.NEW_TOKEN_ACTION";

    public static final String TOKEN_EXTRA_KEY = "Token";
    public static final String TOKEN_CHANGED_ACTION = "com.eldara.elemez.TOKEN_CHANGED_ACTION";

    protected TokenHandler tokenHandler = new TokenHandler(this);
    protected final PreferencesRepository preferencesRepository = new PreferencesRepository(this);
    protected TokenPreferencesProvider tokenPreferencesProvider = new TokenPreferencesProvider(this);
    protected Server server = new Server(this);

    public TokenIntentService() {
        super(TokenIntentService.TAG);
    }

    /**
     * Sets the component on the caller's own intent, so that intent is changed, and its action and
     * extras reach processIntent.
     */
    public static void start(final Context context, final Intent intent) {
        Logger.v(TokenIntentService.TAG, "start");
        intent.setClass(context, TokenIntentService.class);
        WakefulServiceHelper.startWakefulService(context, intent);
    }

    @Override
    protected void processIntent(final Intent intent) throws Exception {
        // NEW_TOKEN_ACTION takes precedence over a pending TLT, which stays stored for a later
        // intent.
        if (TokenIntentService.NEW_TOKEN_ACTION.equals(intent.getAction())) {
            this.handleNewToken(intent);
        } else {
            final String tlt = this.preferencesRepository.getString(TokenHandler.TLT_KEY);
            if (tlt != null) {
                this.handleInvitation(intent, tlt);
            } else {
                this.handleDefault(intent);
            }
        }
    }

    private void handleDefault(final Intent intent) throws HttpStatusException, IOException, URISyntaxException, CannotSendException {
        final String token = intent.getStringExtra(TokenIntentService.TOKEN_EXTRA_KEY);
        this.tokenHandler.process(token);
    }

    private void handleNewToken(final Intent intent) throws HttpStatusException, IOException, CannotSendException, URISyntaxException {
        final Token token = new Token(this);
        // The order is clear, store, then process, so process runs only after the new encrypted
        // value has been saved.
        token.clear();
        final String encryptedBase64Token = intent.getStringExtra(TOKEN_EXTRA_KEY);
        this.tokenPreferencesProvider.setEncryptedToken(encryptedBase64Token);
        this.tokenHandler.process(null);
    }

    private void handleInvitation(final Intent intent, final String tlt) throws HttpStatusException, IOException, URISyntaxException, CannotSendException {
        String encryptedBase64Token = this.server.getEncryptedToken(tlt);
        this.tokenPreferencesProvider.setEncryptedToken(encryptedBase64Token);
        // Cleared only after the server call and the store succeed; if getEncryptedToken throws,
        // the TLT stays and a later intent tries again.
        this.preferencesRepository.clear(TokenHandler.TLT_KEY);
        this.tokenHandler.process(null);
    }
}
