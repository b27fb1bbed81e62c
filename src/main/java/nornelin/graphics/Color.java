package nornelin.graphics;

/**
 * Colour argument of Bitmap.fillWithColor and Bitmap.overlayWithText. No code names a colour yet,
 * so the platform layer declares none.
 */
public enum Color {
}
