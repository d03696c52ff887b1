package com.pelmelin.core.configuration

/**
 * The side of a document a capture shows.
 */
enum class PageType {
    FRONT,
    BACK
}
