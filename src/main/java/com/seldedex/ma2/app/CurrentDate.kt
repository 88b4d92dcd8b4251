/*
 * Parses a year/month/day string such as 2000/01/31 into a Date.
 */
package com.seldedex.ma2.app

import java.text.SimpleDateFormat
import java.util.Date

internal fun currentDate(birth: String): Date? = SimpleDateFormat("yyyy/MM/dd").parse(birth)
