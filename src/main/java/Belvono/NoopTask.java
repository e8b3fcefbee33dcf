package Belvono;

final class NoopTask implements Runnable {
    private final MainCanvas view;

    NoopTask(MainCanvas slideshow) {
        super();
        view= slideshow;
    }

    public final void run() {}
}
