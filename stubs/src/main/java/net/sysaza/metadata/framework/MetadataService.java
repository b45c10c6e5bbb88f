package net.sysaza.metadata.framework;

import java.util.ServiceLoader;
import java.util.stream.Collectors;

/**
 * Stand-in for the host platform: hands out the fetching service, which serves the classes whose
 * {@link MetadataObjectDescriptionBase} is registered through ServiceLoader.
 */
public final class MetadataService {

    private MetadataService() {
    }

    public static MetadataFetchingService getFetchingService() {
        return new MetadataFetchingService(ServiceLoader.load(MetadataObjectDescriptionBase.class).stream()
                .<Class<?>>map(provider -> provider.get().getDescribedClass())
                .collect(Collectors.toSet()));
    }
}
