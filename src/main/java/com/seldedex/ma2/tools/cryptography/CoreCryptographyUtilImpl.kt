/*
 * Keeps string values in one private preferences file, either encrypted with AES-GCM or raw.
 * [initialize] must run first, because it opens the file and picks the key: a Keystore key when
 * one can be loaded or made, otherwise a local one. Each encrypted value is stored as Base64 of
 * its IV followed by the ciphertext and tag, so [load] can split it again. All writes use commit,
 * so they finish before the call returns.
 */
package com.seldedex.ma2.tools.cryptography

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-GCM encrypted SharedPreferences. The key lives in the Android Keystore where the device has
 * one, otherwise it is generated once and kept in a private preferences file of its own.
 */
object CoreCryptographyUtilImpl : CoreCryptographyUtil {

    private const val PREFERENCES_NAME = "nautilus_secure_preferences"
    private const val KEY_PREFERENCES_NAME = "nautilus_secure_key"
    private const val KEY_ALIAS = "nautilus_core_key"
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    /**
     * The GCM nonce length in bytes; save prepends exactly this many and load reads exactly this
     * many back.
     */
    private const val IV_SIZE = 12

    private lateinit var preferences: SharedPreferences
    private lateinit var secretKey: SecretKey

    override fun initialize(context: Context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        // Any failure on the Keystore path yields null, and the locally stored key is used
        // instead.
        secretKey = keystoreKey() ?: localKey(context)
    }

    private fun keystoreKey(): SecretKey? = runCatching {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (keyStore.getKey(KEY_ALIAS, null) as? SecretKey) ?: KeyGenerator.getInstance("AES", "AndroidKeyStore").run {
            // The Keystore rejects a caller-supplied IV on encryption unless randomized encryption
            // is turned off, and save always supplies its own IV.
            init(
                android.security.keystore.KeyGenParameterSpec.Builder(
                    KEY_ALIAS,
                    android.security.keystore.KeyProperties.PURPOSE_ENCRYPT or android.security.keystore.KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(android.security.keystore.KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(android.security.keystore.KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(false)
                    .build()
            )
            generateKey()
        }
    }.getOrNull()

    private fun localKey(context: Context): SecretKey {
        val keyPreferences = context.getSharedPreferences(KEY_PREFERENCES_NAME, Context.MODE_PRIVATE)
        val stored = keyPreferences.getString(KEY_ALIAS, null)?.let { Base64.decode(it, Base64.NO_WRAP) }
        // A 256-bit key is created only when none is stored yet; it is kept as Base64 so later
        // runs rebuild the same key.
        val raw = stored ?: ByteArray(32).also { SecureRandom().nextBytes(it) }.also {
            keyPreferences.edit().putString(KEY_ALIAS, Base64.encodeToString(it, Base64.NO_WRAP)).commit()
        }
        return SecretKeySpec(raw, "AES")
    }

    override fun save(key: String, value: String) {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION).apply {
            init(Cipher.ENCRYPT_MODE, secretKey, GCMParameterSpec(128, iv))
        }
        // For a 5-byte value the blob is 12 IV bytes, 5 ciphertext bytes and 16 tag bytes, 33
        // bytes in all, which is 44 Base64 characters.
        val encrypted = iv + cipher.doFinal(value.toByteArray(Charsets.UTF_8))
        preferences.edit().putString(key, Base64.encodeToString(encrypted, Base64.NO_WRAP)).commit()
    }

    override fun load(key: String): String? {
        val stored = preferences.getString(key, null) ?: return null
        val bytes = Base64.decode(stored, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION).apply {
            init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(128, bytes, 0, IV_SIZE))
        }
        // doFinal checks the tag and throws when the data or the key differ from those used by
        // save.
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
    }

    override fun remove(key: String) {
        preferences.edit().remove(key).commit()
    }

    /**
     * Reads the same file as load, but a value written here is not ciphertext, so load must not be
     * called on its key.
     */
    override fun getRawString(key: String): String? = preferences.getString(key, null)

    override fun putRawString(key: String, value: String) {
        preferences.edit().putString(key, value).commit()
    }

    override fun getRawLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    override fun putRawLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).commit()
    }
}
