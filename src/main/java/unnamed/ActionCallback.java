/*
 * Callback contract with one no-argument method, onAction, for implementers.
 */
package unnamed;

public interface ActionCallback {

	public void onAction();

}
