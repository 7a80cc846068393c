package com.evdavan.sdk;

/**
 * Marker for the SDK's public entry classes: they keep their names when the SDK is obfuscated.
 */
public interface Proguard {
}
