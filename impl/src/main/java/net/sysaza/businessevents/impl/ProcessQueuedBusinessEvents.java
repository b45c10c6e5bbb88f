/*
 * Handles the system-library call for queued business events by rebuilding a BusinessEventLoadable
 * from the input document, passing it with the context to the service's queued event processor,
 * and returning the input document unchanged.
 */
package net.sysaza.businessevents.impl;

import java.util.Collection;
import java.util.List;

import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

/**
 * SystemLibrary method that hands a queued business event to the queued event processor of the
 * BusinessEventServiceImpl.
 */
public class ProcessQueuedBusinessEvents implements SystemLibraryMethod {

	private static final Collection<MethodType> TYPES = List.of(MethodType.PROCESS_QUEUED_BUSINESS_EVENTS);

	public Collection<MethodType> getTypes() {
		return TYPES;
	}

	public Document execute(MethodType type, NwContext nwCtx, Document inDoc) throws NwException {
		final BusinessEventLoadable event = NwDataUtils.documentToObject(BusinessEventLoadable.class, inDoc);

		// Relies on getInstance, so the registered BusinessEventService must be
		// BusinessEventServiceImpl.
		BusinessEventServiceImpl.getInstance().getQueuedEventProcessor().accept(nwCtx, event);

		return inDoc;
	}

}
