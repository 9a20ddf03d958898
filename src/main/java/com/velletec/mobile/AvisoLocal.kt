package com.velletec.mobile

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationAttributes
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Base64
import java.io.File
import java.io.IOException

/**
 * Aviso local (som + vibração) disparado DIRETO da página, sem passar pelo servidor.
 */
object AvisoLocal {

    /**
     * Playback is posted to this main-thread handler, so every change to tocando runs on one
     * thread.
     */
    private val principal = Handler(Looper.getMainLooper())
    private const val MAX_WAV = 600_000 // tamanho máximo aceito do WAV decodificado, em bytes

    // atributos de notificação, com o conteúdo marcado como sonificação
    private fun atributosDeAviso(): AudioAttributes =
        AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

    /**
     * Vibra o celular com o padrão [padrao] (milissegundos alternando vibração/pausa).
     * Aparelho sem vibrador ou padrão vazio: não faz nada.
     */
    fun vibrar(context: Context, padrao: LongArray) {
        // From API 31 the default vibrator comes from VibratorManager; older versions ask for
        // Vibrator directly.
        val vib: Vibrator? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(VibratorManager::class.java)?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Vibrator::class.java)
        }
        if (vib == null || !vib.hasVibrator() || padrao.isEmpty()) return
        // o 0 inicial é a pausa antes de começar; depois o padrão alterna vibração/pausa
        val efeito = VibrationEffect.createWaveform(longArrayOf(0L) + padrao, -1)
        try {
            // API 33+ takes VibrationAttributes; older versions take the notification
            // AudioAttributes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                vib.vibrate(
                    efeito,
                    VibrationAttributes.createForUsage(
                        VibrationAttributes.USAGE_NOTIFICATION,
                    ),
                )
            } else {
                vib.vibrate(efeito, atributosDeAviso())
            }
        } catch (_: Exception) {
            // perder a vibração não pode derrubar nada
        }
    }

    // player ÚNICO: tocar de novo corta o anterior
    private var tocando: MediaPlayer? = null

    /**
     * Toca o WAV em base64 uma vez, guardado em cache pelo [id]. Corta o som em curso.
     * @return false se o id ou o WAV vieram inválidos.
     */
    @Throws(IOException::class)
    fun tocar(context: Context, id: String, wavBase64: String): Boolean {
        // The id becomes a file name. Keeping only letters, digits and '-' removes '/' and '.', so
        // the file stays inside sons. Example: "a/b.c" becomes "abc".
        val seguro = id.filter { it.isLetterOrDigit() || it == '-' }.take(48)
        if (seguro.isEmpty()) return false
        val dir = File(context.cacheDir, "sons")
        dir.mkdirs()
        val arquivo = File(dir, "$seguro.wav")
        // A cached file wins: a repeated id plays the stored sound and ignores wavBase64.
        if (!arquivo.exists()) {
            if (wavBase64.isEmpty()) return false
            val bytes = try {
                Base64.decode(wavBase64, Base64.NO_WRAP)
            } catch (_: IllegalArgumentException) {
                return false
            }
            // 44 bytes is the size of a canonical WAV header, so shorter data cannot be a playable
            // WAV.
            if (bytes.size > MAX_WAV || bytes.size < 44) return false
            arquivo.writeBytes(bytes) // grava antes de tocar: MediaPlayer lê por caminho
        }
        // Returns true before playback happens; playback failures inside the post are never
        // reported to the caller.
        principal.post {
            var mp: MediaPlayer? = null
            try {
                // Releases the previous player first, so at most one sound plays.
                tocando?.release()
                mp = MediaPlayer()
                mp.setAudioAttributes(atributosDeAviso())
                mp.setDataSource(arquivo.path)
                mp.setOnCompletionListener {
                    it.release()
                    // A newer call may already have replaced tocando, so it is cleared only if it
                    // still points to this player.
                    if (tocando === it) tocando = null
                }
                mp.prepare()
                mp.start()
                tocando = mp
            } catch (_: Exception) {
                // áudio é bônus: se o aparelho não tocar, segue sem som
                mp?.release()
                tocando = null
            }
        }
        return true
    }
}
