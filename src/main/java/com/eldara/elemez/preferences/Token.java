package com.eldara.elemez.preferences;

import android.content.Context;

import com.eldara.elemez.logger.Logger;

import java.security.MessageDigest;

public class Token {

    private static final String TAG = Token.class.getName();
    private final PreferencesRepository preferencesRepository;

    private static final String SHARED_PREFERENCES_KEY = "TOKEN";

    public Token(Context context) {

        this.preferencesRepository = new PreferencesRepository(context);
    }

    public void save(String token) {

        this.preferencesRepository.saveString(SHARED_PREFERENCES_KEY, token);
    }

    public String get() {

        return this.preferencesRepository.getString(SHARED_PREFERENCES_KEY);
    }

    /**
     * An empty stored string counts as no token.
     */
    public boolean exists() {

        String token = this.preferencesRepository.getString(SHARED_PREFERENCES_KEY);

        return (token != null && token.length() > 0);
    }

    public void clear() {

        this.preferencesRepository.clear(SHARED_PREFERENCES_KEY);
    }

    /**
     * True only when the MD5 hex digest of the stored token equals this constant. The token itself
     * never appears in the code.
     */
    public boolean isBuildToken() {

        String token = this.get();
        if (token != null) {
            String md5 = md5(token);
            return md5.compareTo("4da26487a894b9a22ced77e0d626fd23") == 0;
        }

        return false;
    }

    /**
     * Gives the lowercase hex of the MD5 of s in the platform default charset, 32 characters.
     * Returns "" if hashing fails, and "" never matches in isBuildToken.
     */
    protected String md5(final String s) {
        String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads one-digit values, e.g. 0x0a gives "a", which becomes "0a", so every byte
                // takes two characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (Exception e) {
            Logger.e(TAG, "md5", e);
        }
        return "";
    }
}
