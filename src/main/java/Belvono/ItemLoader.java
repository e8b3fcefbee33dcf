/*
 * A Runnable that calls the city list's loadItems on whichever thread runs it.
 */
package Belvono;

final class ItemLoader implements Runnable {
    private final CityListCanvas view;

    ItemLoader(CityListCanvas view) {
        super();
        this.view= view;
    }

    public final void run() {
        view.loadItems();
    }
}
