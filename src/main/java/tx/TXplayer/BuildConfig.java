package tx.TXplayer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
