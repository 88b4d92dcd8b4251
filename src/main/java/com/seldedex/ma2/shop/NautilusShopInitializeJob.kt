/*
 * Runs NautilusShop's initialization when invoked as a suspending call.
 */
package com.seldedex.ma2.shop

internal class NautilusShopInitializeJob {

    suspend operator fun invoke() {
        NautilusShop.execInitialize()
    }

}
