package net.sysaza.dataaccess.logicblocks;

import java.util.Collection;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

/**
 * Stand-in for the host platform: a method of the system library, registered through ServiceLoader, that the host
 * runs for the types it names.
 */
public interface SystemLibraryMethod {
    Collection<MethodType> getTypes();

    Document execute(MethodType type, NwContext nwContext, Document inDoc) throws NwException;

    enum MethodType {
        PROCESS_QUEUED_BUSINESS_EVENTS
    }
}
