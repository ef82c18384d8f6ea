package com.quavovo.hsing.utils

/**
 * Reads single bits of a flag word, e.g. who may take the mic (bit 0 audience, 1 admins, ...).
 */
class BitFlags {
    companion object {
        /** Whether bit number [bit] of [flags] is set: checkBit(0b101, 2) is true. */
        fun checkBit(flags: Int, bit: Int): Boolean = (flags shr bit) and 1 == 1
    }
}
