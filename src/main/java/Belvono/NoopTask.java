/*
 * Runnable that keeps a reference to a city list canvas; its run does nothing.
 */
package Belvono;

final class NoopTask implements Runnable {
    private final CityListCanvas view;

    NoopTask(CityListCanvas view) {
        super();
        this.view= view;
    }

    public final void run() {}
}
