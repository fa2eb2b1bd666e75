/*
 * Immutable value holding a device count and an advertised device limit, exposed through the
 * GnomeEngine.DeviceCounts getters. Equality is by those two numbers alone, and hashCode mixes
 * both ints, so equal instances hash alike.
 */
package com.evernote.engine.gnome;

final class DeviceLimitInfo extends GnomeEngine.DeviceCounts {
    private final int currentDevicesUsed;
    private final int advertisedDeviceLimit;

    DeviceLimitInfo(int currentDevicesUsed, int advertisedDeviceLimit) {
        this.currentDevicesUsed = currentDevicesUsed;
        this.advertisedDeviceLimit = advertisedDeviceLimit;
    }

    @Override
    public int getCurrentDevicesUsed() {
        return this.currentDevicesUsed;
    }

    @Override
    public int getAdvertisedDeviceLimit() {
        return this.advertisedDeviceLimit;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any DeviceCounts implementation is accepted, not only this class, so objects compare
        // equal across implementations whenever both getters return the same numbers.
        if (obj instanceof GnomeEngine.DeviceCounts) {
            GnomeEngine.DeviceCounts that = (GnomeEngine.DeviceCounts) obj;
            return (this.currentDevicesUsed == that.getCurrentDevicesUsed())
                    &&
                    (this.advertisedDeviceLimit == that.getAdvertisedDeviceLimit());
        }
        return false;
    }


    @Override
    public int hashCode() {
        // Multiply-then-xor for each field in a fixed order, with int overflow wrapping silently;
        // for example, (2, 3) starts as 1000003, xor 2 gives 1000001, then it is multiplied again
        // and xored with 3.
        int h = 1;
        h *= 1000003;
        h ^= currentDevicesUsed;
        h *= 1000003;
        h ^= advertisedDeviceLimit;
        return h;
    }

    @Override
    public String toString() {
        return "DeviceLimitInfo{" +
                "currentDevicesUsed=" + currentDevicesUsed +
                ", advertisedDeviceLimit=" + advertisedDeviceLimit +
                "}";
    }

}
