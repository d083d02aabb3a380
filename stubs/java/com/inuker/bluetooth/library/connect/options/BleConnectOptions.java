/** Stand-in for BluetoothKit's connect options, which are not served here: retries and timeouts (ms) for connecting and service discovery. */
package com.inuker.bluetooth.library.connect.options;

/**
 * Builder gathers connect and service-discovery retries and millisecond timeouts (defaults: no
 * retries, 30000 ms each); build copies them into final public fields.
 */
public class BleConnectOptions {
    public final int connectRetry;
    public final int connectTimeout;
    public final int serviceDiscoverRetry;
    public final int serviceDiscoverTimeout;

    private BleConnectOptions(Builder b) {
        connectRetry = b.connectRetry;
        connectTimeout = b.connectTimeout;
        serviceDiscoverRetry = b.serviceDiscoverRetry;
        serviceDiscoverTimeout = b.serviceDiscoverTimeout;
    }

    public static class Builder {
        private int connectRetry;
        private int connectTimeout = 30000;
        private int serviceDiscoverRetry;
        private int serviceDiscoverTimeout = 30000;

        public Builder setConnectRetry(int retry) {
            connectRetry = retry;
            return this;
        }

        public Builder setConnectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Builder setServiceDiscoverRetry(int retry) {
            serviceDiscoverRetry = retry;
            return this;
        }

        public Builder setServiceDiscoverTimeout(int timeout) {
            serviceDiscoverTimeout = timeout;
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
