/*
 * Callbacks a ConvertorAdapter sends for flag taps, spinner changes and missing rates.
 */
package co.drabelia.upricelight.AdapterThings;

public interface OnAdapterChangeListener {
     void OnFlagClicked(int num, int sel);
    void OnSpinnerChanged(int num, int sel);
    void nullValues();
}
