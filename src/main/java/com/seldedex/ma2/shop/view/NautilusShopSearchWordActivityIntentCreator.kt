/*
 * Contract for producing an Intent that opens the keyword search screen.
 */
package com.seldedex.ma2.shop.view

import android.content.Context
import android.content.Intent

interface NautilusShopSearchWordActivityIntentCreator {
    fun createShopSearchWordActivityIntent(context: Context): Intent
}
