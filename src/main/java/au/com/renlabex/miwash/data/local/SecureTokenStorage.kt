/*
 * Keeps a single Sanctum token in EncryptedSharedPreferences, building the master key and
 * encrypted file lazily on first access so that construction does no crypto work.
 */
package au.com.renlabex.miwash.data.local

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Encrypted on-disk storage for the Sanctum token.
 *
 * AES-256-SIV (key) + AES-256-GCM (value), with an AES-256-GCM master key.
 */
@Singleton
class SecureTokenStorage @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val prefs: SharedPreferences by lazy {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            "miwash_secure_prefs",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    /**
     * Returns null when no token has been stored or after clear().
     */
    fun getSanctumToken(): String? = prefs.getString(KEY_TOKEN, null)

    fun setSanctumToken(value: String?) {
        // apply() updates the in-memory map at once and writes to disk asynchronously, so a
        // following getSanctumToken already sees the new value.
        prefs.edit().putString(KEY_TOKEN, value).apply()
    }

    fun clear() {
        prefs.edit().remove(KEY_TOKEN).apply()
    }

    private companion object {
        /**
         * Preference name the token is stored under; renaming it leaves previously saved tokens
         * unread.
         */
        const val KEY_TOKEN = "sanctum_token"
    }
}
