package net.sysaza.metadata.framework;

import org.bson.Document;

/**
 * Stand-in for the host platform: what to fetch; a row matches when its fields equal every filter entry.
 */
public final class MetadataFetchSpecification {
    private final Document filterCriteria;

    private MetadataFetchSpecification(Document filterCriteria) {
        this.filterCriteria = filterCriteria;
    }

    /* package */ Document getFilterCriteria() {
        return filterCriteria;
    }

    public static final class Builder {
        private Document filterCriteria = new Document();

        public Builder setFilterCriteria(Document filterCriteria) {
            this.filterCriteria = filterCriteria;
            return this;
        }

        public MetadataFetchSpecification build() {
            return new MetadataFetchSpecification(filterCriteria);
        }
    }
}
