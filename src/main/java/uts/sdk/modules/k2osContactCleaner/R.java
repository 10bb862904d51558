package uts.sdk.modules.k2osContactCleaner;

public final class R {
    private R() {

    }
}
