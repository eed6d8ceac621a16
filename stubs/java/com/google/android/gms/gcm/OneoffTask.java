// Stand-in for Google Play services' GCM OneoffTask: a task that runs once, no earlier than the
// start of its execution window. Charging is not modelled.
package com.google.android.gms.gcm;

public final class OneoffTask extends Task {

    private OneoffTask(Builder builder) {
        super(builder.service, builder.tag, builder.windowStartSeconds, builder.requiredNetwork,
                builder.updateCurrent);
    }

    public static final class Builder {

        private Class<? extends GcmTaskService> service;
        private String tag;
        private long windowStartSeconds;
        private int requiredNetwork = NETWORK_STATE_CONNECTED;
        private boolean updateCurrent;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            this.windowStartSeconds = windowStartSeconds;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            this.requiredNetwork = requiredNetwork;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public OneoffTask build() {
            if (service == null || tag == null)
                throw new IllegalArgumentException("A task needs a service and a tag");
            return new OneoffTask(this);
        }
    }
}
