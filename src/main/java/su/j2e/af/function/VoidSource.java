package su.j2e.af.function;

import su.j2e.afcommon.Container;

/**
 * Container of Runnables to be run without arguments.
 */
public interface VoidSource extends Container<Runnable> {
}
