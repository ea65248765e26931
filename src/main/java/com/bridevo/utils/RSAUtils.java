/*
 * RSA helpers: loadPublicKey turns Base64 text into a PublicKey, and both encryptData and
 * decryptData go through doFinal, which builds a new Cipher on every call, so calls share no
 * cipher state. One call handles a single block: with this padding the plaintext may be at most
 * the key length in bytes minus 11, e.g. 117 bytes for a 1024-bit key, and longer input fails as
 * IllegalStateException.
 */
package com.bridevo.utils;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 v1.5 padding. Keys come as Base64 of their X.509 encoding.
 */
public final class RSAUtils {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private RSAUtils() {
    }

    public static PublicKey loadPublicKey(String publicKeyBase64) {
        try {
            byte[] encoded = Base64.decode(publicKeyBase64, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            throw new IllegalArgumentException("Invalid RSA public key", e);
        }
    }

    public static byte[] encryptData(byte[] data, PublicKey publicKey) {
        return doFinal(Cipher.ENCRYPT_MODE, publicKey, data);
    }

    public static byte[] decryptData(byte[] encryptedData, PrivateKey privateKey) {
        return doFinal(Cipher.DECRYPT_MODE, privateKey, encryptedData);
    }

    private static byte[] doFinal(int mode, java.security.Key key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
