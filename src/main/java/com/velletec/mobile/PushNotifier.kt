package com.velletec.mobile

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/** Monta e mostra a notificação; o toque abre o app na página indicada. */
object PushNotifier {

    /** Extra que carrega a página onde o app deve cair ao abrir pela notificação. */
    const val EXTRA_OPEN_URL = "com.velletec.mobile.OPEN_URL"

    // CANAIS DE MENSAGEM: um por combinação de som/vibração, mais o silencioso.
    private const val CANAL_AVISOS = "velletec_avisos"             // outros avisos (não urgentes)
    /**
     * A channel's sound and vibration cannot be changed after creation. Each preference
     * combination therefore gets its own channel, and switching preferences picks a different
     * channel.
     */
    private const val CANAL_SOM_VIBRA = "velletec_msg_som_vibra"   // mensagem com som e vibração
    private const val CANAL_VIBRA = "velletec_msg_vibra"           // mensagem só com vibração
    private const val CANAL_SOM = "velletec_msg_som"               // mensagem só com som
    private const val CANAL_SILENCIO = "velletec_msg_silencio"

    // canais antigos, apagados sempre que os canais são criados
    private val CANAIS_ANTIGOS = listOf("velletec_mensagens", "velletec_mensagens_2")

    // padrão em ms: pausa, vibra, pausa, vibra
    private val VIBRACAO = longArrayOf(0, 250, 120, 250)

    // só página simples: "nome.html", opcionalmente com query leve
    private val PAGINA_SEGURA = Regex("^[a-z0-9-]+\\.html(\\?[A-Za-z0-9=&_.%-]*)?$")

    // verde VELLETEC, cor de destaque da notificação
    private const val VERDE_VELLETEC = 0xFF55C900.toInt()

    // bitmap guardado: monta o ícone grande UMA vez e reusa a cada push
    private var iconeGrandeGuardado: Bitmap? = null

    /** true se a URL é uma página segura para abrir pela notificação. */
    fun isSafePage(url: String): Boolean = url.matches(PAGINA_SEGURA)

    // ícone grande: recorte central do ícone do app, escalado; null se falhar
    private fun iconeGrande(context: Context): Bitmap? {
        // Built on the first success and then reused. A failure returns null and is retried on the
        // next push.
        iconeGrandeGuardado?.let { return it }
        return try {
            // Example: density 3.0 gives 192 px, while density 1.0 gives 64, which is raised to
            // 96.
            val d = (64f * context.resources.displayMetrics.density).toInt().coerceAtLeast(96)
            val src = BitmapFactory.decodeResource(context.resources, R.drawable.velletec_launcher_wood)
                ?: return null
            // recorta o centro (62% do lado menor)
            val lado = (minOf(src.width, src.height) * 0.62f).toInt()
            // Centred crop. Example: a 512x512 source gives lado 317 and x = y = 97.
            val x = (src.width - lado) / 2
            val y = (src.height - lado) / 2
            val recorte = Bitmap.createBitmap(src, x, y, lado, lado)
            val bmp = Bitmap.createScaledBitmap(recorte, d, d, true)
            // guarda SÓ o pronto e libera os intermediários
            if (recorte !== src) src.recycle()
            // createBitmap and createScaledBitmap can return their input unchanged, so only
            // distinct intermediates are recycled and the kept bitmap never is.
            if (bmp !== recorte) recorte.recycle()
            iconeGrandeGuardado = bmp
            bmp
        } catch (_: Throwable) {
            null
        }
    }

    /** Cria (ou atualiza) os canais de notificação. */
    fun ensureChannels(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return

        // Deleting an id that does not exist does nothing, so this is safe to repeat.
        CANAIS_ANTIGOS.forEach { manager.deleteNotificationChannel(it) }

        // Recreating an existing id updates only the name and description; settings the user
        // changed on the channel are kept.
        val somVibra = NotificationChannel(CANAL_SOM_VIBRA, "Mensagens (som e vibração)", NotificationManager.IMPORTANCE_HIGH).apply {
            description = "Mensagens novas, convites e pedidos que precisam de resposta."
            enableVibration(true); vibrationPattern = VIBRACAO
        }
        manager.createNotificationChannel(somVibra)

        // No setSound call, so this channel keeps the default notification sound.
        val som = NotificationChannel(CANAL_SOM, "Mensagens (só som)", NotificationManager.IMPORTANCE_HIGH).apply {
            description = "Mensagens novas, convites e pedidos que precisam de resposta."
            enableVibration(false)
        }
        manager.createNotificationChannel(som)

        // canal SEM som, só a vibração
        val vibra = NotificationChannel(CANAL_VIBRA, "Mensagens (só vibração)", NotificationManager.IMPORTANCE_HIGH).apply {
            description = "Mensagens novas, convites e pedidos que precisam de resposta."
            setSound(null, null)
            enableVibration(true); vibrationPattern = VIBRACAO
        }
        manager.createNotificationChannel(vibra)

        // LOW: sem som e sem vibração
        val silencioso = NotificationChannel(CANAL_SILENCIO, "Mensagens (silencioso)", NotificationManager.IMPORTANCE_LOW).apply {
            description = "Mensagens novas, convites e pedidos que precisam de resposta."
            setSound(null, null)
            enableVibration(false)
        }
        manager.createNotificationChannel(silencioso)

        val avisos = NotificationChannel(CANAL_AVISOS, "Outros avisos", NotificationManager.IMPORTANCE_DEFAULT).apply {
            description = "Novidades das salas que você acompanha."
        }
        manager.createNotificationChannel(avisos)
    }

    fun show(context: Context, title: String, body: String, url: String, tag: String, urgent: Boolean, quiet: Boolean = false) {
        // Android 13+: sem a permissão, simplesmente não avisa
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) return

        // Runs on every push so the target channel exists before notify.
        ensureChannels(context)

        // urgente ou quieto vai por um canal de mensagem, conforme as preferências;
        // o resto vai pelo canal de outros avisos
        val canal = if (urgent || quiet) {
            // quiet overrides urgent and always uses the silent channel.
            if (quiet) CANAL_SILENCIO else {
                val som = AvisoPrefs.som(context)
                val vibra = AvisoPrefs.vibra(context)
                when {
                    som && vibra -> CANAL_SOM_VIBRA
                    som -> CANAL_SOM
                    vibra -> CANAL_VIBRA
                    else -> CANAL_SILENCIO // todos desligados
                }
            }
        } else CANAL_AVISOS

        // Non-urgent notices on CANAL_AVISOS honour the sound preference through setSilent, since
        // that channel always has sound.
        val silencioso = quiet || (!urgent && !AvisoPrefs.som(context))

        // o toque abre o app; só página segura vai junto no extra
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Any other URL opens the app without the extra.
            if (isSafePage(url)) putExtra(EXTRA_OPEN_URL, url)
        }
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // The request code comes from the tag. Different tags keep separate PendingIntents, so
        // FLAG_UPDATE_CURRENT only replaces the extra for the same tag.
        val pending = PendingIntent.getActivity(context, tag.hashCode(), intent, flags)

        val builder = NotificationCompat.Builder(context, canal)
            .setSmallIcon(R.drawable.ic_stat_velletec)
            .setColor(VERDE_VELLETEC)
            .setLargeIcon(iconeGrande(context))
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setPriority(if (urgent) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(if (urgent) NotificationCompat.CATEGORY_MESSAGE else NotificationCompat.CATEGORY_SOCIAL)
            .setContentIntent(pending)
            .setSilent(silencioso)

        try {
            // Tag plus the constant id means a new notice with the same tag replaces the old one.
            NotificationManagerCompat.from(context).notify(tag, NOTIF_ID, builder.build())
        } catch (_: SecurityException) {
            // permissão retirada entre o check e o post: perde só este aviso
        }
    }

    // id CONSTANTE: notificação com a mesma tag substitui a anterior em vez de empilhar
    private const val NOTIF_ID = 1
}
