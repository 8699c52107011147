/*
 * Holds a single public static final string constant for shared use.
 */
package com.prirovex.mahencryptorlib;

public class Constants {

    public static final String MAH_ENCHRIPTOR_GITHUB_LINK = "https://github.com/example-dev/MAHEncryptorLib";

}
