/*
 * Decides whether ad consent must be asked for and keeps the list of ad providers to show the
 * user. updateConsentStatus first finds the user's region from the SIM, the mobile network and
 * then a web API, all through awaitSuccessfulApiResponseFromNewCall. Outside the listed countries
 * it ends with NOT_REQUIRED. Inside them it compares a provider-list hash from the API with the
 * stored one, to decide whether to restore the earlier consent choice and reuse the cached
 * provider JSON or download the list again. consentStatus and adProviders are public mutable state
 * that each updateConsentStatus run rebuilds, and saveConsentStatus writes consentStatus to shared
 * preferences.
 */
package pelsanex

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.telephony.TelephonyManager

import androidx.preference.PreferenceManager

import java.io.File
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

import me.pelvevio.johannes.customsoundboard.R

import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

import ru.gildor.coroutines.okhttp.await

class PelsaNex(private val context: Context) {

    /**
     * Stored in preferences by constant name, so renaming a constant makes loadConsentStatus fail
     * on values saved earlier.
     */
    enum class ConsentStatus {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED,
        NON_PERSONALIZED,
        FULL,
    }

    class AdProvider(val name: String, val privacyPolicyUrlString: String) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AdProvider> = AdProviderCreator()
        }

        class AdProviderCreator : Parcelable.Creator<AdProvider> {
            override fun createFromParcel(parcel: Parcel): AdProvider {
                // Reads name, then URL, the same order writeToParcel writes them; a null string
                // throws here.
                return AdProvider(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<AdProvider?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(this.name)
            out.writeString(this.privacyPolicyUrlString)
        }
    }

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    var consentStatus: ConsentStatus = ConsentStatus.UNKNOWN
    val adProviders = ArrayList<AdProvider>()
    private val cacheFile = File(context.cacheDir, "ad_providers.json")

    suspend fun updateConsentStatus() {
        // Emptied first so the list holds only what this run loads from the cache or the API.
        adProviders.clear()

        // Read before consentStatus is reassigned, so the earlier stored choice can be restored
        // below.
        val oldConsentStatus = loadConsentStatus()
        val required = isUserInEeaOrUk()
        consentStatus = if (required) {
            ConsentStatus.REQUIRED
        } else {
            ConsentStatus.NOT_REQUIRED
        }

        if (!required) {
            // Only a first run writes here; a choice stored earlier stays in preferences even
            // though the in-memory status is now NOT_REQUIRED.
            if (oldConsentStatus == ConsentStatus.UNKNOWN) {
                saveConsentStatus()
            }
            return
        }

        val oldHash = preferences.getString(context.getString(R.string.pref_ad_providers_hash), null)
        val newHash = getAdProvidersHashFromApi()

        // A failed hash request keeps the stored hash. A new hash drops the cached list, so a
        // failed list download is retried on the next run.
        if (newHash != null && oldHash != newHash) {
            preferences.edit().putString(context.getString(R.string.pref_ad_providers_hash), newHash).apply()
            cacheFile.delete()
        }

        // Example: stored FULL with old hash "a". If the API again returns "a", or fails, the
        // status goes back to FULL. If it returns "b", it stays REQUIRED and the user is asked
        // again.
        if ((oldHash == newHash || newHash == null) && oldConsentStatus != ConsentStatus.UNKNOWN && oldConsentStatus != ConsentStatus.NOT_REQUIRED) {
            consentStatus = oldConsentStatus
        }

        // the cached list is only valid while the hash from the API is unchanged
        if (cacheFile.exists() && oldHash == newHash) {
            // The JSON object maps each provider name to its privacy policy URL. If the hash
            // request fails while a hash is stored, null differs from the stored hash, so this
            // branch is skipped and the list is downloaded.
            val json = JSONObject(cacheFile.readText())
            json.keys().forEach {
                adProviders.add(AdProvider(it, json.getString(it)))
            }
            saveConsentStatus()
            return
        }

        // The body is read inside use so the response is closed; an IOException while reading
        // gives null.
        val adProvidersJson = awaitSuccessfulApiResponseFromNewCall("static", "ad_providers.json")?.use { response ->
            return@use try { response.body?.string() } catch (e: IOException) { null }
        }
        val json = try { adProvidersJson?.let { JSONObject(it) } } catch (e: JSONException) { null }

        // If the download or the parse fails, adProviders stays empty and nothing is cached, but
        // the status is still saved.
        if (adProvidersJson != null && json != null) {
            json.keys().forEach {
                adProviders.add(AdProvider(it, json.getString(it)))
            }
            // The raw text is cached so a later run with the same hash reads it without a request.
            cacheFile.writeText(adProvidersJson)
        }

        saveConsentStatus()
    }

    /**
     * Gives null for a failed request, a missing body, a nonzero status field or malformed JSON.
     */
    private suspend fun getAdProvidersHashFromApi(): String? {
        return awaitSuccessfulApiResponseFromNewCall("api", "custom-soundboard", "consent", "ad-providers-hash")?.use { response ->
            try {
                val responseBody = response.body
                if (responseBody != null) {
                    val json = JSONObject(responseBody.string())
                    if (json.getInt("status") == 0) {
                        json.getString("hash")
                    } else {
                        null
                    }
                } else {
                    null
                }
            } catch (e: IOException) {
                null
            } catch (e: JSONException) {
                null
            }
        }
    }

    /**
     * The network country is checked only when the SIM country is known and not listed. Examples:
     * SIM "us" and the API failing gives false. No SIM country and no API answer gives true.
     */
    private suspend fun isUserInEeaOrUk(): Boolean {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val countryCodeFromSim = getSimCountryIso(telephonyManager)?.lowercase()
        val countryCodeFromNetwork: String?

        if (countryCodeFromSim != null) {
            if (eeaCountries.contains(countryCodeFromSim)) {
                return true
            } else {
                countryCodeFromNetwork = getNetworkCountryIso(telephonyManager)?.lowercase()
                if (countryCodeFromNetwork != null && eeaCountries.contains(countryCodeFromNetwork)) {
                    return true
                }
            }
        } else {
            countryCodeFromNetwork = null
        }

        val countryCodeFromIp = getCountryCodeFromApi()?.lowercase()

        if (countryCodeFromIp != null && eeaCountries.contains(countryCodeFromIp)) {
            return true
        }

        // if no country could be determined at all, assume consent is required
        return countryCodeFromSim == null && countryCodeFromNetwork == null && countryCodeFromIp == null
    }

    // Android gives "" for an unknown country; that counts as none.
    private fun getNetworkCountryIso(telephonyManager: TelephonyManager): String? {
        // On CDMA phones the network country is treated as unknown.
        return if (telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
            telephonyManager.networkCountryIso?.ifEmpty { null }
        } else {
            null
        }
    }

    private fun getSimCountryIso(telephonyManager: TelephonyManager): String? {
        return telephonyManager.simCountryIso?.ifEmpty { null }
    }

    /**
     * Same handling as getAdProvidersHashFromApi, but reads the countryCode field.
     */
    private suspend fun getCountryCodeFromApi(): String? {
        return awaitSuccessfulApiResponseFromNewCall("api", "custom-soundboard", "consent", "get-country-code")?.use { response ->
            try {
                val responseBody = response.body
                if (responseBody != null) {
                    val json = JSONObject(responseBody.string())
                    if (json.getInt("status") == 0) {
                        json.getString("countryCode")
                    } else {
                        null
                    }
                } else {
                    null
                }
            } catch (e: IOException) {
                null
            } catch (e: JSONException) {
                null
            }
        }
    }

    /**
     * Exceptions and non-2xx responses both give null, which callers treat as unknown; a
     * cancellation is passed on. A returned response must be closed by the caller.
     */
    private suspend fun awaitSuccessfulApiResponseFromNewCall(vararg paths: String): Response? {
        val call = buildApiRequest(*paths)
        return try {
            val response = call.await()
            // A non-2xx response is closed here, since the caller never sees it.
            if (response.isSuccessful) response else null.also { response.close() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }

    private fun buildApiRequest(vararg paths: String): Call {
        // Each request builds its own client.
        val client = OkHttpClient()

        // The API's address is a setting, so that a run can point it at another server.
        val urlBuilder = preferences.getString(context.getString(R.string.pref_consent_api_url), "https://consent-api.example")!!
            .toHttpUrl().newBuilder()
        // Each argument becomes one encoded segment. For example, ("api", "custom-soundboard",
        // "consent", "get-country-code") appends /api/custom-soundboard/consent/get-country-code.
        paths.forEach {
            urlBuilder.addPathSegment(it)
        }
        val url = urlBuilder.build()

        val request = Request.Builder()
            .url(url)
            .get()

        return client.newCall(request.build())
    }

    /**
     * Codes are lowercased before lookup, so entries match only when written in lowercase. The
     * array is read once at construction.
     */
    private val eeaCountries = context.resources.getStringArray(R.array.eea_countries)

    /**
     * Missing preference gives UNKNOWN; a stored name that is not a constant makes valueOf throw.
     */
    fun loadConsentStatus(): ConsentStatus {
        return ConsentStatus.valueOf(
            preferences.getString(context.getString(R.string.pref_consent_status), null) ?: ConsentStatus.UNKNOWN.name
        )
    }

    fun saveConsentStatus() {
        // apply writes in the background, so the new value may not be on disk when this returns.
        preferences.edit().putString(context.getString(R.string.pref_consent_status), consentStatus.name).apply()
    }
}
