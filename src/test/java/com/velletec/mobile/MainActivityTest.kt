/*
 * Drives MainActivity under Robolectric and checks the URL it loads, the page a notification asks
 * for on cold start and through onNewIntent, the push setup in onCreate, and keyboard images
 * committed through the WebView's input connection. Robolectric does not render pages, so the
 * tests read the shadow's last loaded URL and last evaluated JavaScript, and they call
 * onPageFinished by hand. Each test builds its own activity.
 */
package com.velletec.mobile

import android.Manifest
import android.app.NotificationManager
import android.content.ClipDescription
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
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
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * A null page leaves the extra out, which is the launcher case where paginaPedida yields null.
     */
    private fun intentDe(pagina: String?) = Intent(app, MainActivity::class.java).apply {
        if (pagina != null) putExtra(PushNotifier.EXTRA_OPEN_URL, pagina)
    }

    private fun web(activity: MainActivity) = activity.findViewById<GabaWebView>(R.id.platformWebView)!!

    @Test
    fun abreAPlataformaEEscondeOIndicadorQuandoAPaginaTermina() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val web = web(activity)
        val carregando = activity.findViewById<View>(R.id.platformLoading)!!
        assertEquals(BuildConfig.PLATFORM_URL, shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        assertTrue(web.settings.domStorageEnabled)
        assertEquals(View.VISIBLE, carregando.visibility)
        // Robolectric never finishes a load, so the test fires onPageFinished on the installed
        // client itself; until then the indicator must stay visible.
        shadowOf(web).webViewClient.onPageFinished(web, BuildConfig.PLATFORM_URL)
        assertEquals(View.GONE, carregando.visibility)
    }

    @Test
    fun paginaSeguraDaNotificacaoAbreFrioEComAppAberto() {
        val controle = Robolectric.buildActivity(MainActivity::class.java, intentDe("sala.html?id=3")).setup()
        val web = web(controle.get())
        assertEquals(BuildConfig.PLATFORM_URL + "sala.html?id=3", shadowOf(web).lastLoadedUrl)
        // newIntent stands in for a tap while the activity is already open, and the same WebView
        // must load the new page.
        controle.newIntent(intentDe("perfil.html"))
        assertEquals(BuildConfig.PLATFORM_URL + "perfil.html", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun paginaInseguraAbreOInicioFrioENaoMudaNadaComAppAberto() {
        val controle = Robolectric.buildActivity(MainActivity::class.java, intentDe("https://outro.site/x.html")).setup()
        val web = web(controle.get())
        // An absolute URL fails PushNotifier.isSafePage, so the cold start falls back to
        // PLATFORM_URL.
        assertEquals(BuildConfig.PLATFORM_URL, shadowOf(web).lastLoadedUrl)
        controle.newIntent(intentDe("../sala.html"))
        controle.newIntent(intentDe(null))
        // Neither the parent-path page nor a missing extra may trigger a load, so the last URL is
        // still the one from the cold start.
        assertEquals(BuildConfig.PLATFORM_URL, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun preparaOPushCriandoOsCanaisEPedindoAPermissaoSoQuandoFalta() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val canais = shadowOf(app.getSystemService(NotificationManager::class.java)).notificationChannels.map { it.id }
        assertTrue(canais.containsAll(listOf("velletec_msg_som_vibra", "velletec_msg_som", "velletec_msg_vibra", "velletec_msg_silencio", "velletec_avisos")))
        // This holds only when BuildConfig.PUSH_ENABLED is true and Robolectric runs at API 33 or
        // above, since onCreate asks for the permission only under both conditions.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Once the permission is granted, a fresh activity must not ask again, so its last
        // requested permission stays null.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity::class.java).setup().get()).lastRequestedPermission)
    }

    private fun colar(web: GabaWebView, uri: Uri): Boolean {
        val info = EditorInfo()
        val conexao = web.onCreateInputConnection(info)!!
        val conteudo = InputContentInfoCompat(uri, ClipDescription("figurinha", arrayOf("image/webp")), null)
        // Returns what the input connection reports for a commit of a webp image with no link URI
        // and flags 0, the path a keyboard takes.
        return InputConnectionCompat.commitContent(conexao, info, conteudo, 0, null)
    }

    @Test
    fun figurinhaDoTecladoChegaAPaginaComoDataUrl() {
        val web = web(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        val info = EditorInfo()
        web.onCreateInputConnection(info)
        // Inside the activity a receiver is set, so the connection advertises image/webp in the
        // EditorInfo.
        assertTrue(EditorInfoCompat.getContentMimeTypes(info).contains("image/webp"))

        val uri = Uri.parse("content://teclado/figurinha.webp")
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        assertTrue(colar(web, uri))
        // Bytes 1, 2, 3 encode to AQID, and both arguments pass through JSONObject.quote, which is
        // why the slashes appear escaped.
        assertEquals("window.aoReceberImagem(\"data:image\\/webp;base64,AQID\", \"image\\/webp\")", shadowOf(web).lastEvaluatedJavascript)
    }

    @Test
    fun imagemRecusadaQuandoNaoHaReceptorEleRecusaFalhaOuAUriNaoLe() {
        val solta = GabaWebView(app)
        val info = EditorInfo()
        assertTrue(solta.onCreateInputConnection(info) != null)
        // A WebView with no receiver still returns a connection but advertises no image types.
        assertTrue(EditorInfoCompat.getContentMimeTypes(info).isEmpty())

        val uri = Uri.parse("content://teclado/x.png")
        solta.aoReceberImagem = { _, _ -> false }
        assertFalse(colar(solta, uri))
        solta.aoReceberImagem = { _, _ -> throw IllegalStateException() }
        // A receiver that throws must turn into false rather than propagate.
        assertFalse(colar(solta, uri))

        val web = web(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        assertFalse(colar(web, Uri.parse("content://ninguem/serve.png")))
        // The unregistered URI cannot be read, so the commit is refused and no JavaScript reaches
        // the page.
        assertNull(shadowOf(web).lastEvaluatedJavascript)
    }
}
