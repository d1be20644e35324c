/*
 * Routes message objects to observers chosen by the message's runtime class, and delivers them on
 * the main thread. addObserver reads the type argument that an observer's class declares for
 * MessageObserver and files the observer under that class. dispatch looks up the exact class of
 * the message, copies the matching set through getObservers and posts delivery to a main-looper
 * Handler. Registration, lookup and delivery all hold the class lock, so observers added or
 * removed during a delivery wait until it ends.
 */
package com.midaza.abc.data.message;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MessageDispatcher2 {
    private static Map<Class<?>, Set<MessageObserver<?>>> sMap;
    private static Handler sHandler;

    /**
     * Matching is by exact class, so an observer registered for Object does not receive a String
     * message. Returns true when delivery has been posted and false when no observer matches.
     */
    public static <T> boolean dispatch(final T t) {
        if (t == null) throw  new IllegalArgumentException("参数不可为null");
        final Set<MessageObserver<?>> set = getObservers(t.getClass());
        if (set == null || set.isEmpty()) return false;

        if (null == sHandler) sHandler = new Handler(Looper.getMainLooper());
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (MessageDispatcher2.class) {
                    for (MessageObserver<?> observer : set) {
                        @SuppressWarnings("unchecked")
                        MessageObserver<T> castedObserver =
                                (MessageObserver<T>) observer;
                        castedObserver.onMessage(t);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 但凡有元素的,复制后返回<br/>
     * 如果为null或者为空,直接返回null
     */
    static synchronized Set<MessageObserver<?>> getObservers(Class<?> clazz) {
        Set<MessageObserver<?>> set = null == sMap ? null : sMap.get(clazz);
        if (set == null || set.isEmpty()) return null;

        Set<MessageObserver<?>> temp = new HashSet<>();
        temp.addAll(set);
        return temp;
    }

    /**
     * 因为Add/Remove方法可能同时被多个线程调用，所以需要同步
     */
    public static synchronized void addObserver(MessageObserver<?> observer) {
        Class<?> clazz = checkObserver(observer);

        if (null == sMap) sMap = new HashMap<>();
        Set<MessageObserver<?>> set = sMap.get(clazz);
        if (null == set) {
            set = new HashSet<>();
            sMap.put(clazz, set);
        }
        set.add(observer);
    }

    public static synchronized void removeObserver(MessageObserver<?> observer) {
        Class<?> clazz = checkObserver(observer);
        if (null == sMap) return;

        Set<MessageObserver<?>> set = sMap.get(clazz);
        if (null != set) {
            set.remove(observer);
            if (set.isEmpty()) sMap.remove(clazz);
        }
    }


    /**
     * Throws both for a null observer and for one whose class declares no usable type argument, so
     * no observer is ever stored under a null key.
     */
    private static Class<?> checkObserver(MessageObserver<?> observer) {
        if (observer == null) {
            throw new IllegalArgumentException("参数不可为null，或没有使用范型");
        }

        Class<?> aClass = getGenericClass(observer);
        if (aClass == null) {
            throw new IllegalArgumentException("参数不可为null，或没有使用范型");
        }
        return aClass;
    }


    /**
     * Only the interfaces written directly on the observer's own class are inspected. An anonymous
     * new MessageObserver<Foo>() yields Foo, while a class that inherits MessageObserver from a
     * superclass, or implements it raw, yields null. A parameterized argument such as List<String>
     * resolves to its raw List.
     */
    @SuppressWarnings("unchecked")
    private static Class<?> getGenericClass(Object observer) {
        try {
            final Type[] genericInterfaces = observer.getClass().getGenericInterfaces();

            ParameterizedType type = null;
            for (Type inter : genericInterfaces) {
                if (inter instanceof ParameterizedType) {
                    // 使用了范型的是接口
                    final ParameterizedType pt = (ParameterizedType) inter;
                    // 如果这个接口是MessageObserver
                    if (pt.getRawType() == MessageObserver.class) {
                        type = pt;
                        break;
                    }
                }
            }

            if (type != null) {
                final Type actualType = type.getActualTypeArguments()[0];
                if (actualType instanceof Class<?>) return (Class<?>) actualType;
                else {
                    // 类型变量、通配类型或泛型数组类型在强转时抛出异常
                    final Type t = ((ParameterizedType) actualType).getRawType();
                    if (t instanceof Class<?>) return (Class<?>) t;
                    return null;
                }
            }
        } catch (Exception e) {
            // Reached when the argument is a type variable or a generic array, which fails the
            // ParameterizedType cast; null is then returned and checkObserver rejects the
            // observer.
            e.printStackTrace();
        }
        return null;
    }

}
