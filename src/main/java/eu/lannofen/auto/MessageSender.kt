/*
 * Posts a text message as JSON to the account's API URL plus the given path, with a bearer token.
 * It returns true only for an HTTP 2xx response. A missing login, an invalid path or any exception
 * gives false.
 */
package eu.lannofen.auto

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/** Žinutės siuntimas POST užklausa į `<apiUrl><path>`. */
object MessageSender {

    /** path turi turėti `/v1/`; conv pridedamas, jei netuščias.
     *  true = HTTP 2xx. */
    fun sendText(ctx: Context, path: String?, conv: String?, text: String): Boolean {
        val auth = AuthStore.getAuth(ctx) ?: return false
        // Paths that lack "/v1/" are refused before any connection is opened.
        if (path.isNullOrBlank() || !path.contains("/v1/")) return false
        var conn: HttpURLConnection? = null
        return try {
            // Trailing slashes are trimmed from the base, so "base/" plus "/v1/msg" gives
            // "base/v1/msg".
            val url = (auth.apiUrl.trimEnd('/') + path)
            conn = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 8000
                readTimeout = 8000
                doOutput = true
                setRequestProperty("Authorization", "Bearer ${auth.token}")
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept", "application/json")
            }
            // The body is {"text", "kind":"text"}, with "conv" added only when it is not blank.
            val body = JSONObject().put("text", text).put("kind", "text")
            if (!conv.isNullOrBlank()) body.put("conv", conv)
            conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            // Reading responseCode sends the request and waits, up to the 8-second timeouts.
            val code = conn.responseCode
            code in 200..299
        } catch (e: Exception) {
            false
        } finally {
            // Runs on every path, including failures.
            conn?.disconnect()
        }
    }
}
