/*
 * Lists seven aspect-ratio modes as plain enum constants with no data or behaviour.
 */
package com.pelrorex.footymedia.Player

enum class AspectRatio {
    AR_16_9,
    AR_18_9,
    AR_4_3,
    AR_FIT,
    AR_FILL,
    AR_ORIGINAL,
    AR_STRETCHED
}
