// Stand-in for the pen maker's detector SDK: receives the pen's connection codes.
package connection;

public interface ConnectionListener {
    void onConnectionStateChanged(int connectState);

    void onIdle();
}
