// Stand-in for Crashlytics' ReportQueue as its flush thread reads it: the transport it sends through.
package reporting;

import transport.SendTarget;

public final class Uploader {
    public final SendTarget sendTarget;

    public Uploader(SendTarget sendTarget) {
        this.sendTarget = sendTarget;
    }
}
