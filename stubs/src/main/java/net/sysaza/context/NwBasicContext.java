package net.sysaza.context;

/**
 * Stand-in for the host platform: the context that handlers and the service receive.
 */
public interface NwBasicContext {
}
