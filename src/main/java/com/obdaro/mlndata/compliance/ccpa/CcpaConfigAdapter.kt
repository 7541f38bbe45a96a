/*
 * Registers a Gson deserializer for CcpaConfiguration. The adapt function adds it to a builder. On
 * each parse, deserialize reads the JSON into the plain Data type, then passes that to
 * validateFromData to build the result.
 */
package com.obdaro.mlndata.compliance.ccpa

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class CcpaConfigAdapter : JsonDeserializer<CcpaConfiguration> {
    companion object {
        @JvmStatic
        fun adapt(builder: GsonBuilder) : GsonBuilder {
            return builder.registerTypeAdapter(
                CcpaConfiguration::class.java,
                CcpaConfigAdapter()
            )
        }
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): CcpaConfiguration {
        // Reading as Data rather than CcpaConfiguration keeps the context from calling this
        // adapter again, which would recurse.
        val data: CcpaConfiguration.Data = context.deserialize(json, CcpaConfiguration.Data::class.java)
        return CcpaConfiguration.validateFromData(data)
    }
}
