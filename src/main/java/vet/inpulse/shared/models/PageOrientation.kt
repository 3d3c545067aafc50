/*
 * The two orientations the converter methods take for rendered page images.
 */
package vet.inpulse.shared.models

enum class PageOrientation {
    PORTRAIT,
    LANDSCAPE,
}
