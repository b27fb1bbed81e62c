package nornelin.graphics;

/**
 * Platform source of Bitmap instances, returned by CommerceFactory.getBitmapFactory. The
 * commerce layer calls no member of it.
 */
public interface BitmapFactory {
}
