package com.norvenex.duckynpc.skin;

/**
 * A "textures" property: its Base64 value and its signature, empty when unsigned.
 */
public class SkinData {

    private final String value;
    private final String signature;

    public SkinData(String value, String signature) {
        this.value = value;
        this.signature = signature != null ? signature : "";
    }

    public String getValue() {
        return value;
    }

    public String getSignature() {
        return signature;
    }
}
