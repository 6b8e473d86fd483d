/*
 * Callbacks for when a calibration step is done, reset or skipped.
 */
package app.calibrate;

public interface CalibrationStepListener {
    void onStepDone();
    void onStepReset();
    void onStepSkipped();
}
