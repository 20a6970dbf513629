/*
 * Holds a single integer fixed when the object is constructed.
 */
package syvolin.earth.com;

public class Test {
	private int i ;
	public Test(int i){
		this.i = i;
	}
}
