/*
 * Adds no members of its own; it only extends ContentDetailActivityIntentCreator.
 */
package com.seldedex.ma2.content.view

interface ContentListActivityInterface : ContentDetailActivityIntentCreator
