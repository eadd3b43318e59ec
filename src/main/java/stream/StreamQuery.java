package stream;

import com.annimon.stream.IntPair;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.IndexedPredicate;
import com.annimon.stream.function.Predicate;

import java.util.List;
import java.util.Map;

/**
 * A query over a collection that hands every step on to Lightweight-Stream's {@link Stream}.
 * Besides the Stream names it keeps the shorthands the app calls: {@code from} (same as
 * {@code of}), {@code firstOrDefault} (same as {@code findFirstOrElse}), {@code collect()} (a new
 * mutable list) and {@code max()} by the elements' natural order.
 */
public final class StreamQuery<T> {
    private final Stream<T> stream;

    private StreamQuery(Stream<T> stream) {
        this.stream = stream;
    }

    public static <T> StreamQuery<T> of(Iterable<? extends T> items) {
        return new StreamQuery<>(Stream.of(items));
    }

    public static <T> StreamQuery<T> of(T[] items) {
        return new StreamQuery<>(Stream.of(items));
    }

    /** The map's entries, in the map's iteration order. */
    public static <K, V> StreamQuery<Map.Entry<K, V>> of(Map<K, V> map) {
        return new StreamQuery<>(Stream.of(map));
    }

    public static <T> StreamQuery<T> from(Iterable<? extends T> items) {
        return of(items);
    }

    public StreamQuery<T> filter(Predicate<? super T> predicate) {
        return new StreamQuery<>(stream.filter(predicate));
    }

    public <R> StreamQuery<R> map(Function<? super T, ? extends R> mapper) {
        return new StreamQuery<>(stream.map(mapper));
    }

    public boolean anyMatch(Predicate<? super T> predicate) {
        return stream.anyMatch(predicate);
    }

    public Optional<T> findFirst() {
        return stream.findFirst();
    }

    public T findFirstOrElse(T other) {
        return stream.findFirstOrElse(other);
    }

    public T firstOrDefault(T other) {
        return stream.findFirstOrElse(other);
    }

    /** The first element that matches, paired with its position (IntPair.getFirst()). */
    public Optional<IntPair<T>> findIndexed(IndexedPredicate<? super T> predicate) {
        return stream.findIndexed(predicate);
    }

    /** The greatest element by natural order; the elements must be Comparable. */
    @SuppressWarnings("unchecked")
    public Optional<T> max() {
        return stream.max((a, b) -> ((Comparable<Object>) a).compareTo(b));
    }

    public List<T> toList() {
        return stream.toList();
    }

    public List<T> collect() {
        return stream.toList();
    }
}
