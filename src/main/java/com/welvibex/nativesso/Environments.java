/*
 * Integer environment codes stored in credentials and endpoint configurations; 0 is also the
 * deserialization default.
 */
package com.welvibex.nativesso;

/**
 * For environment configuration constants storage.
 */
public class Environments {

    public static final int ENV_DEV = 0;
    public static final int ENV_UAT = 1;
    public static final int ENV_PREPROD = 2;
    public static final int ENV_PROD = 3;
}
