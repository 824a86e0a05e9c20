/*
 * Returns the Action2 that carries out a given int action id.
 */
package unnamed;

public interface ActionFactory {
	
	public Action2 getAction(int actionId);

}
