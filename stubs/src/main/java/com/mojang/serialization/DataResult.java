// Stand-in for DataFixerUpper's DataResult: a value or an error message (no partial results).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    /**
     * This stub keeps no partial value, so an error here reports its message and gives empty,
     * where DataFixerUpper would return a partial result if the error carried one.
     */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) {
            onError.accept(error.get());
        }
        return result();
    }

    public <R2> DataResult<R2> map(Function<? super R, ? extends R2> function) {
        return error == null ? success(function.apply(value)) : error(error);
    }

    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
        return error == null ? function.apply(value) : error(error);
    }
}
