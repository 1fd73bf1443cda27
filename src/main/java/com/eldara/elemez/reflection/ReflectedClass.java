/*
 * Wraps a Class and hands out its declared methods as ReflectedMethod objects, one for each
 * java.lang.reflect.Method.
 */
package com.eldara.elemez.reflection;

import java.lang.reflect.Method;

public class ReflectedClass {

    private final Class clazz;

    public ReflectedClass(Class clazz) {
        this.clazz = clazz;
    }

    public ReflectedMethod[] getMethods() {
        Method[] declaredMethods = this.clazz.getDeclaredMethods();
        ReflectedMethod[] methods = new ReflectedMethod[declaredMethods.length];
        // Keeps the order returned by getDeclaredMethods, which covers all access levels but not
        // inherited methods.
        for(int i = 0; i < declaredMethods.length; i++) {
            methods[i] = new ReflectedMethod(declaredMethods[i]);
        }
        return methods;
    }

    public ReflectedMethod getDeclaredMethod(String name) throws NoSuchMethodException {
        return new ReflectedMethod(this.clazz.getDeclaredMethod(name));
    }
}
