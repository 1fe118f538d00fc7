/*
 * Single-method contract that initialises something from two byte arrays, k and v. Implementers
 * may throw the declared JCA exceptions, such as InvalidKeyException or NoSuchPaddingException.
 */
package unnamed;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import javax.crypto.NoSuchPaddingException;

public interface KeyIvInitializer
{
    void initWithKeyAndIv(byte[] k, byte[] v) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, NoSuchPaddingException;
}
