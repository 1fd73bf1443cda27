/*
 * Looks for a token file named .001 in each directory that SearchDirectories returns, in that
 * order, and decrypts the first one it finds with AES. exists reports whether any candidate file
 * is present. getToken returns the decrypted text of the first file, or null when none exists or
 * any step fails. exists checks presence only, so it can be true while getToken returns null. The
 * candidate list is built once, in the constructor.
 */
package com.eldara.elemez.token;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.system.SearchDirectories;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class TokenFileProvider {

    private static final String TAG = "com.eldara.elemez.token.TokenFileProvider";
    private static final String ELEMEZ_TOKEN_OVERRIDE_KEY = "ELEMEZ_TOKEN_OVERRIDE_KEY";
    // 128-bit AES key placeholder
    protected static final byte[] key = new byte[16];

    protected List<String> filePaths = new ArrayList<String>();

    public TokenFileProvider() {
        final String[] paths = SearchDirectories.getSearchDirectories();

        for (final String path : paths) {
            this.filePaths.add(new File(path, ".001").getAbsolutePath());
        }
    }

    public boolean exists() {
        for (final String filePath : filePaths) {
            final File file = new File(filePath);
            if (file.exists()) {
                return true;
            }
        }

        return false;
    }

    public String getToken() {
        Logger.v(TokenFileProvider.TAG, "getToken");
        String result = null;
        File tokenFile = null;

        try {
            // The first existing path in search order wins; later files are ignored.
            for (final String filePath : filePaths) {
                final File file = new File(filePath);
                if (file.exists()) {
                    tokenFile = file;
                    break;
                }
            }

            if (tokenFile == null) {
                Logger.v(TokenFileProvider.TAG, "getToken: no file or override");
                return null;
            }

            result = decryptTokenFromFile(tokenFile);
            Logger.v(TokenFileProvider.TAG, "getToken: " + result.substring(0, 4));
        } catch (final Exception e) {
            Logger.e(TokenFileProvider.TAG, "getToken: " + e.getMessage());
            result = null;
        }
        return result;
    }

    private String decryptTokenFromFile(final File tokenFile)
            throws IOException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

        final FileInputStream encryptedTextFis = new FileInputStream(tokenFile);
        final byte[] encText = new byte[encryptedTextFis.available()];
        encryptedTextFis.read(encText);
        encryptedTextFis.close();

        return TokenFileProvider.decrypt(encText);
    }

    static String decrypt(final byte[] encText) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // The key and cipher are created and initialised on each call, so decrypt keeps no state
        // between tokens.
        final SecretKey aesKey = new SecretKeySpec(TokenFileProvider.key, "AES");
        final Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, aesKey);

        final byte[] decryptedBytes = cipher.doFinal(encText);

        // The bytes are decoded with the platform default charset.
        final String token = new String(decryptedBytes);

        return token;
    }

}
