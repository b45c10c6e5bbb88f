package net.sysaza.metadata.framework;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the host platform: the objects that a fetch found, read in turn.
 */
public final class ResultSet<T> {
    private final Iterator<T> objects;

    /* package */ ResultSet(List<T> objects) {
        this.objects = objects.iterator();
    }

    public boolean hasNext() {
        return objects.hasNext();
    }

    public T next() {
        return objects.next();
    }
}
