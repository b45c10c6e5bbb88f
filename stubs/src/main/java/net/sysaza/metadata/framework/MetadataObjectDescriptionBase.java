package net.sysaza.metadata.framework;

import java.lang.reflect.ParameterizedType;

/**
 * Stand-in for the host platform: describes the metadata class T. Descriptions registered through ServiceLoader
 * decide which classes {@link MetadataFetchingService} serves.
 */
public abstract class MetadataObjectDescriptionBase<T> {

    /* package */ Class<?> getDescribedClass() {
        return (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
