// Stand-in for the app runtime's native library (io.dcloud.uts), which no registry serves: only the
// members that the plug-ins call. JSON goes through the Android platform's own org.json.
package io.dcloud.uts

import android.app.ActivityThread
import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

@Target(AnnotationTarget.FIELD)
annotation class JsonNotNull

open class UTSObject

open class UTSArray<E> : ArrayList<E>() {
  val length: Number get() = size

  operator fun get(index: Number): E = get(index.toInt())

  fun push(item: E): Number {
    add(item)
    return size
  }

  fun join(separator: String): String = joinToString(separator)
}

open class UTSJSONObject : LinkedHashMap<String, Any?>() {
  fun toJSONString(): String = JSON.stringify(this)

  companion object {
    fun assign(target: UTSJSONObject, source: UTSJSONObject): UTSJSONObject {
      target.putAll(source)
      return target
    }
  }
}

open class Map<K, V> : LinkedHashMap<K, V>()

open class Set<E> : LinkedHashSet<E>()

fun <K> Map<K, *>.has(key: K): Boolean = containsKey(key)

fun <E> Set<E>.has(item: E): Boolean = contains(item)

fun <E> _uA(vararg items: E): UTSArray<E> = UTSArray<E>().apply { addAll(items) }

fun _uO(vararg entries: Pair<String, Any?>): UTSJSONObject = UTSJSONObject().apply { putAll(entries) }

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

operator fun Number.inc(): Number = if (this is Int) this + 1 else toDouble() + 1

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

object UTSAndroid {
  fun getAppContext(): Context? = ActivityThread.currentApplication()
}

object JSON {
  fun stringify(value: UTSJSONObject): String = toJson(value).toString()

  @Suppress("UNCHECKED_CAST")
  fun <T> parse(text: String): T? = fromJson(JSONTokener(text).nextValue()) as T?

  private fun toJson(value: Any?): Any = when (value) {
    null -> JSONObject.NULL
    is kotlin.collections.Map<*, *> -> JSONObject().apply { value.forEach { (k, v) -> put(k.toString(), toJson(v)) } }
    is Collection<*> -> JSONArray().apply { value.forEach { put(toJson(it)) } }
    else -> value
  }

  private fun fromJson(value: Any?): Any? = when (value) {
    JSONObject.NULL -> null
    is JSONObject -> UTSJSONObject().apply { value.keys().forEach { put(it, fromJson(value.get(it))) } }
    is JSONArray -> UTSArray<Any?>().apply { for (i in 0 until value.length()) add(fromJson(value.get(i))) }
    else -> value
  }
}
