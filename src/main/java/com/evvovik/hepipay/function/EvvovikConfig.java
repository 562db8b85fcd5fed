/*
 * Produces lowercase hex MD5 digests and builds two values from them. The first is an auth key
 * made from an id and pin plus the SECURITY constant. The second is a double hash of a pin.
 */
package com.evvovik.hepipay.function;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EvvovikConfig {

    public static final String SECURITY="SECURITY_SALT_PLACEHOLDER";

    public static final String md5(final String s) {
        final String MD5 = "MD5";
        String hashtext = "";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF reads the byte as unsigned, and padding keeps two digits per
                // byte. For example, -1 becomes "ff" and 10 becomes "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            hashtext = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashtext;
    }

    public static final String configuration_auth_key(String id,String pin){
        // Inputs are trimmed first, so surrounding spaces do not change the key. The inner digest
        // is joined with SECURITY and then hashed again.
        return md5(md5(id.trim()+pin.trim())+SECURITY);

    }

    public static final String secure(String pin){
        return md5(md5(pin.trim()));

    }
}
