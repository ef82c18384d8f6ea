package com.quavovo.hsing.utils.json;

import j.h.b.a0.a;
import j.h.b.a0.b;
import j.h.b.a0.c;
import j.h.b.v;

/**
 * 空值或无法解析的数字按 0 处理
 */

public class NumberTypeAdapter extends v<Number> {
    @Override
    public Number b(a in) {
        if (in.f0() == b.NULL) {
            com.valtemex.hsing.R();
            return 0;
        }
        // Both a null token and a NumberFormatException give 0 instead of an error, so callers
        // never see a parse failure here.
        try {
            return in.G();
        } catch (NumberFormatException e) {
            in.Z();
            return 0;
        }
    }

    @Override
    public void d(c out, Number value) {
        out.q0(value);
    }
}
