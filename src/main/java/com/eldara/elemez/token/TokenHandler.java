/*
 * Registers the device with the server using a token, and does so only once. If no token is stored
 * yet, it takes the one passed in or falls back to the preferences provider and then the file
 * provider, checks consent, and asks the server to add the device. Only a successful registration
 * stores the token, starts the services that depend on it and broadcasts a token-changed intent.
 * Consent is kept in preferences as a long equal to 1.
 */
package com.eldara.elemez.token;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.eldara.elemez.configuration.ConfigurationFileObserverService;
import com.eldara.elemez.configuration.ConfigurationIntentService;
import com.eldara.elemez.details.DetailsIntentService;
import com.eldara.elemez.extension.ExtensionManager;
import com.eldara.elemez.installer.UpgradeExtensionIntentService;
import com.eldara.elemez.installer.UpgradeIntentService;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.PreferencesRepository;
import com.eldara.elemez.preferences.Token;
import com.eldara.elemez.server.CannotSendException;
import com.eldara.elemez.server.HttpStatusException;
import com.eldara.elemez.server.ReynaBlackoutHandler;
import com.eldara.elemez.server.Server;
import com.eldara.elemez.time.TimeSyncService;
import com.eldara.elemez.utilisation.UsageService;

import java.io.IOException;
import java.net.URISyntaxException;

public class TokenHandler {
    private static final String TAG = TokenHandler.class.getName();

    private final Context context;
    private final Server server;

    protected final PreferencesRepository preferencesRepository;

    public static final String USER_CONSENT_KEY = TokenHandler.class.getName() + ".USER_CONSENT_KEY";

    public static final String TLT_KEY = "com.eldara.elemez.token.TLT";

    protected TokenPreferencesProvider tokenPreferencesProvider;
    protected TokenFileProvider tokenFileProvider = new TokenFileProvider();

    public TokenHandler(Context context) {
        this.tokenPreferencesProvider = new TokenPreferencesProvider(context);
        this.server = new Server(context);
        this.context = context;
        this.preferencesRepository = new PreferencesRepository(context);
    }

    public void process(String token) throws URISyntaxException, IOException, HttpStatusException, CannotSendException {

        Logger.v(TokenHandler.TAG, "process");

        Token registeredToken = new Token(this.context);

        // Once a token has been saved, later calls do nothing, even when given a different token.
        if (!registeredToken.exists()) {

            // An empty argument, null included, means the token is looked up elsewhere. The
            // providers are consulted only in that case.
            if (TextUtils.isEmpty(token)) {
                token = lookForTokenInProviders();
            }

            if (!TextUtils.isEmpty(token)) {
                Logger.v(TokenHandler.TAG, "Checking consent: token " + token.substring(0, 4));
                // Stored consent is checked first, so the server is asked whether consent is
                // required only when none is recorded. If consent is required and not recorded,
                // nothing happens and a later call can try again.
                if (userHasConsented() || !requiresConsent(token)) {
                    Logger.v(TokenHandler.TAG, "setCellularDataBlackout");
                    // The blackout is set before the add-citizen request is sent.
                    new ReynaBlackoutHandler().setBlackout(this.context);

                    Logger.v(TokenHandler.TAG, "Adding citizen: token " + token.substring(0, 4));
                    // A false result stores no token, so the next call to process tries again.
                    // Server exceptions here or in requiresConsent propagate to the caller without
                    // anything being saved.
                    if (server.addCitizen(token)) {
                        registeredToken.save(token);
                        startDependentServices();
                        broadcastTokenChanged();
                    }
                }
            }
        }
    }

    /**
     * The preferences provider takes precedence over the file provider. The result may still be
     * empty, which process treats as nothing to do.
     */
    private String lookForTokenInProviders() {
        String token;
        token = this.tokenPreferencesProvider.getToken();
        if (TextUtils.isEmpty(token)) {
            token = tokenFileProvider.getToken();
        }

        return token;
    }

    private void startDependentServices() {
        ExtensionManager.initialise(this.context);
        DetailsIntentService.start(this.context);
        UpgradeIntentService.start(this.context);
        UpgradeExtensionIntentService.start(this.context);
        ConfigurationIntentService.start(this.context);
        TimeSyncService.start(this.context);
        UsageService.start(this.context);
        ConfigurationFileObserverService.start(this.context);
    }

    private void broadcastTokenChanged() {
        Intent intent = new Intent("com.eldara.elemez.TOKEN_CHANGED_ACTION");
        this.context.sendBroadcast(intent);
    }

    /**
     * Has a side effect: a "not required" answer from the server is saved as consent, so
     * userHasConsented returns true on later calls and the server is not asked again.
     */
    private boolean requiresConsent(String token) throws URISyntaxException, IOException, HttpStatusException, CannotSendException {

        boolean requiresConsent = this.server.requiresConsent(token);

        if (!requiresConsent){
            this.preferencesRepository.saveLong(USER_CONSENT_KEY, 1L);
        }

        return requiresConsent;
    }

    private boolean userHasConsented() {
        return this.preferencesRepository.getLong(USER_CONSENT_KEY) == 1;
    }

}
