package unnamed

import org.json.JSONArray
import org.json.JSONObject

/**
 * The catalog's JSON, as the server answers and the cache stores it: a model list is an array of
 * names, a version list an array of {versionCode, size, sha256}.
 */
object CatalogJson {
    fun modelJson(models: List<String>): String = JSONArray(models).toString()

    fun versionJson(versions: List<ApkExpectation>): String = JSONArray(versions.map {
        JSONObject().put("versionCode", it.versionCode).put("size", it.size).put("sha256", it.sha256)
    }).toString()
}
