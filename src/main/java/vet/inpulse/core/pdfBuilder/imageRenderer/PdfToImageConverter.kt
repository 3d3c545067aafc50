/*
 * Contract for rendering an okio PDF source into images, either the first page or one sink per
 * page index, reporting failure through Result, with dpi defaulting to 300.
 */
package vet.inpulse.core.pdfBuilder.imageRenderer

import okio.Sink
import okio.Source

import vet.inpulse.shared.models.PageOrientation

interface PdfToImageConverter {
    fun convertPdfFirstPageToImage(
        source: Source,
        pageOrientation: PageOrientation,
        output: Sink,
        dpi: Float = 300f
    ): Result<Unit>
    fun convertPdfPagesToImages(
        source: Source,
        pageOrientation: PageOrientation,
        pageOutput: (Int) -> Sink,
        dpi: Float = 300f
    ): Result<Unit>
}
