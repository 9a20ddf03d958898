/*
 * Feeds FCM data messages to GabaMessagingService and checks the notification it posts: title,
 * text, channel, tag, and the page carried by the tap intent. receber builds the message from
 * key-value pairs and looks the result up by tag and id 1, so tests use distinct tags to keep
 * notices apart. Notification permission is granted before each test, and one test revokes it.
 */
package com.velletec.mobile

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notificacoes get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val servico = Robolectric.buildService(GabaMessagingService::class.java).create().get()

    @Before
    fun permitir() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    private fun receber(vararg dados: Pair<String, String>): Notification? {
        val mensagem = RemoteMessage.Builder("velletec@fcm")
        dados.forEach { (chave, valor) -> mensagem.addData(chave, valor) }
        servico.onMessageReceived(mensagem.build())
        // Without a tag the lookup uses velletec, the tag the service is expected to fall back to.
        return notificacoes.getNotification(dados.toMap()["tag"] ?: "velletec", 1)
    }

    /**
     * Reads the page the tap would open from the PendingIntent's saved intent; null means the url
     * was dropped.
     */
    private fun paginaPedida(n: Notification?) =
        shadowOf(n!!.contentIntent).savedIntent.getStringExtra(PushNotifier.EXTRA_OPEN_URL)

    @Test
    fun mensagemDoFcmViraNotificacaoQueAbreAPagina() {
        val n = receber("title" to "Nova mensagem", "body" to "Oi!", "url" to "sala.html?id=3", "tag" to "sala3", "urgent" to "1")!!
        assertEquals("Nova mensagem", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Oi!", n.extras.getString(Notification.EXTRA_TEXT))
        // Default preferences have sound and vibration on, so an urgent message lands on
        // velletec_msg_som_vibra.
        assertEquals("velletec_msg_som_vibra", n.channelId)
        val abrir = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, abrir.component!!.className)
        assertEquals("sala.html?id=3", abrir.getStringExtra(PushNotifier.EXTRA_OPEN_URL))
    }

    @Test
    fun tituloETagEmBrancoGanhamOPadraoEAMesmaTagSubstitui() {
        assertEquals("VELLETEC", receber("title" to " ", "body" to "um")!!.extras.getString(Notification.EXTRA_TITLE))
        // An empty tag falls back to velletec, so this notice replaces the first one.
        receber("body" to "dois", "tag" to "")
        receber("body" to "outra", "tag" to "sala9")
        // Two remain: the replaced default-tag notice and sala9.
        assertEquals(2, notificacoes.allNotifications.size)
        assertEquals("dois", notificacoes.getNotification("velletec", 1).extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun canalEscolhidoPorUrgenteQuietoEPreferencias() {
        assertEquals("velletec_avisos", receber("tag" to "a")!!.channelId)
        // quiet overrides the preferences and forces the silent channel for an urgent message.
        assertEquals("velletec_msg_silencio", receber("tag" to "b", "urgent" to "1", "quiet" to "1")!!.channelId)
        // Only the exact value "1" counts as urgent; "true" still goes to velletec_avisos.
        assertEquals("velletec_avisos", receber("tag" to "c", "urgent" to "true")!!.channelId)
        AvisoPrefs.salvar(app, som = true, vibra = false)
        assertEquals("velletec_msg_som", receber("tag" to "d", "urgent" to "1")!!.channelId)
        AvisoPrefs.salvar(app, som = false, vibra = false)
        assertEquals("velletec_msg_silencio", receber("tag" to "e", "urgent" to "1")!!.channelId)
    }

    @Test
    fun paginaSoVaiNoToqueQuandoSegura() {
        assertEquals("perfil.html", paginaPedida(receber("tag" to "a", "url" to "perfil.html")))
        for ((tag, url) in listOf("b" to "https://outro.site/a.html", "c" to "../a.html", "d" to "a.html?x=<b>")) {
            // Absolute URLs, parent paths and markup characters all fail the safety check, so no
            // page extra is put on the tap intent.
            assertNull(paginaPedida(receber("tag" to tag, "url" to url)))
        }
    }

    @Test
    fun semPermissaoNaoMostraNada() {
        // Denying here overrides the grant from permitir.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        receber("title" to "x", "urgent" to "1")
        assertTrue(notificacoes.allNotifications.isEmpty())
    }
}
