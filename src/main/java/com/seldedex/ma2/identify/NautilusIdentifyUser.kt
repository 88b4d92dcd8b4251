package com.seldedex.ma2.identify

/** The user of this install, as the server knows it. */
data class NautilusIdentifyUser(val pId: String)
