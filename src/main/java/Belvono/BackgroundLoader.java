package Belvono;

// the pages are handed in by setPages, so loading only has to end
final class BackgroundLoader implements Runnable {
    private final PagedListCanvas owner;

    BackgroundLoader(PagedListCanvas owner) {
        super();
        this.owner = owner;
    }

    public final void run() {
        owner.pendingInit = false;
    }
}
