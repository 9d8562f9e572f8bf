/*
 * Supplies a TextEncryptor whose encrypt and decrypt both return their argument unchanged, null
 * included.
 */
package renretia.crypto;

/**
 * The default TextEncryptor: the text is left as it is.
 */
public class IdentityMapping implements TextEncryptor {

	@Override
	public String encrypt(String plainText) {
		return plainText;
	}

	@Override
	public String decrypt(String cipherText) {
		return cipherText;
	}

}
