package com.evtetec.disneylife.utils;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.interfaces.RSAKey;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

public class KeyStoreHelper {
    private static final String AndroidProvider = "AndroidKeyStore";

    /**
     * Returns the RSA modulus of the private key under alias as a decimal string, creating a pair
     * when none exists; stable while the entry persists. Any failure returns the alias itself.
     */
    public static String getKey(String alias, Context context) {

        try {

            // Create a KeyStore of type Android KeyStore
            KeyStore ks = KeyStore.getInstance(AndroidProvider);
            // The Android key store must be loaded with null before entries can be read.
            ks.load(null);

            java.security.KeyStore.Entry t = ks.getEntry(alias, null);
            RSAKey rsa;
            // A missing entry and an entry of another kind both lead to a new pair under this
            // alias.
            if (!(t instanceof KeyStore.PrivateKeyEntry)) {
                // This is Android, if android key store doesn't have an entry with the given key, generate one.
                Calendar startDate = Calendar.getInstance();
                Calendar endDate = Calendar.getInstance();

                // The generated certificate is valid for two years from now.
                endDate.add(Calendar.YEAR, 2);

                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        // You'll use the alias later to retrieve the key.  It's a key for the key!
                        .setAlias(alias)
                        // The subject used for the self-signed certificate of the generated pair
                        .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                        // The serial number used for the self-signed certificate of the
                        // generated pair.
                        .setSerialNumber(BigInteger.ONE)
                        // Date range of validity for the generated pair.
                        .setStartDate(startDate.getTime())
                        .setEndDate(endDate.getTime())
                        .build();

                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", AndroidProvider);
                kpg.initialize(spec);
                KeyPair kp = kpg.generateKeyPair();

                rsa = (RSAKey) kp.getPrivate();
                return rsa.getModulus().toString();
            }

            // Casting assumes RSA keys; an entry of another algorithm throws and falls back to the
            // alias.
            final KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) t;

            /*
            The KeyStore:
            Store certificates (public keys) in the KeyStore
            Store private keys in the KeyStore
            Retrieve those certificates and private keys
             */
            rsa = (RSAKey) entry.getPrivateKey();
            return rsa.getModulus().toString();

        } catch (Exception e) {

            return alias;
        }

    }

}
