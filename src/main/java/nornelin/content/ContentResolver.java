package nornelin.content;

/**
 * Platform access to shared content. The commerce layer only hands it on through
 * Context.getContentResolver and calls no member of it.
 */
public interface ContentResolver {
}
