package ru.prilalix.stubs.backend

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Instant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import ru.prilalix.shared.data.remote.backend.AppJson

/**
 * Reads the stand-in's data files from the class path (`/backend/...`), filling in `{{base}}` and
 * `{{now}}` / `{{now+3d}}` / `{{now-90m}}` / `{{now-2h}}` (relative to [now]).
 */
internal class StubFiles(private val baseUrl: String, private val now: Instant) {
    fun textOrNull(name: String): String? =
        StubFiles::class.java.getResourceAsStream("/backend/$name")?.use { stream ->
            TOKEN.replace(stream.readBytes().decodeToString()) { m ->
                val (word, amount, unit) = m.destructured
                when {
                    word == "base" -> baseUrl
                    amount.isEmpty() -> now.toString()
                    else -> (now + when (unit) { "d" -> amount.toInt().days; "h" -> amount.toInt().hours; else -> amount.toInt().minutes }).toString()
                }
            }
        }

    fun <T> read(name: String, serializer: KSerializer<T>): T =
        AppJson.json.decodeFromString(serializer, requireNotNull(textOrNull(name)) { "No data file backend/$name" })

    fun <T> list(name: String, serializer: KSerializer<T>): List<T> = read(name, ListSerializer(serializer))

    private companion object {
        val TOKEN = Regex("""\{\{(base|now)(?:([+-]\d+)([dhm]))?\}\}""")
    }
}

/** A plain one-colour PNG (colour taken from [name]), written by hand: signature, IHDR, IDAT, IEND. */
internal fun placeholderPng(name: String, width: Int = 320, height: Int = 180): ByteArray {
    val hash = name.hashCode()
    val rgb = byteArrayOf((64 + (hash and 0x7F)).toByte(), (64 + (hash shr 8 and 0x7F)).toByte(), (64 + (hash shr 16 and 0x7F)).toByte())
    val row = 1 + width * 3 // filter byte 0, then RGB pixels
    val raw = ByteArray(row * height)
    for (y in 0 until height) for (x in 0 until width) rgb.copyInto(raw, y * row + 1 + x * 3)
    val out = ByteArrayOutputStream()
    out.write(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A))
    fun chunk(type: String, data: ByteArray) {
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        val crc = CRC32().apply { update(typeBytes); update(data) }
        out.write(ByteBuffer.allocate(4).putInt(data.size).array())
        out.write(typeBytes)
        out.write(data)
        out.write(ByteBuffer.allocate(4).putInt(crc.value.toInt()).array())
    }
    chunk("IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(8).put(2).put(0).put(0).put(0).array())
    chunk("IDAT", ByteArrayOutputStream().also { DeflaterOutputStream(it).use { zip -> zip.write(raw) } }.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}

/**
 * A one-page PDF 1.4 (A6 landscape, Helvetica) with [title] and [lines], written by hand with exact
 * xref offsets. Helvetica has no Cyrillic, so the text is transliterated.
 */
internal fun simplePdf(title: String, lines: List<String>): ByteArray {
    val content = buildString {
        append("BT\n/F1 16 Tf\n36 250 Td\n(").append(pdfText(title)).append(") Tj\n/F1 10 Tf\n")
        lines.forEach { append("0 -19 Td\n(").append(pdfText(it)).append(") Tj\n") }
        append("ET")
    }
    val objects = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 298] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
        "<< /Length ${content.length} >>\nstream\n$content\nendstream",
    )
    val pdf = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, body -> pdf.length.also { pdf.append("${i + 1} 0 obj\n$body\nendobj\n") } }
    val xref = pdf.length
    pdf.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { pdf.append(String.format("%010d 00000 n \n", it)) }
    pdf.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return pdf.toString().toByteArray(Charsets.US_ASCII)
}

/** ASCII text for a PDF string: Cyrillic transliterated, PDF specials escaped. */
private fun pdfText(text: String): String = buildString {
    for (c in text) {
        val lower = c.lowercaseChar()
        val latin = CYRILLIC.indexOf(lower).takeIf { it >= 0 }?.let { LATIN[it] }
        when {
            latin != null -> append(if (c != lower) latin.replaceFirstChar { it.uppercaseChar() } else latin)
            c == '(' || c == ')' || c == '\\' -> append('\\').append(c)
            c == '«' || c == '»' -> append('"')
            c == '—' || c == '–' -> append('-')
            c == '№' -> append("No.")
            c.code in 32..126 -> append(c)
            else -> append('?')
        }
    }
}

private const val CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя"
private val LATIN = listOf(
    "a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "y", "k", "l", "m", "n", "o", "p", "r", "s", "t",
    "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya",
)
