/*
 * Holds the f6.a_2 controller passed at construction, implementing b6.a_2 without adding methods.
 */
package outcome;

import kotlin.jvm.internal.Intrinsics;

public class OutcomeHolder implements b6.a_2 {
    private final f6.a_2 controller;

    public OutcomeHolder(f6.a_2 _outcomeController) {
        Intrinsics.checkNotNullParameter(_outcomeController, "_outcomeController");
        controller = _outcomeController;
    }
}
