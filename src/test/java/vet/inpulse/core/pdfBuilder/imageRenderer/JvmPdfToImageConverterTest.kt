/*
 * Tests the JVM converter on small PDFs that PDFBox builds in memory. pdf makes the input and
 * describe reads the PNG back through ImageIO. The tests cover image size, orientation, page order
 * and failures returned inside Result.
 */
package vet.inpulse.core.pdfBuilder.imageRenderer

import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

import okio.Buffer

import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle

import vet.inpulse.shared.models.PageOrientation

class JvmPdfToImageConverterTest {
    private val converter = JvmPdfToImageConverter()

    // 72x144 pt pages, each with a black 20 pt square at its top-left corner.
    private fun pdf(pages: Int) = PDDocument().use { document ->
        repeat(pages) {
            val page = PDPage(PDRectangle(72f, 144f)).also(document::addPage)
            // PDF space starts at the bottom-left, so y from 124 to 144 puts the square at the top
            // of a 144 pt page.
            PDPageContentStream(document, page).use { it.addRect(0f, 124f, 20f, 20f); it.fill() }
        }
        Buffer().write(ByteArrayOutputStream().also(document::save).toByteArray())
    }

    // Width, height and which of the top-left and bottom-left corners are dark.
    private fun Buffer.describe() = ImageIO.read(inputStream()).run {
        // getRGB returns ARGB ints, and -0x1000000 is opaque black. Pixel (5, 5) falls inside the
        // 20 pt square.
        listOf(width, height, getRGB(5, 5) == -0x1000000, getRGB(5, height - 6) == -0x1000000)
    }

    @Test
    fun firstPageKeepsPortraitAndTurnsLandscapeCounterClockwise() {
        // At 144 dpi a 72x144 pt page is 144x288 px. Landscape swaps these to 288x144, and the
        // top-left square moves to the bottom-left.
        for ((orientation, expected) in listOf(PageOrientation.PORTRAIT to listOf(144, 288, true, false), PageOrientation.LANDSCAPE to listOf(288, 144, false, true))) {
            val output = Buffer()
            converter.convertPdfFirstPageToImage(source = pdf(pages = 1), pageOrientation = orientation, output = output, dpi = 144f).getOrThrow()
            assertEquals(expected, output.describe())
        }
    }

    @Test
    fun everyPageGoesToItsOwnSinkInOrder() {
        val outputs = mutableListOf<Pair<Int, Buffer>>()
        // The sink factory records each index it is given with the buffer it returns.
        converter.convertPdfPagesToImages(source = pdf(pages = 3), pageOrientation = PageOrientation.PORTRAIT, pageOutput = { Buffer().also { output -> outputs += it to output } }).getOrThrow()
        assertEquals(listOf(0, 1, 2), outputs.map { it.first })
        // With no dpi given, a 72 pt width comes out as 300 px.
        outputs.forEach { assertEquals(listOf(300, 600, true, false), it.second.describe()) }
    }

    @Test
    fun failuresComeBackAsFailedResults() {
        val notPdf = Buffer().writeUtf8("not a pdf")
        // It reads a copy, since reading drains a Buffer and the next call needs the same bytes.
        assertTrue(converter.convertPdfFirstPageToImage(source = notPdf.copy(), pageOrientation = PageOrientation.PORTRAIT, output = Buffer()).isFailure)
        assertTrue(converter.convertPdfPagesToImages(source = notPdf, pageOrientation = PageOrientation.PORTRAIT, pageOutput = { Buffer() }).isFailure)
        assertTrue(converter.convertPdfFirstPageToImage(source = pdf(pages = 0), pageOrientation = PageOrientation.PORTRAIT, output = Buffer()).isFailure)
        // A zero-page PDF succeeds here and never asks for a sink, since asking would throw.
        converter.convertPdfPagesToImages(source = pdf(pages = 0), pageOrientation = PageOrientation.PORTRAIT, pageOutput = { error("no page to write") }).getOrThrow()
    }
}
