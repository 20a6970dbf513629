/*
 * Declares a no-argument action with no result, run through call().
 */
package valledor.framework.ui.res;

public interface Callback {
    public abstract void call() ;

}
