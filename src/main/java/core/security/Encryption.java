package core.security;

import core.general.Security;

/**
 * One-way form of a password, as it is stored with the local user and sent to the server: the
 * password with "-" after each odd-position character (but the last two), hashed with MD5 over
 * its UTF-16LE bytes, in lowercase hex.
 */
public class Encryption {

    public Encryption() {
    }

    public String Encrypt(String value) {
        return Security.md52(Security.formatpwd(value));
    }
}
