package com.quavovo.hsing.utils

/**
 * Reads single bits of a flag word, e.g. who may take the mic (bit 0 audience, 1 admins, ...).
 */
class BitFlags {
    companion object {
        /**
         * Whether the role at bit number [bit] is checked. A checked role is a 0 bit, the way
         * MicLimitFragment.computeFlags writes the mask back: checkBit(0b101, 1) is true.
         */
        fun checkBit(flags: Int, bit: Int): Boolean = (flags shr bit) and 1 == 0
    }
}
