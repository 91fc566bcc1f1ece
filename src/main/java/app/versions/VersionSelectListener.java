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

    /** The versions list acts on a row's tap itself (VersionsAdapter), so nothing is forwarded. */
    @Override
    public void onVersionSelected(String code, String name, android.view.View v) {
    }

    @Override
    public void onClickAudio(String code, String name, android.view.View v) {
    }
}
