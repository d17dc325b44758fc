/*
 * Provides the encryption for report data: a random 16-character AES key, AES-CBC encryption of a
 * payload under that key, and RSA encryption under a bundled public key. Both encrypt methods
 * return Base64 text, or null on failure. The methods share only the random source and the Base64
 * helpers, and none of them calls another.
 */
package com.example.sadas.report_data

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object EncryptHelper {

    private const val AES_ALGORITHM = "AES/CBC/PKCS5Padding"
    private const val RSA_ALGORITHM = "RSA/ECB/PKCS1Padding"
    private val random = SecureRandom()
    /**
     * Parsed once, on first use of the object, from Base64 X.509 public-key bytes; a parsing
     * failure would surface as an initialization error of the whole object.
     */
    private val publicKey: PublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQD9ZEzmj4sUOL7upDIOURQXKouimpF/BRwSLIEbKgthuvXyK7y3tbaimTQF0UhUx2kE9YEs3e6dnco44RC242VbpXYZVwsn3DTaw8krHkUTdVf8lVdNbmXLHMa5jPOaIYfTGdPWulJ3KQpOE5o2BiaQHFPj8cAt8EFYUbbew43DIQIDAQAB"
        .decodeFromBase64()
        .let { byteArray: ByteArray ->
            X509EncodedKeySpec(byteArray).let { keySpec: X509EncodedKeySpec ->
                KeyFactory.getInstance("RSA")
                    .generatePublic(keySpec)
            }
        }

    /**
     * 生成AES加密密钥，16位数字、字母组成
     */
    fun makeRandomSecretKeyOfAES(): String {
        val sb = StringBuilder()
        for (i in 0 until 16) {
            val isLetter =
                random.nextInt(2) % 2 == 0// true：字母   false：数字
            sb.append(
                if (isLetter) {
                    val choice = if (random.nextInt(2) % 2 == 0) 65 else 97      // 65是A的ASCII码，97是a的ASCII码
                    (choice + random.nextInt(26)).toChar()
                } else {
                    // Appending an Int adds its decimal text, so this branch yields one character
                    // from '0' to '9'.
                    random.nextInt(10)
                }
            )
        }
        return sb.toString()
    }

    fun encryptWithAESToBase64(data: ByteArray, secretKey: ByteArray): String? {
        return if (data.isEmpty() || secretKey.isEmpty()) null else {
            try {
                // The same key bytes also serve as the IV below; CBC needs a 16-byte IV, so only a
                // 16-byte key, such as the UTF-8 bytes of makeRandomSecretKeyOfAES, gets past
                // init, and anything else returns null.
                val aesKey = SecretKeySpec(secretKey, "AES").let {
                    SecretKeySpec(it.encoded, "AES")
                }
                val iv = IvParameterSpec(secretKey)
                Cipher.getInstance(AES_ALGORITHM).let {
                    it.init(Cipher.ENCRYPT_MODE, aesKey, iv)
                    it.doFinal(data).encodeToBase64()
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    fun encryptWithRSAToBase64(data: ByteArray): String? {
        return try {
            Cipher.getInstance(RSA_ALGORITHM).let {
                it.init(Cipher.ENCRYPT_MODE, publicKey)
                it.doFinal(data).encodeToBase64()
            }
        } catch (e: Exception) {
            null
        }
    }

    internal fun ByteArray.encodeToBase64(): String {
        return Base64.encode(this, Base64.DEFAULT).let {
            String(it, Charsets.UTF_8)
        }
    }

    internal fun String.decodeFromBase64(): ByteArray {
        return Base64.decode(this, Base64.DEFAULT)
    }
}
