package com.valdetia.mechtrowel.compat;

import com.valdetia.mechtrowel.MechTrowel;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Fail-soft wrapper for optional-mod integrations.
 *
 * A different jar version than the one Mech Trowel was built against can resolve its classes fine
 * and then throw {@link LinkageError} (or {@link RuntimeException}s) at the call site.
 *
 * {@link #call} catches those so the integration falls back gracefully; call sites can check
 * {@link #isDisabled} to skip a disabled integration.
 */
public final class CompatGuard {
    /**
     * Both sets are concurrent so that integrations on different threads can check and trip the
     * kill-switch without locking. Nothing is ever removed, so a disabled integration stays off
     * until the game restarts.
     */
    private static final Set<String> DISABLED = ConcurrentHashMap.newKeySet();
    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    private CompatGuard() {}

    /** Whether an integration has tripped its kill-switch for this session (call sites skip the feature). */
    public static boolean isDisabled(String integration) {
        return DISABLED.contains(integration);
    }

    /**
     * Runs an integration action, returning {@code fallback} if it throws. A {@link LinkageError} -
     * the tell that the other mod's API diverged - permanently disables the integration; other runtime
     * failures are logged at debug level, warning once, so a misbehaving compat can't flood the log.
     */
    public static <T> T call(String integration, Supplier<T> action, T fallback) {
        // A disabled integration never has its action invoked again, so a diverged API cannot keep
        // throwing.
        if (DISABLED.contains(integration)) return fallback;
        try {
            return action.get();
        } catch (LinkageError e) {
            disable(integration, e);
        } catch (RuntimeException e) {
            // add() returns true only on the first insert, so each integration logs exactly one
            // warning per session.
            if (WARNED.add(integration)) {
                MechTrowel.LOGGER.warn("A {} integration call failed; later failures are logged at debug level", integration, e);
            } else {
                MechTrowel.LOGGER.debug("A {} integration call failed", integration, e);
            }
        }
        return fallback;
    }

    /** Void variant of {@link #call} for actions with nothing to return. */
    public static void run(String integration, Runnable action) {
        // The Runnable is wrapped as a Supplier that returns null. The null fallback is harmless
        // because this method discards the result.
        call(integration, () -> { action.run(); return null; }, null);
    }

    /** Permanently disables an integration for this session (call when its API mismatch is detected). */
    public static void disable(String integration, Throwable cause) {
        // add() is false when the integration is already disabled, so the error is logged once
        // even if several calls hit the LinkageError.
        if (DISABLED.add(integration)) {
            MechTrowel.LOGGER.error("Disabling the {} integration for this session: the installed version's API "
                + "does not match the one Mech Trowel was built against", integration, cause);
        }
    }
}
