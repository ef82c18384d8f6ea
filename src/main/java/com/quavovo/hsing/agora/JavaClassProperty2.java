/*
 * A Kotlin property reference to javaClass whose single static instance serves as the lock
 * AudioFileDecoder synchronizes on; get returns an AudioFileDecoder's runtime class.
 */
package com.quavovo.hsing.agora;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty1;

/* synthetic */ final class JavaClassProperty2 extends PropertyReference1Impl {
    public static final KProperty1 instance = new JavaClassProperty2();

    JavaClassProperty2() { super(JvmClassMappingKt.class, "javaClass", "getJavaClass(Ljava/lang/Object;)Ljava/lang/Class;", 1); }

    @Override
    public Object get(Object obj) { return JvmClassMappingKt.getJavaClass((AudioFileDecoder) obj); }
}
