package net.sysaza.utilities.data;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

/**
 * Stand-in for the host platform: maps objects to Documents and back through the {@link NwDataField} fields of their
 * class and its superclasses.
 */
public final class NwDataUtils {

    private NwDataUtils() {
    }

    public static Map<String, NwDataFieldType> getFieldsTypeMap(Class<?> type) {
        final Map<String, NwDataFieldType> types = new LinkedHashMap<>();
        for (Field field : mappedFields(type)) {
            types.put(field.getAnnotation(NwDataField.class).key(), field.getAnnotation(NwDataField.class).type());
        }
        return types;
    }

    /**
     * Runs the pre-serialization methods, then writes every non-null mapped field under its key.
     */
    public static Document objectToDocument(Object object) throws NwException {
        try {
            runMarked(object, NwDataPreSerialization.class);
            final Document document = new Document();
            for (Field field : mappedFields(object.getClass())) {
                final Object value = field.get(object);
                if (value != null) {
                    document.put(field.getAnnotation(NwDataField.class).key(), toStored(field, value));
                }
            }
            return document;
        } catch (ReflectiveOperationException e) {
            throw new NwException("Unable to write " + object.getClass().getName() + " to a document", e);
        }
    }

    /**
     * Reads every mapped field from its key, else its altKey, then runs the post-deserialization methods. A required
     * field that is missing is an error naming its key.
     */
    public static <T> T documentToObject(Class<T> type, Document document) throws NwException {
        try {
            final Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            final T object = constructor.newInstance();
            for (Field field : mappedFields(type)) {
                final NwDataField mapping = field.getAnnotation(NwDataField.class);
                final Object value = document.containsKey(mapping.key()) || mapping.altKey().isEmpty()
                        ? document.get(mapping.key()) : document.get(mapping.altKey());
                if (value != null) {
                    field.set(object, fromStored(field, value));
                } else if (mapping.required()) {
                    throw new NwException("Required field " + mapping.key() + " is missing for " + type.getName());
                }
            }
            runMarked(object, NwDataPostDeserialization.class);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new NwException("Unable to read " + type.getName() + " from a document", e);
        }
    }

    private static Object toStored(Field field, Object value) throws NwException {
        switch (field.getAnnotation(NwDataField.class).type()) {
            case TEXT:
                return value instanceof Enum ? ((Enum<?>) value).name() : value;
            case SUBTABLE:
                final List<Document> rows = new ArrayList<>();
                for (Object row : (List<?>) value) {
                    rows.add(objectToDocument(row));
                }
                return rows;
            default:
                return value;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object fromStored(Field field, Object value) throws NwException {
        switch (field.getAnnotation(NwDataField.class).type()) {
            case TEXT:
                return field.getType().isEnum() ? Enum.valueOf((Class<Enum>) field.getType(), (String) value) : value;
            case SUBTABLE:
                final Class<?> rowType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                final List<Object> rows = new ArrayList<>();
                for (Object row : (List<?>) value) {
                    rows.add(documentToObject(rowType, (Document) row));
                }
                return rows;
            default:
                return value;
        }
    }

    private static List<Field> mappedFields(Class<?> type) {
        final List<Field> fields = type.getSuperclass() == null ? new ArrayList<>() : mappedFields(type.getSuperclass());
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(NwDataField.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static void runMarked(Object object, Class<? extends Annotation> marker) throws ReflectiveOperationException {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(marker)) {
                    method.setAccessible(true);
                    method.invoke(object);
                }
            }
        }
    }
}
