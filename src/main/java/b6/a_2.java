/*
 * The push library's outcome type that OutcomeHolder implements; it declares no members.
 */
package b6;

public interface a_2 {}
