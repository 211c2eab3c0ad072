/*
 * Immutable result of a verification, filled by Gson as VerifyResponse.data and handed to the host
 * as a Serializable extra. Serializing it also serializes its TerminalModel and BankModel, which
 * is why both implement Serializable; a field of a type that did not would make serialization
 * throw NotSerializableException.
 */
package ir.lornelix.core.publicmodel;

import java.io.Serializable;

/** The gateway's record of a verified payment, returned to the host as LORNELIX_VERIFY_MODEL. */
public class TransactionVerifyModel implements Serializable {
    private final String transactionId;
    private final String orderId;
    private final String card;
    private final TerminalModel terminal;
    private final BankModel bank;
    private final boolean verified;

    public TransactionVerifyModel(String transactionId, String orderId, String card, TerminalModel terminal, BankModel bank, boolean verified) {
        this.transactionId = transactionId;
        this.orderId = orderId;
        this.card = card;
        this.terminal = terminal;
        this.bank = bank;
        this.verified = verified;
    }

    public String getCard() {
        return card;
    }

    public TerminalModel getTerminal() {
        return terminal;
    }

    public BankModel getBank() {
        return bank;
    }
}
