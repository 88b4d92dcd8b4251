/*
 * Turns a distance into display text. It picks the near or far unit and separator settings from
 * NautilusShop by comparing against a threshold, then formats with a DecimalFormat pattern built
 * from those settings.
 */
package com.seldedex.ma2.shop.view

import com.seldedex.ma2.shop.NautilusShop
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

object NautilusShopTextUtil {
    /**
     * 入力値を基にしてviewに表示するの距離の文言を生成する。
     *
     * @param distance 変換元の数値(mレベルの単位である想定)
     * @return 変換後の文字列
     */
    fun formatDistance(distance: Double) : String {
        // Distances below the threshold use the near settings; a distance equal to the threshold
        // uses the far ones.
        return if (NautilusShop.textFormatThreshold > distance) {
            formatDistance(
                distance,
                NautilusShop.nearUnit,
                NautilusShop.nearGroupSeparator,
                NautilusShop.nearDecimalSeparator,
                NautilusShop.nearFractionalLength
            )
        } else {
            formatDistance(
                distance,
                NautilusShop.farUnit,
                NautilusShop.farGroupSeparator,
                NautilusShop.farDecimalSeparator,
                NautilusShop.farFractionalLength
            )
        }
    }

    /**
     * 入力値を基にしてviewに表示するの距離の文言を生成する。
     *
     * @param distance 変換元の数値(mレベルの単位である想定。変換後に数分の1となるため、int/longはオーバーフローの注意)
     * @param localUnit 表示する距離の単位。
     * @param localGroupSeparator 変換結果の位区切り文字(mレベルの数値で扱うので、概ね3桁に一度となる想定)
     * @param localDecimalSeparator 変換結果の小数点文字(mレベルの数値に対して切り上げ処理を行なっていないので[0-9]。変換結果の値の見た目は不自然)
     * @param localFractionalLength 変換結果の小数部分の桁長(変換後の数値が1桁しか取れない場合に1以下、大きめの数値だと変換後の数値に0がカオスに現れ見た目は不自然)
     * @return 変換後の文字列
     */
    fun formatDistance(
        distance: Double,
        localUnit: String,
        localGroupSeparator: Char,
        localDecimalSeparator: Char,
        localFractionalLength: Int
    ) : String {
        // Only the exact unit "km" divides by 1000; any other unit keeps the value, e.g. 350 with
        // "m" and length 0 gives "350m".
        val localValue = when (localUnit) {
            "km" -> {
                distance / 1000
            }
            else -> {
                distance
            }
        }
        val numberFormat = NumberFormat.getInstance(Locale.JAPAN) as DecimalFormat
        // The getter returns a copy, so the changed symbols must be set back on the format to take
        // effect.
        val decimalFormatSymbols = numberFormat.decimalFormatSymbols
        decimalFormatSymbols.groupingSeparator = localGroupSeparator
        decimalFormatSymbols.decimalSeparator = localDecimalSeparator
        numberFormat.decimalFormatSymbols = decimalFormatSymbols
        // Optional '#' digits drop trailing zeros: with '.' as separator, 1500 with "km" and
        // length 1 gives "1.5km", while 2000 gives "2km".
        val format = if (localFractionalLength > 0) {
            "0.${"#".repeat(localFractionalLength)}$localUnit"
        } else {
            "0$localUnit"
        }
        numberFormat.applyPattern(format)
        return numberFormat.format(localValue)
    }
}
