package com.velletec.mobile

import android.content.Intent
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * O início do app sob Robolectric, no papel do Android: abre a MainActivity como o lançador, ou
 * como o toque numa notificação quando -Dpagina=... é dado, e mostra o que o app mostra.
 * Fica fora dos testes padrão; o README diz como rodar.
 */
@RunWith(RobolectricTestRunner::class)
class Iniciar {
    @Test
    fun iniciar() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        System.getProperty("pagina")?.let { intent.putExtra(PushNotifier.EXTRA_OPEN_URL, it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val web = activity.findViewById<GabaWebView>(R.id.platformWebView)!!
        val carregando = activity.findViewById<View>(R.id.platformLoading)!!
        println("URL carregada: " + shadowOf(web).lastLoadedUrl)
        println("carregando: " + (carregando.visibility == View.VISIBLE))
        println("permissão pedida: " + shadowOf(activity).lastRequestedPermission?.requestedPermissions?.toList())
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        println("página terminou; carregando: " + (carregando.visibility == View.VISIBLE))
    }
}
