/*
 * A command-line demo that renders a PDF's first page to one PNG and then every page to its own
 * PNG in a folder, printing the result each converter call returns. Each file handle is opened
 * inside the call that uses it, through a local helper that records it for closing once both calls
 * have finished.
 */
package vet.inpulse.core.pdfBuilder.imageRenderer

import java.io.Closeable

import okio.FileSystem
import okio.Path.Companion.toPath

import vet.inpulse.shared.models.PageOrientation

// Arguments: <input.pdf> <output folder> <PORTRAIT|LANDSCAPE>
fun main(args: Array<String>) {
    // Destructuring needs at least three arguments and ignores any extra ones.
    val (input, folder, orientation) = args
    val fileSystem = FileSystem.SYSTEM
    val outputFolder = folder.toPath().also(fileSystem::createDirectories)
    val converter: PdfToImageConverter = JvmPdfToImageConverter()
    // valueOf is case-sensitive and throws for any name other than PORTRAIT or LANDSCAPE.
    val pageOrientation = PageOrientation.valueOf(orientation)

    // The converter leaves the sources and the first page's sink open: they are closed at the end.
    val opened = mutableListOf<Closeable>()
    // Returns its argument, so a handle can be opened and recorded right inside an argument list.
    fun <T : Closeable> open(closeable: T) = closeable.also(opened::add)
    println("first page: " + converter.convertPdfFirstPageToImage(
        source = open(fileSystem.source(input.toPath())),
        pageOrientation = pageOrientation,
        output = open(fileSystem.sink(outputFolder / "first-page.png")),
    ))
    println("every page: " + converter.convertPdfPagesToImages(
        source = open(fileSystem.source(input.toPath())),
        pageOrientation = pageOrientation,
        pageOutput = { pageIndex -> fileSystem.sink(outputFolder / "page-$pageIndex.png") },
    ))
    opened.forEach(Closeable::close)
}
