package com.seldedex.ma2.codeimageproviders

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.oned.CodaBarWriter

/**
 * Draws a member code as an NW7 (Codabar) barcode. The code carries its own start and stop
 * characters (e.g. "A1234567890123A").
 */
class NautilusUserInfoNW7CodeImageProvider {

    /**
     * @return the barcode bitmap, or null when the code holds characters NW7 cannot encode or the
     * size is not positive.
     */
    fun provideCodeImage(code: String, width: Int, height: Int): Bitmap? {
        if (width <= 0 || height <= 0) return null
        val matrix = try {
            CodaBarWriter().encode(code, BarcodeFormat.CODABAR, width, height)
        } catch (e: IllegalArgumentException) {
            return null
        } catch (e: WriterException) {
            return null
        }
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
