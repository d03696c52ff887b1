/*
 * Names NFC chip positions, each with a fixed index: 1 to 12 cover the back in four rows of three,
 * and 13 the front top left. locationAtIndex turns an index back into its position.
 */
package nl.galtatia.nfclocation

/**
 * The location of the NFC chip in the device.
 */
enum class DeviceNFCLocation(val index: Int) {
    BACK_TOP_LEFT(1),
    BACK_TOP_MIDDLE(2),
    BACK_TOP_RIGHT(3),

    BACK_ABOVE_MIDDLE_LEFT(4),
    BACK_ABOVE_MIDDLE(5),
    BACK_ABOVE_MIDDLE_RIGHT(6),

    BACK_MIDDLE_LEFT(7),
    BACK_MIDDLE(8),
    BACK_MIDDLE_RIGHT(9),

    BACK_BOTTOM_LEFT(10),
    BACK_BOTTOM_MIDDLE(11),
    BACK_BOTTOM_RIGHT(12),

    FRONT_TOP_LEFT(13);

    companion object {

        @JvmStatic
        fun locationAtIndex(index: Int): DeviceNFCLocation? {
            // Scans every constant in order; an index with no match, such as 0 or 14, returns
            // null.
            for (location in values()) {
                if (location.index == index) {
                    return location;
                }
            }
            return null;
        }
    }
}
