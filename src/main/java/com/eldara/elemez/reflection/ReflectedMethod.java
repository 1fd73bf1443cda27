package com.eldara.elemez.reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectedMethod {

    private final Method method;

    public ReflectedMethod(Method method) {
        this.method = method;
    }

    public String getName() {
        return this.method.getName();
    }

    public Object invoke(Object receiver, Object... args) throws InvocationTargetException, IllegalAccessException {
        return this.method.invoke(receiver, args);
    }
}
