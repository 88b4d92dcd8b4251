package com.seldedex.ma2.core

/**
 * Found through java.util.ServiceLoader (META-INF/services); hands its module to the config module.
 */
interface NautilusModuleProvider {
    val initializePriority: Int
    fun provideNautilusModule(): NautilusModule
}
