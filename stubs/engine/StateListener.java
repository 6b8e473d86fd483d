// Stand-in for the pen maker's detector SDK: receives the detector's message codes.
package engine;

public interface StateListener {
    void onStateChanged(int msg);

    void onDeviceIdle();
}
