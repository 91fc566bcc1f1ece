// Stand-in for Firebase (not served by any registry): turns the app's objects into plain values
// (String, Long, Double, Boolean, maps and lists) and back, the way the Firebase SDKs map a POJO:
// public getters/setters and public fields, named after the property; classes need a no-arg
// constructor. Shared by the Realtime Database and Firestore stand-ins.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts app values to plain maps, lists and scalars and back, reading and filling objects by
 * reflection through their public getters, setters and fields.
 */
public final class ValueMapper {
    private ValueMapper() {}

    /** Java value or POJO to plain value; integers become Long, fractions Double. */
    public static Object toPlain(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Double || o instanceof Float) return ((Number) o).doubleValue();
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof Character) return o.toString();
        if (o instanceof Enum) return ((Enum<?>) o).name();
        // Firestore itself stores a Date as a timestamp value; here it becomes a Long of epoch
        // milliseconds, and fromPlain turns that number back into a Date.
        if (o instanceof Date) return ((Date) o).getTime();
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) m.put(String.valueOf(e.getKey()), toPlain(e.getValue()));
            return m;
        }
        List<Object> list = new ArrayList<>();
        if (o instanceof Collection) {
            for (Object x : (Collection<?>) o) list.add(toPlain(x));
            return list;
        }
        // The Firebase mapper rejects arrays and asks for Lists instead; this one writes them out
        // as lists.
        if (o.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(o); i++) list.add(toPlain(Array.get(o, i)));
            return list;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        try {
            for (Map.Entry<String, Member> p : properties(o.getClass(), false).entrySet()) {
                Member g = p.getValue();
                Object v = g instanceof Method ? ((Method) g).invoke(o) : ((Field) g).get(o);
                m.put(p.getKey(), toPlain(v));
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize " + o.getClass().getName() + ": " + e);
        }
        return m;
    }

    /**
     * Plain value to an Object as getValue() gives it: HashMap and ArrayList; with keysAsIndex, a
     * map whose keys are all small integers is read back as a list (how arrays are stored).
     */
    public static Object toJava(Object v, boolean keysAsIndex) {
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            if (keysAsIndex) {
                List<Object> list = indexList(m);
                if (list != null) return list;
            }
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : m.entrySet()) out.put(String.valueOf(e.getKey()), toJava(e.getValue(), keysAsIndex));
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object x : (List<?>) v) out.add(toJava(x, keysAsIndex));
            return out;
        }
        return v;
    }

    private static List<Object> indexList(Map<?, ?> m) {
        int max = -1;
        for (Object k : m.keySet()) {
            String s = String.valueOf(k);
            if (!s.matches("0|[1-9][0-9]{0,8}")) return null;
            max = Math.max(max, Integer.parseInt(s));
        }
        // A list comes back when the largest key is under twice the key count: keys 0, 1 and 5
        // give max 5 < 6 and a six-item list with nulls at 2 to 4, while the Realtime Database
        // wants more than half of the slots 0..max filled and would keep that one a map.
        if (m.isEmpty() || max >= 2 * m.size()) return null;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i <= max; i++) list.add(toJava(m.get(String.valueOf(i)), true));
        return list;
    }

    /** Plain value to the given type (class, POJO, or List/Map of those). */
    @SuppressWarnings("unchecked")
    public static Object fromPlain(Object v, Type type, boolean keysAsIndex) {
        if (v == null) return null;
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            Type[] args = p.getActualTypeArguments();
            if (Map.class.isAssignableFrom(raw) && v instanceof Map) {
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) out.put(String.valueOf(e.getKey()), fromPlain(e.getValue(), args[1], keysAsIndex));
                return out;
            }
            if (Collection.class.isAssignableFrom(raw)) {
                Object l = toJava(v, keysAsIndex);
                if (!(l instanceof List)) throw mismatch(v, raw);
                List<Object> out = new ArrayList<>();
                for (Object x : (List<Object>) l) out.add(fromPlain(x, args[0], keysAsIndex));
                return out;
            }
            type = raw;
        }
        if (!(type instanceof Class)) return toJava(v, keysAsIndex);
        Class<?> c = (Class<?>) type;
        if (c == Object.class || Map.class.isAssignableFrom(c) || Collection.class.isAssignableFrom(c)) {
            Object j = toJava(v, keysAsIndex);
            if (!c.isInstance(j)) throw mismatch(v, c);
            return j;
        }
        if (c == String.class) {
            if (!(v instanceof String)) throw mismatch(v, c);
            return v;
        }
        if (c == Boolean.class || c == boolean.class) {
            if (!(v instanceof Boolean)) throw mismatch(v, c);
            return v;
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            if (!(v instanceof Number)) throw mismatch(v, c);
            Number n = (Number) v;
            if (c == Integer.class || c == int.class) return n.intValue();
            if (c == Long.class || c == long.class) return n.longValue();
            if (c == Double.class || c == double.class) return n.doubleValue();
            if (c == Float.class || c == float.class) return n.floatValue();
            if (c == Short.class || c == short.class) return n.shortValue();
            if (c == Byte.class || c == byte.class) return n.byteValue();
            return n;
        }
        if (c == Date.class) {
            if (!(v instanceof Number)) throw mismatch(v, c);
            return new Date(((Number) v).longValue());
        }
        if (c.isEnum()) return Enum.valueOf((Class<Enum>) c, String.valueOf(v));
        if (!(v instanceof Map)) throw mismatch(v, c);
        return toPojo((Map<?, ?>) v, c, keysAsIndex);
    }

    private static Object toPojo(Map<?, ?> m, Class<?> c, boolean keysAsIndex) {
        Object o;
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            o = k.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor");
        }
        Map<String, Member> setters = properties(c, true);
        for (Map.Entry<?, ?> e : m.entrySet()) {
            String key = String.valueOf(e.getKey());
            Member s = setters.get(key);
            if (s == null) {
                for (Map.Entry<String, Member> p : setters.entrySet()) if (p.getKey().equalsIgnoreCase(key)) s = p.getValue();
            }
            if (s == null) continue;
            try {
                if (s instanceof Method) {
                    Method sm = (Method) s;
                    Object x = fromPlain(e.getValue(), sm.getGenericParameterTypes()[0], keysAsIndex);
                    if (x != null || !sm.getParameterTypes()[0].isPrimitive()) sm.invoke(o, x);
                } else {
                    Field f = (Field) s;
                    Object x = fromPlain(e.getValue(), f.getGenericType(), keysAsIndex);
                    if (x != null || !f.getType().isPrimitive()) f.set(o, x);
                }
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Could not set " + key + " on " + c.getName() + ": " + ex);
            }
        }
        return o;
    }

    /** Property name to getter/field (setters=false) or setter/field (setters=true). */
    private static Map<String, Member> properties(Class<?> c, boolean setters) {
        Map<String, Member> props = new LinkedHashMap<>();
        for (Field f : c.getFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || (setters && Modifier.isFinal(mod))) continue;
            props.put(f.getName(), f);
        }
        for (Method m : c.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) continue;
            String n = m.getName();
            String name = null;
            if (setters) {
                if (n.startsWith("set") && n.length() > 3 && m.getParameterCount() == 1) name = n.substring(3);
            } else if (m.getParameterCount() == 0 && m.getReturnType() != void.class) {
                if (n.startsWith("get") && n.length() > 3) name = n.substring(3);
                else if (n.startsWith("is") && n.length() > 2
                        && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) name = n.substring(2);
            }
            if (name != null) props.put(propertyName(name), m);
        }
        return props;
    }

    /** "Name" -> "name", "URL" -> "url": the leading capitals are lowered. */
    private static String propertyName(String s) {
        char[] ch = s.toCharArray();
        for (int i = 0; i < ch.length && Character.isUpperCase(ch[i]); i++) ch[i] = Character.toLowerCase(ch[i]);
        return new String(ch);
    }

    private static DatabaseException mismatch(Object v, Class<?> c) {
        return new DatabaseException("Failed to convert value of type " + v.getClass().getName() + " to " + c.getName());
    }
}
