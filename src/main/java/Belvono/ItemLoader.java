package Belvono;

final class ItemLoader implements Runnable {
    private final CityListCanvas view;

    ItemLoader(CityListCanvas slideshow) {
        super();
        view= slideshow;
    }

    public final void run() {
        view.loadItems();
    }
}
