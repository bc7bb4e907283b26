/*
 * Fills the owner's two version labels by formatting their string resources: the server label with
 * the given version, and the SDK label with a fixed literal. It must run on the main thread.
 */
package app.ekyc.ui;

import app.ekyc.res.StringIds;

public class VersionInfoRunnable implements Runnable {
    public final ResultFragment owner;
    public final String version;

    public VersionInfoRunnable(ResultFragment owner, String version) {
        this.owner = owner;
        this.version = version;
    }

    @Override
    public void run() {
        owner.serverVersionText.setText(String.format(owner.getString(StringIds.ekyc_version_server), version));
        owner.sdkVersionText.setText(String.format(owner.getString(StringIds.ekyc_version_sdk), "3.0.6"));
    }
}
