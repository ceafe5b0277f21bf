package com.minovel.library.util;

public class VerifyTools {

    /** XORs byte i of the content with token[i % 4]; the same call decrypts. */
    public static byte[] tokensEncrypt(byte[] token, byte[] content) {
        byte[] out = new byte[content.length];
        for (int i = 0; i < content.length; i++) {
            out[i] = (byte) (content[i] ^ token[i % 4]);
        }
        return out;
    }
}
