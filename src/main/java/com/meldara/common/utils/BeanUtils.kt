/*
 * Checks values for null or emptiness across strings, collections, maps and object arrays, checks
 * list bounds, and makes deep copies through a Java serialization round trip. isNotAllEmpty,
 * isNEmpty and containIndex all end in isEmpty, and the copy methods return null instead of
 * throwing when serialization fails.
 */
package com.meldara.common.utils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

object BeanUtils {

    fun isNotAllEmpty(obj: Any?): Boolean {
        return !isNEmpty(obj)
    }
    /**
     * 判断对象是不是空
     *
     *
     * null true
     * 空字符串 true
     * 集合为空 true
     * map为空 true
     * 数组为空 true
     *
     */
    fun isNEmpty(obj: Any?): Boolean {
        if (obj == null){
            return true
        }
        // isNEmpty returns the same result as isEmpty for every input.
        return isEmpty(obj)
    }

    fun isEmpty(obj: Any?): Boolean {
        if (obj == null) {
            return true
        }
        if (obj is CharSequence) {
            return obj.isEmpty()
        }
        if (obj is Collection<*>) {
            return obj.isEmpty()
        }
        if (obj is Map<*, *>) {
            return obj.isEmpty()
        }
        if (obj is Array<*>) {
            return obj.isEmpty()
        }
        // Every other type counts as non-empty. This includes primitive arrays such as IntArray,
        // which are not Array<*>, and blank strings such as " ".
        return false
    }
    fun containIndex(list: List<*>?, position: Int): Boolean {
        // For a list of size 3, positions 0 to 2 give true while 3 and -1 give false; a null or
        // empty list always gives false.
        return isNotAllEmpty(list) && position < (list?.size ?: 0) && position >= 0
    }

    fun <T : Serializable> deepClone(obj: T): T? {
        var cloned: T? = null
        // Every object reachable from obj must be Serializable; otherwise NotSerializableException
        // is caught and null is returned. On success the copy shares no references with obj.
        try {
            val baos = ByteArrayOutputStream()
            val oos = ObjectOutputStream(baos)
            oos.writeObject(obj)
            oos.close()
            val bais = ByteArrayInputStream(baos.toByteArray())
            val ois = ObjectInputStream(bais)
            cloned = ois.readObject() as T
            ois.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cloned
    }

    /**
     * 对集合进行深拷贝 ，即拷贝内存  。一旦拷贝就是独立的两份内存  任何的对集合的操作，都不会影响，
     */
    fun <T : Any?> deepCopy(src: List<T>?): List<T>? {
        // Both null and an empty list return null rather than an empty list, so callers must
        // handle null.
        if (src == null || src.isEmpty()) {
            return null
        }
        return try {
            val byteOut = ByteArrayOutputStream()
            val out = ObjectOutputStream(byteOut)
            out.writeObject(src)
            // 从流里读出来
            val byteIn = ByteArrayInputStream(byteOut.toByteArray())
            val `in` = ObjectInputStream(byteIn)
            // Only IOException (which includes NotSerializableException for an element) and
            // ClassNotFoundException are turned into null.
            `in`.readObject() as List<T>
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    fun isNotNull(obj: Any?): Boolean {
        return null != obj
    }
    fun isNull(obj: Any?): Boolean {
        return null == obj
    }

}
