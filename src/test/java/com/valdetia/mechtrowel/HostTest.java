package com.valdetia.mechtrowel;

import java.util.List;

import net.neoforged.host.Host;

import org.junit.jupiter.api.BeforeEach;

/** Base for tests that run the mod through the host, as the start command does. */
public abstract class HostTest {
    protected final Host host = Host.get();

    @BeforeEach
    void resetHost() {
        host.reset();
    }

    /** Runs the actions in order and returns everything they printed. */
    protected List<String> run(String... actions) {
        List<String> out = new java.util.ArrayList<>();
        for (String action : actions) {
            out.addAll(host.run(action));
        }
        return out;
    }
}
