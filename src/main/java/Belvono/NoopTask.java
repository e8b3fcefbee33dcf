package Belvono;

final class NoopTask implements Runnable {
    private final CityListCanvas view;

    NoopTask(CityListCanvas slideshow) {
        super();
        view= slideshow;
    }

    public final void run() {}
}
