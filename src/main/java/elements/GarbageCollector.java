/*
 * Wraps one request to the virtual machine to run garbage collection.
 */
package elements;

public final class GarbageCollector {

	public final void collectGarbage() {
		System.gc();
	}
}
