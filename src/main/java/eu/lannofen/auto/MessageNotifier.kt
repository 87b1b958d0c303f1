/*
 * Shows incoming chat messages as Android MessagingStyle notifications, with one notification per
 * conversation, and lets the app re-post or cancel them. handleRemoteMessage and show both get a
 * style in the same way: they look up the active notification with that id and extract its
 * MessagingStyle, or they build a new one. They then add the message and pass it to
 * showNotification. showNotification makes sure the channel exists, attaches the reply and
 * mark-read actions plus an optional open action, and posts under the same id. Posting under the
 * same id replaces the earlier notification, so the message history builds up there.
 */
package eu.lannofen.auto

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput

/**
 * MessagingStyle pranešimai su atsakymo ir "Perskaityta" veiksmais; vienas
 * pranešimas kiekvienam pokalbiui (id = hash(type:conv)).
 */
object MessageNotifier {

    /**
     * Channels exist only from API 26. An existing channel is left unchanged, so a later change to
     * its name or importance here has no effect on installed apps.
     */
    private fun ensureChannel(context: Context, channelId: String) {
        if (Build.VERSION.SDK_INT < 26) return
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (nm.getNotificationChannel(channelId) == null) {
            nm.createNotificationChannel(
                NotificationChannel(channelId, "SoftiMap Family", NotificationManager.IMPORTANCE_HIGH)
            )
        }
    }

    /**
     * Returns null when no active notification has this id, or when that notification carries no
     * messaging style; callers then start a fresh conversation.
     */
    private fun findNotification(context: Context, nid: Int): NotificationCompat.MessagingStyle? {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val sbn = nm.activeNotifications.firstOrNull { it.id == nid } ?: return null
        return sbn.notification?.let { NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(it) }
    }

    /**
     * The reply PendingIntent must be mutable from API 31 so the system can fill in the
     * RemoteInput text. Below API 31 intents are mutable by default, so no flag is needed.
     */
    private fun pendingIntentFlags(): Int {
        return if (Build.VERSION.SDK_INT >= 31) {
            PendingIntent.FLAG_MUTABLE
        } else {
            0
        }
    }

    private fun newBuilder(
        context: Context,
        title: String,
        isGroup: Boolean,
    ): NotificationCompat.MessagingStyle {
        // Naudotojas ("aš") pagal paskyros vardą.
        val me = AuthStore.getAuth(context)?.name?.ifBlank { null } ?: "Aš"
        val builder = NotificationCompat.MessagingStyle(Person.Builder().setName(me).build())
        // Only group chats get a conversation title; one-to-one chats show the sender's name
        // instead.
        if (isGroup) {
            builder.setConversationTitle(title)
            builder.setGroupConversation(true)
        }
        return builder
    }

    /**
     * The id is derived only from type and conv; a null type and an empty type give the same id,
     * for example ":42" for conv "42".
     */
    private fun notificationTag(type: String?, conv: String): Int =
        "${type.orEmpty()}:$conv".hashCode()

    private fun showNotification(
        context: Context,
        nid: Int,
        builder: NotificationCompat.MessagingStyle,
        extras: Bundle,
        editMessage: Boolean,
    ) {
        val manager = NotificationManagerCompat.from(context)
        val canNotify = manager.areNotificationsEnabled()
        // With notifications disabled this returns silently: nothing is posted and no channel is
        // created.
        if (!canNotify) {
            return
        }
        val channelId = extras.getString("channel") ?: "softimap-family"
        ensureChannel(context, channelId)

        // Atsakymas per RemoteInput (PendingIntent turi būti keičiamas).
        val replyAction = NotificationCompat.Action.Builder(
            smallIconRes(context),
            "Atsakyti",
            PendingIntent.getBroadcast(
                context, nid,
                Intent(context, ReplyReceiver::class.java).putExtras(extras),
                PendingIntent.FLAG_UPDATE_CURRENT or pendingIntentFlags(),
            )
        )
            .addRemoteInput(RemoteInput.Builder("softi_reply").setLabel("Atsakyti").build())
            .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_REPLY)
            .setShowsUserInterface(false)
            .build()
        // Both broadcasts use nid as the request code but target different receivers, so they stay
        // separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras on each post.
        // Mark-read needs no input, so its intent is immutable.
        val markReadAction = NotificationCompat.Action.Builder(
            smallIconRes(context),
            "Perskaityta",
            PendingIntent.getBroadcast(
                context, nid,
                Intent(context, MarkReadReceiver::class.java).putExtra("nid", nid),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        )
            .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_MARK_AS_READ)
            .setShowsUserInterface(false)
            .build()

        // A content intent is set only when open_url is present. The intent is limited to this
        // app's package.
        val openIntent = extras.getString("open_url")?.let { url ->
            PendingIntent.getActivity(
                context, nid,
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }

        // New remote messages are posted with editMessage false and alert each time; updates made
        // through show alert only once.
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(smallIconRes(context))
            .setStyle(builder)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setColor(0xFF00BEDC.toInt())
            .setAutoCancel(true)
            // Atnaujinant esamą pranešimą – be pakartotinio signalo.
            .setOnlyAlertOnce(editMessage)
            .addAction(replyAction)
            .addAction(markReadAction)
            .apply { if (openIntent != null) setContentIntent(openIntent) }
            .build()
        // Posting with an id already in use replaces that notification in place.
        manager.notify(nid, notification)
    }

    /** `notification_icon` drawable, jei yra; kitaip programos ikona. */
    private fun smallIconRes(context: Context): Int {
        // getIdentifier returns 0 when the drawable does not exist.
        val id = context.resources.getIdentifier(
            "notification_icon", "drawable", context.packageName,
        )
        return if (id != 0) id else context.applicationInfo.icon
    }

    /**
     * Rodo `display=messaging` žinutę; kitais atvejais arba be `conv`/`text`
     * grąžina false. Žinutė pridedama prie esamo pokalbio pranešimo arba
     * sukuriamas naujas.
     */
    fun handleRemoteMessage(ctx: Context, data: Map<*, *>): Boolean {
        // Only a display value of exactly "messaging" is handled.
        if (data["display"] != "messaging") return false
        val conv = data["conv"] as String? ?: return false
        val text = data["text"] as String? ?: return false
        // A blank sender becomes "?", and a blank title becomes the sender. For example, sender
        // "Ona" with no title gives the title "Ona".
        val sender = (data["sender"] as String?).orEmpty().ifBlank { "?" }
        val title = (data["title"] as String?).orEmpty().ifBlank { sender }
        // Only the string "1" marks a group.
        val isGroup = data["is_group"] == "1"
        // These extras travel with the reply intent and are read back in showNotification for the
        // channel and open_url.
        val type = data["type"] as String?
        val nid = notificationTag(type, conv)

        // Atsakymo ir atidarymo veiksmų duomenys.
        val extras = Bundle().apply {
            putInt("nid", nid)
            putString("title", title)
            putBoolean("is_group", isGroup)
            putString("reply_path", data["reply_path"] as String?)
            putString("reply_conv", data["reply_conv"] as String?)
            putString("open_url", data["open_url"] as String?)
            putString("channel", data["channel"] as String? ?: "softimap-family")
        }

        // Reusing the extracted style keeps earlier messages and their original title; in that
        // case the title and isGroup given here are ignored.
        val builder = findNotification(ctx, nid) ?: newBuilder(ctx, title, isGroup)

        // ts is parsed as epoch milliseconds, and a missing or non-numeric value falls back to
        // now. The person key is sender_id when present, so two senders with the same name remain
        // separate.
        builder.addMessage(
            text,
            (data["ts"] as String?)?.toLongOrNull() ?: System.currentTimeMillis(),
            Person.Builder()
                .setName(sender)
                .setKey(data["sender_id"] as String? ?: sender)
                .build(),
        )
        showNotification(ctx, nid, builder, extras, editMessage = false)
        return true
    }

    /** Prideda žinutę prie esamo pranešimo. Jei pranešimo nėra, sukuria naują,
     *  bet tik kai yra tekstas. */
    fun show(ctx: Context, nid: Int, meta: Bundle, text: String?) {
        // With existing history and a null text, the notification is re-posted unchanged. With no
        // history and a null text, nothing happens.
        val existing = findNotification(ctx, nid)
        val builder = existing ?: run {
            if (text == null) return
            newBuilder(ctx, meta.getString("title").orEmpty(), meta.getBoolean("is_group"))
        }
        if (text != null) {
            // Be siuntėjo (null) – žinutė rodoma kaip paties naudotojo.
            builder.addMessage(text, System.currentTimeMillis(), null as Person?)
        }
        // meta is used as the extras, so it must carry the same keys that handleRemoteMessage
        // stores.
        showNotification(ctx, nid, builder, meta, editMessage = true)
    }

    /**
     * nid must be the id produced by notificationTag for that conversation.
     */
    fun cancel(ctx: Context, nid: Int) {
        NotificationManagerCompat.from(ctx).cancel(nid)
    }

    /**
     * Removes every notification this app has posted, not only message notifications.
     */
    fun cancelAll(ctx: Context) {
        NotificationManagerCompat.from(ctx).cancelAll()
    }
}
