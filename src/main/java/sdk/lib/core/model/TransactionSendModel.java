/*
 * Filled by Gson, which sets private fields by reflection from JSON keys of the same names, so
 * renaming a field stops it being read. A method flag absent from the answer stays false and a
 * missing string stays null, which DirectdebitActivity checks for bankPortalUrl.
 */
package sdk.lib.core.model;

/** A transaction as the gateway registered it, with the payment methods of its terminal. */
public class TransactionSendModel {
    public String transactionId;
    public String amount;
    private String terminalName;
    private String terminalNumber;
    private String bankPortalUrl;
    private boolean innerPayment;
    private boolean bankPortal;
    private boolean wallet;
    private boolean directDebit;

    public String getTerminalName() {
        return terminalName;
    }

    public String getTerminalNumber() {
        return terminalNumber;
    }

    public String getBankPortalUrl() {
        return bankPortalUrl;
    }

    public boolean isInnerPaymentEnabled() {
        return innerPayment;
    }

    public boolean isBankPortalEnabled() {
        return bankPortal;
    }

    public boolean isWalletEnabled() {
        return wallet;
    }

    public boolean isDirectDebitEnabled() {
        return directDebit;
    }
}
