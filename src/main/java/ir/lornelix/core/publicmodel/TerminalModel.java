/*
 * Immutable, Serializable title and id of a terminal, so it can travel inside a serialized
 * TransactionVerifyModel.
 */
package ir.lornelix.core.publicmodel;

import java.io.Serializable;

/** The merchant's terminal that took a payment. */
public class TerminalModel implements Serializable {
    private final String title;
    private final String id;

    public TerminalModel(String title, String id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}
