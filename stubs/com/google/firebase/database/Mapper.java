// Stand-in for Firebase Realtime Database (not the real SDK): converts what callers write into
// tree values (numbers: integral ones Long, others Double; enums by name; lists as maps keyed
// "0", "1", ...; model objects by their public getters and fields) and tree values back into
// plain Java values or the app's model classes (no-argument constructor, then setters or
// fields; as in the SDK, a non-public field only when a getter has its property name).
// Property names come from @PropertyName, else from the getter, setter or field name.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {
    private Mapper() {
    }

    /** A value as stored: null, String, Long, Double, Boolean or a non-empty TreeMap in key order. */
    static Object toTree(Object v, long now) {
        if (v == null || v instanceof String || v instanceof Boolean)
            return v;
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte)
            return ((Number) v).longValue();
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Enum)
            return ((Enum<?>) v).name();
        if (v instanceof List) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Object item : (List<?>) v) map.put(String.valueOf(map.size()), item);
            v = map;
        } else if (!(v instanceof Map)) {
            v = fromBean(v);
        }
        // The timestamp placeholder becomes this device's clock time at the moment of the write,
        // whereas Firebase stores the server's time.
        if (ServerValue.TIMESTAMP.equals(v))
            return now;
        TreeMap<String, Object> out = new TreeMap<>(Repo.KEYS);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
            Object child = toTree(e.getValue(), now);
            if (child != null) out.put(String.valueOf(e.getKey()), child);
        }
        return out.isEmpty() ? null : out;
    }

    private static Map<String, Object> fromBean(Object bean) {
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            for (Method m : bean.getClass().getMethods()) {
                int p = getterPrefix(m);
                if (p > 0)
                    out.put(name(m, p), m.invoke(bean));
            }
            for (Field f : bean.getClass().getFields())
                if (!Modifier.isStatic(f.getModifiers()))
                    out.putIfAbsent(name(f), f.get(bean));
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't serialize " + bean.getClass().getName(), e);
        }
        return out;
    }

    /** getValue(): maps whose keys are all indexes (max index < 2 x size) become Lists. */
    static Object plain(Object node) {
        if (!(node instanceof Map))
            return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object k : map.keySet()) {
            Integer i = Repo.intKey((String) k);
            max = i == null || i < 0 || max == Integer.MAX_VALUE ? Integer.MAX_VALUE : Math.max(max, i);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> e : map.entrySet()) list.set(Integer.parseInt((String) e.getKey()), plain(e.getValue()));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), plain(e.getValue()));
        return out;
    }

    /** getValue(type): the node converted to type, or null when there is no value. */
    static Object convert(Object node, Type type) {
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (node == null)
            return null;
        if (c == Object.class)
            return plain(node);
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            if (c == String.class ? node instanceof String : node instanceof Boolean) return node;
        } else if (c == Integer.class || c == int.class || c == Long.class || c == long.class
                || c == Double.class || c == double.class || c == Float.class || c == float.class) {
            if (node instanceof Number) {
                Number n = (Number) node;
                if (c == Integer.class || c == int.class) return n.intValue();
                if (c == Long.class || c == long.class) return n.longValue();
                return c == Double.class || c == double.class ? (Object) n.doubleValue() : (Object) n.floatValue();
            }
        } else if (c.isEnum()) {
            for (Object constant : c.getEnumConstants())
                if (((Enum<?>) constant).name().equals(node)) return constant;
        } else if (Map.class.isAssignableFrom(c)) {
            if (node instanceof Map) {
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet())
                    out.put((String) e.getKey(), convert(e.getValue(), typeArgument(type, 1)));
                return out;
            }
        } else if (List.class.isAssignableFrom(c)) {
            Object list = plain(node);
            if (list instanceof List) {
                List<Object> out = new ArrayList<>();
                for (Object item : (List<?>) list) out.add(convert(item, typeArgument(type, 0)));
                return out;
            }
        } else if (node instanceof Map) {
            return toBean((Map<?, ?>) node, c);
        }
        throw new DatabaseException("Failed to convert a value of type " + node.getClass().getName() + " to " + c.getName());
    }

    private static Type typeArgument(Type type, int i) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[i] : Object.class;
    }

    private static Object toBean(Map<?, ?> node, Class<?> c) {
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> e : node.entrySet()) {
                Method setter = setter(c, (String) e.getKey());
                Field field = setter == null ? field(c, (String) e.getKey()) : null;
                if (setter != null) {
                    setter.setAccessible(true); // public setters of a package-private class
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                } else if (field != null) { // unknown properties are ignored
                    field.setAccessible(true);
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't convert to " + c.getName(), e);
        }
    }

    private static Method setter(Class<?> c, String name) {
        for (Method m : c.getMethods())
            if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterCount() == 1
                    && !Modifier.isStatic(m.getModifiers()) && name(m, 3).equals(name))
                return m;
        return null;
    }

    private static Field field(Class<?> c, String name) {
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass())
            for (Field f : k.getDeclaredFields())
                if (!Modifier.isStatic(f.getModifiers()) && name(f).equals(name) && (Modifier.isPublic(f.getModifiers()) || getter(c, name)))
                    return f;
        return null;
    }

    private static boolean getter(Class<?> c, String name) {
        for (Method m : c.getMethods()) {
            int p = getterPrefix(m);
            if (p > 0 && name(m, p).equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    /** The length of a bean getter's "get" / "is" prefix, or 0 when m is no getter. */
    private static int getterPrefix(Method m) {
        String n = m.getName();
        int p = n.startsWith("get") ? 3 : n.startsWith("is") && m.getReturnType() == boolean.class ? 2 : 0;
        return p > 0 && n.length() > p && m.getParameterCount() == 0 && !Modifier.isStatic(m.getModifiers())
                && m.getDeclaringClass() != Object.class ? p : 0;
    }

    private static String name(Method m, int prefix) {
        PropertyName a = m.getAnnotation(PropertyName.class);
        String n = m.getName().substring(prefix);
        return a != null ? a.value() : Character.toLowerCase(n.charAt(0)) + n.substring(1);
    }

    private static String name(Field f) {
        PropertyName a = f.getAnnotation(PropertyName.class);
        return a != null ? a.value() : f.getName();
    }
}
