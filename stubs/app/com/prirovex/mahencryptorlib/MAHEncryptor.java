/*
 * Stand-in for the MAHEncryptor library, which is not served here. It decodes nothing: decode
 * always throws, as a wrong key does, so the strings that the app hides stay hidden.
 */
package com.prirovex.mahencryptorlib;

public class MAHEncryptor {

    public static MAHEncryptor newInstance(String key) {
        return new MAHEncryptor();
    }

    public String decode(String encoded) throws Exception {
        throw new Exception("This stand-in decodes nothing");
    }
}
