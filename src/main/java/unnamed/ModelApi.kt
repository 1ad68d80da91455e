package unnamed

import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray

/** A catalog server: id starts every cache key of its lists. */
class CatalogSource(@JvmField val id: String, @JvmField val baseUrl: String)

/**
 * Asks the catalog server for the model list and a model's version list. A failed connection or a
 * non-2xx answer is an IOException.
 */
class ModelApi(@JvmField val source: CatalogSource, private val client: OkHttpClient) {
    fun fetchModels(): List<String> = parseModels(get("models"))

    fun fetchVersions(model: String): List<ApkExpectation> = parseVersions(get("models", model, "versions"))

    fun parseModels(json: String): List<String> = JSONArray(json).let { array -> List(array.length()) { array.getString(it) } }

    fun parseVersions(json: String): List<ApkExpectation> = JSONArray(json).let { array ->
        List(array.length()) {
            val entry = array.getJSONObject(it)
            ApkExpectation(entry.getLong("versionCode"), entry.getLong("size"), entry.getString("sha256"))
        }
    }

    private fun get(vararg segments: String): String {
        val url = source.baseUrl.toHttpUrl().newBuilder().apply { segments.forEach { addPathSegment(it) } }.build()
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            return response.body.string()
        }
    }
}
