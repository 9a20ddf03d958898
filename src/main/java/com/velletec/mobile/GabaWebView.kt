package com.velletec.mobile

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.webkit.WebView
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat

/**
 * WebView que sabe RECEBER figurinha do teclado.
 *
 * Aqui o teclado fica sabendo os TIPOS de imagem que aceitamos, e o commit vai direto a
 * `aoReceberImagem(uri, mime)`.
 */
class GabaWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    /** (uri, mime) → true se a imagem foi ACEITA. */
    var aoReceberImagem: ((Uri, String) -> Boolean)? = null

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val base = super.onCreateInputConnection(outAttrs) ?: return null
        // Without a receiver, image content is not advertised and the plain connection is
        // returned.
        val receptor = aoReceberImagem ?: return base

        // se o campo não declarou tipos, avisa o teclado que aceitamos estes formatos de imagem
        if (EditorInfoCompat.getContentMimeTypes(outAttrs).isEmpty()) {
            EditorInfoCompat.setContentMimeTypes(
                outAttrs,
                arrayOf("image/png", "image/webp", "image/gif", "image/jpeg"),
            )
        }
        return InputConnectionCompat.createWrapper(base, outAttrs) { inputContentInfo, flags, _ ->
            val temFlag = flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0
            // Permission is requested only when the keyboard grants it. If the request fails, the
            // content is rejected.
            if (temFlag) {
                try {
                    inputContentInfo.requestPermission() // permissão temporária de leitura
                } catch (_: Exception) {
                    // sem permissão para ler a URI: diz que não aceitou
                    return@createWrapper false
                }
            }
            val mimes = (0 until inputContentInfo.description.mimeTypeCount)
                .map { inputContentInfo.description.getMimeType(it) }
            val mime = mimes.firstOrNull { it.startsWith("image/") } ?: "image/png"
            val aceitou = try {
                receptor(inputContentInfo.contentUri, mime)
            } catch (_: Exception) {
                false
            }
            // Access is dropped as soon as the receiver returns, so the receiver must read the URI
            // before returning.
            try {
                inputContentInfo.releasePermission()
            } catch (_: Exception) {
            }
            aceitou
        }
    }
}
