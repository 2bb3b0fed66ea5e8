// Stand-in for authlib's Property: a named profile property with its value and signature.
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
}
