/*
 * Mutable holder for one boolean value set at construction.
 */
package app.model;

public class Flag extends Object{

	public boolean enabled;

	public Flag(boolean enabled) {
		this.enabled = enabled;
	}
}
