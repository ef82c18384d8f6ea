package com.quavovo.hsing.agora;

import n.h0.d.s_2;

final class JavaClassProperty extends s_2 {
    public static final n.m0.f INSTANCE = new JavaClassProperty();

    JavaClassProperty() {
        super(n.h0.a.class, "javaClass", "getJavaClass(Ljava/lang/Object;)Ljava/lang/Class;", 1);
    }

    @Override
    public Object get(Object receiver) {
        return n.h0.a.a(receiver);
    }

}
