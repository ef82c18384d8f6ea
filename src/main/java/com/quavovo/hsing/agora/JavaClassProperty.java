/*
 * A Kotlin property reference for the javaClass extension. Its get returns the receiver's class
 * through JvmClassMappingKt.getJavaClass, shared through one static INSTANCE.
 */
package com.quavovo.hsing.agora;

import kotlin.jvm.internal.PropertyReference1Impl;

final class JavaClassProperty extends PropertyReference1Impl {
    public static final kotlin.reflect.KProperty1 INSTANCE = new JavaClassProperty();

    JavaClassProperty() {
        super(kotlin.jvm.JvmClassMappingKt.class, "javaClass", "getJavaClass(Ljava/lang/Object;)Ljava/lang/Class;", 1);
    }

    @Override
    public Object get(Object receiver) {
        return kotlin.jvm.JvmClassMappingKt.getJavaClass(receiver);
    }

}
