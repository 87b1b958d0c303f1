/*
 * Runs a foreground service that keeps WebSocket connections to the server's realtime endpoint and
 * turns incoming SOS and message events into notifications. onStartCommand needs stored auth. It
 * posts the ongoing notice, rebuilds the sockets and registers a default-network callback. Each
 * RealtimeSocket sends an auth frame when it opens and waits for a "ready" frame, then passes
 * events to handleEvent. On "ready" the global socket also fetches pending notifications over HTTP
 * to cover the time it was down. Socket and reconnect state is mostly changed through mainHandler
 * on the main thread, while the seen-id set is locked because listener threads and the fetch
 * thread both reach it.
 */
package eu.lannofen.auto

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class SoftiRealtimeService : Service() {
  companion object {
    private const val CHANNEL_ID = "softimap-realtime"
    private const val NOTIF_ID = 7001
    /**
     * Set true in onStartCommand and false in onDestroy, and read from any thread by
     * restartIfRunning, hence volatile.
     */
    @Volatile
    private var running = false
    /**
     * Checked only after dedup, so events that arrive while muted are still marked seen and do not
     * appear later when unmuted.
     */
    @Volatile
    private var notificationsMuted = false

    fun isRunning(): Boolean = running

    fun setMuted(muted: Boolean) {
      notificationsMuted = muted
    }

    /**
     * Any exception from starting is dropped, such as the platform refusing a foreground start
     * from the background, so callers get no signal that it failed.
     */
    fun start(ctx: Context) {
      try {
        ContextCompat.startForegroundService(ctx, Intent(ctx, SoftiRealtimeService::class.java))
      } catch (_: Exception) {}
    }

    fun stop(ctx: Context) {
      ctx.stopService(Intent(ctx, SoftiRealtimeService::class.java))
    }

    /**
     * Calling start on a live service delivers onStartCommand again, which rebuilds the sockets
     * with the current auth and family.
     */
    fun restartIfRunning(ctx: Context) {
      // Re-sync the listener only when it is already supposed to be running.
      if (isRunning()) start(ctx.applicationContext)
    }
  }

  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * A read timeout of 0 disables it, so an idle socket between events is not dropped.
   */
  private val httpClient = OkHttpClient.Builder()
    .connectTimeout(30, TimeUnit.SECONDS)
    .readTimeout(0, TimeUnit.MILLISECONDS) // streaming
    .retryOnConnectionFailure(true)
    .build()
  /**
   * Only touched on the main thread: in lifecycle callbacks and in work posted to mainHandler.
   */
  private val sockets = mutableListOf<RealtimeSocket>()
  private var networkCallback: ConnectivityManager.NetworkCallback? = null

  override fun onBind(intent: Intent?): IBinder? = null

  /**
   * Each call rebuilds every socket. Without auth it stops and returns START_NOT_STICKY, so the
   * system does not recreate it.
   */
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    if (AuthStore.getAuth(this) == null) {
      stopSelf()
      return Service.START_NOT_STICKY
    }
    startForegroundNotice()
    running = true
    refreshSockets()
    registerNetworkCallback()
    return Service.START_STICKY
  }

  override fun onDestroy() {
    running = false
    // Drops pending reconnect tasks and posted network work, so nothing reconnects after teardown.
    mainHandler.removeCallbacksAndMessages(null)
    sockets.forEach { it.closeSocket() }
    sockets.clear()
    networkCallback?.let {
      try {
        (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager)
          .unregisterNetworkCallback(it)
      } catch (_: Exception) {}
    }
    networkCallback = null
    super.onDestroy()
  }

  /**
   * The old sockets are marked closed, so their late callbacks do nothing. There is always one
   * global socket, plus a second one when a family is stored.
   */
  private fun refreshSockets() {
    sockets.forEach { it.closeSocket() }
    sockets.clear()
    sockets.add(RealtimeSocket(null)) // global socket without a family
    AuthStore.getFamily(this)?.let { familyId ->
      sockets.add(RealtimeSocket(familyId))
    }
    sockets.forEach { it.connect() }
  }

  /**
   * A callback that is already registered is kept. If registration throws, the field stays null
   * and the next onStartCommand tries again.
   */
  private fun registerNetworkCallback() {
    if (networkCallback != null) return
    val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
    val callback = object : ConnectivityManager.NetworkCallback() {
      override fun onAvailable(network: Network) {
        // onAvailable runs off the main thread, so the work is posted. resetAndConnect leaves
        // sockets that are already ready alone.
        mainHandler.post { sockets.forEach { it.resetAndConnect() } }
      }
    }
    try {
      cm.registerDefaultNetworkCallback(callback)
      networkCallback = callback
    } catch (_: Exception) {}
  }

  // ---- event handling ----------------------------------------------------

  private inner class RealtimeSocket(private val familyId: String?) : WebSocketListener() {
    private var socket: WebSocket? = null
    /**
     * Exponent of the reconnect backoff. It is reset by "ready" or by resetAndConnect.
     */
    private var retryCount = 0
    private var closed = false
    /**
     * True from the server's "ready" frame until the next scheduleReconnect.
     */
    private var ready = false
    private var memberId: String? = null
    private val reconnectTask = Runnable { connect() }

    /**
     * The previous socket is cancelled before being replaced. Its onFailure then fails the
     * identity check and schedules nothing. With no auth it returns without scheduling a retry.
     */
    fun connect() {
      if (closed) return
      val auth = AuthStore.getAuth(this@SoftiRealtimeService) ?: return
      mainHandler.removeCallbacks(reconnectTask)
      try {
        socket?.cancel()
        val request = Request.Builder().url(toRealtimeUrl(auth.apiUrl)).build()
        socket = httpClient.newWebSocket(request, this)
      } catch (_: Exception) {
        scheduleReconnect(0)
      }
    }

    /**
     * Resets the backoff so a network that comes back reconnects at once, not after a long pending
     * delay, which connect removes.
     */
    fun resetAndConnect() {
      if (closed || ready) return
      retryCount = 0
      connect()
    }

    /**
     * closed is set first and is terminal, so any pending reconnect, onClosed and onFailure all
     * become no-ops. Nulling socket also makes the identity checks fail.
     */
    fun closeSocket() {
      closed = true
      mainHandler.removeCallbacks(reconnectTask)
      try {
        socket?.close(1000, "bye")
      } catch (_: Exception) {}
      socket = null
    }

    /**
     * The first frame carries the token, plus familyId only on the family socket.
     */
    override fun onOpen(webSocket: WebSocket, response: Response) {
      val auth = AuthStore.getAuth(this@SoftiRealtimeService) ?: return
      val frame = JSONObject().put("type", "auth").put("token", auth.token)
      familyId?.let { frame.put("familyId", it) }
      webSocket.send(frame.toString())
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
      // Frames that are not JSON are ignored.
      val msg = try { JSONObject(text) } catch (_: Exception) { return }
      when (msg.optString("type")) {
        "ready" -> {
          // Reconnect state is only touched on the main thread.
          mainHandler.post { ready = true; retryCount = 0 }
          // Set on the listener thread and read by later events as the own id. A blank value
          // becomes null.
          memberId = msg.optString("memberId").takeIf { it.isNotBlank() }
          // Socket (re)connected → fill the gap missed while it was down.
          if (familyId == null) Thread { fetchPendingNotifications() }.start()
        }
        "event" -> handleEvent(msg, memberId)
        "error" -> {
          // Force a reconnect (re-auth).
          val unauthorized = msg.optString("code") == "unauthorized"
          mainHandler.post {
            // Forgotten first, so this close's onClosed does not schedule a second, quicker reconnect.
            socket = null
            webSocket.close(1000, null)
            scheduleReconnect(if (unauthorized) 4401 else 0)
          }
        }
      }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
      // OkHttp does not answer the peer's close itself; answering completes it, so onClosed runs.
      webSocket.close(1000, null)
    }

    /**
     * The close code is passed on, so a server close with 4401 or 4403 gets the long backoff.
     * Sockets that were replaced or closed are ignored.
     */
    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
      mainHandler.post { if (webSocket === socket) scheduleReconnect(code) }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
      // Only the current socket reconnects; one that connect() replaced was cancelled on purpose.
      mainHandler.post { if (webSocket === socket) scheduleReconnect(0) }
    }

    /**
     * Example: retryCount 0 gives 1 s, 3 gives 8 s, and 6 or more gives 64 s capped at 60 s. Each
     * delay adds up to 1 s of random jitter. The shift is capped at 6, so a growing retryCount
     * cannot overflow it.
     */
    private fun scheduleReconnect(code: Int) {
      if (closed) return
      ready = false
      // 4401/4403 mean the token/session is rejected: back off hard (5 min)
      // instead of the usual exponential backoff.
      val authRejected = code == 4401 || code == 4403
      val delay = if (authRejected) 300_000L else minOf(60_000L, 1_000L shl minOf(retryCount, 6))
      retryCount += 1
      mainHandler.postDelayed(reconnectTask, delay + Random.nextLong(0L, 1_000L))
    }
  }

  /**
   * Runs on the OkHttp listener thread. Events without a payload object are dropped.
   */
  private fun handleEvent(msg: JSONObject, ownMemberId: String?) {
    val eventType = msg.optString("eventType")
    val payload = msg.optJSONObject("payload") ?: return
    when (eventType) {
      "SOS_CREATED" -> {
        val alert = payload.optJSONObject("alert") ?: return
        // Skip SOS raised by this member.
        if (alert.optString("actor") == ownMemberId) return
        val alertId = alert.optString("id")
        // Dedup runs before the mute check. An alert delivered again, for example by the other
        // socket, is shown only once.
        if (!markIdSeen("sos:$alertId")) return
        if (notificationsMuted) return
        val title = alert.optString("title", "SOS")
        val body = alert.optString("body")
        showSosNotification(title, body, "softimap-sos", "softimapfamily://map")
      }
      "MESSAGE_CREATED", "MESSAGE_NEW", "VOICE_MESSAGE_CREATED" -> {
        val notify = payload.optJSONObject("notify") ?: return
        // MESSAGE_NEW is never filtered by sender; for the other events skip
        // our own send only when the payload identifies us.
        val ev = payload.optJSONObject("message")
        if (eventType != "MESSAGE_NEW") {
          val senderId = ev?.optJSONObject("from")?.optString("id")
          if (senderId != null && senderId == ownMemberId) return
        }
        // Uses the message id, or else the event id. If both are blank, handleNotification skips
        // dedup.
        val stableId = ev?.optString("id").orEmpty().ifBlank { msg.optString("eventId") }
        handleNotification(stableId, notify)
      }
    }
  }

  /**
   * Shared notification path: dedup by stable id, store the fetch anchor,
   * and (unless muted) render via the shared notifier.
   */
  private fun handleNotification(stableId: String, notify: JSONObject) {
    // Called from listener threads and from the fetch thread. Fetched items share the "msg:"
    // namespace, so a realtime event and a fetched item dedup only when their ids are equal.
    if (stableId.isNotBlank() && !markIdSeen("msg:$stableId")) return // Show once.
    // Remember the latest timestamp as the anchor for the pending fetch.
    notify.optString("ts").toLongOrNull()?.let { AuthStore.saveSeen(this, it) }
    if (notificationsMuted) return
    val data = HashMap<String, String>()
    // Every notify value is flattened to a string. Any failure in MessageNotifier is dropped.
    notify.keys().forEach { key -> data[key] = notify.optString(key) }
    try {
      MessageNotifier.handleRemoteMessage(applicationContext, data)
    } catch (_: Exception) {}
  }

  /** Authed fallback fetch on connect covering whatever was missed. */
  private fun fetchPendingNotifications() {
    val auth = AuthStore.getAuth(this) ?: return
    // Uses the saved anchor if it is positive, or else now. With no anchor, the first fetch asks
    // only from the current time.
    val since = (AuthStore.getSeen(this) ?: 0L).takeIf { it > 0 } ?: System.currentTimeMillis()
    try {
      val url = URL("${auth.apiUrl.trimEnd('/')}/v1/notifications/pending/$since")
      with(url.openConnection() as HttpURLConnection) {
        connectTimeout = 8_000
        readTimeout = 10_000
        setRequestProperty("Authorization", "Bearer ${auth.token}")
        // A response other than 200 returns without advancing the anchor, so the next connect asks
        // again from the same point.
        if (responseCode != HttpURLConnection.HTTP_OK) { disconnect(); return }
        val body = inputStream.bufferedReader().use { it.readText() }
        val json = JSONObject(body)
        val items = json.optJSONArray("items")
        if (items != null) {
          for (i in 0 until items.length()) {
            val item = items.optJSONObject(i) ?: continue
            val notify = item.optJSONObject("data") ?: continue
            handleNotification(item.optString("id"), notify)
          }
        }
        // Advance past everything seen, even muted items.
        AuthStore.saveSeen(this@SoftiRealtimeService, json.optLong("now_ms", System.currentTimeMillis()))
      }
    } catch (_: Exception) {
      // Non-fatal: the next connect retries.
    }
  }

  /**
   * Returns true only the first time an id is seen. LinkedHashSet keeps insertion order, so
   * first() is the oldest. At 201 entries the earliest is evicted and could show again later.
   */
  private fun markIdSeen(id: String): Boolean {
    synchronized(seenIds) {
      if (!seenIds.add(id)) return false // already shown
      while (seenIds.size > 200) seenIds.remove(seenIds.first())
      return true
    }
  }
  /**
   * Initialized at construction, before any socket can call markIdSeen.
   */
  private val seenIds = LinkedHashSet<String>()

  /**
   * Returns silently when notifications are disabled. On Android O and above it creates the
   * high-importance channel once.
   */
  private fun showSosNotification(title: String, text: String, channelId: String, openUrl: String) {
    val notifManager = NotificationManagerCompat.from(this)
    if (!notifManager.areNotificationsEnabled()) return
    val nm = getSystemService(NotificationManager::class.java)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(channelId) == null) {
      nm.createNotificationChannel(
        NotificationChannel(channelId, "SoftiMap SOS", NotificationManager.IMPORTANCE_HIGH)
      )
    }
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(openUrl))
      .setPackage(packageName)
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // The request code is the title's hash, so alerts with the same title share and update one
    // PendingIntent.
    val pendingIntent = PendingIntent.getActivity(
      this, title.hashCode(), intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    val notification = NotificationCompat.Builder(this, channelId)
      .setSmallIcon(getNotificationIcon())
      .setContentTitle(title)
      .setContentText(text)
      .setStyle(NotificationCompat.BigTextStyle().bigText(text))
      .setPriority(NotificationCompat.PRIORITY_MAX)
      .setCategory(NotificationCompat.CATEGORY_ALARM)
      .setColor(0xFFEF4444.toInt())
      .setAutoCancel(true)
      .setContentIntent(pendingIntent)
      .build()
    try {
      // The id comes from the title, so a new SOS with the same title replaces the shown one
      // instead of stacking. A SecurityException while posting is dropped.
      notifManager.notify(("sos:$title").hashCode(), notification)
    } catch (_: SecurityException) {}
  }

  // ---- notification + foreground ----------------------------------------

  private fun getNotificationIcon(): Int {
    // getIdentifier returns 0 when no such drawable exists, and the app icon is used instead.
    val softiIcon = resources.getIdentifier("notification_icon", "drawable", packageName)
    return if (softiIcon != 0) softiIcon else applicationInfo.icon
  }

  private fun startForegroundNotice() {
    val nm = getSystemService(NotificationManager::class.java)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
      nm.getNotificationChannel(CHANNEL_ID) == null
    ) {
      // Minimum importance and no badge keep the ongoing notice unobtrusive.
      val channel = NotificationChannel(CHANNEL_ID, "Ryšys pranešimams", NotificationManager.IMPORTANCE_MIN)
      channel.setShowBadge(false)
      nm.createNotificationChannel(channel)
    }
    val launch = packageManager.getLaunchIntentForPackage(packageName)
    val pendingIntent = PendingIntent.getActivity(
      this, 0, launch?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    val notification = NotificationCompat.Builder(this, CHANNEL_ID)
      .setSmallIcon(getNotificationIcon())
      .setContentTitle("SoftiMap Family")
      .setContentText("Pranešimai fone įjungti")
      .setOngoing(true)
      .setShowWhen(true)
      .setPriority(NotificationCompat.PRIORITY_MIN)
      .setContentIntent(pendingIntent)
      .build()
    // From Android 14 startForeground takes a foreground service type, here remote messaging.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      startForeground(NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING)
    } else {
      @Suppress("DEPRECATION")
      startForeground(NOTIF_ID, notification)
    }
  }

  private fun toRealtimeUrl(apiUrl: String): String {
    val base = apiUrl.trimEnd('/')
    return when {
      base.startsWith("https://") -> "wss://" + base.removePrefix("https://")
      base.startsWith("http://") -> "ws://" + base.removePrefix("http://")
      else -> base
    } + "/v1/realtime"
  }
}
