package com.lemonrsa;

import android.util.Base64;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

// Encrypts the password of a ticket request with the server's public key
public class TalsaRenRsa {

	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDCR1hT2/ea/h0x+UGP3B2OTdH8Bda8vd4o8x4pPbWueSpeS/2Ml6Jk8g4Q8KEE5AtAIAh5o1gdUy3K6AQ3p+iY/6OXuj5XuXUq01d353vzO0cdmQzUNM7F8eHZ2IUcZFuWhqOjougJpj4UEhJ4BqaI+jKulwOC7fr3roeg3bXH/QIDAQAB";

	// Base64 (NO_WRAP) of RSA/ECB/PKCS1Padding; a crypto failure is reported as an IOException
	public static String rsaEncrypt(String plain) throws IOException {
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("rsa encrypt failed", e);
		}
	}
}
