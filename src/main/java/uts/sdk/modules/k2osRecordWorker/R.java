package uts.sdk.modules.k2osRecordWorker;

public final class R {
    private R() {

    }
}
