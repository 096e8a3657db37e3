/*
 * Declares an empty class with no fields or methods.
 */
package info.zendevio.android.raspi.settings;

public class PlaceholderSettings {
}
