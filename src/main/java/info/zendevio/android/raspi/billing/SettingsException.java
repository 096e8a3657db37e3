/*
 * Checked exception for settings errors, created with or without a message.
 */
package info.zendevio.android.raspi.billing;

public class SettingsException extends Exception {
    public SettingsException() {
        super();
    }

    public SettingsException(String message) {
        super(message);
    }
}
