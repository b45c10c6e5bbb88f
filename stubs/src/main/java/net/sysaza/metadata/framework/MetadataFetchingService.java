package net.sysaza.metadata.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwMemoryStore;
import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

/**
 * Stand-in for the host platform: loads metadata objects from the rows of the table that their class's
 * {@link NwDataEnabled} names, mapped with {@link NwDataUtils}.
 */
public final class MetadataFetchingService {
    private final Set<Class<?>> describedClasses;

    /* package */ MetadataFetchingService(Set<Class<?>> describedClasses) {
        this.describedClasses = describedClasses;
    }

    /**
     * Returns the object whose unique key equals the name; there must be one.
     */
    public MetadataObject getObjectByName(NwContext nwContext, Class<? extends MetadataObject> type, String name) {
        final String uniqueKey = type.getAnnotation(NwDataEnabled.class).uniqueKey();
        return find(type, new Document(uniqueKey, name)).stream()
                .findFirst()
                .orElseThrow(() -> new NoSuchElementException("No " + type.getSimpleName() + " has " + uniqueKey + " " + name));
    }

    public <T> ResultSet<T> findObjectsByFetchCriteria(NwContext nwContext, Class<T> type,
                                                       MetadataFetchSpecification fetchSpecification) {
        return new ResultSet<>(find(type, fetchSpecification.getFilterCriteria()));
    }

    private <T> List<T> find(Class<T> type, Document filter) {
        if (!describedClasses.contains(type)) {
            throw new IllegalArgumentException("No metadata object description is registered for " + type.getName());
        }
        final List<T> objects = new ArrayList<>();
        for (Document row : NwMemoryStore.find(type.getAnnotation(NwDataEnabled.class).table(), filter)) {
            try {
                objects.add(NwDataUtils.documentToObject(type, row));
            } catch (NwException e) {
                throw new IllegalStateException("Unable to load " + type.getName() + " " + row.get("nwId"), e);
            }
        }
        return objects;
    }
}
