package vet.inpulse.core.pdfBuilder.imageRenderer

import okio.FileSystem
import okio.Path.Companion.toPath
import okio.Sink

import vet.inpulse.shared.models.PageOrientation

// Arguments: <input.pdf> <output folder> <PORTRAIT|LANDSCAPE>
fun main(args: Array<String>) {
    val (input, folder, orientation) = args
    val fileSystem = FileSystem.SYSTEM
    val outputFolder = folder.toPath().also(fileSystem::createDirectories)
    val converter: PdfToImageConverter = JvmPdfToImageConverter()
    val pageOrientation = PageOrientation.valueOf(orientation)

    val sinks = mutableListOf<Sink>()
    fun sink(name: String) = fileSystem.sink(outputFolder / name).also(sinks::add)
    println("first page: " + converter.convertPdfFirstPageToImage(
        source = fileSystem.source(input.toPath()),
        pageOrientation = pageOrientation,
        output = sink("first-page.png"),
    ))
    println("every page: " + converter.convertPdfPagesToImages(
        source = fileSystem.source(input.toPath()),
        pageOrientation = pageOrientation,
        pageOutput = { pageIndex -> sink("page-$pageIndex.png") },
    ))
    sinks.forEach(Sink::close)
}
