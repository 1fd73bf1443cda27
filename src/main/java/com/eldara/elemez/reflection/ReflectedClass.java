package com.eldara.elemez.reflection;

import java.lang.reflect.Method;

public class ReflectedClass {

    private final Class clazz;

    public ReflectedClass(Class clazz) {
        this.clazz = clazz;
    }

    /**
     * only methods declared on this class, non-public ones included and inherited ones excluded;
     * order follows getDeclaredMethods
     */
    public ReflectedMethod[] getMethods() {
        Method[] reflectedMethods = this.clazz.getDeclaredMethods();
        ReflectedMethod[] methods = new ReflectedMethod[reflectedMethods.length];
        for(int i = 0; i < reflectedMethods.length; i++) {
            Method method = reflectedMethods[i];
            methods[i] = new ReflectedMethod(method);
        }
        return methods;
    }

    /**
     * finds a declared method with no parameters, else NoSuchMethodException
     */
    public ReflectedMethod getDeclaredMethod(String name) throws NoSuchMethodException {
        Method method = this.clazz.getDeclaredMethod(name);
        ReflectedMethod reflectedMethod = new ReflectedMethod(method);
        return reflectedMethod;
    }
}
