package com.eldara.elemez.token;

import android.content.Context;
import android.util.Base64;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.PreferencesRepository;

/**
 * Keeps a pushed token as base64 of its AES encryption, decrypted with TokenFileProvider's key.
 */
public class TokenPreferencesProvider {

    private static final String TAG = "com.eldara.elemez.token.TokenPreferencesProvider";
    private static final String ENCRYPTED_TOKEN_KEY = "com.eldara.elemez.token.ENCRYPTED_TOKEN";

    private final PreferencesRepository preferencesRepository;

    public TokenPreferencesProvider(Context context) {
        this.preferencesRepository = new PreferencesRepository(context);
    }

    public void setEncryptedToken(String encryptedBase64Token) {
        this.preferencesRepository.saveString(ENCRYPTED_TOKEN_KEY, encryptedBase64Token);
    }

    public String getToken() {
        Logger.v(TokenPreferencesProvider.TAG, "getToken");
        String encryptedBase64Token = this.preferencesRepository.getString(ENCRYPTED_TOKEN_KEY);
        return encryptedBase64Token == null ? null : this.decrypt(encryptedBase64Token);
    }

    /**
     * null when the value is not base64 of a token encrypted with the key
     */
    public String decrypt(String encryptedBase64Token) {
        try {
            return TokenFileProvider.decrypt(Base64.decode(encryptedBase64Token, Base64.DEFAULT));
        } catch (final Exception e) {
            Logger.e(TokenPreferencesProvider.TAG, "decrypt: " + e.getMessage());
            return null;
        }
    }
}
