/*
 * Calls the object registered as VelletecApp directly, as the page would, checking the stored FCM
 * token, the notice preferences that pick the next push channel, page-driven vibration and WAV
 * clips cached by id. The bridge comes from the WebView shadow of a set-up MainActivity, and a
 * created GabaMessagingService supplies the token and push side.
 */
package com.velletec.mobile

import android.Manifest
import android.app.NotificationManager
import android.os.Looper
import android.os.VibratorManager
import android.util.Base64
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/** A ponte como a página a usa: window.VelletecApp na WebView da MainActivity. */
@RunWith(RobolectricTestRunner::class)
class PonteTest {
    private val app = RuntimeEnvironment.getApplication()
    private val ponte = Robolectric.buildActivity(MainActivity::class.java).setup().get().let {
        shadowOf(it.findViewById<GabaWebView>(R.id.platformWebView)).getJavascriptInterface("VelletecApp") as MainActivity.Ponte
    }
    private val servico = Robolectric.buildService(GabaMessagingService::class.java).create().get()
    /**
     * A getter, so each read takes a fresh shadow of the default vibrator.
     */
    private val vibrador get() = shadowOf(app.getSystemService(VibratorManager::class.java)!!.defaultVibrator)

    @Test
    fun paginaLeOTokenGuardadoPeloFcm() {
        // No token has been stored yet, so the bridge returns an empty string.
        assertEquals("", ponte.pushToken())
        servico.onNewToken("token-1")
        assertEquals("token-1", ponte.pushToken())
    }

    @Test
    fun escolhaDaPaginaEscolheOCanalDoProximoPush() {
        // Both preferences start true before anything is saved.
        assertTrue(ponte.avisoSom() && ponte.avisoVibra())
        ponte.salvarAvisos(false, true)
        assertFalse(ponte.avisoSom())
        assertTrue(ponte.avisoVibra())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // With sound off and vibration on, an urgent message is expected on velletec_msg_vibra.
        servico.onMessageReceived(RemoteMessage.Builder("velletec@fcm").addData("urgent", "1").build())
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification("velletec", 1)
        assertEquals("velletec_msg_vibra", n.channelId)
    }

    @Test
    fun vibraComOPadraoDaPaginaEPadraoVazioNaoFazNada() {
        ponte.vibrar("[]")
        // An empty array must not start any vibration, so the shadow pattern stays null.
        assertNull(vibrador.pattern)
        ponte.vibrar("[300,100,300]")
        // The expected pattern gains a leading 0, the delay slot of an Android vibration pattern,
        // ahead of the page's 300, 100, 300.
        assertArrayEquals(longArrayOf(0, 300, 100, 300), vibrador.pattern)
    }

    @Test
    fun tocaOWavGuardadoPeloIdLimpoEORepeteDoCache() {
        val tocados = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> tocados += shadow }
        val arquivo = File(app.cacheDir, "sons/sino-1.wav")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(arquivo.path), ShadowMediaPlayer.MediaInfo(100, 0))

        val wav = ByteArray(64) { it.toByte() }
        // The id "../sino-1" is expected to be cleaned to sino-1, so the bytes land in
        // sons/sino-1.wav under the cache directory.
        assertTrue(ponte.tocar("../sino-1", Base64.encodeToString(wav, Base64.NO_WRAP)))
        shadowOf(Looper.getMainLooper()).idle()
        assertArrayEquals(wav, arquivo.readBytes())
        // An empty Base64 string replays the file already cached for that id.
        assertTrue(ponte.tocar("sino-1", ""))
        shadowOf(Looper.getMainLooper()).idle()
        // The first player is expected to be released by now while the second is still playing.
        assertEquals(listOf(ShadowMediaPlayer.State.END, ShadowMediaPlayer.State.STARTED), tocados.map { it.state })
        // WAV que o player não consegue abrir: o player novo também é liberado
        assertTrue(ponte.tocar("mudo", Base64.encodeToString(wav, Base64.NO_WRAP)))
        shadowOf(Looper.getMainLooper()).idle()
        // No media info is registered for mudo, so its player cannot open the file, and all three
        // players must end released.
        assertEquals(List(3) { ShadowMediaPlayer.State.END }, tocados.map { it.state })
    }

    @Test
    fun tocarRecusaIdVazioBase64RuimEWavCurtoOuGrande() {
        val ok = Base64.encodeToString(ByteArray(44), Base64.NO_WRAP)
        // 44 bytes pass the size check, so each refusal below has its own cause: an id that cleans
        // to nothing, an empty clip with nothing cached, bad Base64, 43 bytes, or 600001 bytes.
        assertFalse(ponte.tocar("../.", ok))
        assertFalse(ponte.tocar("novo", ""))
        assertFalse(ponte.tocar("ruim", "@@@"))
        assertFalse(ponte.tocar("curto", Base64.encodeToString(ByteArray(43), Base64.NO_WRAP)))
        assertFalse(ponte.tocar("grande", Base64.encodeToString(ByteArray(600_001), Base64.NO_WRAP)))
        // No refused call may leave a file behind in sons.
        assertTrue(File(app.cacheDir, "sons").list()!!.isEmpty())
    }
}
