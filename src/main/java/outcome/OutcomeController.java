/*
 * The push library's outcome controller that OutcomeHolder holds; it declares no members.
 */
package outcome;

public interface OutcomeController {}
