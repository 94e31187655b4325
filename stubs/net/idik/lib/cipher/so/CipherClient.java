/*
 * Stand-in for the app's native string store (a library whose values are compiled into a native
 * library). Nothing hidden is decoded or written here: each value comes from a setting, the Java
 * system property cipher.<name>, and is empty when unset.
 */
package net.idik.lib.cipher.so;

public class CipherClient {

    /** The Base64 of the URL that serves the remote ad settings. */
    public static String adtype() {
        return System.getProperty("cipher.adtype", "");
    }

    /** The key sent with that request. */
    public static String keypara() {
        return System.getProperty("cipher.keypara", "");
    }
}
