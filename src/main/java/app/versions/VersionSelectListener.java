package app.versions;

import app.adapters2.VersionsAdapter;

public final class VersionSelectListener implements VersionsAdapter.VersionsListener {

    public final VersionsFragment fragment;

    /**
     * Holds the owning fragment; the field is public and never reassigned.
     */
    public VersionSelectListener(final VersionsFragment fragment) {
        this.fragment = fragment;
    }
}
