package app.common;

public interface SessionProvider {
    /**
     * Contract only; what the flag selects is left to each implementation.
     */
    g4.k_2 getSession(boolean z);
}
