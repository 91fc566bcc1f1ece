// Stand-in for Firebase Dynamic Links' DynamicLink and its builders (com.google.firebase:firebase-dynamic-links).
// No link service: the builder keeps the deep link, the prefix and the Android package, and its
// "short" link is the long dynamic-link form <prefix>/?link=<deep link>&apn=<package>, with only
// '&', '#' and spaces of the deep link encoded. iOS and social parameters are taken and dropped.
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Holds the link builder and its parameter classes; of the parameters only the Android package
 * name reaches the built link.
 */
public final class DynamicLink {
    private DynamicLink() {
    }

    public static final class Builder {
        private Uri link;
        private String prefix;
        private String androidPackage;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            androidPackage = parameters.packageName;
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            // The link service would return a short link here and fully URL-encode the deep link
            // in long links; this stub encodes just three characters and never fails.
            String deepLink = link.toString().replace("&", "%26").replace("#", "%23").replace(" ", "%20");
            Uri shortLink = Uri.parse(prefix + "/?link=" + deepLink + "&apn=" + androidPackage);
            return Tasks.forResult(() -> shortLink);
        }
    }

    public static final class AndroidParameters {
        private final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            /**
             * The minimum version is dropped; the real builder adds it to the link as a parameter.
             */
            public Builder setMinimumVersion(int version) {
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class IosParameters {
        private IosParameters() {
        }

        public static final class Builder {
            public Builder(String bundleId) {
            }

            public Builder setAppStoreId(String id) {
                return this;
            }

            public Builder setMinimumVersion(String version) {
                return this;
            }

            public IosParameters build() {
                return new IosParameters();
            }
        }
    }

    public static final class SocialMetaTagParameters {
        private SocialMetaTagParameters() {
        }

        public static final class Builder {
            public Builder setTitle(String title) {
                return this;
            }

            public Builder setDescription(String description) {
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters();
            }
        }
    }
}
