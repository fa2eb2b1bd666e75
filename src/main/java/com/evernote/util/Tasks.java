package com.evernote.util;

/**
 * Runs tasks later on a background scheduler. {@link TaskScheduler} is the implementation; tasks
 * are usually {@link PrioritizedValue}s carrying the value they work on.
 */
public abstract class Tasks {

    /**
     * Schedules task to run after delayMillis; with replaceSame, a pending task equal to it
     * (same class, priority and value) is dropped first.
     */
    public abstract void schedule(Runnable task, long delayMillis, boolean replaceSame);

    /** Drops every pending task. */
    public abstract void cancelAll();

    /** A task with a priority (higher runs first among due tasks) and an optional value. */
    public abstract static class PrioritizedValue<T> implements Runnable, Comparable<PrioritizedValue<?>> {
        private final int priority;
        private final T value;

        protected PrioritizedValue(int priority, T value) {
            this.priority = priority;
            this.value = value;
        }

        public int getPriority() {
            return priority;
        }

        public boolean hasValue() {
            return value != null;
        }

        public T getValue() {
            return value;
        }

        @Override
        public int compareTo(PrioritizedValue<?> other) {
            return Integer.compare(other.priority, priority);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || o.getClass() != getClass()) {
                return false;
            }
            PrioritizedValue<?> other = (PrioritizedValue<?>) o;
            return priority == other.priority && (value == null ? other.value == null : value.equals(other.value));
        }

        @Override
        public int hashCode() {
            return 31 * priority + (value == null ? 0 : value.hashCode());
        }
    }
}
