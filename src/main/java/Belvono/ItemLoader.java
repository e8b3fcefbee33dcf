package Belvono;

final class ItemLoader implements Runnable {
    private final MainCanvas view;

    ItemLoader(MainCanvas slideshow) {
        super();
        view= slideshow;
    }

    public final void run() {
        view.loadItems();
    }
}
