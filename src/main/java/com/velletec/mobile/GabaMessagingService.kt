package com.velletec.mobile

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Recebe mensagens do Firebase e mostra a notificação a partir dos dados recebidos.
 */
class GabaMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // guarda o token novo; a página lê daqui
        PushTokenStore.save(this, token)
    }

    /**
     * Uses only the data payload. A blank title or tag gets a default. urgent and quiet are true
     * only for the exact string "1".
     */
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        PushNotifier.show(
            context = this,
            title = data["title"].orEmpty().ifBlank { "VELLETEC" },
            body = data["body"].orEmpty(),
            url = data["url"].orEmpty(),
            tag = data["tag"].orEmpty().ifBlank { "velletec" },
            urgent = data["urgent"] == "1",
            quiet = data["quiet"] == "1",
        )
    }
}
