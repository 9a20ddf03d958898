package com.velletec.mobile

import android.content.Context

/**
 * Guarda o token FCM do dispositivo em SharedPreferences, para sobreviver ao reinício do app.
 */
object PushTokenStore {
    private const val PREFS = "velletec_push"
    private const val KEY = "token"

    /**
     * apply() persists asynchronously; read() in this process sees the new token at once.
     */
    fun save(context: Context, token: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, token).apply()
    }

    /** Token salvo, ou "" se ainda não chegou um. */
    fun read(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "") ?: ""
}
