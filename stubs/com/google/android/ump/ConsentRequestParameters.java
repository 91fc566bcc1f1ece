// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform): no consent
// service; the parameters carry nothing.
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
