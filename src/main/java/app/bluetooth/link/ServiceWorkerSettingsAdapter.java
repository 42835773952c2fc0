package app.bluetooth.link;

/**
 * The USB open request: settings holds the CountDownLatch, boundaryInterface the UsbDeviceReader.
 */
public final class ServiceWorkerSettingsAdapter {
    public Object settings;
    public Object boundaryInterface;
}
