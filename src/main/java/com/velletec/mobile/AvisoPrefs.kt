package com.velletec.mobile

import android.content.Context

/**
 * Preferências de como avisar quando chegam mensagens: com som e/ou vibração.
 * As preferências escolhem por qual canal de mensagem a notificação sai (PushNotifier).
 */
object AvisoPrefs {
    private const val PREFS = "velletec_avisos"

    /**
     * apply() writes asynchronously, but reads in this process see the new values at once. Keys
     * never saved read as true.
     */
    fun salvar(context: Context, som: Boolean, vibra: Boolean) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean("som", som).putBoolean("vibra", vibra).apply()

    /** Padrão: som E vibração, até o usuário escolher o contrário. */
    fun som(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("som", true)

    fun vibra(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("vibra", true)
}
