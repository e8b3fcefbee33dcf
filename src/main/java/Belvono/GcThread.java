/*
 * Background thread that asks the runtime to collect garbage every two seconds and ends only when
 * its sleep is interrupted.
 */
package Belvono;

final class GcThread extends Thread {
        public final void run() {
                try {
                    while (true) {
                        Runtime.getRuntime().gc();
                        sleep(2000);
                    }
                }
                catch (InterruptedException localInterruptedException) {
                    }
            }
}
