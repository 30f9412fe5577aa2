/*
 * Holds the OutcomeController passed at construction, implementing b6.a_2 without adding methods.
 */
package outcome;

import kotlin.jvm.internal.Intrinsics;

public class OutcomeHolder implements b6.a_2 {
    private final OutcomeController controller;

    public OutcomeHolder(OutcomeController _outcomeController) {
        Intrinsics.checkNotNullParameter(_outcomeController, "_outcomeController");
        controller = _outcomeController;
    }
}
