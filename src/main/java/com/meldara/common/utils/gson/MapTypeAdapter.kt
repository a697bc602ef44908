/*
 * Recursively reads any JSON value into lists, insertion-ordered maps, strings, booleans, nulls,
 * and numbers narrowed to the smallest fitting type. Writing is refused, so the adapter can be
 * used only for parsing.
 */
package com.meldara.common.utils.gson

import com.google.gson.TypeAdapter
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads JSON into maps and lists like Gson's own adapter, except that whole numbers come back as
 * Int (or Long when they don't fit) instead of Double.
 */
class MapTypeAdapter : TypeAdapter<Any?>() {
    override fun read(reader: JsonReader): Any? {
        return when (reader.peek()) {
            JsonToken.BEGIN_ARRAY -> {
                val list = ArrayList<Any?>()
                reader.beginArray()
                while (reader.hasNext()) list.add(read(reader))
                reader.endArray()
                list
            }
            JsonToken.BEGIN_OBJECT -> {
                val map = LinkedTreeMap<String, Any?>()
                reader.beginObject()
                // A repeated key keeps its last value.
                while (reader.hasNext()) map[reader.nextName()] = read(reader)
                reader.endObject()
                map
            }
            JsonToken.STRING -> reader.nextString()
            JsonToken.NUMBER -> {
                // The raw text is taken so that its form decides the type. 42 becomes Int, and
                // 3000000000 exceeds Int.MAX_VALUE so it stays Long. 1.5, 1e3 and
                // 9223372036854775808 fail toLongOrNull and become Double.
                val number = reader.nextString()
                val whole = number.toLongOrNull()
                when {
                    whole == null -> number.toDouble()
                    whole in Int.MIN_VALUE..Int.MAX_VALUE -> whole.toInt()
                    else -> whole
                }
            }
            JsonToken.BOOLEAN -> reader.nextBoolean()
            JsonToken.NULL -> {
                reader.nextNull()
                null
            }
            else -> throw IllegalStateException("unexpected ${reader.peek()}")
        }
    }

    /**
     * Registering this adapter where Gson also serializes makes every write throw.
     */
    override fun write(writer: JsonWriter, value: Any?) {
        throw UnsupportedOperationException("MapTypeAdapter only reads")
    }
}
