/*
 * Renders PDF pages to PNG images with PDFBox, either only the first page or every page. Both
 * public methods read the whole source into memory, load it as a document that is closed when
 * done, and pass each page to one shared helper. The helper renders the page at the requested DPI
 * in RGB, turns landscape pages a quarter turn counterclockwise, and writes PNG bytes to the sink.
 * Exceptions are caught and returned as a failed Result rather than thrown.
 */
package vet.inpulse.core.pdfBuilder.imageRenderer

import java.awt.Graphics2D
import java.awt.geom.AffineTransform
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

import okio.Sink
import okio.Source
import okio.buffer

import org.apache.pdfbox.Loader
import org.apache.pdfbox.rendering.ImageType
import org.apache.pdfbox.rendering.PDFRenderer

import vet.inpulse.shared.models.PageOrientation

class JvmPdfToImageConverter : PdfToImageConverter {
    override fun convertPdfFirstPageToImage(
        source: Source,
        pageOrientation: PageOrientation,
        output: Sink,
        dpi: Float
    ): Result<Unit> {
        // Any IO, parse or render exception becomes Result.failure; the single output sink is not
        // closed by this method.
        return kotlin.runCatching {
            val bytes = source.buffer().readByteArray()
            Loader.loadPDF(bytes).use { document ->
                val pdfRender = PDFRenderer(document)

                convertPageIntoImage(
                    pdfRender = pdfRender,
                    pageIndex = 0,
                    dpi = dpi,
                    pageOrientation =pageOrientation,
                    output = output,
                )
            }
        }
    }
    override fun convertPdfPagesToImages(
        source: Source,
        pageOrientation: PageOrientation,
        pageOutput: (Int) -> Sink,
        dpi: Float
    ): Result<Unit> {
        return kotlin.runCatching {
            val bytes = source.buffer().readByteArray()
            Loader.loadPDF(bytes).use { document ->
                val pdfRender = PDFRenderer(document)
                // A zero-page document skips the loop, so no sink is requested and the result is
                // still success.
                val pageCount = document.numberOfPages
                for (pageIndex in 0 until pageCount) {
                    // Each sink from `pageOutput` is closed once its page is written.
                    pageOutput(pageIndex).use { output ->
                        convertPageIntoImage(
                            pdfRender = pdfRender,
                            pageIndex = pageIndex,
                            dpi = dpi,
                            pageOrientation = pageOrientation,
                            output = output,
                        )
                    }

                }
            }
        }
    }

    private fun convertPageIntoImage(
        pdfRender: PDFRenderer,
        pageIndex: Int,
        dpi: Float,
        pageOrientation: PageOrientation,
        output: Sink,
    ) {
        // Pixels equal points times dpi over 72, so a 612×792-point page at 300 DPI renders as
        // 2550×3300 pixels.
        val pageImage = pdfRender.renderImageWithDPI(pageIndex, dpi, ImageType.RGB)
        // Only LANDSCAPE rotates; any other orientation is written exactly as rendered.
        val image = if (pageOrientation == PageOrientation.LANDSCAPE)
            pageImage.rotate(-90.0) // Rotate 90° CCW
        else
            pageImage

        ImageIO.write(
            image,
            "png",
            output.buffer().outputStream()
        )
    }

    // Draws the image rotated around its center onto a canvas with width and height swapped
    private fun BufferedImage.rotate(angle: Double): BufferedImage {
        val rads = Math.toRadians(angle)
        // Width and height are swapped, so a 3300×2550 render gets a 2550×3300 canvas.
        val rotatedImage = BufferedImage(height, width, type)
        val g2d: Graphics2D = rotatedImage.createGraphics()
        try {
            val transform = AffineTransform()
            // For a 3300×2550 image this shifts by (-375, 375), which moves the rotated image's
            // center (1650, 1275) onto the canvas center (1275, 1650).
            transform.translate((rotatedImage.width - width) / 2.0, (rotatedImage.height - height) / 2.0)
            transform.rotate(rads, width / 2.0, height / 2.0)
            g2d.transform = transform
            g2d.drawImage(this, 0, 0, null)
            return rotatedImage
        } finally {
            // Releases the graphics context even if drawing throws.
            g2d.dispose()
        }
    }

}
