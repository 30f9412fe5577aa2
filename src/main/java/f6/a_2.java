/*
 * The push library's outcome controller that OutcomeHolder holds; it declares no members.
 */
package f6;

public interface a_2 {}
