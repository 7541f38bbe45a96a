/*
 * Builds a GeoIpLookup from an optional JSON config string holding a list of provider entries.
 * create registers this class as Gson's deserializer for Provider, so every list element passes
 * through deserialize. deserialize reads a provider name and, when it matches
 * GeoIpConfigData.NAME, hands the nested config to parseIpify. The first element that yields a
 * provider wins; a null config, a parse failure or no usable entry all fall back to NoProvider.
 */
package com.obdaro.mlndata.compliance.geoip

import com.obdaro.mlndata.compliance.geoip.GeoIpLookup.NoProvider
import com.obdaro.mlndata.compliance.geoip.GeoIpLookup.Provider
import com.obdaro.mlndata.compliance.geoip.ipify.GeoIpConfigData
import com.obdaro.mlndata.compliance.geoip.ipify.GeoIpProvider
import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import com.github.salomonbrys.kotson.isWildcard
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class GeoIpLookupFactory(private val network: OkNetwork): JsonDeserializer<Provider> {

    companion object {
        @JvmStatic
        fun create(network: OkNetwork, config: String?, gson: Gson = OkUtil.gson()) : GeoIpLookup {
            val fact = GeoIpLookupFactory(network)
            // Works on a copy of the given Gson, so the Provider adapter applies only to this
            // parse.
            val finalGson: Gson = gson.newBuilder().registerTypeAdapter(Provider::class.java, fact).create()
            val provider: Provider? = try {
                if (config != null) {
                    val typ = object : TypeToken<List<Provider?>>() {}.type
                    // Null elements come from entries that deserialize rejects; for example, a
                    // list of an unknown provider followed by a valid ipify entry picks the ipify
                    // provider.
                    finalGson.fromJson<List<Provider?>>(
                        config,
                        if (typ is ParameterizedType && typ.isWildcard()) typ.rawType else TypeToken.getParameterized(List::class.java, Provider::class.java).type
                    )?.firstOrNull { it != null }
                } else null
            } catch (_: Throwable) {
                // Any exception during parsing, not only malformed JSON, leaves the lookup on
                // NoProvider.
                null
            }

            return GeoIpLookup(provider ?: NoProvider)
        }
    }

    data class Data(
        @Expose val provider: String?,
        @Expose val config: JsonElement?
    )

    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): Provider? {
        val root = context.deserialize<Data>(json, Data::class.java)
        /**
         * The name is lowercased before matching, so unknown or missing names give null and the
         * entry is skipped.
         */
        return when(root?.provider?.lowercase()) {
            GeoIpConfigData.NAME -> parseIpify(context, root?.config)
            else -> null
        }
    }

    private fun parseIpify(context: JsonDeserializationContext, raw: JsonElement?) : GeoIpProvider? {
        val data = context.deserialize<GeoIpConfigData>(raw, GeoIpConfigData::class.java)
        return data?.let {
            // Both apiKey and host are required; if either is absent the entry is dropped as null.
            if (it.apiKey != null && it.host != null)
                GeoIpProvider(network, it.host, it.apiKey)
            else
                null
        }
    }
}
