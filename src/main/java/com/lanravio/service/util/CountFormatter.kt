package com.lanravio.service.util

import java.util.Locale

/**
 * Short count texts: 999 stays "999", 1200 gives "1.2K", 3400000 gives "3.4M".
 */
object CountFormatter {

    fun format(count: Int): String = when {
        count >= 1_000_000 -> shorten(count / 1_000_000.0, "M")
        count >= 1_000 -> shorten(count / 1_000.0, "K")
        else -> count.toString()
    }

    /** One decimal, dropped when it is 0: 1.0K gives "1K". */
    private fun shorten(value: Double, unit: String): String {
        val tenths = Math.floor(value * 10) / 10
        val text = if (tenths % 1.0 == 0.0) tenths.toLong().toString() else String.format(Locale.US, "%.1f", tenths)
        return text + unit
    }
}
