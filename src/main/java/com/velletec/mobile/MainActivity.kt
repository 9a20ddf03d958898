package com.velletec.mobile

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.velletec.mobile.databinding.ActivityPlatformBinding
import org.json.JSONArray
import org.json.JSONObject

/** Tela única do app: a plataforma web dentro da GabaWebView. */
class MainActivity : Activity() {

    private lateinit var binding: ActivityPlatformBinding

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlatformBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val web = binding.platformWebView
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        // o indicador fica visível até a página terminar de carregar
        web.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                binding.platformLoading.visibility = View.GONE
            }
        }
        web.addJavascriptInterface(Ponte(), "VelletecApp")
        web.aoReceberImagem = ::aoReceberImagem
        web.loadUrl(paginaPedida(intent) ?: BuildConfig.PLATFORM_URL)

        if (BuildConfig.PUSH_ENABLED) {
            PushNotifier.ensureChannels(this)
            // Android 13+: pede a permissão de notificar se ainda não tem
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
            }
        }
    }

    // app já aberto: o toque na notificação chega aqui (SINGLE_TOP)
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        paginaPedida(intent)?.let { binding.platformWebView.loadUrl(it) }
    }

    /** Página segura pedida pela notificação, já relativa à plataforma; null se não há. */
    private fun paginaPedida(intent: Intent?): String? =
        intent?.getStringExtra(PushNotifier.EXTRA_OPEN_URL)
            ?.takeIf { PushNotifier.isSafePage(it) }
            ?.let { BuildConfig.PLATFORM_URL + it }

    // Lê a imagem enquanto a permissão vale e entrega à página como data: URL. Se a URI não
    // puder ser lida, a exceção vira false na GabaWebView.
    private fun aoReceberImagem(uri: Uri, mime: String): Boolean {
        val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return false
        val dataUrl = "data:$mime;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
        binding.platformWebView.evaluateJavascript(
            "window.aoReceberImagem(${JSONObject.quote(dataUrl)}, ${JSONObject.quote(mime)})",
            null,
        )
        return true
    }

    /** Ponte da página: window.VelletecApp. */
    inner class Ponte {
        @JavascriptInterface
        fun pushToken(): String = PushTokenStore.read(this@MainActivity)

        @JavascriptInterface
        fun salvarAvisos(som: Boolean, vibra: Boolean) = AvisoPrefs.salvar(this@MainActivity, som, vibra)

        @JavascriptInterface
        fun avisoSom(): Boolean = AvisoPrefs.som(this@MainActivity)

        @JavascriptInterface
        fun avisoVibra(): Boolean = AvisoPrefs.vibra(this@MainActivity)

        /** [padraoJson]: array JSON de milissegundos, ex. "[300,100,300]". */
        @JavascriptInterface
        fun vibrar(padraoJson: String) {
            val lista = JSONArray(padraoJson)
            AvisoLocal.vibrar(this@MainActivity, LongArray(lista.length()) { lista.getLong(it) })
        }

        @JavascriptInterface
        fun tocar(id: String, wavBase64: String): Boolean = AvisoLocal.tocar(this@MainActivity, id, wavBase64)
    }
}
