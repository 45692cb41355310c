/*
 * Streams an encrypted file through a JDK Cipher in 8 KB chunks into a plain file, so the whole
 * book is never held in memory. The caller only learns true or false.
 */
package com.quamera.bookstore.utility;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the EPUB files the book service sends: AES/CBC/PKCS5Padding under the app's key, with
 * the 16-byte IV stored in front of the cipher text.
 */
public class MyCipher {
	private static final byte[] KEY = "bookstore-epub-k".getBytes();

	/**
	 * Writes the plain file to outPath. Returns false, and deletes any partial output, on any
	 * failure.
	 */
	public boolean doDecrypt(String inPath, String outPath) {
		try (InputStream in = new FileInputStream(inPath)) {
			byte[] iv = new byte[16];
			// A file shorter than 16 bytes, such as a 13-byte plain text, throws EOFException here
			// and ends in false.
			new DataInputStream(in).readFully(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
			try (OutputStream out = new FileOutputStream(outPath)) {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					byte[] plain = cipher.update(buffer, 0, count);
					// update can return null when the input so far yields no output block.
					if (plain != null)
						out.write(plain);
				}
				// doFinal checks and strips the padding, so input not made with this key and IV
				// usually fails here.
				out.write(cipher.doFinal());
			}
			return true;
		} catch (Exception e) {
			// Both streams are closed by now, so the partial output can be deleted.
			new File(outPath).delete();
			return false;
		}
	}
}
