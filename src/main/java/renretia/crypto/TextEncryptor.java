package renretia.crypto;

import com.google.inject.ImplementedBy;

/**
 * A text encryption mechanism that takes plain text and converts it to encrypted text.
 *
 */
@ImplementedBy(IdentityMapping.class)
public interface TextEncryptor {

	/**
	 * Without another binding, Guice injects IdentityMapping for this interface.
	 */
	public String encrypt(String plainText);
	public String decrypt(String cipherText);

}
