/*
 * Keeps a random user id in private preferences and hands out a new random key per request.
 */
package com.melrelix.playwiresdk.analytics

import android.content.Context
import java.util.UUID

/**
 * Keeps the user id across launches and hands out request keys.
 */
internal class SessionManager(context: Context) : RequestKeyProvider {
    private val preferences = context.getSharedPreferences("pw_session", Context.MODE_PRIVATE)

    /**
     * The first call creates and stores a UUID. Later calls, including after a restart, read the
     * same id back.
     */
    fun getUserId(): String =
        preferences.getString(USER_ID, null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString(USER_ID, it).apply()
        }

    /**
     * Each call returns a new UUID, so keys never repeat within a session.
     */
    override fun newRequestKey(): RequestKey = RequestKey(UUID.randomUUID().toString())

    private companion object {
        const val USER_ID = "userId"
    }
}
