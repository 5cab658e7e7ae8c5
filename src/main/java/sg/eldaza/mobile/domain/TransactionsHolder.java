/*
 * Bundles two lists for one transactions result: key-value summary entries and the transaction
 * records. Both start as empty lists, so the getters return a non-null list until a setter stores
 * null, and each setter keeps the caller's list itself rather than a copy.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransactionsHolder implements Serializable{

    private List<KeyValueMap> transactionInfo = new ArrayList<KeyValueMap>();
    private List<TransactionPO> transactionList = new ArrayList<TransactionPO>();


    public List<KeyValueMap> getTransactionInfo() {
        return transactionInfo;
    }

    public void setTransactionInfo(List<KeyValueMap> transactionInfo) {
        this.transactionInfo = transactionInfo;
    }

    public List<TransactionPO> getTransactionList() {
        return transactionList;
    }

    public void setTransactionList(List<TransactionPO> transactionList) {
        this.transactionList = transactionList;
    }
}
