/*
 * Converts between strings and bytes, builds random alphanumeric strings, and aligns a target text
 * against a correspondence text one character at a time. eachCorrespondingLocation splits both
 * texts into one-character strings and calls each() per target character. each() moves a shared
 * Ref.IntRef pointer through the correspondence list via nextCorrespondenceIndex, passing over the
 * symbol characters that shouldSkip flags, and eachCorresponding compares the pair. Every position
 * gets true, false or null (symbol), and correspondence characters left after the target runs out
 * are added as false entries.
 */
package com.meldara.common.utils

import android.text.TextUtils
import android.util.Log
import kotlin.jvm.internal.Ref
import kotlin.math.floor

object StringUtils {

    /**
     *  功能描述: 将byte[] 转成 string<br></br>
     */
    fun arrayToString(data: ByteArray?): String {
        // Null input yields an empty string; otherwise the bytes are decoded with Kotlin's default
        // charset, UTF-8.
        return if (data == null) "" else String(data)
    }

    /**
     *  功能描述: 将字符串转成byte 就是String.getBytes(); <br></br>
     */
    fun strToBinstr(str: String?): ByteArray? {
        // Encodes with UTF-8, the same charset arrayToString decodes with; null stays null.
        return if (null == str) null else str.toByteArray()
    }

    fun randomString(len: Int = 16): String {
        val str = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefhijklmnopqrstuvwxyz0123456789")
        val strLen = str.length
        var s: Int
        val stringBuffer = StringBuffer()
        // A do-while appends at least once, so this guard is what makes a len of zero or below
        // return an empty string.
        if (len > 0) {
            var i = 0
            do {
                i++
                s = floor(Math.random() * strLen).toInt()
                stringBuffer.append(str[s])
            } while (i < len)
        }
        return stringBuffer.toString()
    }



    /**
     * 将字符串"123"逐个分割成"1","2","3"拼接在ArrayList中
     * @param str
     * @return
     */
    private fun splitChars(str: String): ArrayList<String> {
        var dataList = arrayListOf<String>()
        val array = str.toCharArray()
        for (char in array) {
            dataList.add(char.toString())
        }
        return dataList
    }

    /**
     * 将目标文本和对应文本进行配对，判断结果
     * 配对内容:目标文本的字符串“123”,对应文本字符串"abc"
     * 结果: HashMap:{0:("1",true),1:("2",false)}
     * removeEx:是否只保留配对结果为false的值（移除结果为null和true的值）
     */
    fun eachCorrespondingLocation(target: String, correspondence: String, //对应文本
                                  removeEx: Boolean = true
    ): HashMap<Int, Pair<String, Boolean?>> {
        var resultContractList = HashMap<Int, Pair<String, Boolean?>>()
        //两者配对的下标（correspondence），在各次比较之间共享
        val correspondenceIndex = Ref.IntRef()
        // Starting at -1 makes the first lookup examine correspondence index 0; each() only moves
        // it forward, so no correspondence character is paired twice.
        correspondenceIndex.element = -1
        //将原始String拆分成数组
        val originalList = splitChars(target)
        //将对应String拆分成数组
        val correspondenceList = splitChars(correspondence)
        originalList.forEachIndexed { index, str ->
            val result = each(str, index, correspondenceList, correspondenceIndex, correspondence, target, -2)
            this.log(index, str, result)
            // With removeEx set, only mismatches are kept; null (skipped symbol) and true results
            // are dropped.
            if (removeEx) {
                if (result == false) {
                    resultContractList[index] = Pair(str, result)
                }
            } else {
                resultContractList[index] = Pair(str, result)
            }
        }

        // The pointer sits on the last consumed correspondence character, so stepping past it
        // reaches the unmatched tail. For example, target "ab" against "abcd" with no skipped
        // letters leaves the pointer at 1; the keys then start at 2, so 'c' and 'd' land at keys 2
        // and 3 as false.
        correspondenceIndex.element++
        var index = correspondenceIndex.element
        while (index < correspondenceList.size) {
            val correspondenceStr = correspondenceList[index]
            //如果不是标点符号
            if (!shouldSkip(correspondenceStr)) {
                //就放入映射数据中去
                resultContractList[originalList.size + index - correspondenceIndex.element] = (correspondenceStr to false)
            }
            index++
        }
        return  resultContractList
    }

    /**
     *  跳过比较过程吗？
     */
    private fun shouldSkip(writeStr: String) : Boolean{
        val wipeAllSpecialSymbol = StringUtil.wipeAllSpecialSymbol(writeStr)
        Log.d("Dragon-003", "文字：$writeStr 判定是否需要跳过：${TextUtils.isEmpty(wipeAllSpecialSymbol)}")
        // A character that wipeAllSpecialSymbol reduces to empty counts as a symbol and is left
        // out of matching.
        return TextUtils.isEmpty(wipeAllSpecialSymbol)
    }

    /**
     * 查找下一个需要配对的文字下标，后面全是标点时返回 endSentinel
     */
    private fun nextCorrespondenceIndex(correspondenceIndex: Ref.IntRef, correspondenceList: ArrayList<String>, endSentinel:Int): Int {
        // The shared pointer is advanced before testing, and recursion keeps advancing past
        // skipped characters. If only skipped ones remain, it stops on the last examined index and
        // endSentinel is returned instead of an index.
        correspondenceIndex.element++
        return if (shouldSkip(correspondenceList[correspondenceIndex.element])) {
            if (BeanUtils.containIndex(correspondenceList, correspondenceIndex.element + 1)){
                nextCorrespondenceIndex(correspondenceIndex, correspondenceList,endSentinel)
            }else{
                endSentinel
            }
        } else {
            correspondenceIndex.element
        }
    }

    private fun eachCorresponding(
        endSentinel:Int,
        correspondenceIndex: Ref.IntRef,
        target: String,
        correspondenceList: ArrayList<String>,
        nextCorrespondenceIndex: Int,
    ) : Boolean?{
        var isOver: Boolean? = false
        // endSentinel means only symbols remained, so this target character has nothing to pair
        // with and counts as a mismatch.
        if (nextCorrespondenceIndex == endSentinel){
            Log.e("Dragon-001", "_超长了：错误。index = ${correspondenceIndex.element} str = $target")
            isOver = false
        } else if (!BeanUtils.containIndex(correspondenceList, nextCorrespondenceIndex)) {
            Log.e("Dragon-001", "超长了：错误。index = ${correspondenceIndex.element} str = $target")
            isOver = false
        } else {
            // The match is exact string equality of the two single characters.
            isOver = TextUtils.equals(target, correspondenceList[nextCorrespondenceIndex])
        }
        return isOver
    }

    /**
     *  目标值对应文本单个渐进比较
     */
    private fun each(
        writeStr: String, writeIndex: Int, correspondenceList: ArrayList<String>,
        correspondenceIndex: Ref.IntRef,
        originalStr: String,
        targetStr: String,
        endSentinel:Int
    ): Boolean? {
        var isOver: Boolean? = false
        // A skipped target character returns null without moving the pointer, so it consumes no
        // correspondence character.
        if (!shouldSkip(writeStr)) {
            if (BeanUtils.containIndex(correspondenceList, correspondenceIndex.element + 1)) {
                // An exception raised in the lookup is logged and leaves isOver at false.
                try {
                    var nextCorrespondenceIndex = nextCorrespondenceIndex(correspondenceIndex, correspondenceList,endSentinel)
                    isOver = eachCorresponding(endSentinel,correspondenceIndex,  writeStr, correspondenceList, nextCorrespondenceIndex)
                } catch (e: Exception) {
                    Log.e("Dragon-002", "在循环获取过程中，取值越界了。nowProcess=${correspondenceList.size}  errorPos=${correspondenceIndex.element}" +
                            "\n当前文案=$originalStr \n语音录入=$targetStr")
                }
            } else {
                Log.e("Dragon-002", "目标文本长度 超过 对应文本；对应文本无法找到与目标文本 配对的文字。correspondenceIndex + 1 = ${correspondenceIndex.element + 1}")
                isOver = false
            }
        } else {
            Log.e("Dragon-002", "目标文本为 无需判定的文本（如符号等）。index = $writeIndex str = $writeStr")
            isOver = null
        }
        return isOver
    }

    /**
     *  打印比较结果
     */
    fun log(index: Int, str: String, over: Boolean?) {
        // The log level marks the verdict: info for skipped, debug for a match and error for a
        // mismatch.
        if (over == null) {
            Log.i("Dragon-结果", "字符：$str  角标：$index  判定结果：$over")
        } else if (over == true) {
            Log.d("Dragon-结果", "字符：$str  角标：$index  判定结果：$over")
        } else if (over == false) {
            Log.e("Dragon-结果", "字符：$str  角标：$index  判定结果：$over")
        }
    }

}
